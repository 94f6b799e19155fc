package host

import android.app.Application
import androidx.media3.exoplayer.ExoPlayer
import app.database.AppDatabases
import app.global.AppEnv
import app.kv.AppPrefs
import app.player.PlayerHolder
import app.workspace.DatabaseHolder
import org.robolectric.RuntimeEnvironment

/**
 * The parts of the program's start that the player and library pages stand on, set up as
 * BaseApplication does (without the device login and the rest of the start, whose state would
 * stay in the JVM for the tests after): databases, preferences, folders, routes, the HTTP core on
 * the backend stand-in, an online network, and a player in PlayerHolder.
 */
object PlayerHost {

    fun start(): Application {
        val app = RuntimeEnvironment.getApplication()
        AppEnv.application = app
        AppPrefs.init(app)
        AppDatabases.initDatabases(app)
        // the app's folders, as the start's initCountryInfo sets them
        DatabaseHolder.init(app)
        Routes.restart(app)
        BackendHttp.init(app)
        BackendHttp.online(app)

        // the player that BaseApplication gets from the music service; a player of the test's own,
        // so that no media session of this test stays registered for the tests after
        PlayerHolder.attachPlayer(ExoPlayer.Builder(app).build())
        return app
    }
}
