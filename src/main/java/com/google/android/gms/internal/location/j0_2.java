/*
 * Presents c elements of e, starting at position b, as a list of its own: every index is shifted
 * by b and served from e, and the array offsets add b to e's own start.
 */
package com.google.android.gms.internal.location;

// A view over a range of another list, sharing its backing array.
public final class j0_2 extends zzbs {
    public final transient int c;
    public final zzbs e;
    public final transient int b;

    @Override
    public final Object get(int i) {
        f0_2.a(i, this.c, "index");
        return this.e.get(i + this.b);
    }

    public j0_2(zzbs immutableList, int i, int i2) {
        this.e = immutableList;
        this.b = i;
        this.c = i2;
    }

    @Override
    public final zzbs subList(int i, int i2) {
        f0_2.c(i, i2, this.c);
        zzbs immutableList = this.e;
        int i3 = this.b;
        // Shifts both bounds by b and cuts the sublist from e directly, rather than wrapping it
        // around this view.
        return immutableList.subList(i + i3, i2 + i3);
    }

    @Override
    public final int size() {
        return this.c;
    }

    @Override
    public final Object[] zzb() {
        return this.e.zzb();
    }

    @Override
    public final int zzc() {
        return this.e.zzc() + this.b;
    }

    @Override
    public final int zzd() {
        // This is the exclusive end; for example, e starting at 0 with b = 2 and c = 3 gives slots
        // 2 to 5.
        return this.e.zzc() + this.b + this.c;
    }

    @Override
    public final boolean zzf() {
        return true;
    }
}
