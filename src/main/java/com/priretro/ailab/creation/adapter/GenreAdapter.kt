package com.priretro.ailab.creation.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.genre.GenreBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.valmenix.module_res.R
import com.jallarix.support.ktx.DensityUtils

class GenreAdapter : BaseQuickAdapter<GenreBean, GenreAdapter.GenreViewHolder>(
    com.valmenix.module_edit.R.layout.item_recycle_genre
) {

    override fun convert(helper: GenreViewHolder, item: GenreBean?) {
        var drawAble = item?.res
        item?.nameId?.let {
            helper.genreName.setText(mContext.getString(it))
        }
        // Holders are recycled, so both branches set the drawable, text color and check-mark
        // visibility. Otherwise a previous item's state would carry over.
        if(item?.isSelect ==true){
            drawAble = item.res
            helper.genreName.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    com.valmenix.module_res.R.color.rm_color_white
                )
            )
            helper.chooseIcon.visibility = View.VISIBLE

        }else {
            drawAble = item?.unRes
            helper.genreName.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.rm_color_w40
                )
            )
            helper.chooseIcon.visibility = View.GONE
        }
        // item width so that about 5.33 items fit in the remaining screen width
        val screenW =
            ((DensityUtils.screenWidth() - DensityUtils.dp2px(32) - DensityUtils.dp2px(16) - DensityUtils.dp2px(20)) / 5.33f).toInt()
        val lp = helper.container.layoutParams
        lp.width = screenW.toInt()
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        val pl = helper.icon.layoutParams
        // The icon is a square 8 dp smaller than the cell, so the full-cell chooseIcon frames it.
        pl.width = screenW - DensityUtils.dp2px(8).toInt()
        pl.height = screenW - DensityUtils.dp2px(8).toInt()

        val lpBg = helper.chooseIcon.layoutParams
        lpBg.width = screenW.toInt()
        lpBg.height = screenW.toInt()
        Glide.with(mContext).load(
            drawAble
        ).into(helper.icon)
    }


    /**
     * Views are looked up once per holder, so convert does no findViewById calls.
     */
    class GenreViewHolder(itemView: View) : BaseViewHolder(itemView) {
        lateinit var icon: RoundedImageView
        lateinit var genreName: TextView
        lateinit var container: ConstraintLayout
        lateinit var chooseIcon:View

        init {
            icon = itemView.findViewById(com.valmenix.module_edit.R.id.ivGenreIcon)
            genreName = itemView.findViewById(com.valmenix.module_edit.R.id.tvGenreName)
            container = itemView.findViewById(com.valmenix.module_edit.R.id.mainView)
            chooseIcon = itemView.findViewById(com.valmenix.module_edit.R.id.ivChoose)
        }
    }
}
