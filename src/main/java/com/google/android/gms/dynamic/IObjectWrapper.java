/*
 * Binder interface with no methods of its own, passed into and returned from IFragmentWrapper's
 * calls. a_2.v returns null for a null binder, returns the local object when queryLocalInterface
 * finds an IObjectWrapper, and otherwise wraps the binder in m_2.
 */
package com.google.android.gms.dynamic;

import android.os.IBinder;
import android.os.IInterface;

import androidx.annotation.NonNull;

public interface IObjectWrapper
extends IInterface {
    public static abstract class a_2
    extends com.google.android.gms.internal.common.l_2
    implements IObjectWrapper {
        public a_2() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        @NonNull
        public static IObjectWrapper v(@NonNull IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (iInterface instanceof IObjectWrapper) {
                return (IObjectWrapper)iInterface;
            }
            return new m_2(iBinder);
        }
    }

}
