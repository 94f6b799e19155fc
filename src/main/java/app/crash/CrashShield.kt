/*
 * Remembers objects whose calls threw, so callers can check isIgnored and skip them, and
 * optionally logs the throwable. reportCrash acts only while enabled is true, which enable() sets
 * and disable() clears. When enabled, it adds the object to a weakly keyed set and logs through
 * the Facebook SDK if automatic event logging is on. It then passes the throwable to postCrash.
 * reset and clearIgnored empty the set.
 */
package app.crash

import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting
import com.facebook.FacebookSdk
import com.facebook.internal.instrument.InstrumentData
import java.util.Collections
import java.util.WeakHashMap
import com.facebook.internal.instrument.ExceptionAnalyzer

/** 崩溃保护机制。请慎重使用此类，以防掩盖应用程序崩溃。 */
object CrashShield {

    /**
     * Weak keys let ignored objects still be garbage collected, and membership is decided by the
     * objects' equals and hashCode.
     */
    private val ignoredObjects = Collections.newSetFromMap(WeakHashMap<Any, Boolean>())

    private var enabled = false

    /**
     * 捕获到崩溃时将该对象添加到我们的内部ignoredObjects，调用方可据此不再调用该对象。此外，我们记录该异常。
     *
     * @param t 要分析的可抛出
     * @param o 要忽略的对象
     */
    @JvmStatic
    fun reportCrash(t: Throwable?, o: Any) {
        if (!enabled) {
            return
        }
        ignoredObjects.add(o)
        // The object is marked as ignored whether or not automatic event logging is on; only the logging
        // depends on it.
        if (FacebookSdk.getAutoLogAppEventsEnabled()) {
            ExceptionAnalyzer.execute(t)

            // Builds instrument data tagged as a CrashShield entry and saves it.
            InstrumentData.Builder.build(t, InstrumentData.Type.CrashShield).save()
        }

        postCrash(t)
    }

    /**
     * 检查对象是否在被忽略对象列表中。
     *
     * @param o 要检查的对象
     *
     * @return 该对象是否被忽略
     */
    @JvmStatic
    fun isIgnored(o: Any): Boolean {
        return ignoredObjects.contains(o)
    }

    @VisibleForTesting
    @JvmStatic
    fun disable() {
        enabled = false
    }

    @JvmStatic
    fun enable() {
        enabled = true
    }

    // 固定返回 false，因此 postCrash 不会在主线程重新抛出异常
    @JvmStatic
    @VisibleForTesting
    fun isEnabled(): Boolean {
        return false
    }

    @JvmStatic
    fun ignore(o: Any?) {
    }

    @JvmStatic
    @VisibleForTesting
    fun postCrash(t: Throwable?) {
        if (!isEnabled()) {
            return
        }

        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                if (CrashShield.isIgnored(this)) {
                    return
                }

                try {
                    throw RuntimeException(t)
                } catch (cs: Throwable) {
                    reportCrash(cs, this)
                }
            }

        })
    }

    @JvmStatic
    fun reset() {
        clearIgnored()
    }

    @JvmStatic
    fun clearIgnored() {
        // After this, isIgnored returns false for every object until reportCrash adds it again.
        ignoredObjects.clear()
    }
}
