/*
 * Base for read-only list iterators: add and set always throw UnsupportedOperationException, as
 * remove already does in l0_2.
 */
package com.google.android.gms.internal.location;

import java.util.ListIterator;

public abstract class m0_2<E> extends l0_2<E> implements ListIterator<E> {
    @Override
    @Deprecated
    public final void add(E e) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final void set(E e) {
        throw new UnsupportedOperationException();
    }
}
