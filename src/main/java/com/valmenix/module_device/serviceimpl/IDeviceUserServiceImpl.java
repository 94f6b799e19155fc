/*
 * Implements the device user service registered under the ARouter path /service/device.
 * getDeviceUserInfo reads the current info from UserSession on each call, and init performs no
 * setup.
 */
package com.valmenix.module_device.serviceimpl;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.valmenix.zoo.base.device.IDeviceUserService;
import com.dordeno.mobile.platform.device.model.DeviceUserInfo;

import session.UserSession;

@Route(path = "/service/device")
public class IDeviceUserServiceImpl implements IDeviceUserService {
    @Override
    public void init(Context context) {

    }

    @Override
    public DeviceUserInfo getDeviceUserInfo() {
        return UserSession.getDeviceUserInfo();
    }
}
