/*
 * A list backed by the first c slots of array b, kept by reference without copying; e is a shared
 * instance with no elements. Its array range runs from 0 to c, and zzg copies those c elements
 * into a caller's array.
 */
package com.google.android.gms.internal.location;

public final class k0_2<E> extends zzbs<E> {
    public static final zzbs<Object> e = new k0_2<>(new Object[0], 0);
    public final transient Object[] b;
    public final transient int c;

    @Override
    public final E get(int i) {
        f0_2.a(i, this.c, "index");
        // The cast is unchecked, so elements are only as typed as what the caller placed in b.
        return (E) this.b[i];
    }

    @Override
    public final int zzg(Object[] objArr, int i) {
        // Copies the first c elements to objArr from slot i and returns i + c, the end index.
        System.arraycopy(this.b, 0, objArr, i, this.c);
        return i + this.c;
    }

    public k0_2(Object[] objArr, int i) {
        this.b = objArr;
        this.c = i;
    }

    @Override
    public final int size() {
        return this.c;
    }

    @Override
    public final Object[] zzb() {
        return this.b;
    }

    @Override
    public final int zzc() {
        return 0;
    }

    @Override
    public final int zzd() {
        return this.c;
    }

    @Override
    public final boolean zzf() {
        return false;
    }
}
