/*
 * Declares three callbacks, each taking an int code together with a binder and bundle, a binder
 * and zzk, or a bundle alone. IGmsServiceBroker.a_2 turns the incoming binder into this type
 * before calling Q1.
 */
package com.google.android.gms.common.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.NonNull;

public interface IGmsCallbacks extends IInterface {
    void p0(int code, @androidx.annotation.NonNull IBinder binder, @androidx.annotation.NonNull Bundle bundle) throws RemoteException;

    void f3(int code, IBinder binder, zzk info) throws RemoteException;

    void d2(int code, @androidx.annotation.NonNull Bundle bundle) throws RemoteException;
}
