/*
 * Shows an animated waiting image while polling a server task's result every 3 seconds, then
 * either opens the result screen or returns a failure result to the caller. onCreate reads the
 * task id and relation code from the intent and has startTask run a coroutine loop that calls
 * getResultTask. Each poll response can end the screen with a failure, count as a miss, or cancel
 * the loop and call fetchSongList. fetchSongList saves the matching local song and hands its
 * fileId to dealSuccess. The result screen's answer is passed back unchanged through
 * onActivityResult. mJob and mTimeOutCount are the state shared by the polling callbacks.
 */
package com.priretro.ailab.spilt

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import app.song.api.SongApiRepository
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.view.BaseActivity
import com.valmenix.zoo.base.view.BaseViewModel
import com.dordeno.jallarix.common.UserBehaviorLog
import app.database.AppDatabases
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.playback.PlaybackQueue
import app.media2.ToastUtil

@Route(path = "/editor/spiltWait")
class MusicSpiltWaitActivity : BaseActivity<BaseViewModel>() {

    /**
     * Counts poll misses (non-success responses or stream errors); reset whenever a successful
     * response carries data.
     */
    private var mTimeOutCount = 0
    /**
     * Polling loop job; it is cancelled on failure or once extra event results arrive.
     */
    private var mJob: Job? = null
    private lateinit var ivWait: ImageView



    /**
     * Stops the polling loop so no new query starts, then finishes with RESULT_OK and
     * KEY_TASK_RESULT false, so callers must read the extra, not the result code, to detect
     * failure.
     */
    private fun dealFailure(errcode: Int, message: String) {

        mJob?.cancel()

        val intent = Intent()
        intent.putExtra(
            "KEY_TASK_RESULT", false
        )
        intent.putExtra(
            "KEY_TASK_FAILURE_CODE", errcode
        )
        intent.putExtra(
            "KEY_TASK_FAILURE_MESSAGE", message)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Opens the result screen with request code 24598; this activity stays open until
     * onActivityResult sees that code.
     */
    fun dealSuccess(songId: String) {
        ARouter.getInstance().build("/editor/spiltResult")
            .withString(
                "KEY_SONG_ID", songId
            )
            .navigation(this, 24598)
    }

    /**
     * Passes the result screen's code and data to this activity's caller, then closes; other
     * request codes are ignored here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 24598) {
            setResult(resultCode, data)
            finish()
        }
    }

    private fun fetchSongList(showcaseId: String?) {
        // A null relation code makes the whole fetch a no-op.
        val relationCode = showcaseId ?: return

        // The request runs on the io scheduler and its results arrive on the main thread; a stream
        // error first reports failure through doOnError, then ErrorLogger logs it.
        SongApiRepository.querySongListByCodeAsync(relationCode).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).doOnError {
                dealFailure(-1, mContext.getString(R.string.rythmix_creat_fail))
            }.subscribe({
                if (it.code == 200) { // code  200
                    val songs = it.data
                    if (songs != null) {

                        // Queue lookups and the database insert run on the IO dispatcher within
                        // the activity's lifecycle scope.
                        lifecycleScope.launch(Dispatchers.IO) {

                            // Copies each remote song's prepares onto the queue entry with the
                            // same relation code; remote songs missing from the queue are skipped.
                            songs.forEach { remote ->
                                (PlaybackQueue.findSongByRelationCode(remote.relationCode) ?: return@forEach).let {
                                    it.prepares = remote.prepares
                                }
                            }

                            val localSong = PlaybackQueue.findSongByRelationCode(relationCode)
                            // With no queue entry for this relation code, failure is reported on
                            // the Main dispatcher and nothing is saved.
                            if (localSong == null) {
                                withContext(Dispatchers.Main) {
                                    dealFailure(-1, mContext.getString(R.string.rythmix_creat_fail))
                                }
                                return@launch
                            }

                            // 这里需要做持久化数据的缓存
                            AppDatabases.getSongDatabase().songInfoDao().insertSong(localSong)

                            // A null fileId is passed on as the text "null".
                            dealSuccess(localSong?.fileId.toString())
                        }
                    }
                } else { //  fail
                    // Any code other than 200 counts as failure.
                    Log.e("error", it?.message)
                    dealFailure(-1, mContext.getString(R.string.rythmix_creat_fail))
                }

            }, ErrorLogger)
    }

    /**
     * One poll. A success with data and a non-empty engineCode means failure. A success with data,
     * an empty engineCode and non-empty extraEventResult means completion. A success with null
     * data and code 10902002 leaves polling running. Any other null-data success means failure. A
     * non-success response or an error counts as a miss.
     */
    private fun getResultTask(taskId: String, relationCode: String) {

        /**
         *  轮询结果
         */
        SongApiRepository.queryCoverTaskResult(taskId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                if (it?.success == true) {
                    if(it.data != null) {
                        val data = it.data
                        // Any response carrying data resets the miss counter, so the limit applies
                        // only to misses with no data response between them.
                        mTimeOutCount = 0
                        if (!data?.engineCode.isNullOrEmpty()) {
                            recordResult(taskId, false)
                            // The broadcast goes out asynchronously, moving from IO to Main, so it
                            // may be sent after dealFailure has finished the activity.
                            MainScope().launch(Dispatchers.IO){
                                withContext(Dispatchers.Main) {
                                    sendBroadcast(Intent("com.rythmix.broadcast.MY_NOTIFICATION"))
                                }
                            }
                            dealFailure(-1, mContext.getString(R.string.rythmix_creat_fail))
                            ToastUtil.show(mContext.getString(R.string.rythmix_creat_fail))
                        } else {
                            val extras = data?.extraEventResult
                            // Callbacks run on the main thread, so only the first response with
                            // extras finds the job active; later in-flight responses see it
                            // cancelled and do nothing.
                            if (!extras.isNullOrEmpty() && mJob?.isActive == true) {
                                mJob?.cancel()
                                recordResult(taskId, true)
                                fetchSongList(relationCode)
                            }
                        }
                    } else{
                        if(it.code == 10902002){ // 该状态码下继续轮询

                        }else{
                            MainScope().launch(Dispatchers.IO){
                                withContext(Dispatchers.Main) {
                                    sendBroadcast(Intent("com.rythmix.broadcast.MY_NOTIFICATION"))
                                }
                            }
                            recordResult(taskId, false)
                            dealFailure(-1, mContext.getString(R.string.rythmix_creat_fail))
                            ToastUtil.show(mContext.getString(R.string.rythmix_creat_fail))
                        }
                    }
                } else {
                    // The third miss makes the count 3, which is above 2 and ends with failure.
                    // For example, misses at 0s, 3s and 6s fail on the third response.
                    mTimeOutCount++
                    if(mTimeOutCount > 2){
                        dealFailure(-1, mContext.getString(R.string.rythmix_creat_fail))
                        recordResult(taskId, false)
                    }
                }
            }, {
                // Stream errors count toward the same miss limit as non-success responses.
                mTimeOutCount++
                if(mTimeOutCount > 2){
                    dealFailure(-1, mContext.getString(R.string.rythmix_creat_fail))
                    recordResult(taskId, false)
                }
                it?.printStackTrace()
            }).isDisposed
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_spilt_wait)
        ivWait = findViewById(R.id.ivWait)
        initView()
        // Polling starts as soon as the screen is created.
        initIntent()
    }

    private fun initIntent(){
        val taskId = intent.getStringExtra("KEY_TASK_ID")
        val relationCode = intent.getStringExtra("KEY_SONG_RELATION_CODE")
        startTask(taskId, relationCode)
    }

    private fun initView() {
        Glide.with(this).load(R.drawable.edit_ico_spilt_wait_ani).into(ivWait)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returns true for back so the user can't leave while waiting; other keys are reported
        // unhandled without calling super.
        return keyCode == KeyEvent.KEYCODE_BACK
    }

    /**
     * A missing task id or relation code only hides loading and leaves the screen open. An active
     * loop is kept rather than replaced.
     */
    private fun startTask(taskId: String?, relationCode: String?) {
       val current = mJob

        if (taskId.isNullOrEmpty() || relationCode.isNullOrEmpty()) {
            dismissLoading()
            return
        }

        // 已有 task 在轮询
        if (current?.isActive == true) {
            dismissLoading()
            return
        }

        current?.cancel()

        // Each iteration only issues a request and returns, so a new poll starts every 3 seconds
        // even while earlier ones are pending. The loop ends when mJob is cancelled or the
        // lifecycle scope ends.
        mJob = lifecycleScope.launch(Dispatchers.IO) {
            /***
             * 循环轮询任务结果
             */
            while (isActive) {
                getResultTask(taskId, relationCode)
                delay(3000) // 3S 间隔
            }
        }
    }

    /**
     * Sends a key-value analytics event with the task id and success or fail; a null id sends
     * nothing.
     */
    private fun recordResult(businessId: String?, result: Boolean) {
        val bizId = businessId ?: return

        val bundle = HashMap<String, String>()

        bundle["bussiness_id"] = bizId

        if (result) {
            bundle["result"] = "success"
        } else {
            bundle["result"] = "fail"
        }

        UserBehaviorLog.onKVEvent("Rythmix_AIMusic_Split_Result", bundle)
    }
}
