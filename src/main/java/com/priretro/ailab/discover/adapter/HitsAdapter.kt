/*
 * Binds a list of QETemplateInfo records to rows of item_recycle_hits, showing each record's
 * title, tags and a Glide-loaded image. It also styles the play button and title by comparing the
 * row against PlaybackQueue.currentSongInfo. Play-button taps go to playClickListener with the
 * item and its position. The adapter only reads the player state, so rows change only when the
 * caller rebinds them, for example by notifying the adapter.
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

class HitsAdapter :
    BaseQuickAdapter<QETemplateInfo, HitsAdapter.HitsViewHolder>(R.layout.item_recycle_hits) {

    /**
     * While this is null, play taps do nothing; the click lambda reads it at tap time, so it can
     * be set before or after binding.
     */
    var playClickListener: OnPlayClickListener? = null


    /**
     * This runs on every bind, including for recycled holders, so every branch below sets both the
     * play icon and the title colour. Without that, a row could keep the playing or pending look
     * of the item it showed before.
     */
    override fun convert(helper: HitsViewHolder, item: QETemplateInfo?) {
        helper.nameText.text = item?.titleFromTemplate
        helper.typeText.text = item?.tags
        Glide.with(mContext).load(item?.showImg).placeholder(R.drawable.icon_music_default)
            .error(R.drawable.icon_music_default).into(helper.icon)
        // The listener is replaced on each bind. adapterPosition is read when the tap happens, so
        // it gives the row's position at that moment rather than at bind time, and a null item
        // makes the tap do nothing.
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
            // isPlaying is tested before isPending, so a song flagged as both gets the animated
            // playing icon and the light purple title.
            if (PlaybackQueue.currentSongInfo?.isPlaying == true) {
                Glide.with(mContext).load(R.drawable.icon_music_playing).into(helper.playIcon)
                helper.nameText.setTextColor(
                    ContextCompat.getColor(
                        mContext, R.color.rm_color_lightpurple
                    )
                )
            } else if (PlaybackQueue.currentSongInfo?.isPending == true) {
                Glide.with(mContext).load(com.valmenix.module_base.R.drawable.icon_loading).into(helper.playIcon)
                helper.nameText.setTextColor(ContextCompat.getColor(mContext, R.color.rm_color_white))
            } else {
                helper.playIcon.setImageResource(R.drawable.icon_song_play_dark)
                helper.nameText.setTextColor(ContextCompat.getColor(mContext, R.color.rm_color_white))
            }
        } else {
            // Rows that are not the current song, and a matched song that is neither playing nor
            // pending, both fall back to the dark play icon and a white title.
            helper.playIcon.setImageResource(R.drawable.icon_song_play_dark)
            helper.nameText.setTextColor(ContextCompat.getColor(mContext, R.color.rm_color_white))
        }
    }

    /**
     * The holder looks up its four views once, when it is created, so convert does not search the
     * layout on each bind.
     */
    class HitsViewHolder(itemView: View) : BaseViewHolder(
        itemView
    ) {
        val icon: ImageView = itemView.findViewById(R.id.ivHitIcon)
        val nameText: TextView = itemView.findViewById(R.id.tvHitsName)
        val typeText: TextView = itemView.findViewById(R.id.tvHitsType)
        val playIcon: ImageView = itemView.findViewById(R.id.ivHitsPlay)
    }

    interface OnPlayClickListener {
        fun onPlayClick(item: QETemplateInfo, position: Int)
    }
}
