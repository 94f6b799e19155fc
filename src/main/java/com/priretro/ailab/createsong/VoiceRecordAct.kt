/*
 * Records mono 16-bit audio at 44.1 kHz from the microphone into a PCM cache file, converts it to
 * WAV and opens the audio trim screen with that file. An integer status drives the screen: 0 asks
 * for the microphone permission, 1 means ready to record, and 2 means recording, and the record
 * button acts on whichever status is current. Recording runs two coroutines in lifecycleScope: an
 * IO loop that writes buffers while the shared isRecording flag holds, and a one-second timer that
 * ends capture at 60 seconds. When the loop exits, the IO coroutine releases the recorder,
 * converts, navigates and resets to status 1.
 */
package com.priretro.ailab.createsong

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.view.BaseActivity
import com.valmenix.zoo.base.view.BaseViewModel
import com.jallarix.support.ktx.ignoreCheckResult
import utils.PcmToWavConverter
import app.media2.ToastUtil
import app.permission.PermissionRequester
import app.permission.PermissionTipsDialog
import app.prefs.NotificationManagerHelper
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Registered under this route so that other screens can open it through ARouter by path.
 */
@Route(path = "/editor/createMusicRecord")
class VoiceRecordAct : BaseActivity<BaseViewModel>() {

    private lateinit var ivRecord: ImageView
    private lateinit var tvTapAndSpeak: TextView
    private lateinit var ivSpeakTipArrow: ImageView
    private lateinit var tvRecordTitle: TextView
    /**
     * Shows elapsed time as a percentage of the 60-second limit, from 0 to 100.
     */
    lateinit var progressRecord: CircularProgressIndicator
    private lateinit var tvRecordState: TextView
    lateinit var tvRecordTime: TextView
    private lateinit var layoutStopRecord: RelativeLayout
    private lateinit var layoutRecordTip2: RelativeLayout
    private lateinit var layoutRecordTip1: RelativeLayout
    private lateinit var tvRecord: TextView
    lateinit var ivClose: ImageView

    /**
     * A new instance is built for each recording in startRecordAudio; the IO coroutine releases it
     * and sets it back to null once the read loop ends.
     */
    var mAudioRecord: AudioRecord? = null
    /**
     * Written on the main thread by stopRecord and the timer, and read by the IO read loop;
     * clearing it is how capture is ended.
     */
    @Volatile
    var isRecording = false
    /**
     * Holds the last status passed to updateUi; the record button's click listener branches on it.
     */
    private var uiStatus = 0
    /**
     * Seconds counted by the timer coroutine; stopRecord refuses to stop below 10.
     */
    var curRecordDurationS = 0
    /**
     * Serves both as the AudioRecord internal buffer size and as the chunk size of each read.
     */
    var mRecordBufferSize = 0
    /**
     * Kept so that stopRecord can cancel the timer when the user stops early.
     */
    private var countTimeJob: Job? = null

    //页面返回键
    private val mOnBackPressedCall = object : OnBackPressedCallback(true) {
        // While isRecording is true, back presses are swallowed; otherwise the activity finishes.
        override fun handleOnBackPressed() {
            if (isRecording) {
                return
            }
            finish()
        }
    }

    /**
     * On completion the UI moves to status 1; on error a tips dialog is shown and the status stays
     * 0, so the next tap on the record button asks again.
     */
    private fun getRecordPermission() {
        // 检查权限状态
        val perms = listOf(android.Manifest.permission.RECORD_AUDIO)
        val allGranted = perms.all {
            val result = ContextCompat.checkSelfPermission(this, it)
            result == PackageManager.PERMISSION_GRANTED
        }

        PermissionRequester.requestPermissions(
                this, arrayOf(android.Manifest.permission.RECORD_AUDIO)
            ).subscribeBy(onComplete = {
                updateUi(1)
            }, onError = {
                // 弹窗
                PermissionTipsDialog(
                    mContext,
                    "Allow Rythmix to use \"Recording\"?",
                    "Rythmix requires \"Recording\" to record audio normally. Please allow us to use \"Recording\".\n\nYou can manage this permission in Settings > Privacy > Microphone.",
                    onDismiss = {
                    }).show()

            }).ignoreCheckResult()
    }

    /**
     * The record button only calls this in status 1, which is reached through a completed
     * permission request or a reset after an earlier recording.
     */
    @SuppressLint("MissingPermission")
    private fun startRecordAudio() {
        // Hidden so that the close listener's visibility check ignores taps during recording.
        ivClose.visibility = View.INVISIBLE
        updateUi(2)
        mRecordBufferSize = AudioRecord.getMinBufferSize(
            RECORD_SAMPLE_RATE, AUDIO_CHANNEL_CONFIG, AUDIO_FORMAT
        )
        mAudioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            RECORD_SAMPLE_RATE,
            AUDIO_CHANNEL_CONFIG,
            AUDIO_FORMAT,
            mRecordBufferSize
        )

        // Runs on the main dispatcher of lifecycleScope, so both children are cancelled with the
        // activity's lifecycle.
        lifecycleScope.launch {
            // 1. 数据读取协程 (后台线程)
            launch(Dispatchers.IO) {
                val cacheDirStr = NotificationManagerHelper.getInstance().cacheDir + "voice"
                val cacheDir = File(cacheDirStr)
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs()
                }
                val recordPcmFile = File(cacheDirStr, "Record_temp_output.pcm")
                // The same fixed file name is reused, so any PCM left from an earlier recording is
                // removed first.
                if (recordPcmFile.exists()) {
                    recordPcmFile.delete()
                }
                FileOutputStream(recordPcmFile).use { fos ->
                    val readByte = ByteArray(mRecordBufferSize)
                    // The loop ends when the flag is cleared by stopRecord or by the timer, or
                    // when the coroutine is cancelled.
                    isRecording = true
                    mAudioRecord?.startRecording()
                    while (isRecording && isActive) {
                        val read = mAudioRecord?.read(readByte, 0, mRecordBufferSize)
                        if (read == AudioRecord.ERROR_INVALID_OPERATION) {

                        } else if (read != null && read > 0) {
                            // Only the bytes actually read are written, so the file holds raw PCM
                            // with no header.
                            fos.write(readByte, 0, read)
                        }
                    }
                }
                // Released only after the stream is closed; nulling it makes later stop calls
                // through the safe call do nothing.
                mAudioRecord?.release()
                mAudioRecord = null
                try {
                    val pcmPath = recordPcmFile.absolutePath
                    // Swaps the extension: "Record_temp_output.pcm" loses "pcm" and gains "wav",
                    // giving "Record_temp_output.wav" in the same folder.
                    val wavPath = pcmPath.substring(0, pcmPath.length - 3) + "wav"
                    val targetFile = File(wavPath)
                    // Clears a WAV left by an earlier recording before the converter writes the
                    // new one.
                    if (targetFile.exists()) {
                        targetFile.delete()
                    }
                    PcmToWavConverter(RECORD_SAMPLE_RATE, 1, 16).convert(
                        pcmPath, wavPath
                    )
                    // 录制结束，回到主线程显示状态
                    withContext(Dispatchers.Main) {
                        ivClose.visibility = View.VISIBLE
                        Log.d("LDD", "record audio filePath = $wavPath")

                        //跳转裁剪页面
                        ARouter.getInstance()
                            .build("/editor/createMediaAudioTrim")
                            .withString("extra_media_path", wavPath)//音视频文件路径
                            .withInt("extra_media_type", 0)//音频裁剪：0
                            .navigation()
                        // Puts this screen back in the ready state, so that returning from
                        // trimming allows a new recording.
                        resetPreStartRecordBy2Trim()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // On failure there is no navigation, but the close button and the ready state
                    // are still restored.
                    withContext(Dispatchers.Main) {
                        ivClose.visibility = View.VISIBLE
                        resetPreStartRecordBy2Trim()
                    }
                }
            }

            // 2. 录制时长计时协程 (这里自动绑定到 Activity)
            countTimeJob = launch {
                // The limit also sets the progress scale: each second adds 100 / 60 percent.
                val maxRecordSeconds = 1 * 60// 1分钟
                for (seconds in 0 until maxRecordSeconds) {
                    // 每秒执行一次
                    delay(1000)
                    withContext(Dispatchers.Main) {
                        // The loop counts 0 to 59, so the shown value is seconds + 1; at seconds =
                        // 44 the text is "00:45" and the progress is 45 * 100 / 60 = 75, and at 59
                        // it is "01:00" and 100.
                        curRecordDurationS = seconds + 1
                        tvRecordTime.text = String.format(
                            Locale.US, "%02d:%02d", (seconds + 1) / 60, (seconds + 1) % 60
                        )
                        progressRecord.progress = (seconds + 1) * 100 / maxRecordSeconds
                    }
                }
                // 录制满 1 分钟，自动停止
                mAudioRecord?.stop()
                isRecording = false
            }
        }
    }

    /**
     * Called on the main thread after both a successful and a failed conversion.
     */
    fun resetPreStartRecordBy2Trim() {
        isRecording = false
        updateUi(1)
        curRecordDurationS = 0
        progressRecord.progress = 0
        tvRecordTime.text = "00:00"
    }

    private fun stopRecord() {
        // With curRecordDurationS at 9 the toast is shown and recording carries on.
        if (curRecordDurationS < 10) {  // 每次录制至少 10s
            ToastUtil.show(getString(R.string.aicover_record_minlimit_tips))
            return
        }
        // The timer is cancelled so that it neither keeps ticking nor calls stop again.
        mAudioRecord?.stop()
        countTimeJob?.cancel()
        isRecording = false
    }

    /**
     * Only statuses 0, 1 and 2 change views; other values just store uiStatus.
     */
    private fun updateUi(status: Int) {
        uiStatus = status
        when (status) {
            //初始化准备
            0 -> {
                layoutRecordTip1.visibility = View.VISIBLE
                ivRecord.visibility = View.VISIBLE
                tvRecord.visibility = View.VISIBLE

                layoutRecordTip2.visibility = View.GONE
                tvTapAndSpeak.visibility = View.GONE
                ivSpeakTipArrow.visibility = View.GONE
                tvRecordState.visibility = View.GONE
                tvRecordTime.visibility = View.GONE
                layoutStopRecord.visibility = View.GONE
            }
            // 可以开始录制
            1 -> {
                layoutRecordTip1.visibility = View.GONE
                ivRecord.visibility = View.VISIBLE
                tvRecord.visibility = View.VISIBLE

                layoutRecordTip2.visibility = View.VISIBLE
                tvTapAndSpeak.visibility = View.VISIBLE
                ivSpeakTipArrow.visibility = View.VISIBLE
                tvRecordState.visibility = View.GONE
                tvRecordTime.visibility = View.GONE
                layoutStopRecord.visibility = View.GONE
            }
            //正在录制
            2 -> {
                layoutRecordTip1.visibility = View.GONE
                // INVISIBLE rather than GONE, so the record button keeps its space in the layout.
                ivRecord.visibility = View.INVISIBLE
                tvRecord.visibility = View.GONE

                layoutRecordTip2.visibility = View.VISIBLE
                tvTapAndSpeak.visibility = View.GONE
                ivSpeakTipArrow.visibility = View.GONE
                tvRecordState.visibility = View.VISIBLE
                tvRecordTime.visibility = View.VISIBLE
                layoutStopRecord.visibility = View.VISIBLE
            }

            else -> {}
        }
    }

    private fun initListener() {
        ivClose.setOnClickListener {
            if (ivClose.isVisible) {
                // Goes through the back dispatcher, so the same isRecording guard applies to the
                // close button.
                onBackPressedDispatcher.onBackPressed()
            }
        }

        // Taps in status 2 do nothing; stopping is done through layoutStopRecord.
        ivRecord.setOnClickListener {
            if (uiStatus == 0) {
                //获取权限, 并且处理
                getRecordPermission()
            } else if (uiStatus == 1) {
                startRecordAudio()
            }
        }

        layoutStopRecord.setOnClickListener {
            stopRecord()
        }
    }

    /**
     * Must run before initListener, since the listeners use these lateinit views.
     */
    private fun initView() {
        ivClose = findViewById(R.id.ivClose)
        ivRecord = findViewById(R.id.ivRecord)
        tvTapAndSpeak = findViewById(R.id.tvTapAndSpeak)
        tvRecordTitle = findViewById(R.id.tvRecordTitle)
        progressRecord = findViewById(R.id.progressRecord)
        tvRecordState = findViewById(R.id.tvRecordState)
        tvRecordTime = findViewById(R.id.tvRecordTime)
        layoutStopRecord = findViewById(R.id.layoutStopRecord)
        layoutRecordTip2 = findViewById(R.id.layoutRecordTip2)
        layoutRecordTip1 = findViewById(R.id.layoutRecordTip1)
        tvRecord = findViewById(R.id.tvRecord)
        ivSpeakTipArrow = findViewById(R.id.ivSpeakTipArrow)

        //init
        curRecordDurationS = 0
        progressRecord.progress = 0
        tvRecordTime.text = "00:00"
        updateUi(0)
    }

    /**
     * Capture settings shared by getMinBufferSize, the AudioRecord constructor and the WAV
     * conversion.
     */
    companion object {
        const val RECORD_SAMPLE_RATE = 44100
        const val AUDIO_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
        const val AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // The layout must be set before the insets listener and initView look up views in it.
        setContentView(R.layout.voice_record_act)

        //活动窗口、布局边界处理
        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById(R.id.clRoot)
        ) { v, insets ->
            val systemBars = insets.getInsets(
                WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout()
            )
            // Pads the root by the status bar and display cutout insets, so content clears them
            // under edge-to-edge.
            v.setPadding(
                0,
                systemBars.top,
                0,
                systemBars.bottom
            )
            insets
        }
        //关闭浅色状态栏模式
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
            .isAppearanceLightStatusBars = false

        // Tied to this activity's lifecycle, so the callback is removed when the activity is
        // destroyed.
        mContext.onBackPressedDispatcher.addCallback(this, mOnBackPressedCall)
        initView()
        initListener()
    }
}
