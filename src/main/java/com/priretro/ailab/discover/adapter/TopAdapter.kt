/*
 * Shows a ranked chart in item_recycle_tops rows: a title, tags, a Glide-loaded cover, and a rank
 * badge on the first three rows. Each bind also compares the row with
 * PlaybackQueue.currentSongInfo to choose a playing, pending or idle play icon and title colour.
 * Play-button taps are passed to playClickListener with the item and its position. Badges follow
 * layoutPosition, so after inserts or moves they stay correct only for rows that are rebound.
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

class TopAdapter :
    BaseQuickAdapter<QETemplateInfo, TopAdapter.TopViewHolder>(R.layout.item_recycle_tops) {

    /**
     * Looked up when a tap happens; while it is null, taps are ignored.
     */
    var playClickListener: OnPlayClickListener? = null


    /**
     * Every visual property, including the badge visibility, is set on each bind, so a recycled
     * holder never keeps another row's badge or highlight.
     */
    override fun convert(helper: TopViewHolder, item: QETemplateInfo?) {
        helper.nameText.text = item?.titleFromTemplate
        helper.typeText.text = item?.tags
        Glide.with(mContext).load(item?.showImg).placeholder(R.drawable.icon_music_default)
            .error(R.drawable.icon_music_default).into(helper.topIcon)

        // Only the first three rows show a rank badge
        if (helper.layoutPosition <= 2) {
            helper.orderIcon.visibility = View.VISIBLE
            // Position 0 gets icon_item_top_one and 1 gets icon_item_top_two. Any other position
            // up to 2, such as 2, gets icon_item_top_three. Position 3 goes to the else branch.
            when (helper.layoutPosition) {
                0 -> helper.orderIcon.setImageResource(R.drawable.icon_item_top_one)
                1 -> helper.orderIcon.setImageResource(R.drawable.icon_item_top_two)
                else -> helper.orderIcon.setImageResource(R.drawable.icon_item_top_three)
            }
        } else {
            // GONE must be set explicitly, because a holder reused from row 0 would otherwise
            // still show its badge and take up its space.
            helper.orderIcon.visibility = View.GONE
        }

        // The listener is rebound each time with this item, and adapterPosition is read at tap
        // time. A null item makes the tap do nothing.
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
            // isPlaying is checked ahead of isPending, so a song flagged as both shows the playing
            // animation and the light purple title.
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
                helper.playIcon.setImageResource(R.drawable.icon_song_play)
                helper.nameText.setTextColor(ContextCompat.getColor(mContext, R.color.rm_color_white))
            }
        } else {
            // Non-matching rows get the idle icon and a white title, which clears any highlight
            // left on a reused holder.
            helper.playIcon.setImageResource(R.drawable.icon_song_play)
            helper.nameText.setTextColor(ContextCompat.getColor(mContext, R.color.rm_color_white))
        }
    }

    /**
     * Five views are resolved once per holder, including the rank badge ivOrder.
     */
    class TopViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val orderIcon: ImageView = itemView.findViewById(R.id.ivOrder)
        val topIcon: ImageView = itemView.findViewById(R.id.ivTopIcon)
        val nameText: TextView = itemView.findViewById(R.id.tvTopName)
        val typeText: TextView = itemView.findViewById(R.id.tvTopType)
        val playIcon: ImageView = itemView.findViewById(R.id.ivTopPlay)
    }

    interface OnPlayClickListener {
        fun onPlayClick(item: QETemplateInfo, position: Int)
    }
}
