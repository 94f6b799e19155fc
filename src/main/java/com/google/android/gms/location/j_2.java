/*
 * Subclass of e_2 that adds only the int constant t.
 */
package com.google.android.gms.location;

public class j_2 extends com.google.android.gms.common.api.e_2 {
    public static final int t = 8502;
}
