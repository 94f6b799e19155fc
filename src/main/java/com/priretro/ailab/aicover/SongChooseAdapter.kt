/*
 * Binds SongInfo rows in a song picker. Each row loads its cover with a default music icon as
 * placeholder and error image, shows the title, and builds a short description from the task mode
 * or the first tag. The row whose fileId matches selectedId shows the check mark and a purple
 * title; every other row gets a white title and no mark.
 */
package com.priretro.ailab.aicover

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

class SongChooseAdapter : BaseQuickAdapter<SongInfo, SongChooseAdapter.SongViewHolder>(com.valmenix.module_edit.R.layout.song_choose_recyclerview_item) {
    class SongViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var coverImage = itemView.findViewById<CustomRoundImageView>(R.id.ivCover)
        var titleText = itemView.findViewById<TextView>(R.id.tvTitle)
        var descText = itemView.findViewById<TextView>(R.id.tvDes)
        var chooseState = itemView.findViewById<ImageView>(R.id.ivChooseState)
    }
    /**
     * Matched against fileId.toString(); a null fileId prints as "null", so it matches only when
     * selectedId holds that text.
     */
    var selectedId: String? = ""
    var listener: Listener? = null

    override fun convert(helper: SongViewHolder, item: SongInfo?) {

        Glide.with(mContext).load(item?.cover)
            .placeholder(R.drawable.icon_music_default)
            .error(R.drawable.icon_music_default)
            .into(helper.coverImage)
        helper.titleText.text = item?.title
        val styleTags = item?.tags?.split(",")
        // The AIMusicCover task mode takes priority over any tags.
        if (item?.taskMode == "AIMusicCover") {
            helper.descText.text = "Ai Cover"
        }else if(!styleTags.isNullOrEmpty()){
            // split always yields at least one element, so empty tags, or tags starting with a
            // comma such as ",Pop", reach this check and show Random.
            if(styleTags[0].isNullOrEmpty()){
                helper.descText.text = "Random"
            }else{
                helper.descText.text = styleTags[0]
            }
        }else{
            helper.descText.text = "Random"
        }
        if(selectedId == item?.fileId.toString()){
            helper.chooseState.visibility = View.VISIBLE
            helper.titleText.setTextColor(ContextCompat.getColor(mContext,R.color.rm_color_lightpurple))
        }else{
            helper.chooseState.visibility = View.GONE
            helper.titleText.setTextColor(ContextCompat.getColor(mContext,R.color.rm_color_white))

        }
    }

    interface Listener {
        fun onSongSelected(item: SongInfo?)
    }
}
