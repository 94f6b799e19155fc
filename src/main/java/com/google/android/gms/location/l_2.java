/*
 * Empty final class with no members, so it cannot be subclassed.
 */
package com.google.android.gms.location;

public final class l_2 {
}
