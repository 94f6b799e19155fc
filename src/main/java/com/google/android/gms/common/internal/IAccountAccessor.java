/*
 * Binder interface with a single call, a, that returns an Account. The nested stub a_2 serves
 * transaction code 2 by calling a and writing the result into the reply, and it reports any other
 * code as unhandled. Its static v turns an IBinder into this interface, giving back the local
 * object when the binder lives in the same process and otherwise wrapping it in n_2.
 */
package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;

public interface IAccountAccessor extends IInterface {

    public static abstract class a_2 extends com.google.android.gms.internal.common.l_2 implements IAccountAccessor {
        @NonNull
        public static IAccountAccessor v(@androidx.annotation.NonNull IBinder binder) {
            // A null binder gives null.
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
            // queryLocalInterface finds a match only when the binder was registered under this
            // descriptor in the same process; otherwise n_2 wraps it.
            return localInterface instanceof IAccountAccessor ? (IAccountAccessor) localInterface : new n_2(binder);
        }

        @Override // com.google.android.gms.internal.common.l_2
        public final boolean o(int code, @androidx.annotation.NonNull Parcel data, @androidx.annotation.NonNull Parcel reply, int flags) throws RemoteException {
            if (code != 2) {
                return false;
            }
            Account account = a();
            // The no-exception header must come before the Account, because the caller reads the
            // header first.
            reply.writeNoException();
            com.google.android.gms.internal.common.m_2.d(reply, account);
            return true;
        }

        public a_2() {
            // This descriptor must match the one v looks up, or local calls would always go
            // through n_2.
            super("com.google.android.gms.common.internal.IAccountAccessor");
        }
    }

    @NonNull
    Account a() throws RemoteException;
}
