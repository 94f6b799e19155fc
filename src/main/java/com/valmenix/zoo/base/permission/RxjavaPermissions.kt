/*
 * Wraps a system permission request in an Observable. request does its work only on subscription:
 * it finds or adds a view-less RequestFragment, parks a PublishSubject in its pending slot and
 * asks the system through that fragment. The fragment's result callback clears the slot and emits
 * whether all the permissions were granted. Only one request waits per fragment; a later one
 * chains behind it.
 */
package com.valmenix.zoo.base.permission

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Asks the system for permissions through a view-less fragment added to the activity, and emits
 * once: true when every asked permission was granted, else false.
 */
class RxjavaPermissions(private val activity: FragmentActivity) {

    fun request(vararg permissions: String): Observable<Boolean> = Observable.defer {
        val fragment = requestFragment()
        val previous = fragment.pending
        // A request already waiting makes this one wait for that emission, discard it, then start
        // its own request through the same deferred path.
        if (previous != null) return@defer previous.take(1).ignoreElements().andThen(request(*permissions))
        val result = PublishSubject.create<Boolean>()
        fragment.pending = result
        fragment.requestPermissions(arrayOf(*permissions), REQUEST_CODE)
        // take(1) completes the stream right after the single result.
        result.take(1)
    }

    private fun requestFragment(): RequestFragment {
        val manager = activity.supportFragmentManager
        (manager.findFragmentByTag(TAG) as? RequestFragment)?.let { return it }
        return RequestFragment().also {
            // commitNow attaches the fragment at once, so requestPermissions can be called on it
            // on the next line.
            manager.beginTransaction().add(it, TAG).commitNow()
        }
    }

    class RequestFragment : Fragment() {
        var pending: PublishSubject<Boolean>? = null

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            // An empty grant array counts as denied.
            val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            val subject = pending
            // The slot is cleared before emitting, so a request chained on this subject finds it
            // free when it restarts; otherwise it would chain on the old subject again.
            pending = null
            subject?.onNext(granted)
        }
    }

    private companion object {
        const val TAG = "RxjavaPermissions"
        const val REQUEST_CODE = 42
    }
}
