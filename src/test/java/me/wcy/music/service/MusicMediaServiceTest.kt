package me.wcy.music.service

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionToken
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MusicMediaServiceTest {
    @Test
    fun aControllerConnectsToTheServicePlayer() {
        val context: Application = ApplicationProvider.getApplicationContext()
        val component = ComponentName(context, MusicMediaService::class.java)
        val serviceController = Robolectric.buildService(MusicMediaService::class.java).create()
        val service = serviceController.get()
        val intent = Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(component)
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent))

        // As BaseApplication.initMusicService connects.
        val future = MediaController.Builder(context, SessionToken(context, component)).buildAsync()
        repeat(200) {
            if (future.isDone) return@repeat
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(future.isDone)
        val controller = future.get()
        assertTrue(controller.isConnected)
        assertEquals(Player.STATE_IDLE, controller.playbackState)
        assertTrue(controller.isCommandAvailable(Player.COMMAND_PLAY_PAUSE))
        controller.release()
        serviceController.destroy()
    }
}
