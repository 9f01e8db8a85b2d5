/*
 * Orders Maoni objects by comparing the string forms of their getDate() values character by
 * character.
 */
package com.fenvezo.kurayangu.data;

import java.util.Comparator;

public class MaoniComparator implements Comparator<Maoni> {
    @Override
    public int compare(Maoni lhs, Maoni rhs) {
        String time1 = lhs.getDate()+"";
        String time2 = rhs.getDate()+"";
        return time1.compareTo(time2);
    }
}
