package com.priretro.ailab.createsong

import android.Manifest
import android.media.AudioRecord
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.valmenix.module_edit.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/** The recording screen's length rules: at least 10 seconds, at most one minute. */
@RunWith(RobolectricTestRunner::class)
class VoiceRecordRulesTest {

    @After
    fun microphoneOff() = ShadowAudioRecord.clearSource()

    @Test
    fun aStopBeforeTenSecondsIsRefusedAndTheRecordingEndsByItselfAtOneMinute() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val microphone = Microphone().also { ShadowAudioRecord.setSourceProvider(it) }
        val record = Robolectric.buildActivity(VoiceRecordAct::class.java).setup().get()
        val time = record.findViewById<TextView>(R.id.tvRecordTime)

        record.findViewById<View>(R.id.ivRecord).performClick() // asks for the microphone
        shadowOf(Looper.getMainLooper()).idle()
        record.findViewById<View>(R.id.ivRecord).performClick() // starts
        host.await("the recording to start") { record.isRecording }

        repeat(10) { if (time.text.toString() != "00:09") microphone.listen(1) }
        assertEquals("00:09", time.text.toString())
        record.findViewById<View>(R.id.layoutStopRecord).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(record.getString(R.string.aicover_record_minlimit_tips), ShadowToast.getTextOfLatestToast())
        assertTrue(record.isRecording)

        // the clock runs on to one minute, where the recording stops by itself; the last tick's
        // time and progress are read before the screen resets them for the next recording
        var lastTime = ""
        var lastProgress = -1
        time.doAfterTextChanged { text ->
            if (text.toString() != "00:00") {
                lastTime = text.toString()
                Handler(Looper.getMainLooper()).postAtFrontOfQueue { lastProgress = record.progressRecord.progress }
            }
        }
        var seconds = 9
        while (record.isRecording) {
            assertTrue("still recording after ${time.text}", seconds < 60)
            microphone.listen(1)
            seconds++
        }
        assertEquals("01:00", lastTime)
        assertEquals(100, lastProgress)
        var trim: android.content.Intent? = null
        host.await("the recording to go to the trim screen") {
            shadowOf(app).nextStartedActivity?.also { trim = it } != null
        }
        assertEquals(AudioTrimActivity::class.java.name, trim!!.component!!.className)
        val wav = File(trim!!.getStringExtra("extra_media_path")!!)
        RandomAccessFile(wav, "r").use {
            val header = ByteArray(44).also { b -> it.readFully(b) }
            val le = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN)
            assertEquals("RIFF", String(header, 0, 4))
            assertEquals(1, le.getShort(22).toInt()) // mono
            assertEquals(44100, le.getInt(24))
            assertEquals(wav.length() - 44, le.getInt(40).toLong())
            // about a minute: the timer's sixty ticks
            assertEquals(60.0, le.getInt(40) / Microphone.BYTES_PER_SECOND.toDouble(), 1.5)
        }
        // ready for another recording, the timer at zero
        assertEquals("00:00", time.text.toString())
        assertEquals(View.VISIBLE, record.findViewById<View>(R.id.ivRecord).visibility)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /**
     * A microphone that hears a quiet tone as Robolectric's clock runs: a read of a buffer waits
     * until the clock has passed the buffer's end, and ends when the recorder is stopped.
     */
    class Microphone : ShadowAudioRecord.AudioRecordSourceProvider {
        /** The end of the buffer being heard; 0 while no recording reads. */
        @Volatile
        private var due = 0L

        @Volatile
        private var recorder: AudioRecord? = null

        /** Runs the main looper's clock on by [seconds], and waits until the microphone has caught up. */
        fun listen(seconds: Long) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
            host.await("the microphone") {
                due == 0L || due > SystemClock.uptimeMillis() || recorder?.recordingState != AudioRecord.RECORDSTATE_RECORDING
            }
        }

        override fun get(record: AudioRecord): ShadowAudioRecord.AudioRecordSource {
            recorder = record
            return object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                    due = (if (due == 0L) SystemClock.uptimeMillis() else due) + sizeInBytes * 1000L / BYTES_PER_SECOND
                    while (SystemClock.uptimeMillis() < due) {
                        if (record.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                            due = 0L
                            return 0
                        }
                        Thread.sleep(2)
                    }
                    for (i in offsetInBytes until offsetInBytes + sizeInBytes) audioData[i] = (i % 7).toByte()
                    return sizeInBytes
                }
            }
        }

        companion object {
            const val BYTES_PER_SECOND = 44100 * 2
        }
    }
}
