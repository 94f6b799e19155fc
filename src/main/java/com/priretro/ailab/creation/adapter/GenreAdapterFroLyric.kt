package com.priretro.ailab.creation.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.genre.GenreBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.valmenix.module_edit.R

class GenreAdapterFroLyric: BaseQuickAdapter<GenreBean, GenreAdapterFroLyric.GenreViewHolder>(
    R.layout.item_layout_tag_style) {

    override fun convert(helper: GenreViewHolder, item: GenreBean?) {
        // Both item and nameId must be non-null, otherwise `!!` throws a NullPointerException.
        // smallIcon is used as a drawable resource id.
        helper.label.setText(mContext.getString(item?.nameId!!))
        helper.image.setImageResource(item.smallIcon)
    }

    class GenreViewHolder(itemView: View) : BaseViewHolder(itemView) {
        lateinit var image: ImageView
        lateinit var label: TextView

        init {
            image = itemView.findViewById(R.id.image)
            label = itemView.findViewById(R.id.text)
        }
    }
}
