/*
 * Extends the Android Observable so that a null or already present observer is silently skipped on
 * register, and a null or absent one on unregister, instead of throwing. observers returns the
 * live backing list, not a copy.
 */
package app.player.observer

import android.database.Observable
import com.dordeno.mobile.engine.project.player.observable.VEObserver

open class ObserverRegistry<T : VEObserver> : Observable<T>() {

    override fun registerObserver(observer: T?) {
        if (observer == null || contains(observer)) {
            return
        }
        super.registerObserver(observer)
    }

    override fun unregisterObserver(observer: T?) {
        if (observer == null || !contains(observer)) {
            return
        }
        super.unregisterObserver(observer)
    }

    operator fun contains(observer: T): Boolean {
        return mObservers.contains(observer)
    }

    val observers: ArrayList<T>
        get() = mObservers

    val hasObservers: Boolean
        get() = !mObservers.isEmpty()
}
