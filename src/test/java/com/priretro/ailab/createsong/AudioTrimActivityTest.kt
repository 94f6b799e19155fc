/*
 * Checks the trim screen's length rule on WAV recordings. Each test writes a 44.1 kHz mono 16-bit
 * recording, opens the trim activity on it and taps next. The output file's size then shows
 * whether the recording was kept whole or cut to sixty seconds. trim() sets up the app globals and
 * ARouter that the activity needs, and tearDown destroys ARouter so that the next test can
 * initialise it again.
 */
package com.priretro.ailab.createsong

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import app.global.AppEnv
import com.alibaba.android.arouter.launcher.ARouter
import com.valmenix.module_edit.R
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import utils.PcmToWavConverter
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // until BaseApplication is in the build
class AudioTrimActivityTest {

    /**
     * 44100 samples a second at 2 bytes each for 16-bit mono gives 88,200 bytes a second.
     */
    private val bytesPerSecond = 44100 * 2

    @After
    fun tearDown() {
        // ARouter keeps its first application; let the next test start it on its own
        ARouter.openDebug()
        ARouter.getInstance().destroy()
    }

    private fun recording(seconds: Int): File {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        // Only this PCM's length matters; for example, 20 seconds is 20 × 88,200 = 1,764,000
        // bytes.
        val pcm = File(dir, "voice.pcm").apply { writeBytes(ByteArray(seconds * bytesPerSecond)) }
        val wav = File(dir, "Record_temp_output.wav")
        PcmToWavConverter(44100, 1, 16).convert(pcm.absolutePath, wav.absolutePath)
        return wav
    }

    private fun trim(source: File): File {
        // set as the start does
        AppEnv.application = RuntimeEnvironment.getApplication()
        ARouter.init(RuntimeEnvironment.getApplication())
        val intent = Intent(RuntimeEnvironment.getApplication(), AudioTrimActivity::class.java)
            .putExtra("extra_media_path", source.absolutePath)
            .putExtra("extra_media_type", 0)
        val activity = Robolectric.buildActivity(AudioTrimActivity::class.java, intent).setup().get()
        activity.findViewById<TextView>(R.id.tvNext).performClick()
        // The trim output is expected beside the source file under this fixed name.
        val target = File(source.parentFile, "Record_trim_output.wav")
        // Runs up to 100 rounds of idling the main looper and sleeping 50 ms, about five seconds
        // in all, until the activity finishes.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.isFinishing) break
            Thread.sleep(50)
        }
        assertTrue(activity.isFinishing)
        return target
    }

    @Test
    fun aRecordingUnderAMinuteIsKeptWhole() {
        val trimmed = trim(recording(20))
        // A 44-byte WAV header plus 20 seconds of samples gives 44 + 1,764,000 = 1,764,044 bytes.
        assertEquals(44L + 20 * bytesPerSecond, trimmed.length())
    }

    @Test
    fun aLongerRecordingIsCutToSixtySeconds() {
        val trimmed = trim(recording(70))
        // 70 seconds cut to 60 gives 44 + 5,292,000 = 5,292,044 bytes, still opening with a RIFF
        // header.
        assertEquals(44L + 60 * bytesPerSecond, trimmed.length())
        assertEquals("RIFF", String(trimmed.readBytes().copyOfRange(0, 4)))
    }
}
