package host

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.media3.exoplayer.ExoPlayer
import app.database.AppDatabases
import app.global.AppEnv
import app.kv.AppPrefs
import app.player.PlayerHolder
import app.workspace.DatabaseHolder
import com.dordeno.mobile.platform.httpcore.DordeNoDomain
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore
import com.dordeno.mobile.platform.httpcore.provider.HttpConfig
import com.dordeno.mobile.platform.httpcore.provider.HttpParams
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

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
        DordeNoHttpCore.init(app, HttpConfig().apply { appKey = "10000101" })
        // a production domain; the setting provider sends it to the backend stand-in
        DordeNoHttpCore.setHttpClientProvider { HttpParams().apply { setDomain(DordeNoDomain("https://api-sgp.example")) } }
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, online)

        // the player that BaseApplication gets from the music service; a player of the test's own,
        // so that no media session of this test stays registered for the tests after
        PlayerHolder.attachPlayer(ExoPlayer.Builder(app).build())
        return app
    }
}
