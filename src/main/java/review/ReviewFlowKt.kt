/*
 * Suspending wrappers around the Play review Tasks. requestReviewInfo obtains the ReviewInfo that
 * launchReviewFlow needs, and both return the Task's result or rethrow its failure.
 */
package review

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.channels.SendChannel
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal suspend fun ReviewManager.requestReviewInfo(): ReviewInfo = requestReviewFlow().await()

internal suspend fun ReviewManager.launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo) {
    // Members take precedence over extensions, so this call goes to ReviewManager's own method and
    // does not recurse.
    launchReviewFlow(activity, reviewInfo).await()
}

private suspend fun <T> Task<T>.await(
    onCancel: () -> Unit = ReviewFlowEmptyCallback
): T = suspendCancellableCoroutine { cont ->

    cont.invokeOnCancellation { onCancel() }

    // A finished task resumes the coroutine at once. Cancelling the coroutine only runs onCancel;
    // it does not stop the Task.
    if (isComplete) {
        if (isSuccessful) {
            cont.resume(result)
        } else {
            cont.resumeWithException(exception!!)
        }
    } else {
        addOnSuccessListener { cont.resume(it) }
        addOnFailureListener { cont.resumeWithException(it) }
    }
}

 fun <E> SendChannel<E>.offerToChannel(e : E) : Boolean {
     // Returns true only when trySend queued the element. A full or closed channel gives false
     // instead of suspending.
     return trySend(e).isSuccess
}
