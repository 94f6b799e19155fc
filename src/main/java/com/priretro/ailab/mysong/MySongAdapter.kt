/*
 * Binds SongInfo rows into a recycled row layout. Cover, title, tag line and badges come from the
 * item, while the play icon and title colour come from the shared PlaybackQueue state, read at
 * bind time. A row therefore changes its play state only when it is bound again. A tap on the play
 * icon goes through handleItemClick, which turns the item back into its index in the adapter data,
 * passes that index to the listener and reports the click to Sensors Data.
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
import com.valmenix.zoo.base.template.db.SongInfo
import com.valmenix.zoo.base.widget.CustomRoundImageView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import app.playback.PlaybackQueue

/**
 * tab is compared with PlaybackQueue.playTab, so the playing and loading icons appear only in
 * the list whose tab started playback.
 */
class MySongAdapter(var tab: String = "mode_all") :
    BaseQuickAdapter<SongInfo, MySongAdapter.SongViewHolder>(R.layout.fragment_recyclerview_item) {
    /**
     * When null, play-icon taps are still tracked, but no song is selected.
     */
    var listener: MySongAdapter.Listener? = null

    /**
     * Looks up each child view once when the holder is created, so later binds of a recycled row
     * reuse the same references.
     */
    class SongViewHolder(
        itemView: View
    ) : BaseViewHolder(itemView) {
        var cover: CustomRoundImageView = itemView.findViewById(R.id.ivCover)
        var title: TextView = itemView.findViewById(R.id.tvTitle)
        var desc: TextView = itemView.findViewById(R.id.tvDes)
        var playState: ImageView = itemView.findViewById(R.id.ivPlayState)
        var preview: TextView = itemView.findViewById(R.id.tvPreview)
        var newFlag: ImageView = itemView.findViewById(R.id.ivNewFlag)
        var coverTag: TextView = itemView.findViewById(R.id.tvCoverTag)
    }

    /**
     * Every branch below sets both the play icon and the title colour, and every badge gets an
     * explicit visibility, because a recycled holder otherwise keeps what it drew for its previous
     * song.
     */
    public override fun convert(helper: SongViewHolder, item: SongInfo?) {
        Glide.with(mContext).load(item?.cover).placeholder(R.drawable.icon_music_default)
            .error(R.drawable.icon_music_default).into(helper.cover)
        helper.title.text = item?.title
        // Only an empty tags string shows "Random". Null tags make this comparison false, so the
        // description is set to null, which a TextView shows as empty.
        if (item?.tags?.length == 0) {
            helper.desc.text = "Random"
        } else {
            helper.desc.text = item?.tags
        }
        // Rows whose fileId differs from the current song's always get the plain play icon and a
        // white title, whatever playTab is.
        if (PlaybackQueue.currentSongInfo?.fileId == item?.fileId) {
            // For example, if this song is playing but playback started from another tab, neither
            // tab check passes. The row falls to the last branch and looks idle in this list.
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
        // The click handler is replaced on each bind so that it refers to this bind's item, not
        // the one the holder showed before.
        helper.playState.setOnClickListener { handleItemClick(item, it) }

        if (item?.isStream == true) {
            helper.preview.visibility = View.VISIBLE
        } else {
            helper.preview.visibility = View.GONE
        }


        if (item?.newFlag == true) {
            helper.newFlag.visibility = View.VISIBLE
        } else {
            helper.newFlag.visibility = View.GONE
        }

        // Cover-task rows show the cover tag in place of the description line, and every other row
        // shows the reverse.
        if (item?.taskMode == "AIMusicCover") {
            helper.coverTag.visibility = View.VISIBLE
            helper.desc.visibility = View.GONE
        } else {
            helper.coverTag.visibility = View.GONE
            helper.desc.visibility = View.VISIBLE
        }

    }

    @SensorsDataInstrumented
    fun handleItemClick(info: SongInfo?, v: View) {
        // indexOf compares by equals and returns -1 when the item is no longer in data, so a tap
        // on a row bound before the list changed can report -1.
        listener?.onSongSelected(data.indexOf(info))
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    interface Listener {
        fun onSongSelected(position: Int)
    }

}
