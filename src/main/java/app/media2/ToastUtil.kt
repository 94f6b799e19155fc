package app.media2

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Toast
import com.jallarix.support.ktx.getApplication

/**
 * Shows a toast from any thread: the toast is made on the main thread.
 */
object ToastUtil {
    private val mainHandler = Handler(Looper.getMainLooper())

    private fun toast(message: String?, duration: Int, yOffset: Int? = null) {
        if (message.isNullOrEmpty()) return
        mainHandler.post {
            val toast = Toast.makeText(getApplication(), message, duration)
            yOffset?.let { toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, it) }
            toast.show()
        }
    }

    @JvmStatic
    fun show(message: String?) = toast(message, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showLong(message: String?) = toast(message, Toast.LENGTH_LONG)

    @JvmStatic
    fun showMessage(message: String?) = show(message)

    @JvmStatic
    fun showTip(message: String?) = show(message)

    @JvmStatic
    fun showToast(message: String?) = show(message)

    /**
     * A short toast placed yOffset pixels above the bottom of the screen.
     */
    @JvmStatic
    fun showWithDuration(message: String?, yOffset: Int) = toast(message, Toast.LENGTH_SHORT, yOffset)
}
