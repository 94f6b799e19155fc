/*
 * Base observer for device login. onDeviceLogin is an empty hook whose int argument is limited, at
 * source level only, to TYPE_NEW_DEVICE (1) or TYPE_EXISTING_DEVICE (2).
 */
package com.valmenix.module_device.login;

import androidx.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class DeviceLoginObserver {

    @IntDef({TYPE_EXISTING_DEVICE, TYPE_NEW_DEVICE})
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.PARAMETER})
    public @interface DeviceLoginType {
    }

    public static final int TYPE_NEW_DEVICE = 1;
    public static final int TYPE_EXISTING_DEVICE = 2;

    public void onDeviceLogin(@DeviceLoginType int type) {
        // do nothing
    }
}
