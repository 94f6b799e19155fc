/*
 * Reads the length of a WAV recording, lets the user pick a range in whole seconds on the trim
 * view, and writes that range as a new WAV file in the source's folder before opening the generate
 * screen. onCreate sets startSecond and endSecond, and the trim listener overwrites them.
 * trimAndGenerate later reads them on an IO coroutine. trimWav copies raw bytes found by offset,
 * taking a 44-byte header and 44100 Hz 16-bit mono data, then rebuilds the header through a
 * temporary .pcm file.
 */
package com.priretro.ailab.createsong

import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.priretro.ailab.createsong.widget.AudioTrimView
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.view.BaseActivity
import com.valmenix.zoo.base.view.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import statusbar.StatusBarHelper
import utils.PcmToWavConverter
import java.io.File
import java.io.RandomAccessFile

/**
 * Trims a recorded voice (extra_media_path, a 16-bit mono WAV; extra_media_type 0 = audio) to the
 * range picked on the AudioTrimView, then hands the trimmed file to the voice clone screen.
 */
@Route(path = "/editor/createMediaAudioTrim")
class AudioTrimActivity : BaseActivity<BaseViewModel>() {

    /**
     * An absent extra becomes an empty path, and the duration then falls through to the
     * file-length formula.
     */
    private val mediaPath: String by lazy { intent.getStringExtra("extra_media_path") ?: "" }
    private var startSecond = 0
    private var endSecond = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setupWindow(window)
        setContentView(R.layout.activity_audio_trim)
        val trimView = findViewById<AudioTrimView>(R.id.trimView)
        // Truncated to whole seconds: 90500 ms becomes 90.
        val durationSeconds = (readDurationMs(mediaPath) / 1000).toInt()
        startSecond = 0
        // The first range is capped at 60 seconds, so a 90 s recording starts as 0..60 until the
        // listener reports a change.
        endSecond = minOf(durationSeconds, 60)
        trimView.setDuration(durationSeconds)
        trimView.setOnAudioTrimListener(object : AudioTrimView.OnAudioTrimListener {
            override fun onRangeChanged(startTime: Int, endTime: Int) {
                startSecond = startTime
                endSecond = endTime
            }

            override fun onPointerChanged(curPointerTime: Int) = Unit
        })
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvNext).setOnClickListener { trimAndGenerate() }
    }

    private fun trimAndGenerate() {
        lifecycleScope.launch(Dispatchers.IO) {
            // The output name is fixed, so each run overwrites the previous trim output next to
            // the source.
            val target = File(File(mediaPath).parentFile, "Record_trim_output.wav")
            trimWav(mediaPath, target.absolutePath, startSecond, endSecond)
            // Navigation and finish run on the main thread, and only after trimWav has written the
            // file.
            withContext(Dispatchers.Main) {
                ARouter.getInstance().build("/editor/createMusicGenerate")
                    .withString("extra_audio_file_path", target.absolutePath)
                    .navigation()
                finish()
            }
        }
    }

    private fun readDurationMs(path: String): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            // A missing or non-numeric duration falls back to the byte-length estimate, as does
            // any exception from setDataSource.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                ?: wavDurationMs(path)
        } catch (e: Exception) {
            wavDurationMs(path)
        } finally {
            retriever.release()
        }
    }

    /**
     * A file of 44 + 882000 bytes gives 882000 * 1000 / 88200 = 10000 ms; a file no longer than
     * the header gives 0.
     */
    private fun wavDurationMs(path: String) =
        (File(path).length() - WAV_HEADER).coerceAtLeast(0) * 1000 / BYTES_PER_SECOND

    /** Copies the samples from startSecond to endSecond into a new WAV file. */
    private fun trimWav(source: String, target: String, startSecond: Int, endSecond: Int) {
        val pcm = File(target + ".pcm")
        RandomAccessFile(source, "r").use { input ->
            val from = WAV_HEADER + startSecond.toLong() * BYTES_PER_SECOND
            // The end is clamped to the file length; a range of 5..10 s copies bytes 441044 to
            // 882044.
            val to = minOf(input.length(), WAV_HEADER + endSecond.toLong() * BYTES_PER_SECOND)
            input.seek(from)
            pcm.outputStream().use { output ->
                val buffer = ByteArray(8192)
                // If the start lies at or past the end, left is not positive and the PCM file
                // stays empty.
                var left = to - from
                while (left > 0) {
                    // Each read asks for at most the remaining count, so the copy stops exactly at
                    // to; end of file ends the loop early.
                    val read = input.read(buffer, 0, minOf(buffer.size.toLong(), left).toInt())
                    if (read <= 0) break
                    output.write(buffer, 0, read)
                    left -= read
                }
            }
        }
        // The converter gets the same SAMPLE_RATE that the byte offsets above were computed from.
        PcmToWavConverter(SAMPLE_RATE, 1, 16).convert(pcm.absolutePath, target)
        pcm.delete()
    }

    companion object {
        private const val SAMPLE_RATE = 44100
        private const val WAV_HEADER = 44L
        /**
         * Two bytes per 16-bit sample on one channel gives 88200 bytes per second.
         */
        private const val BYTES_PER_SECOND = SAMPLE_RATE * 2L
    }
}
