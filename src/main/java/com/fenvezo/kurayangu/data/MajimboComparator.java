/*
 * Orders strings by String.compareTo, so uppercase letters sort before lowercase ones.
 */
package com.fenvezo.kurayangu.data;

import java.util.Comparator;

public class MajimboComparator implements Comparator<String> {

    @Override
    public int compare(String lhs, String rhs) {

        return lhs.compareTo(rhs);
    }
}
