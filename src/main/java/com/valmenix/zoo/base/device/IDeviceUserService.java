/*
 * Service interface, resolvable through ARouter, that returns the current device's user
 * information.
 */
package com.valmenix.zoo.base.device;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.dordeno.mobile.platform.device.model.DeviceUserInfo;

public interface IDeviceUserService extends IProvider {
    DeviceUserInfo getDeviceUserInfo();
}
