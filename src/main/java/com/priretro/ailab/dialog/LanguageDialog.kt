/*
 * Shows a language picker dialog with English, Chinese, Japanese and a follow-the-system row, and
 * reports the chosen locale to a caller. Its starting choice comes from SubscribePreferences: the
 * system_language flag, local_language and local_country. initViews finds the views, wires the
 * click handlers and selects the starting row. Each select method rewrites the shared bean and
 * useSystemLanguage, then repaints all four rows. Save passes that state to the Listener and
 * closes the dialog. applyLanguage applies the bean's locale and restarts the app after a short
 * delay.
 */
package com.priretro.ailab.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valmenix.module_edit.R
import com.valmenix.zoo.base.dialog.BaseDialog
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import app.locale.LocaleManager
import kotlinx.coroutines.Dispatchers
import app.settings.SubscribePreferences
import statusbar.StatusBarHelper

class LanguageDialog(context: Context) : BaseDialog(context) {

    var layoutEnglish: RelativeLayout? = null
    var layoutChinese: RelativeLayout? = null
    var layoutOther: RelativeLayout? = null
    var layoutJapan: RelativeLayout? = null

    var tvEnglish: TextView? = null
    var tvChinese: TextView? = null
    var tvOther: TextView? = null
    var tvJapan: TextView? = null
    var tvSave: TextView? = null

    var ivEnglish: ImageView? = null
    var ivChinese: ImageView? = null
    var ivOther: ImageView? = null
    var ivJapan: ImageView? = null

    var ivClose: ImageView? = null

    private val localLanguage: String = SubscribePreferences.getString("local_language", "en")
    /**
     * Defaults to true, so with no stored value the dialog opens with the Other (system) row
     * selected.
     */
    private var useSystemLanguage = SubscribePreferences.getBoolean("system_language", true)

    /**
     * A single mutable instance that every select method rewrites in place. onClickSave hands this
     * same object to the listener, not a copy.
     */
    private val bean = LanguageBean(
        localLanguage,
        SubscribePreferences.getString("local_country", "US")
    )

    var listener: Listener? = null

    override fun getLayoutRes() = R.layout.dialog_language_set

    override fun isTouchOutsideCancelable() = true

    /**
     * Every view must be found before the select call at the end, because the select methods
     * repaint through these nullable fields. An id missing from the layout leaves its field null,
     * and that row is then skipped by the ?. calls.
     */
    override fun initViews() {
        layoutEnglish = findViewById(R.id.layoutEnglish)
        layoutChinese = findViewById(R.id.layoutChinese)
        layoutOther = findViewById(R.id.layoutOther)
        layoutJapan = findViewById(R.id.layoutJapan)

        tvEnglish = findViewById(R.id.tvEnglish)
        tvChinese = findViewById(R.id.tvChinese)
        tvJapan = findViewById(R.id.tvJapan)
        tvOther = findViewById(R.id.tvOther)

        ivEnglish = findViewById(R.id.ivEnglish)
        ivChinese = findViewById(R.id.ivChinese)
        ivOther = findViewById(R.id.ivOther)
        ivJapan = findViewById(R.id.ivJapan)

        tvSave = findViewById(R.id.tvSave)
        ivClose = findViewById(R.id.ivClose)

        layoutEnglish?.setOnClickListener { onClickEnglish(it) }
        layoutChinese?.setOnClickListener { onClickChinese(it) }
        layoutOther?.setOnClickListener { onClickOther(it) }
        layoutJapan?.setOnClickListener { onClickJapan(it) }

        ivClose?.setOnClickListener { onClickClose(it) }
        tvSave?.setOnClickListener { onClickSave(it) }

        window?.let {
            StatusBarHelper.applyStatusBar(it)
        }

        val current = LocaleManager.getSystemLocale()
        LocaleManager.matchesLanguage(
            current,
            bean.language,
            bean.country,
        )

        // Example: with system_language false and local_language "ja", the Japan row is selected.
        // With "ko", the last branch runs selectSystemLanguage, which replaces the bean with the
        // system locale and sets useSystemLanguage back to true.
        if (useSystemLanguage) {
            selectSystemLanguage()
        } else if (bean.language == "zh") {
            selectChinese();
        } else if (bean.language == "en") {
            selectEnglish()
        } else if (bean.language == "ja" || bean.language == "jp") {
            selectJapan()
        } else {
            selectSystemLanguage()
        }
    }

    /**
     * Each row handler updates the selection first and then reports the click to the Sensors
     * analytics helper.
     */
    @SensorsDataInstrumented
    fun onClickEnglish(view: View) {
        selectEnglish()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    fun onClickChinese(view: View) {
        selectChinese()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    fun onClickOther(view: View) {
        selectSystemLanguage()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    fun onClickJapan(view: View) {
        selectJapan()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Closes without calling the listener, so any selection made since opening does not reach the
     * caller.
     */
    @SensorsDataInstrumented
    fun onClickClose(view: View) {
        dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    fun onClickSave(view: View) {
        // The listener runs before dismiss. If no listener is set, the selection is simply
        // dropped.
        listener?.onLanguageSelected(bean, useSystemLanguage)
        dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * The fields are var so the select methods can overwrite the language and country in place.
     */
    data class LanguageBean(
        var language: String,
        var country: String
    )

    /**
     * Launches in a new CoroutineScope on the main dispatcher that the dialog does not cancel. It
     * applies Locale(bean.language, bean.country), waits 2000 ms and then restarts the app, so it
     * uses whatever the bean holds at call time.
     */
    fun applyLanguage() {
        CoroutineScope(Dispatchers.Main).launch {
            LocaleManager.applyLocale(context, Locale(bean.language, bean.country), true)
            delay(2000)
            LocaleManager.restartApp(context)
        }
    }


    /**
     * Copies the system locale into the bean, but only keeps it for the nine listed language
     * codes. Example: a French (Canada) system locale stays fr/CA, while an Italian (Italy) one
     * becomes en/US.
     */
    fun selectSystemLanguage() {
        val systemLocale = LocaleManager.getSystemLocale()
        // Requires LocaleManager.getSystemLocale() to be non-null; the !! throws NullPointerException
        // otherwise, before any row is highlighted.
        bean.language = systemLocale?.language!!
        bean.country = systemLocale.country
        if (systemLocale.language == "zh" ||
            systemLocale.language == "ko" ||
            systemLocale.language == "ja" ||
            systemLocale.language == "jp" ||
            systemLocale.language == "ar" ||
            systemLocale.language == "es" ||
            systemLocale.language == "fr" ||
            systemLocale.language == "de" ||
            systemLocale.language == "pt"
        ) {
            // supported language: keep the system locale
        } else {
            bean.language = "en"
            bean.country = "US"
        }
        // Set to true even when the en/US fallback was taken, so the listener can tell "follow
        // system" apart from an explicit English choice.
        this.useSystemLanguage = true
        // Every select method repaints all four rows: the chosen row gets lightpurple text and a
        // visible check icon, and the others get white text and a hidden icon.
        tvEnglish?.setTextColor(ContextCompat.getColor(context, R.color.rm_color_white))
        ivEnglish?.visibility = View.GONE

        tvChinese?.setTextColor(ContextCompat.getColor(context, R.color.rm_color_white))
        ivChinese?.visibility = View.GONE

        tvJapan?.setTextColor(ContextCompat.getColor(context, R.color.rm_color_white))
        ivJapan?.visibility = View.GONE

        tvOther?.setTextColor(ContextCompat.getColor(context, R.color.rm_color_lightpurple))
        ivOther?.visibility = View.VISIBLE
    }

    /**
     * Picks the fixed English (US) locale and turns off following the system.
     */
    fun selectEnglish() {
        bean.language = "en"
        bean.country = "US"
        this.useSystemLanguage = false
        tvEnglish?.setTextColor(ContextCompat.getColor(context, R.color.rm_color_lightpurple))
        ivEnglish?.visibility = View.VISIBLE

        tvChinese?.setTextColor(ContextCompat.getColor(context, R.color.rm_color_white))
        ivChinese?.visibility = View.GONE

        tvJapan?.setTextColor(ContextCompat.getColor(context, R.color.rm_color_white))
        ivJapan?.visibility = View.GONE

        tvOther?.setTextColor(ContextCompat.getColor(context, R.color.rm_color_white))
        ivOther?.visibility = View.GONE
    }

    fun selectChinese() {
        // The Chinese row always maps to the TW region, whatever region was stored before.
        bean.language = "zh"
        bean.country = "TW"
        this.useSystemLanguage = false
        tvEnglish?.setTextColor(ContextCompat.getColor(context, R.color.rm_color_white))
        ivEnglish?.visibility = View.GONE

        tvChinese?.setTextColor(ContextCompat.getColor(context, R.color.rm_color_lightpurple))
        ivChinese?.visibility = View.VISIBLE

        tvJapan?.setTextColor(ContextCompat.getColor(context, R.color.rm_color_white))
        ivJapan?.visibility = View.GONE

        tvOther?.setTextColor(ContextCompat.getColor(context, R.color.rm_color_white))
        ivOther?.visibility = View.GONE
    }

    fun selectJapan() {
        // Writes "ja", while initViews also accepts a stored "jp" as Japanese.
        bean.language = "ja"
        bean.country = "JP"
        this.useSystemLanguage = false
        tvEnglish?.setTextColor(ContextCompat.getColor(context, R.color.rm_color_white))
        ivEnglish?.visibility = View.GONE

        tvChinese?.setTextColor(ContextCompat.getColor(context, R.color.rm_color_white))
        ivChinese?.visibility = View.GONE

        tvJapan?.setTextColor(ContextCompat.getColor(context, R.color.rm_color_lightpurple))
        ivJapan?.visibility = View.VISIBLE

        tvOther?.setTextColor(ContextCompat.getColor(context, R.color.rm_color_white))
        ivOther?.visibility = View.GONE
    }


    /**
     * Implemented by the caller to receive the bean and the system-language flag when the user
     * taps save.
     */
    interface Listener {

        fun onLanguageSelected(bean: LanguageBean, useSystemLanguage: Boolean)

    }
}
