package app.player

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.media3.common.Player
import me.wcy.music.service.PlayerController
import readonly.asReadOnlyLiveData

object PlayerHolder {
    private var player: Player? = null
    private var controller: PlayerController? = null
    private val playerState = MutableLiveData(false)
    /**
     * Read-only view of playerState, which turns true once a player is attached.
     */
    private val playingState: LiveData<Boolean> = playerState.asReadOnlyLiveData()

    fun getController(): PlayerController? {
        if (player == null) {
            Log.d("ssssssss", "player not prepare")
        }
        // Built from the attached player on first use; attachPlayer drops it so that it is rebuilt
        // on the new player.
        if (controller == null) {
            player?.let { player ->
                controller = MusicPlayer(player)
            }
        }
        return controller
    }

    fun attachPlayer(player: Player) {
        this.player = player
        controller = null
        playerState.value = true
    }

    fun getPlayingState() = playingState

}
