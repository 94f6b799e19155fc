/*
 * Binds an IBinder to the IFragmentWrapper interface under the descriptor given to the superclass.
 * None of its methods touches that binder. Every body is throw null, which in Java raises a
 * NullPointerException as soon as the method is entered. RemoteException is declared on each
 * method but never thrown from them, so a caller sees only the unchecked NullPointerException. The
 * fragment state and actions that b_2 and d_2 serve locally are therefore not reachable through an
 * instance of this class.
 */
package com.google.android.gms.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public final class l_2 extends com.google.android.gms.internal.common.a_2 implements IFragmentWrapper {
    /**
     * The descriptor string passed here names the interface this binder is associated with; no
     * other state is kept.
     */
    public l_2(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamic.IFragmentWrapper");
    }

    @Override // com.google.android.gms.dynamic.IFragmentWrapper
    public final void R1(boolean retain) throws RemoteException {
        // The boolean setters R1, b3, C1 and n1 throw before the flag is used, so nothing is sent
        // and no state changes.
        throw null;
    }

    @Override // com.google.android.gms.dynamic.IFragmentWrapper
    public final void b3(boolean isVisibleToUser) throws RemoteException {
        throw null;
    }

    @Override // com.google.android.gms.dynamic.IFragmentWrapper
    public final void C1(boolean menuVisible) throws RemoteException {
        throw null;
    }

    @Override // com.google.android.gms.dynamic.IFragmentWrapper
    public final boolean p() throws RemoteException {
        // The boolean queries give no value: throwing the NullPointerException is the whole body.
        throw null;
    }

    @Override // com.google.android.gms.dynamic.IFragmentWrapper
    public final boolean z() throws RemoteException {
        throw null;
    }

    @Override // com.google.android.gms.dynamic.IFragmentWrapper
    public final boolean y() throws RemoteException {
        throw null;
    }

    @Override // com.google.android.gms.dynamic.IFragmentWrapper
    public final boolean n() throws RemoteException {
        throw null;
    }

    @Override // com.google.android.gms.dynamic.IFragmentWrapper
    public final boolean m() throws RemoteException {
        throw null;
    }

    @Override // com.google.android.gms.dynamic.IFragmentWrapper
    public final boolean l() throws RemoteException {
        throw null;
    }

    @Override // com.google.android.gms.dynamic.IFragmentWrapper
    public final boolean w() throws RemoteException {
        throw null;
    }

    @Override // com.google.android.gms.dynamic.IFragmentWrapper
    public final boolean A() throws RemoteException {
        throw null;
    }

    @Override // com.google.android.gms.dynamic.IFragmentWrapper
    public final boolean t() throws RemoteException {
        throw null;
    }

    @Override // com.google.android.gms.dynamic.IFragmentWrapper
    public final int a() throws RemoteException {
        // The int queries a() and b() also throw before any result exists, so no id or request
        // code is produced.
        throw null;
    }

    @Override // com.google.android.gms.dynamic.IFragmentWrapper
    public final int b() throws RemoteException {
        throw null;
    }

    @Override // com.google.android.gms.dynamic.IFragmentWrapper
    public final Bundle c() throws RemoteException {
        // The argument bundle is never returned; the call throws instead of yielding null.
        throw null;
    }

    @Override // com.google.android.gms.dynamic.IFragmentWrapper
    public final IFragmentWrapper d() throws RemoteException {
        // Unlike b_2.d(), this never returns a wrapper or null for a missing parent, because it
        // throws on entry.
        throw null;
    }

    @Override // com.google.android.gms.dynamic.IFragmentWrapper
    public final IFragmentWrapper h() throws RemoteException {
        throw null;
    }

    @Override // com.google.android.gms.dynamic.IFragmentWrapper
    public final IObjectWrapper f() throws RemoteException {
        // The IObjectWrapper getters f(), e() and g() throw before anything is wrapped.
        throw null;
    }

    @Override // com.google.android.gms.dynamic.IFragmentWrapper
    public final IObjectWrapper e() throws RemoteException {
        throw null;
    }

    @Override // com.google.android.gms.dynamic.IFragmentWrapper
    public final IObjectWrapper g() throws RemoteException {
        throw null;
    }

    @Override // com.google.android.gms.dynamic.IFragmentWrapper
    public final String i() throws RemoteException {
        throw null;
    }

    @Override // com.google.android.gms.dynamic.IFragmentWrapper
    public final void F0(IObjectWrapper view) throws RemoteException {
        // The view wrapper argument is not read or unwrapped before the throw.
        throw null;
    }

    @Override // com.google.android.gms.dynamic.IFragmentWrapper
    public final void n1(boolean hasOptionsMenu) throws RemoteException {
        throw null;
    }

    @Override // com.google.android.gms.dynamic.IFragmentWrapper
    public final void H2(IObjectWrapper view) throws RemoteException {
        throw null;
    }

    @Override // com.google.android.gms.dynamic.IFragmentWrapper
    public final void e2(Intent intent) throws RemoteException {
        // The intent is ignored and no activity start happens. The same holds for h2 below, whose
        // request code is never used.
        throw null;
    }

    @Override // com.google.android.gms.dynamic.IFragmentWrapper
    public final void h2(Intent intent, int requestCode) throws RemoteException {
        throw null;
    }
}
