package host

import android.app.Application
import android.content.ComponentName
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import app.database.AppDatabases
import app.global.AppEnv
import app.kv.AppPrefs
import app.player.PlayerHolder
import app.workspace.DatabaseHolder
import com.dordeno.mobile.platform.httpcore.DordeNoDomain
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore
import com.dordeno.mobile.platform.httpcore.provider.HttpConfig
import com.dordeno.mobile.platform.httpcore.provider.HttpParams
import me.wcy.music.service.MusicMediaService
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The parts of the program's start that the player and library pages stand on, set up as
 * BaseApplication does (without the device login and the rest of the start, whose state would
 * stay in the JVM for the tests after): databases, preferences, folders, routes, the HTTP core on
 * the backend stand-in, an online network, and the music service's controller in PlayerHolder.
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

        // as BaseApplication.initMusicService connects
        val future = MediaController.Builder(app, SessionToken(app, ComponentName(app, MusicMediaService::class.java))).buildAsync()
        repeat(500) {
            if (future.isDone) return@repeat
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        PlayerHolder.attachPlayer(future.get())
        return app
    }
}
