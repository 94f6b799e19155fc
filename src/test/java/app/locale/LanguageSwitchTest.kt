package app.locale

import android.app.Application
import android.os.Looper
import android.view.View
import app.global.AppEnv
import app.settings.SubscribePreferences
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore
import com.dordeno.mobile.platform.httpcore.provider.HttpConfig
import com.priretro.ailab.SettingAct
import com.priretro.ailab.dialog.LanguageDialog
import com.valmenix.module_edit.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

/** The language switch as the settings screen's language dialog drives it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LanguageSwitchTest {

    @Test
    fun aLanguageChosenInTheSettingsIsSavedAndTheNextStartComesUpInIt() {
        val app = RuntimeEnvironment.getApplication()
        AppEnv.application = app
        DordeNoHttpCore.init(app, HttpConfig().apply { appKey = "10000101"; productId = 2 })
        val settings = Robolectric.buildActivity(SettingAct::class.java).setup().get()
        settings.findViewById<View>(R.id.btnLanguage).performClick()
        val dialog = ShadowDialog.getLatestDialog() as LanguageDialog
        dialog.findViewById<View>(R.id.layoutChinese)!!.performClick()
        dialog.findViewById<View>(R.id.tvSave)!!.performClick()
        // the switch runs at once; the restart that follows two seconds later (it ends the
        // process) is not waited for
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("zh", SubscribePreferences.getString(LocaleManager.LOCAL_LANGUAGE_KEY, ""))
        assertEquals("TW", SubscribePreferences.getString(LocaleManager.LOCAL_COUNTRY_KEY, ""))
        assertFalse(SubscribePreferences.getBoolean(LocaleManager.SYSTEM_LANGUAGE_KEY, true))

        // the new process starts in the device's language; its first screen applies the saved one
        val config = app.resources.configuration.apply { setLocale(Locale.US) }
        app.resources.updateConfiguration(config, app.resources.displayMetrics)
        val next = Robolectric.buildActivity(SettingAct::class.java).setup().get()
        assertEquals(Locale("zh", "TW"), next.resources.configuration.locales[0])
    }
}
