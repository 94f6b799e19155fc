package com.priretro.ailab

import android.app.Application
import android.view.View
import android.widget.TextView
import app.global.AppEnv
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore
import com.dordeno.mobile.platform.httpcore.provider.HttpConfig
import com.valmenix.module_edit.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // until BaseApplication is in the build
class SettingActTest {

    @Before
    fun setUp() {
        // set as the start does
        AppEnv.application = RuntimeEnvironment.getApplication()
        DordeNoHttpCore.init(RuntimeEnvironment.getApplication(), HttpConfig().apply { appKey = "10000101"; productId = 2 })
    }

    @Test
    fun anUnpaidUserIsOfferedProAndTenTapsShowTheDeviceInfo() {
        val activity = Robolectric.buildActivity(SettingAct::class.java).setup().get()
        assertEquals(activity.getString(com.valmenix.module_res.R.string.rythmix_str_getPro),
            activity.findViewById<TextView>(R.id.tvVipShow).text.toString())
        val deviceInfo = activity.findViewById<View>(R.id.layoutDeviceInfo)
        val title = activity.findViewById<View>(R.id.go_setting)
        repeat(9) { title.performClick() }
        assertEquals(View.GONE, deviceInfo.visibility)
        title.performClick()
        assertEquals(View.VISIBLE, deviceInfo.visibility)
    }
}
