/*
 * Binder interface of twenty-six remote calls, each able to throw RemoteException, with a nested
 * receiving stub a_2. a_2.v turns an IBinder into an IFragmentWrapper. a_2.o takes each incoming
 * transaction by its code, reads the arguments from data in a fixed order, invokes the matching
 * method on this object and writes the outcome to reply. Boolean results go back as int 1 or 0.
 */
package com.google.android.gms.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface IFragmentWrapper
extends IInterface {
    /**
     * Transaction code 11; o sends the result back as int 1 for true and 0 for false.
     */
    public boolean A() throws RemoteException;

    /**
     * Code 22; o reads the boolean argument through m_2.f.
     */
    public void C1(boolean value) throws RemoteException;

    /**
     * Code 27; the argument arrives as a strong binder and is converted by IObjectWrapper.a_2.v.
     */
    public void F0(@NonNull IObjectWrapper wrapper) throws RemoteException;

    /**
     * Code 20; the argument is converted from a strong binder in the same way as F0's.
     */
    public void H2(@NonNull IObjectWrapper wrapper) throws RemoteException;

    /**
     * Code 23; boolean argument, read like C1's.
     */
    public void R1(boolean value) throws RemoteException;

    /**
     * Code 4; the int goes into reply unchanged.
     */
    public int a() throws RemoteException;

    /**
     * Code 10; the int goes into reply unchanged.
     */
    public int b() throws RemoteException;

    /**
     * Code 24; boolean argument, read like C1's.
     */
    public void b3(boolean value) throws RemoteException;

    /**
     * Code 3; the possibly null Bundle is passed with reply to m_2.d.
     */
    @Nullable
    public Bundle c() throws RemoteException;

    /**
     * Code 5; the result is passed with reply to m_2.e.
     */
    @Nullable
    public IFragmentWrapper d() throws RemoteException;

    /**
     * Code 6; the result is passed with reply to m_2.e.
     */
    @NonNull
    public IObjectWrapper e() throws RemoteException;

    /**
     * Code 25; the Intent is read from data through Intent.CREATOR.
     */
    public void e2(@NonNull Intent intent) throws RemoteException;

    /**
     * Code 2, the lowest code o handles; code 1 goes to the default branch.
     */
    @NonNull
    public IObjectWrapper f() throws RemoteException;

    /**
     * Code 12; the result is passed with reply to m_2.e.
     */
    @NonNull
    public IObjectWrapper g() throws RemoteException;

    /**
     * Code 9; the result is passed with reply to m_2.e.
     */
    @Nullable
    public IFragmentWrapper h() throws RemoteException;

    /**
     * Code 26; data holds the Intent first and then the int request code.
     */
    public void h2(@NonNull Intent intent, int requestCode) throws RemoteException;

    /**
     * Code 8; written with writeString, so a null result is allowed.
     */
    @Nullable
    public String i() throws RemoteException;

    /**
     * Code 17; reply carries 1 or 0.
     */
    public boolean l() throws RemoteException;

    /**
     * Code 18; reply carries 1 or 0.
     */
    public boolean m() throws RemoteException;

    /**
     * Code 15; reply carries 1 or 0.
     */
    public boolean n() throws RemoteException;

    /**
     * Code 21; boolean argument, read like C1's.
     */
    public void n1(boolean value) throws RemoteException;

    /**
     * Code 16; reply carries 1 or 0.
     */
    public boolean p() throws RemoteException;

    /**
     * Code 13; reply carries 1 or 0.
     */
    public boolean t() throws RemoteException;

    /**
     * Code 14; reply carries 1 or 0.
     */
    public boolean w() throws RemoteException;

    /**
     * Code 7; reply carries 1 or 0.
     */
    public boolean y() throws RemoteException;

    /**
     * Code 19; reply carries 1 or 0.
     */
    public boolean z() throws RemoteException;

    /**
     * Subclasses implement the twenty-six methods, and o maps transaction codes onto them.
     */
    public static abstract class a_2
    extends com.google.android.gms.internal.common.l_2
    implements IFragmentWrapper {
        public a_2() {
            // The descriptor passed here is the same string that v looks up with
            // queryLocalInterface.
            super("com.google.android.gms.dynamic.IFragmentWrapper");
        }

        @NonNull
        public static IFragmentWrapper v(@NonNull IBinder iBinder) {
            // A null binder yields null. When queryLocalInterface returns an IFragmentWrapper,
            // that in-process object is used directly with no marshalling; otherwise the binder is
            // wrapped in an l_2.
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IFragmentWrapper");
            if (iInterface instanceof IFragmentWrapper) {
                return (IFragmentWrapper)iInterface;
            }
            return new l_2(iBinder);
        }

        // Dispatches an incoming binder transaction by its code.
        @Override
        public final boolean o(int code, @NonNull Parcel data, @NonNull Parcel reply, int flags) throws RemoteException {
            switch (code) {
                default: {
                    // Unhandled codes, including 1 and anything above 27, return false and leave
                    // reply untouched.
                    return false;
                }
                case 27: 
                {
                    // Each case with arguments reads all of them before m_2.b(data) and the call;
                    // reading in any order other than the one the sender wrote would misalign the
                    // parcel.
                    IObjectWrapper iObjectWrapper = IObjectWrapper.a_2.v(data.readStrongBinder());
                    com.google.android.gms.internal.common.m_2.b(data);
                    this.F0(iObjectWrapper);
                    reply.writeNoException();
                    return true;
                }
                case 26: 
                {
                    Intent intent = (Intent) com.google.android.gms.internal.common.m_2.a(data, Intent.CREATOR);
                    // The Intent comes before the int request code in data, so these two reads
                    // must stay in this order.
                    int requestCode = data.readInt();
                    com.google.android.gms.internal.common.m_2.b(data);
                    this.h2(intent, requestCode);
                    reply.writeNoException();
                    return true;
                }
                case 25: 
                {
                    Intent intent = (Intent) com.google.android.gms.internal.common.m_2.a(data, Intent.CREATOR);
                    com.google.android.gms.internal.common.m_2.b(data);
                    this.e2(intent);
                    reply.writeNoException();
                    return true;
                }
                case 24: 
                {
                    boolean value = com.google.android.gms.internal.common.m_2.f(data);
                    com.google.android.gms.internal.common.m_2.b(data);
                    this.b3(value);
                    reply.writeNoException();
                    return true;
                }
                case 23: 
                {
                    boolean value = com.google.android.gms.internal.common.m_2.f(data);
                    com.google.android.gms.internal.common.m_2.b(data);
                    this.R1(value);
                    reply.writeNoException();
                    return true;
                }
                case 22: 
                {
                    boolean value = com.google.android.gms.internal.common.m_2.f(data);
                    com.google.android.gms.internal.common.m_2.b(data);
                    this.C1(value);
                    reply.writeNoException();
                    return true;
                }
                case 21: 
                {
                    boolean value = com.google.android.gms.internal.common.m_2.f(data);
                    com.google.android.gms.internal.common.m_2.b(data);
                    this.n1(value);
                    reply.writeNoException();
                    return true;
                }
                case 20: 
                {
                    IObjectWrapper iObjectWrapper = IObjectWrapper.a_2.v(data.readStrongBinder());
                    com.google.android.gms.internal.common.m_2.b(data);
                    this.H2(iObjectWrapper);
                    reply.writeNoException();
                    return true;
                }
                case 19: 
                {
                    // The boolean becomes 1 or 0 and is written after writeNoException, because
                    // the caller reads the exception header before the value.
                    int result = this.z() ? 1 : 0;
                    reply.writeNoException();
                    code = com.google.android.gms.internal.common.m_2.b;
                    reply.writeInt(result);
                    return true;
                }
                case 18: 
                {
                    int result = this.m() ? 1 : 0;
                    reply.writeNoException();
                    code = com.google.android.gms.internal.common.m_2.b;
                    reply.writeInt(result);
                    return true;
                }
                case 17: 
                {
                    int result = this.l() ? 1 : 0;
                    reply.writeNoException();
                    code = com.google.android.gms.internal.common.m_2.b;
                    reply.writeInt(result);
                    return true;
                }
                case 16: 
                {
                    int result = this.p() ? 1 : 0;
                    reply.writeNoException();
                    code = com.google.android.gms.internal.common.m_2.b;
                    reply.writeInt(result);
                    return true;
                }
                case 15: 
                {
                    int result = this.n() ? 1 : 0;
                    reply.writeNoException();
                    code = com.google.android.gms.internal.common.m_2.b;
                    reply.writeInt(result);
                    return true;
                }
                case 14: 
                {
                    int result = this.w() ? 1 : 0;
                    reply.writeNoException();
                    code = com.google.android.gms.internal.common.m_2.b;
                    reply.writeInt(result);
                    return true;
                }
                case 13: 
                {
                    int result = this.t() ? 1 : 0;
                    reply.writeNoException();
                    code = com.google.android.gms.internal.common.m_2.b;
                    reply.writeInt(result);
                    return true;
                }
                case 12: 
                {
                    // Object results go with reply to m_2.e after the no-exception header.
                    IObjectWrapper iObjectWrapper = this.g();
                    reply.writeNoException();
                    com.google.android.gms.internal.common.m_2.e(reply, iObjectWrapper);
                    return true;
                }
                case 11: 
                {
                    int result = this.A() ? 1 : 0;
                    reply.writeNoException();
                    code = com.google.android.gms.internal.common.m_2.b;
                    reply.writeInt(result);
                    return true;
                }
                case 10: 
                {
                    // Int results are written unchanged.
                    int result = this.b();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 9: 
                {
                    IFragmentWrapper iFragmentWrapper = this.h();
                    reply.writeNoException();
                    com.google.android.gms.internal.common.m_2.e(reply, iFragmentWrapper);
                    return true;
                }
                case 8: 
                {
                    // writeString accepts null, so a null result from i passes through.
                    String tag = this.i();
                    reply.writeNoException();
                    reply.writeString(tag);
                    return true;
                }
                case 7: 
                {
                    int result = this.y() ? 1 : 0;
                    reply.writeNoException();
                    code = com.google.android.gms.internal.common.m_2.b;
                    reply.writeInt(result);
                    return true;
                }
                case 6: 
                {
                    IObjectWrapper iObjectWrapper = this.e();
                    reply.writeNoException();
                    com.google.android.gms.internal.common.m_2.e(reply, iObjectWrapper);
                    return true;
                }
                case 5: 
                {
                    IFragmentWrapper iFragmentWrapper = this.d();
                    reply.writeNoException();
                    com.google.android.gms.internal.common.m_2.e(reply, iFragmentWrapper);
                    return true;
                }
                case 4: 
                {
                    int result = this.a();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 3: 
                {
                    // The nullable Bundle from c goes to m_2.d rather than being written directly.
                    Bundle bundle = this.c();
                    reply.writeNoException();
                    com.google.android.gms.internal.common.m_2.d(reply, bundle);
                    return true;
                }
                case 2: 
                {
                    // Same as codes 6 and 12: an object wrapper handed with reply to m_2.e.
                    IObjectWrapper iObjectWrapper = this.f();
                    reply.writeNoException();
                    com.google.android.gms.internal.common.m_2.e(reply, iObjectWrapper);
                    return true;
                }
            }
        }
    }

}
