package statusbar

import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowManager

/**
 * Lays a window out under a transparent status bar; the callers' names all mean that, and
 * setLightStatusBar also asks for dark status bar icons on a light background.
 */
object StatusBarHelper {
    @JvmStatic
    fun setTransparentStatusBar(window: Window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    @JvmStatic
    fun setLightStatusBar(window: Window) {
        setTransparentStatusBar(window)
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    @JvmStatic
    fun setupWindow(window: Window) = setTransparentStatusBar(window)

    @JvmStatic
    fun setup(window: Window) = setTransparentStatusBar(window)

    @JvmStatic
    fun applyTo(window: Window) = setTransparentStatusBar(window)

    @JvmStatic
    fun applyStatusBar(window: Window) = setTransparentStatusBar(window)

    @JvmStatic
    fun applyImmersive(window: Window) = setTransparentStatusBar(window)

    @JvmStatic
    fun setStatusBarTransparent(window: Window) = setTransparentStatusBar(window)
}
