/*
 * Checks that once the started program has a device user with a deviceId, the analytics SDK's
 * login id becomes that same deviceId; each step is polled through host.await rather than asserted
 * at once.
 */
package com.valmenix.module_device.serviceimpl

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import session.UserSession

/** /service/device: the started program's analytics find the registered device through it. */
@RunWith(RobolectricTestRunner::class)
class DeviceUserServiceTest {

    @Test
    fun theAnalyticsLogInAsTheRegisteredDevice() {
        host.await("the device login") { UserSession.getDeviceUserInfo()?.deviceId != null }
        val deviceId = UserSession.getDeviceUserInfo()!!.deviceId
        host.await("the analytics login") { SensorsDataAPI.sharedInstance().loginId == deviceId }
    }
}
