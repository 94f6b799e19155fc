/*
 * Binds LinkState rows for a RecyclerView. convert switches each recycled row between its two
 * layouts by toggling view visibility and the main view's height. Only the full row forwards taps,
 * through handleItemClick, to the optional Listener and also reports them to SensorsData click
 * tracking.
 */
package com.priretro.ailab.aicover

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.valmenix.module_edit.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.jallarix.support.ktx.DensityUtils
import editstate.LinkState

/**
 * Shows link history; rows whose index equals LinkState.itemIndex() are full 60 dp entries, all
 * others are 40 dp end rows.
 */
class LinkHistoryAdapter : BaseQuickAdapter<LinkState, LinkHistoryAdapter.LinkViewHolder>(com.valmenix.module_edit.R.layout.link_analysis_recyclerview_item) {
    var listener: Listener? = null

    class LinkViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var coverImage = itemView.findViewById<ImageView>(R.id.ivCover)
        var titleText = itemView.findViewById<TextView>(R.id.tvTitle)
        var descText = itemView.findViewById<TextView>(R.id.tvDes)
        var endText = itemView.findViewById<TextView>(R.id.tvEnd)
        var mainView = itemView.findViewById<RelativeLayout>(R.id.mainView)
    }

    override fun convert(helper: LinkViewHolder, item: LinkState?) {
        // item is nullable, so a null item takes the full branch only if itemIndex() also returns
        // null.
        if (item?.index == LinkState.itemIndex()) {
            helper.coverImage.visibility = View.VISIBLE
            helper.descText.visibility = View.VISIBLE
            helper.titleText.visibility = View.VISIBLE
            helper.endText.visibility = View.GONE
            helper.titleText.text = item?.info?.title
            val duration = mContext.getString(R.string.rythmix_str_link_duration)
            // A missing duration is formatted as 0, showing 00:00.
            helper.descText.text = duration + " " + formatDuration(item?.info?.duration?:0)
            Glide.with(mContext).load(item?.info?.thumbnailUrl).into(helper.coverImage)

            helper.itemView.setOnClickListener { view ->
                handleItemClick(item, view)
            }
            helper.mainView.layoutParams.height = DensityUtils.dpToPx(60)
        } else{
            helper.mainView.layoutParams.height = DensityUtils.dpToPx(40)
            helper.coverImage.visibility = View.GONE
            helper.descText.visibility = View.GONE
            helper.titleText.visibility = View.GONE
            helper.endText.visibility = View.VISIBLE
            // Rows are recycled, so the click handler is cleared here; otherwise a row reused from
            // a full entry would still call onLinkSelected.
            helper.itemView.setOnClickListener(null)
        }
    }
    private fun handleItemClick(item: LinkState?, view: View) {
        // When no listener is set, the tap is only tracked.
        listener?.onLinkSelected(item)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
    /**
     * Splits whole seconds into zero-padded minutes and seconds, so 125 gives 02:05; minutes never
     * roll into hours, so 3725 gives 62:05.
     */
    fun formatDuration(duration: Long): String {
        val minutes = duration / 60
        val seconds = duration % 60
        return String.format("%02d:%02d", minutes, seconds)
    }

    interface Listener {
        fun onLinkSelected(item: LinkState?)
    }
}
