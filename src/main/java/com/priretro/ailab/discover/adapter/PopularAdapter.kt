/*
 * Fills item_recycle_popular rows from QETemplateInfo records with a title, tags and a cover image
 * loaded by Glide, using icon_music_default while loading and on failure. Each bind compares the
 * row with PlaybackQueue.currentSongInfo to pick a playing, pending or idle look. Play-button taps
 * are handed to playClickListener along with the row's adapter position. The adapter keeps no
 * playback state of its own; the caller must rebind rows to show a new player state.
 */
package com.priretro.ailab.discover.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.template.db.QETemplateInfo

import app.media2.TtidConverter
import app.playback.PlaybackQueue

class PopularAdapter :
    BaseQuickAdapter<QETemplateInfo, PopularAdapter.TopViewHolder>(R.layout.item_recycle_popular) {

    /**
     * Read inside the click lambda at tap time, so it may be assigned at any point; a null value
     * silently drops taps.
     */
    var playClickListener: OnPlayClickListener? = null


    /**
     * Because holders are reused, each path resets the play icon and the title colour. Unlike the
     * hits list, the idle icon here is icon_song_play rather than its dark form.
     */
    override fun convert(helper: TopViewHolder, item: QETemplateInfo?) {
        helper.nameText.text = item?.titleFromTemplate
        helper.typeText.text = item?.tags
        Glide.with(mContext).load(item?.showImg).placeholder(R.drawable.icon_music_default)
            .error(R.drawable.icon_music_default).into(helper.icon)

        // A fresh listener is attached per bind, capturing this item. The position passed on is
        // adapterPosition at tap time, which can differ from the bind-time position if the list
        // has shifted since.
        helper.playIcon.setOnClickListener {
            item?.let {
                playClickListener?.onPlayClick(
                    it, helper.adapterPosition
                )
            }
        }

        // Highlight the row whose song is the one currently held by the player
        if (PlaybackQueue.currentSongInfo?.fileId == TtidConverter.parseHexTtid(item?.templateCode ?: "")
            && PlaybackQueue.currentSongInfo?.groupCode == item?.groupCode
        ) {
            // A match needs both fileId and groupCode to be equal. Among matches, isPlaying wins
            // over isPending, and the idle look applies when neither is true.
            if (PlaybackQueue.currentSongInfo?.isPlaying == true) {
                Glide.with(mContext).load(R.drawable.icon_music_playing).into(helper.playIcon)
                helper.nameText.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.rm_color_lightpurple
                    )
                )
            } else if (PlaybackQueue.currentSongInfo?.isPending == true) {
                // The pending spinner comes from the base module's resources, not module_edit's,
                // hence the fully qualified R.
                Glide.with(mContext).load(com.valmenix.module_base.R.drawable.icon_loading).into(helper.playIcon)
                helper.nameText.setTextColor(ContextCompat.getColor(mContext, R.color.rm_color_white))
            } else {
                helper.playIcon.setImageResource(R.drawable.icon_song_play)
                helper.nameText.setTextColor(ContextCompat.getColor(mContext, R.color.rm_color_white))
            }
        } else {
            // This branch is reached when no song matches, including when currentSongInfo is null,
            // since the safe calls then yield null on the left side.
            helper.playIcon.setImageResource(R.drawable.icon_song_play)
            helper.nameText.setTextColor(ContextCompat.getColor(mContext, R.color.rm_color_white))
        }
    }

    /**
     * The holder caches the four row views found once by id.
     */
    class TopViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.ivPopularIcon)
        val nameText: TextView = itemView.findViewById(R.id.tvPopularName)
        val typeText: TextView = itemView.findViewById(R.id.tvPopularType)
        val playIcon: ImageView = itemView.findViewById(R.id.ivPopularPlay)
    }

    interface OnPlayClickListener {
        fun onPlayClick(item: QETemplateInfo, position: Int)
    }
}
