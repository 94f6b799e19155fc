/*
 * Shows three fixed pages, each with its own layout and a bundled raw video played in a loop.
 * Binding a position creates a new ExoPlayer, stores it in a map keyed by position and releases
 * any player already stored there. Recycling releases the player for the holder's position, and
 * releasePlayers frees all that remain. The attach and detach callbacks track the current holder
 * and the one before it.
 */
package slideshow

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView

import com.valmenix.module_edit.R
import com.jallarix.support.ktx.DensityUtils

// 自定义 Adapter
class SlideAdapter(var context: Context) : androidx.recyclerview.widget.RecyclerView.Adapter<SlideAdapter.PlayerViewHolder>() {

    /**
     * Set on each attach; when the holder at activePosition detaches, this falls back to
     * previousHolder.
     */
    var currentHolder: PlayerViewHolder? = null
    var previousHolder: PlayerViewHolder? = null
    /**
     * Layout position of the most recently attached holder; -1 before any attach.
     */
    var activePosition = -1
    /**
     * One player per adapter position; every entry is released before it leaves the map.
     */
    private val players = HashMap<Int, ExoPlayer>()
    /**
     * Integer division: a width of 1080 gives 1080 / 3 * 4 = 1440, so a height of 2400 gives
     * false.
     */
    var tallScreen = DensityUtils.screenWidth() / 3 * 4 >= DensityUtils.screenHeight()

    override fun getItemCount(): Int {
        return 3
    }

    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): PlayerViewHolder {
        return when (viewType) {
            0 -> {
                PlayerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_slide_page1, parent, false))
            }
            1 -> {
                PlayerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_slide_page2, parent, false))
            }
            else -> {
                PlayerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_slide_page3, parent, false))
            }
        }
    }

    fun releasePlayers() {
        for (p in players.values) {
            p.release()
        }
        players.clear()
    }

    /**
     * Every position past 1 gets type 2 and so the third layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> 0
            1 -> 1
            else -> 2
        }
    }

    override fun onViewAttachedToWindow(holder: PlayerViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The most recent attach wins, even if an earlier holder is still on screen.
        activePosition = holder.layoutPosition
        if (currentHolder != null) {
            previousHolder = currentHolder
        }
        currentHolder = holder
    }

    override fun onViewDetachedFromWindow(holder: PlayerViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Only the detach of the holder recorded as active rolls back; other detaches change
        // nothing.
        if (activePosition == holder.layoutPosition) {
            currentHolder = previousHolder
        }
    }

    override fun onViewRecycled(holder: PlayerViewHolder) {
        super.onViewRecycled(holder)
        // Players are keyed by position, so a holder without one keeps its player until that
        // position is bound again or releasePlayers.
        val index = holder.adapterPosition
        // NO_POSITION means the holder is no longer tied to an item, so there is no key to look
        // up.
        if (index != RecyclerView.NO_POSITION) {
            players[index]?.let {
                it.release()
                players.remove(index)
            }
        }
    }

    override fun onBindViewHolder(holder: PlayerViewHolder, position: Int) {
        // 为视频创建 MediaItem 并交给 ExoPlayer 循环播放
        val videoRes = when (position) {
            0 -> R.raw.slide_video1
            1 -> R.raw.slide_video2
            else -> R.raw.slide_video3
        }
        val videoUrl = "android.resource://${context.packageName}/$videoRes"
        val player = ExoPlayer.Builder(context).build()
        // put returns any player already stored for this position, and it is released so a rebind
        // leaves just one player per position.
        players.put(position, player)?.release()
        holder.playerView?.player = player
        val mediaItem = MediaItem.fromUri(videoUrl)
        player.setMediaItem(mediaItem)
        // Loops the single media item indefinitely.
        player.setRepeatMode(Player.REPEAT_MODE_ONE)
        player.prepare()
        player.play()
    }

    class PlayerViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        /**
         * Null when the layout has no video_view; the player is then still created and played but
         * shown in no view.
         */
        var playerView: PlayerView? = itemView.findViewById(R.id.video_view)
    }
}
