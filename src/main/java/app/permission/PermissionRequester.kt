/*
 * Wraps a runtime permission request in an RxJava Completable. It completes when every listed
 * permission is held, and otherwise fails with a PermissionException whose type says why. All
 * checks except the last branch run when the function is called. That last branch waits for
 * subscription and then asks for the permissions still missing. PermissionRequester exposes the
 * same function under two names.
 */
package app.permission

import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.valmenix.zoo.base.permission.PermissionException
import com.valmenix.zoo.base.permission.RxjavaPermissions
import com.jallarix.support.ktx.ignoreCheckResult
import io.reactivex.Completable
import io.reactivex.rxkotlin.subscribeBy

fun requestPermissions(activity: FragmentActivity?, permissions: Array<String>) =
    if (activity == null) {
        Completable.error(PermissionException(PermissionException.TYPE_ILLEGALARGUMENT))
    } else if (permissions.isEmpty()) {
        Completable.complete()
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && permissions.contentEquals(PermissionConfig.groupPermissions()) &&
        // On API 34+ this group also counts as granted when all of the sufficient permissions are
        PermissionConfig.sufficientPermissions().all {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }
    ) {
        Completable.complete()
    } else {
        if (permissions.all {
                ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
            }) {
            Completable.complete()
        } else if (permissions.any {
                ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
            }) {
            Completable.error(PermissionException(PermissionException.TYPE_SHOULD_SHOW_RATIONALE))
        } else {
            Completable.create { emitter ->
                if (emitter.isDisposed) return@create

                // Missing permissions are worked out again at subscription time, so one granted
                // after the call is left out of the request.
                val missing = permissions.filter {
                    val result = ContextCompat.checkSelfPermission(activity, it)
                    result != PackageManager.PERMISSION_GRANTED
                }

                RxjavaPermissions(activity).request(
                    *missing.toTypedArray()
                ).subscribeBy(
                    onError = {
                        if (!emitter.isDisposed) {
                            emitter.onError(PermissionException(PermissionException.TYPE_UNKNOW))
                        }
                    },
                    onNext = {
                        if (!emitter.isDisposed) {
                            // A true result completes and false fails with TYPE_REJECT, while an
                            // error from the request becomes TYPE_UNKNOW.
                            if (it) {
                                emitter.onComplete()
                            } else {
                                emitter.onError(PermissionException(PermissionException.TYPE_REJECT))
                            }
                        }
                    }
                ).ignoreCheckResult()
            }
        }
    }

object PermissionRequester {
    fun request(activity: FragmentActivity?, permissions: Array<String>) =
        app.permission.requestPermissions(activity, permissions)

    fun requestPermissions(activity: FragmentActivity?, permissions: Array<String>) =
        app.permission.requestPermissions(activity, permissions)
}
