package com.priretro.ailab.creation.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.genre.MoodBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.valmenix.module_edit.R

class MoodAdapter : BaseQuickAdapter<MoodBean, MoodAdapter.MoodViewHolder>(
    R.layout.item_layout_tag_style
) {

    override fun convert(helper: MoodViewHolder, item: MoodBean?) {
        // name is shown as plain text, not as a resource id. A null name shows empty text.
        helper.label.setText(item?.name)
        // Both item and res must be non-null, otherwise `!!` throws a NullPointerException. This
        // adapter shares the item_layout_tag_style layout with GenreAdapterFroLyric.
        helper.image.setImageResource(item?.res!!)
    }

    class MoodViewHolder(itemView: View) : BaseViewHolder(itemView) {
        lateinit var image: ImageView
        lateinit var label: TextView
        lateinit var container: LinearLayout
        init {
            image = itemView.findViewById(R.id.image)
            label = itemView.findViewById(R.id.text)
            container  = itemView.findViewById(R.id.mainView)
        }
    }
}
