/*
 * Submits text for a remote generation task and reports the outcome through LiveData. submitText
 * bumps a use counter in AppPrefs and sends the request on an RxJava IO thread. Its first response
 * either posts a final DeepSeekResult at once or, on code 200 with a business id, starts polling.
 * startPolling runs a coroutine that queries the task status every two seconds; each callback
 * checks that its job is still the current pollJob, then posts the result, logs analytics and
 * cancels the loop. The shared state is pollJob, resultReceived and the disposables list.
 */
package com.priretro.ailab.creation.child

import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.billing.BillingManager
import app.kv.AppPrefs
import app.song.api.SongApiRepository
import analytics2.EventHelper
import com.valmenix.zoo.base.model.CoverTaskResponse
import com.valmenix.zoo.base.view.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DeepSeekTextViewModel : BaseViewModel() {
    private var mutableResult = MutableLiveData<DeepSeekResult>()
    /**
     * result refers to the same MutableLiveData instance as mutableResult, so observers get every
     * value posted here.
     */
    val result: MutableLiveData<DeepSeekResult> = mutableResult

    /**
     * The name parameter is lyrics_mode when isPersonal is true and song_describe otherwise;
     * isSuccess defaults to false.
     */
    private fun trackResult(isPersonal: Boolean, businessId: String, isSuccess: Boolean = false) {
        EventHelper.logEvent(
            "Rythmix_DeepseekText_Result", hashMapOf(
                "name" to if (isPersonal) "lyrics_mode" else "song_describe",
                "bussiness_id" to businessId,
                "result" to if (isSuccess) "success" else "fail"
            )
        )
    }

    /**
     * pollJob holds the current polling coroutine; callbacks compare it by identity with their own
     * job to drop responses from a superseded loop.
     */
    private var pollJob: Job? = null
    private fun trackStart(isPersonal: Boolean, businessId: String) {
        EventHelper.logEvent(
            "Rythmix_DeepseekText_Start", hashMapOf(
                "name" to if (isPersonal) "lyrics_mode" else "song_describe",
                "bussiness_id" to businessId,
            )
        )
    }

    /**
     * The counter is increased before the request is sent, so failed submissions are counted too;
     * a stored 3 becomes 4.
     */
    fun submitText(originText: String, isPersonal: Boolean = false) {
        AppPrefs.putInt(
            "MKV_KEY_DEEPSEEK_TEXT_USE_TIMES",
            AppPrefs.getInt("MKV_KEY_DEEPSEEK_TEXT_USE_TIMES", 0) + 1
        )

        val request = SongApiRepository.submitDeepseekTask(
            originText,
            isPersonal,
            BillingManager.isPurchased()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // The subscription is added to disposables together with the view model's other
        // subscriptions.
        disposables.add(
            request.subscribe(
                { coverResponse: CoverTaskResponse ->
                    if (coverResponse.code == 11302001) {
                        result.postValue(
                            DeepSeekResult(
                                coverResponse.code,
                                com.valmenix.module_edit.R.string.rythmix_str_use_overtimes
                            )
                        )
                    } else if (coverResponse.code == 200 && !coverResponse.data?.businessId.isNullOrEmpty()) {
                        // Resetting the flag stops the new poll from returning at once through the
                        // check at the start of startPolling.
                        resultReceived = false
                        trackStart(isPersonal, coverResponse.data?.businessId ?: "")

                        // The !! relies on the non-empty businessId check in the condition above.
                        startPolling(coverResponse.data?.businessId!!, isPersonal)
                    } else {
                        result.postValue(
                            DeepSeekResult(
                                coverResponse.code
                            )
                        )
                    }
                }
            ) { e: Throwable ->
                e.printStackTrace()
                // Submission errors post -1; polling errors post -2, so the two failure sources
                // stay distinct.
                result.postValue(
                    DeepSeekResult(
                        -1
                    )
                )
            }
        )
    }

    /**
     * resultReceived becomes true only when non-empty text arrives; the loop reads it to stop.
     */
    private var resultReceived = false
    fun startPolling(businessId: String, isPersonal: Boolean) {
        // Cancelling the previous job keeps at most one poll loop running from this view model.
        pollJob?.cancel()
        pollJob = viewModelScope.launch(Dispatchers.IO) {
            // thisJob is captured so the callbacks can tell whether a newer startPolling call has
            // replaced this loop.
            val thisJob = coroutineContext[Job]
            if (resultReceived) {
                return@launch
            }
            delay(2000)

            // Query the task every 2 seconds until a final result arrives or the job is cancelled
            while (true) {
                // The loop does not wait for this response: a new query starts every two seconds
                // (at 2 s, 4 s, …). The loop ends when a callback cancels the job and the next
                // delay throws, or when the flag check below sees a result.
                disposables.add(
                    SongApiRepository.queryCoverTaskResult(businessId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { response: CoverTaskResponse ->
                                if (pollJob !== thisJob) return@subscribe
                                if (response.success) {
                                    // A result counts as success only with success, code 200 and
                                    // non-empty text; code 10902002 means keep polling.
                                    if (response.code == 200 && !response.data?.modeResult?.text.isNullOrEmpty()) {
                                        resultReceived = true
                                        trackResult(isPersonal, businessId, true)
                                        response.data?.modeResult?.text?.let {
                                            result.postValue(
                                                DeepSeekResult(
                                                    response.code,
                                                    text = it
                                                )
                                            )
                                        }
                                        // Cancellation takes effect at the loop's next delay, so
                                        // no further queries are sent.
                                        pollJob?.cancel()
                                    } else if (response.code == 10902002) {
                                        // Task still running: keep polling
                                    } else if (response.code == 11302001) {
                                        result.postValue(
                                            DeepSeekResult(
                                                response.code,
                                                com.valmenix.module_edit.R.string.rythmix_str_use_overtimes
                                            )
                                        )
                                        trackResult(isPersonal, businessId, false)
                                        pollJob?.cancel()
                                    } else {
                                        result.postValue(
                                            DeepSeekResult(
                                                response.code
                                            )
                                        )
                                        trackResult(isPersonal, businessId, false)
                                        pollJob?.cancel()
                                    }
                                } else {
                                    result.postValue(
                                        DeepSeekResult(
                                            response.code
                                        )
                                    )
                                    trackResult(isPersonal, businessId, false)
                                    pollJob?.cancel()
                                }
                            }
                        ) { throwable: Throwable ->
                            if (pollJob !== thisJob) return@subscribe
                            throwable.printStackTrace()
                            result.postValue(
                                DeepSeekResult(
                                    -2
                                )
                            )
                            trackResult(isPersonal, businessId, false)
                            pollJob?.cancel()
                        })

                // This check covers a result that arrived during the previous delay.
                if (resultReceived) {
                    return@launch
                }
                delay(2000)
            }
        }
    }


    fun cancelPolling() {
        // This stops the loop at its next suspension point; resultReceived is left unchanged.
        pollJob?.cancel()
    }


    /**
     * errorTipResId defaults to the unknown-error string, and text is set only on success.
     */
    data class DeepSeekResult(
        val code: Int,
        @StringRes val errorTipResId: Int = com.valmenix.module_edit.R.string.rythmix_toast_unknow_error,
        val text: String? = null
    ) {
        /**
         * consumed is a mutable flag that is not read in this class and is excluded from equals
         * and hashCode.
         */
        var consumed: Boolean = false

        // Equality ignores the consumed flag
        override fun equals(other: Any?): Boolean {
            return other is DeepSeekResult &&
                other.code == code &&
                other.errorTipResId == errorTipResId &&
                other.text.equals(text)
        }

        override fun hashCode(): Int {
            // The hash combines only the three compared fields: for code 200, resource R and null
            // text, the result is 31·(6200+R) = 192200+31R.
            return 31 * (31 * code + errorTipResId) + (text?.hashCode() ?: 0)
        }
    }
}
