/*
 * Shows a centered confirmation dialog with optional title and tips overrides and, on Android 13
 * and later, a notification toggle. The constructor looks up the views, applies the text, sets the
 * toggle row's visibility and the confirm button's top margin, logs an exposure event, and starts
 * a thread that stores false under KEY_REQUEST_NOTIFICATION. switchOn starts equal to the final
 * showSwitch and flips on each icon tap, with the icon and a click event following it. Tapping
 * confirm runs onDismiss, marks confirmed and dismisses, and callers can read isSwitchOn()
 * afterwards.
 */
package edit.dialog

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import analytics2.EventHelper
import app.kv.AppPrefs
import com.valmenix.module_edit.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.jallarix.support.ktx.dpToPx

class CreateStartDialog(
    context: Context,
    var title: String? = null,
    var tips: String? = null,
    var showSwitch: Boolean = true,
    private val onDismiss: () -> Unit
) : Dialog(context) {

    var titleView: TextView? = null
    var tipsView: TextView? = null
    var switchIcon: ImageView? = null
    var switchLayout: LinearLayout? = null
    var confirmButton: TextView? = null

    /**
     * This toggle state is read through isSwitchOn(); init resets it to match showSwitch, so the
     * default of true holds only until construction ends.
     */
    var switchOn = true
    /**
     * Only the confirm button sets this, so after dismissal it is true only when confirm was
     * tapped.
     */
    var confirmed = false

    init {
        setContentView(R.layout.dialog_create_start_layout)
        window?.apply {
            // 统一设置 layout 参数
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val params = attributes.apply {
                gravity = Gravity.CENTER
            }
            attributes = params

            setBackgroundDrawableResource(android.R.color.transparent)
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // 低版本不支持 通知权限
            showSwitch = false
        }

        titleView = findViewById(R.id.tvTitle)
        tipsView = findViewById(R.id.tvTips)
        switchIcon = findViewById(R.id.ivSwitch)
        switchLayout = findViewById(R.id.layoutSwitch)
        confirmButton = findViewById(R.id.tvBtn)

        confirmButton?.setOnClickListener {
            // onDismiss runs before confirmed is set, so the callback still sees confirmed as
            // false.
            onDismiss()
            confirmed = true
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // A null or empty value keeps the text the layout already provides.
        if (!title.isNullOrEmpty()) {
            titleView?.text = title
        }
        if (!tips.isNullOrEmpty()) {
            tipsView?.text = tips
        }

        if (showSwitch) {
            switchOn = true
            switchLayout?.visibility = View.VISIBLE
            var params = confirmButton?.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = 16.dpToPx()
            confirmButton?.layoutParams = params
        } else {
            switchOn = false
            switchLayout?.visibility = View.GONE
            var params = confirmButton?.layoutParams as ViewGroup.MarginLayoutParams
            // With the switch row gone, the button's top margin rises from 16dp to 30dp.
            params.topMargin = 30.dpToPx()
            confirmButton?.layoutParams = params
        }

        if (switchOn) {
            switchIcon?.setImageResource(R.drawable.edit_icon_song_create_notification_choose)
        } else {
            switchIcon?.setImageResource(R.drawable.edit_icon_song_create_notification)
        }

        switchIcon?.setOnClickListener {
            switchOn = !switchOn
            if (switchOn) {
                switchIcon?.setImageResource(R.drawable.edit_icon_song_create_notification_choose)
            } else {
                switchIcon?.setImageResource(R.drawable.edit_icon_song_create_notification)
            }
            EventHelper.logEvent(
                "Pop_Click", hashMapOf(
                    "pop_name" to "create_start_notify",
                    "name" to (if (switchOn) "notify" else "notify_cancel")
                )
            )
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        if (showSwitch) {
            EventHelper.logEvent("Pop_Exp", hashMapOf("pop_name" to "create_start_notify"))
        } else {
            EventHelper.logEvent("Pop_Exp", hashMapOf("pop_name" to "create_start"))
        }

        // A new thread starts each time a dialog is constructed, whether or not it is later shown
        // or confirmed.
        Thread(NotificationPrefSaver()).start()
    }

    fun isSwitchOn(): Boolean = switchOn

    class NotificationPrefSaver : Runnable {
        override fun run() {
            AppPrefs.putBoolean("KEY_REQUEST_NOTIFICATION", false)
        }
    }
}
