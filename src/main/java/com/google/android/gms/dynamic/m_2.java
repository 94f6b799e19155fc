/*
 * Attaches an IBinder to the IObjectWrapper interface descriptor and declares no methods of its
 * own.
 */
package com.google.android.gms.dynamic;

import android.os.IBinder;

public final class m_2 extends com.google.android.gms.internal.common.a_2 implements IObjectWrapper {
    public m_2(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
