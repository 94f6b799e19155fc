/*
 * Binds FavoriteSongInfo rows into the same row layout as the song list, in one of two ways chosen
 * by whether the item carries a templateResponse. Without one, the row is filled from the item's
 * own fields with the same rules as MySongAdapter. With one, cover, title and tags come from the
 * template, and the badges are hidden. In that case the row counts as current only when the parsed
 * templateCode equals the current song's fileId and the group codes agree. Both paths read
 * PlaybackQueue at bind time to choose the play icon and title colour, and send play-icon taps
 * through handleItemClick to the listener as a list index.
 */
package com.priretro.ailab.mysong

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.model.FavoriteSongInfo
import com.valmenix.zoo.base.widget.CustomRoundImageView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import app.media2.TtidConverter
import app.playback.PlaybackQueue

/**
 * The tab rule matches MySongAdapter: playing and loading icons appear only when tab equals
 * PlaybackQueue.playTab.
 */
class MySongLikeAdapter(var tab: String = "mode_all") :
    BaseQuickAdapter<FavoriteSongInfo, MySongLikeAdapter.SongViewHolder>(R.layout.fragment_recyclerview_item) {
    /**
     * When null, play-icon taps are still tracked, but nothing is selected.
     */
    var listener: MySongLikeAdapter.Listener? = null

    /**
     * Each child view is looked up once per holder, so repeated binds reuse the references.
     */
    class SongViewHolder(
        itemView: View
    ) : BaseViewHolder(itemView) {
        var cover: CustomRoundImageView = itemView.findViewById(R.id.ivCover)
        var title: TextView = itemView.findViewById(R.id.tvTitle)
        var tvDes: TextView = itemView.findViewById(R.id.tvDes)
        var playState: ImageView = itemView.findViewById(R.id.ivPlayState)
        var tvPreview: TextView = itemView.findViewById(R.id.tvPreview)
        var ivNewFlag: ImageView = itemView.findViewById(R.id.ivNewFlag)
        var coverTag: TextView = itemView.findViewById(R.id.tvCoverTag)
    }

    public override fun convert(helper: SongViewHolder, item: FavoriteSongInfo?) {
        // A null item returns before any view is set, so the holder keeps whatever it showed for
        // the item it was last bound to.
        if (item == null) return
        val templateResponse = item.templateResponse
        // Plain favourites are matched to the current song by fileId alone. Template favourites,
        // in the else branch, need both the parsed code and the group code to match.
        if (templateResponse == null) {
            Glide.with(mContext).load(item.cover).placeholder(R.drawable.icon_music_default)
                .error(R.drawable.icon_music_default).into(helper.cover)
            helper.title.text = item.title
            // An empty tags string shows "Random", and null tags leave the description empty.
            if (item.tags?.length == 0) {
                helper.tvDes.text = "Random"
            } else {
                helper.tvDes.text = item.tags
            }
            if (PlaybackQueue.currentSongInfo?.fileId == item.fileId) {
                // Playing or loading icons need both this row's song to be current and this
                // adapter's tab to equal playTab. A current song started from another tab is drawn
                // idle.
                if (PlaybackQueue.currentSongInfo?.isPlaying == true && tab == PlaybackQueue.playTab) {
                    Glide.with(mContext).load(R.drawable.icon_music_playing).into(helper.playState)
                    helper.title.setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.rm_color_lightpurple
                        )
                    )
                } else if (PlaybackQueue.currentSongInfo?.isPending == true && tab == PlaybackQueue.playTab) {
                    helper.title.setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.rm_color_white
                        )
                    )
                    Glide.with(mContext).load(com.valmenix.module_base.R.drawable.icon_loading).into(helper.playState)
                } else {
                    helper.title.setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.rm_color_white
                        )
                    )
                    helper.playState.setImageResource(R.drawable.icon_song_play)
                }
            } else {
                helper.playState.setImageResource(R.drawable.icon_song_play)
                helper.title.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.rm_color_white
                    )
                )
            }
            // The handler is re-set on every bind so that the tap always reports the item bound
            // now.
            helper.playState.setOnClickListener { handleItemClick(item, it) }

            if (item.isStream) {
                helper.tvPreview.visibility = View.VISIBLE
            } else {
                helper.tvPreview.visibility = View.GONE
            }

            if (item.newFlag) {
                helper.ivNewFlag.visibility = View.VISIBLE
            } else {
                helper.ivNewFlag.visibility = View.GONE
            }

            // Cover-task rows show the cover tag in place of the description line.
            if (item.taskMode == "AIMusicCover") {
                helper.coverTag.visibility = View.VISIBLE
                helper.tvDes.visibility = View.GONE
            } else {
                helper.coverTag.visibility = View.GONE
                helper.tvDes.visibility = View.VISIBLE
            }
        } else {
            Glide.with(mContext).load(templateResponse.showImg).placeholder(R.drawable.icon_music_default)
                .error(R.drawable.icon_music_default).into(helper.cover)
            helper.title.text = templateResponse.titleFromTemplate

            helper.tvDes.text = templateResponse.tags
            // Both branches install the same handler, so template favourites report their position
            // in the same way.
            helper.playState.setOnClickListener { handleItemClick(item, it) }

            // These four are set unconditionally because a recycled holder may come from the other
            // branch with the cover tag, preview or new flag still showing.
            helper.coverTag.visibility = View.GONE
            helper.tvDes.visibility = View.VISIBLE
            helper.tvPreview.visibility = View.GONE
            helper.ivNewFlag.visibility = View.GONE

            // The current song matches this template when its file id and group code both match
            val isCurrentPlaying = PlaybackQueue.currentSongInfo?.let {
                // With no current song, let yields null, and "== true" turns that into false. The
                // && then skips the group code check.
                it.fileId == TtidConverter.parseHexTtid(templateResponse.templateCode ?: "")
            } == true
                    && PlaybackQueue.currentSongInfo?.groupCode == templateResponse.groupCode
            if (isCurrentPlaying) {
                // The returns inside this apply leave convert itself, because apply is inline. A
                // playing or pending row therefore skips the idle reset after the block.
                PlaybackQueue.currentSongInfo?.apply {
                    if (this.isPlaying && tab == PlaybackQueue.playTab) {
                        Glide.with(mContext).load(R.drawable.icon_music_playing).into(helper.playState)
                        helper.title.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.rm_color_lightpurple
                            )
                        )
                        return
                    } else if (this.isPending && tab == PlaybackQueue.playTab) {
                        helper.title.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.rm_color_white
                            )
                        )
                        Glide.with(mContext).load(com.valmenix.module_base.R.drawable.icon_loading).into(helper.playState)
                        return
                    }
                }
            }
            // Reached when the template is not current, or when it is current but neither playing
            // nor pending in this adapter's tab.
            helper.playState.setImageResource(R.drawable.icon_song_play)
            helper.title.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.rm_color_white
                )
            )
        }

    }

    @SensorsDataInstrumented
    fun handleItemClick(info: FavoriteSongInfo?, v: View) {
        // indexOf compares by equals and returns -1 when the item has left data since the row was
        // bound.
        listener?.onSongSelected(data.indexOf(info))
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    interface Listener {
        fun onSongSelected(position: Int)
    }

}
