/*
 * Server side of a broker binder interface. onTransact checks the interface token, turns the first
 * binder in the parcel into IGmsCallbacks, and then dispatches on the transaction code. Only code
 * 46 does work: it reads an optional GetServiceRequest and passes it with the callbacks to the
 * abstract Q1. Code 47 and the listed older codes read their arguments and then throw
 * UnsupportedOperationException, while codes above 16777215 go to Binder's default handling.
 */
package com.google.android.gms.common.internal;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import b8.m0_2;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

public interface IGmsServiceBroker extends IInterface {

    public static abstract class a_2 extends Binder implements IGmsServiceBroker {
        /**
         * Registering under the descriptor lets queryLocalInterface on this object return the
         * object itself, so callers in the same process skip parceling.
         */
        public a_2() {
            attachInterface(this, "com.google.android.gms.common.internal.IGmsServiceBroker");
        }

        @Override // android.os.Binder
        public final boolean onTransact(int code, @androidx.annotation.NonNull Parcel parcel, @androidx.annotation.Nullable Parcel reply, int flags) throws RemoteException {
            GetServiceRequest request;
            IGmsCallbacks callbacks;
            // 16777215 is Binder's last user call code (0x00ffffff); anything higher is a system
            // transaction and goes to the base handler.
            if (code > 16777215) {
                return super.onTransact(code, parcel, reply, flags);
            }
            // enforceInterface throws SecurityException when the caller's token does not match
            // this descriptor, so nothing below runs for a mismatched caller.
            parcel.enforceInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
            // Every handled code starts with the callbacks binder; a null binder gives null
            // callbacks, and a remote one is wrapped in m0_2.
            IBinder strongBinder = parcel.readStrongBinder();
            if (strongBinder == null) {
                callbacks = null;
            } else {
                IInterface localInterface = strongBinder.queryLocalInterface("com.google.android.gms.common.internal.IGmsCallbacks");
                callbacks = localInterface instanceof IGmsCallbacks ? (IGmsCallbacks) localInterface : new m0_2(strongBinder);
            }
            if (code == 46) {
                // A leading int of 0 marks an absent request, and Q1 then receives null.
                if (parcel.readInt() != 0) {
                    request = GetServiceRequest.CREATOR.createFromParcel(parcel);
                } else {
                    request = null;
                }
                Q1(callbacks, request);
                b8.l_2.r(reply);
                reply.writeNoException();
                return true;
            }
            if (code == 47) {
                if (parcel.readInt() != 0) {
                    // The request is read only to consume it; the code always ends in the
                    // exception.
                    zzak.CREATOR.createFromParcel(parcel);
                }
                throw new UnsupportedOperationException();
            }
            // Legacy transactions: the arguments are read off the parcel, then the call is rejected.
            parcel.readInt();
            // Code 4 reads only the leading int. Every other code also reads a string and then the
            // extra fields for its case, and codes with no case, such as 3 or 21, read nothing
            // more. Code 10, for example, reads an int, a string, a string and a string array.
            // Every path then reaches the throw below.
            if (code != 4) {
                parcel.readString();
                switch (code) {
                    case 1:
                        parcel.readString();
                        parcel.createStringArray();
                        parcel.readString();
                        if (parcel.readInt() != 0) {
                            Bundle.CREATOR.createFromParcel(parcel);
                        }
                        break;
                    case 2:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 23:
                    case 25:
                    case 27:
                    case 37:
                    case 38:
                    case 41:
                    case 43:
                        if (parcel.readInt() != 0) {
                            Bundle.CREATOR.createFromParcel(parcel);
                        }
                        break;
                    case 9:
                        parcel.readString();
                        parcel.createStringArray();
                        parcel.readString();
                        parcel.readStrongBinder();
                        parcel.readString();
                        if (parcel.readInt() != 0) {
                            Bundle.CREATOR.createFromParcel(parcel);
                        }
                        break;
                    case 10:
                        parcel.readString();
                        parcel.createStringArray();
                        break;
                    case 19:
                        parcel.readStrongBinder();
                        if (parcel.readInt() != 0) {
                            Bundle.CREATOR.createFromParcel(parcel);
                        }
                        break;
                    case 20:
                    case 30:
                        parcel.createStringArray();
                        parcel.readString();
                        if (parcel.readInt() != 0) {
                            Bundle.CREATOR.createFromParcel(parcel);
                        }
                        break;
                    case 34:
                        parcel.readString();
                        break;
                }
            }
            throw new UnsupportedOperationException();
        }

        @Override
        @KeepForSdk
        @androidx.annotation.NonNull
        @CanIgnoreReturnValue
        public IBinder asBinder() {
            // The stub is itself a Binder, so it returns itself as the binder.
            return this;
        }
    }

    @KeepForSdk
    void Q1(@androidx.annotation.NonNull IGmsCallbacks callbacks, @androidx.annotation.Nullable GetServiceRequest request) throws RemoteException;
}
