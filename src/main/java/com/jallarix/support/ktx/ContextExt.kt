/*
 * Extension helpers on Context: typed system-service lookups, an Activity search through wrapped
 * contexts, resource readers and layout inflation. Each service property casts the result of
 * getSystemService with as?, so it yields null rather than throwing when the service is absent or
 * of another type. fragmentActivity builds on getActivity, and inflateLayout inflates through the
 * layoutInflater property, which is LayoutInflater.from(this). The resource readers pass the id
 * straight to Resources or ContextCompat, so an unknown id fails there.
 */
package com.jallarix.support.ktx

import android.app.Activity
import android.app.DownloadManager
import android.app.KeyguardManager
import android.app.NotificationManager
import android.bluetooth.BluetoothManager
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.Drawable
import android.hardware.usb.UsbManager
import android.location.LocationManager
import android.nfc.NfcManager
import android.os.BatteryManager
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.CaptioningManager
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ArrayRes
import androidx.annotation.BoolRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IntegerRes
import androidx.annotation.LayoutRes
import androidx.annotation.RequiresApi
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/**
 * 沿[ContextWrapper]的baseContext链查找[Activity]
 */
fun Context.getActivity(): Activity? {
    // The search starts at the receiver itself, so calling this on an Activity returns that
    // Activity at once.
    var context: Context? = this
    // The loop ends at the first context that is not a ContextWrapper; a null baseContext also
    // ends it, since null is never a ContextWrapper.
    while (context is ContextWrapper) {
        // Activity is itself a ContextWrapper, so it must be tested before unwrapping. For
        // example, a ContextThemeWrapper around an Activity fails this test on the first pass, is
        // unwrapped, and the Activity is returned on the second pass.
        if (context is Activity) return context
        context = context.baseContext
    }
    // Reached when no Activity appears in the chain, as with an Application context, so callers
    // such as fragmentActivity must handle null.
    return null
}

/**
 * 获得电池管理器
 */
val Context.batteryManager: BatteryManager? get() = getSystemService(Context.BATTERY_SERVICE) as? BatteryManager

/**
 * 获得蓝牙管理器
 */
@get:RequiresApi(18)
val Context.bluetoothManager: BluetoothManager? get() = getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager

/**
 * 获得字幕管理器,可知道用户的字幕偏好
 */
@get:RequiresApi(19)
val Context.captioningManager: CaptioningManager? get() = getSystemService(Context.CAPTIONING_SERVICE) as? CaptioningManager

/**
 * 获得剪切板管理器
 */
val Context.clipboardManager: ClipboardManager? get() = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager

/**
 * 获得下载管理器
 */
val Context.downloadManager: DownloadManager? get() = getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager

/**
 * 获得输入法管理器
 */
val Context.inputMethodManager: InputMethodManager? get() = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

/**
 * 获得一个键盘锁管理器
 */
val Context.keyguardManager: KeyguardManager? get() = getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager

/**
 * 获得位置管理器
 */
val Context.locationManager: LocationManager? get() = getSystemService(Context.LOCATION_SERVICE) as? LocationManager

/**
 * 获得近场通信管理器
 */
val Context.nfcManager: NfcManager? get() = getSystemService(Context.NFC_SERVICE) as? NfcManager

/**
 * 获得通知管理器
 */
val Context.notificationManager: NotificationManager? get() = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

/**
 * 获得USB管理器
 */
val Context.usbManager: UsbManager? get() = getSystemService(Context.USB_SERVICE) as? UsbManager

/**
 * 获得震动器管理器
 */
val Context.vibrator: Vibrator? get() = getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator

/**
 * 获得[FragmentActivity]
 */
val Context.fragmentActivity: FragmentActivity? get() = getActivity() as? FragmentActivity

/**
 * 获得[LayoutInflater]
 */
val Context.layoutInflater: LayoutInflater get() = LayoutInflater.from(this)


/**
 * 从[布尔资源]获取值
 */
fun Context.getResBool(@BoolRes id: Int): Boolean = resources.getBoolean(id)

/**
 * 从[颜色资源]获取值
 */
@ColorInt
fun Context.getResColor(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

/**
 * 从[可绘制资源]获取值
 */
fun Context.getResDrawable(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(this, id)

/**
 * 从[整形资源]获取值
 */
fun Context.getResInt(@IntegerRes id: Int): Int = resources.getInteger(id)

/**
 * 从[字符串资源]获取值
 */
fun Context.getResString(@StringRes id: Int): String = resources.getString(id)

/**
 * 从[字符串资源]格式化获取值
 */
fun Context.getResStringFormatted(@StringRes id: Int, vararg formatArgs: Any): String = resources.getString(id, *formatArgs)

/**
 * 从[字符串资源]获取序列
 */
fun Context.getResStringArray(@ArrayRes id: Int): Array<String> = resources.getStringArray(id)

/**
 * 使[LayoutInflater]扩张view
 * @param [id] 布局文件资源ID，E.g. R.layout.***
 * @param [parent] 当[attachToRoot]为true的时候必须设置parent，且parent必须是id layout的父级，否则不生效
 * @param [attachToRoot] true，把父级布局作为id layout根节点; false，parent只用于生成布局参数，返回inflate出的view
 */
fun Context.inflateLayout(@LayoutRes id: Int, parent: ViewGroup? = null, attachToRoot: Boolean = false): View {
    // With attachToRoot true and a non-null parent, the inflated layout is added to parent and
    // parent is returned. With parent null, the layout's root layout parameters are dropped,
    // because none are generated for it.
    return layoutInflater.inflate(id, parent, attachToRoot)
}
