/*
 * Base for read-only iterators: remove always throws UnsupportedOperationException.
 */
package com.google.android.gms.internal.location;

import java.util.Iterator;

public abstract class l0_2<E> implements Iterator<E> {
    @Override
    @Deprecated
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
