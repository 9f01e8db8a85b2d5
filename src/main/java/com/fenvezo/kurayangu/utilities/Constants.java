/*
 * Shared sentinel values that stand for an absent int or string.
 */
package com.fenvezo.kurayangu.utilities;

public interface Constants {

    //null values
    public static final int INT_NULL = 0;
    public static final String STRING_NULL = "";
}
