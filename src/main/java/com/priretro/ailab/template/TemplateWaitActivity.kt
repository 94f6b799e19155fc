/*
 * Keeps the user on a waiting screen while a song-creation task runs on the server, and polls that
 * task every 3 seconds from a coroutine in `mJob`. Each poll goes through `getResultTask`. State 2
 * stops polling, loads the song list through `fetchSongList`, starts playback and opens the
 * player. State 3 stops polling, finishes and shows a failure toast. The close and background
 * buttons cancel the loop, send the task id in a local broadcast and return to the home screen.
 * `mJob` and `mTimeOutCount` are the state shared between the polling loop, the result callbacks
 * and the buttons.
 */
package com.priretro.ailab.template

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.ActivityStack
import com.valmenix.zoo.base.view.BaseActivity
import com.valmenix.zoo.base.view.BaseViewModel
import analytics2.EventHelper
import app.song.api.SongApiRepository
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.database.AppDatabases
import app.player3.MusicPlayViewModel
import app.playback.PlaybackQueue
import statusbar.StatusBarHelper
import app.media2.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Route(path = "/editor/templateWait")
class TemplateWaitActivity : BaseActivity<BaseViewModel>() {

    private lateinit var lottieView: LottieAnimationView
    private lateinit var tvRunBack: TextView
    private lateinit var ivClose: ImageView
    /**
     * Counts consecutive polls that came back unsuccessful or failed. It is reset to 0 only when a
     * successful reply carries a non-empty task list.
     */
    private var mTimeOutCount = 0
    /**
     * The polling coroutine. Cancelling it ends the loop, and the state-2 branch checks `isActive`
     * so that only the first completed reply is acted on.
     */
    private var mJob: Job? = null
    private var viewModel: MusicPlayViewModel? = null

    /**
     * Set from the intent's task id in `initIntent`. It is only read when the user leaves through
     * `dealBack`.
     */
    private var businessId = ""

    /**
     * Polling is cancelled first so that no further result can navigate or finish the activity
     * after the user has chosen to leave.
     */
    private fun dealBack() {
        mJob?.cancel()
        val intent = Intent("TASK_CREATE_NOTIFY")
        val bundle = Bundle()
        bundle.putString("KEY_BUNDLE_BUSINESSID", businessId)
        intent.putExtras(bundle)
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(intent)
        doJumpToHome()
    }

    private fun doJumpToHome() {
        // With CLEAR_TOP and SINGLE_TOP, an existing home activity in the task is reused and
        // everything above it is closed. This activity finishes only when the route actually
        // arrives; if the route is lost or interrupted, it stays open.
        ARouter.getInstance().build("/editor/home")
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .navigation(this, object : NavigationCallback {
                override fun onFound(postcard: Postcard?) {

                }

                override fun onLost(postcard: Postcard?) {
                }

                override fun onArrival(postcard: Postcard?) {
                    finish()
                }

                override fun onInterrupt(postcard: Postcard?) {
                }
            })
    }

    private fun fetchSongList(code: String) {

        // The reply is only used when its code is 200 and its data is non-null. Any other code, or
        // a request error, is just logged, and polling has already been cancelled by the caller.
        val disposable = SongApiRepository.querySongListByCodeAsync(code)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { info ->
                    if (200 == info.code) {

                        info.data?.let { songList ->

                            lifecycleScope.launch(Dispatchers.IO) {
                                PlaybackQueue.mergeSongsIntoMode(songList, "mode_song")
                                sendBroadcast(Intent("com.rythmix.broadcast.MY_NOTIFICATION"))
                                val song = PlaybackQueue.findSongByRelationCode(code)
                                viewModel?.updatePlayerSong(song)
                                AppDatabases.songDatabase.songInfoDao().insertSongList(songList)
                                withContext(Dispatchers.Main) {
                                    // The song is looked up again after the insert. If nothing
                                    // matches `code`, `song?.fileId.toString()` yields the string
                                    // "null", and that is what gets passed to playback and to the
                                    // player route.
                                    val song = PlaybackQueue.findSongByRelationCode(code)
                                    song?.isPending = true
                                    viewModel?.playMediaAndRefreshList(
                                        song?.fileId.toString(),
                                        false,
                                        true,
                                        "PLAY_FROM_SONG_SELF",
                                        playMode = "mode_all"
                                    )
                                    goToMusicPlay(song?.fileId.toString())
                                }

                            }
                        }

                    } else {
                        Log.e("error", info.message)
                    }
                },
                { throwable ->
                    Log.e("error", throwable.toString())
                }
            )
    }

    /**
     * Null ids are dropped before the request. The subscription delivers results on the main
     * thread, so the callbacks below run one at a time with the UI code.
     */
    fun getResultTask(businessId: List<String?>) {
        SongApiRepository.getTaskResults(businessId.filterNotNull())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    if (result.success) {
                        result.data?.let { tasks ->

                            if (tasks.isNotEmpty()) {
                                // Any non-empty successful reply, even one where every task is
                                // still in state 1, counts as contact with the server and clears
                                // the failure streak.
                                mTimeOutCount = 0
                                // Iterate through the tasks to process their states
                                tasks.forEach { task ->
                                    when (task.taskState) {

                                        // State 1 has no action, so polling simply continues.
                                        1 -> {

                                        }

                                        // A late reply after the job was cancelled is ignored.
                                        2 -> if (mJob?.isActive == true) {
                                            // Task is completed
                                            mJob?.cancel()
                                            // The task's `businessId` is used as the code for both
                                            // the song-list query and the later lookup in
                                            // `PlaybackQueue`.
                                            fetchSongList(task.businessId)
                                            EventHelper.logEvent(
                                                "Rythmix_CreateSong_Result",
                                                hashMapOf("bussiness_id" to (task.businessId ?: ""))
                                            )
                                        }

                                        // State 3 cancels polling, broadcasts, closes the screen
                                        // and reports the failure with a toast.
                                        3 -> {
                                            // Task failed
                                            mJob?.cancel()
                                            sendBroadcast(Intent("com.rythmix.broadcast.MY_NOTIFICATION"))
                                            finish()
                                            ToastUtil.show(mContext.getString(R.string.rythmix_creat_fail))
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Example: three unsuccessful replies in a row raise the count 1, 2, 3. On
                        // the third, 3 > 2, so polling stops with no message shown to the user.
                        mTimeOutCount++
                        if (mTimeOutCount > 2) {
                            mJob?.cancel()
                        }
                    }
                },
                { throwable ->
                    mTimeOutCount++
                    if (mTimeOutCount > 2) {
                        mJob?.cancel()
                    }
                    throwable.printStackTrace()
                }
            )
            .isDisposed
    }

    fun goToMusicPlay(mediaId: String) {
        // `FROM_TEMPLATE_CREATE` marks the player launch as coming from this flow. Once the route
        // arrives, both the template screen and this screen are finished, so going back does not
        // return to them.
        ARouter.getInstance().build("/editor/player")
            .withString(PlaybackQueue.mediaKey, mediaId)
            .withBoolean("FROM_TEMPLATE_CREATE", true)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation(
                this@TemplateWaitActivity,
                object : NavigationCallback {
                    override fun onFound(postcard: Postcard?) {

                    }

                    override fun onLost(postcard: Postcard?) {
                    }

                    override fun onArrival(postcard: Postcard?) {
                        ActivityStack.getInstance().finishActivity("com.priretro.ailab.TemplateActivity")
                        this@TemplateWaitActivity.finish()
                    }

                    override fun onInterrupt(postcard: Postcard?) {
                    }

                }
            )
    }

    /**
     * Returning true for Back consumes the key, so leaving the screen has to go through the close
     * or background buttons. Other keys return false without calling the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 禁用返回键
        return keyCode == KeyEvent.KEYCODE_BACK
    }

    private fun initIntent() {
        // A missing extra becomes an empty string, which `startTask` treats as "no task" and so
        // never starts polling.
        val taskId = intent.getStringExtra("KEY_TASK_ID") ?: ""
        businessId = taskId
        startTask(taskId)
    }

    /**
     * Both buttons log which one was pressed and then leave by the same path.
     */
    private fun initListener() {
        ivClose.setOnClickListener {
            recordClick("close")
            dealBack()
        }
        tvRunBack.setOnClickListener {
            recordClick("btn_background")
            // 点击后台运行
            dealBack()
        }
    }

    private fun initView() {
        lottieView = findViewById(R.id.lottieView)
        tvRunBack = findViewById(R.id.tvRunBack)
        ivClose = findViewById(R.id.ivClose)

        // A repeat count of -1 makes the animation loop until the activity goes away.
        lottieView.repeatCount = -1
        lottieView.setAnimation(R.raw.template_commit)
        lottieView.playAnimation()
    }

    private fun recordClick(name: String) {
        EventHelper.logEvent("TemplatePage_Processing_Click", hashMapOf("name" to name))
    }

    /**
     * `initView` must run before `initListener`, because the listeners use the views it binds. The
     * view model is assigned after polling starts, but the result callbacks are delivered on the
     * main thread, so none of them can run before `onCreate` returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setStatusBarTransparent(window)
        setContentView(R.layout.activity_layout_template_wait)
        initView()
        initListener()
        initIntent()
        viewModel =  ViewModelProvider(this)[MusicPlayViewModel::class.java]
    }


    /**
     * An empty id, or a loop that is already active, only dismisses loading, so a second polling
     * loop is never started.
     */
    private fun startTask(taskId: String?) {
        if (taskId.isNullOrEmpty()) {
            dismissLoading()
            return
        }
        if (mJob?.isActive == true) {
            dismissLoading()
            return
        }
        mJob?.cancel()

        // Poll the task result every 3 seconds until the job is cancelled
        mJob =  lifecycleScope.launch(Dispatchers.IO) {
            // The first poll is sent immediately. Cancelling `mJob`, or the destruction of the
            // lifecycle scope, ends the loop at `delay` or at the `isActive` check.
            while (isActive) {
                // `getResultTask` returns as soon as it has subscribed. A new request therefore
                // goes out about every 3 seconds, whether or not the previous one has answered.
                getResultTask(listOf(taskId))
                delay(3000)
            }
        }
    }
}
