/*
 * Binder interface with one call, cancel. The nested stub a_2 maps transaction code 2 to cancel
 * and writes nothing into the reply, while other codes return false as unhandled. Its static v
 * returns the local object for a same-process binder and otherwise wraps the binder in o_2.
 */
package com.google.android.gms.common.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;

public interface ICancelToken extends IInterface {

    public static abstract class a_2 extends com.google.android.gms.internal.common.l_2 implements ICancelToken {
        @NonNull
        public static ICancelToken v(@androidx.annotation.NonNull IBinder binder) {
            // A null binder gives null.
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.ICancelToken");
            return localInterface instanceof ICancelToken ? (ICancelToken) localInterface : new o_2(binder);
        }

        @Override // com.google.android.gms.internal.common.l_2
        public final boolean o(int code, @androidx.annotation.NonNull Parcel data, @androidx.annotation.NonNull Parcel reply, int flags) throws RemoteException {
            // Only code 2 runs cancel; any other code leaves the data unread.
            if (code != 2) {
                return false;
            }
            cancel();
            return true;
        }

        public a_2() {
            super("com.google.android.gms.common.internal.ICancelToken");
        }
    }

    void cancel() throws RemoteException;
}
