/*
 * Adds nothing to location.j0_2; r_2 stores instances in its map e.
 */
package com.google.android.gms.internal.location;

public final class o_2 extends com.google.android.gms.location.j0_2 {
}
