/*
 * Recycler adapter that shows one image per TrackingInfo. Each row's view holder looks up its
 * ImageView once, and convert loads the item's campaign value into it with Glide, center-cropped.
 */
package com.priretro.ailab.adapter

import android.view.View
import android.widget.ImageView

import app.playmode.TrackingInfo

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.valmenix.module_edit.R

class ContactAdapter : BaseQuickAdapter<TrackingInfo, ContactAdapter.GenreViewHolder>(R.layout.item_recycle_contact) {

    override fun convert(helper: GenreViewHolder, item: TrackingInfo?) {
        // A null item passes a null value to load instead of returning early.
        Glide.with(helper.itemView).load(item?.campaign).centerCrop().into(helper.imageView)

    }
    class GenreViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var imageView: ImageView
        init {
            imageView = itemView.findViewById(R.id.imageView)
        }
    }

}
