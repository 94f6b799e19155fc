/*
 * Shows a list of EditState entries as a picker with three tile kinds: an add tile, a custom-song
 * tile and a template voice tile. convert chooses the kind by comparing the item's index with
 * EditState.baseIndex and EditState.currentIndex. Taps go to an external Listener. Selection is
 * one shared adapter-position field, selectedPosition. Each tap updates it and rebinds the old and
 * new rows, and every bind shows the check overlay only on the row whose position matches.
 */
package com.priretro.ailab.aicover

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.valmenix.module_edit.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import editstate.EditState

import app.billing.BillingManager

class VoiceChooseAdapter : BaseQuickAdapter<EditState?, VoiceChooseAdapter.VoiceViewHolder>(R.layout.voice_choose_recyclerview_item) {
    /**
     * The add tile raises onAdd, and the edit icon raises onEdit. A tap on a custom or voice tile
     * raises onItemSelected before the selection state changes.
     */
    interface Listener {
        fun onAdd()
        fun onItemSelected(item: EditState?)
        fun onEdit(item: EditState?)
    }

    var listener: Listener? = null
    /**
     * Holds an adapter position, and -1 means nothing is selected yet. Positions come from
     * data.indexOf(item), so when equal items repeat, the first matching index is the one
     * selected.
     */
    var selectedPosition = -1

    override fun convert(viewHolder: VoiceViewHolder, item: EditState?) {
        // Only the first two index values get special tiles, and every other item is drawn as a
        // template voice.
        if (item?.index == EditState.baseIndex) {
            viewHolder.layoutAdd.visibility = View.VISIBLE
            viewHolder.layoutCustom.visibility = View.GONE
            viewHolder.layoutVoice.visibility = View.GONE
            viewHolder.layoutAdd.setOnClickListener { v: View? ->
                listener?.onAdd()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        } else if (item?.index == EditState.currentIndex) {
            viewHolder.layoutAdd.visibility = View.GONE
            viewHolder.layoutCustom.visibility = View.VISIBLE
            viewHolder.layoutVoice.visibility = View.GONE
            viewHolder.layoutCustom.setOnClickListener { v: View? ->
                listener?.onItemSelected(item)
                // The listener is told about the tap even when the row is already selected. In
                // that case selection stays the same and no row is rebound. For example, with row
                // 2 selected, a tap on row 5 sets selectedPosition to 5 and rebinds rows 2 and 5,
                // so the overlay moves.
                val preSelected = selectedPosition
                selectedPosition = data.indexOf(item)
                if (preSelected == selectedPosition) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return@setOnClickListener
                }
                notifyItemChanged(preSelected)
                notifyItemChanged(data.indexOf(item))
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
            viewHolder.ivEdit.setOnClickListener { v: View? ->
                listener?.onEdit(item)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
            viewHolder.tvTitleCustom.text = item?.songInfo?.title
            // A custom song with a null or empty cover gets the bundled default cover drawable
            // instead.
            if (item?.songInfo?.cover.isNullOrEmpty()) {
                Glide.with(mContext).load(R.drawable.icon_voice_save_cover_default)
                    .into(viewHolder.ivCoverCustom)
            } else {
                Glide.with(mContext).load(item?.songInfo?.cover)
                    .into(viewHolder.ivCoverCustom)
            }
        } else {
            viewHolder.layoutAdd.visibility = View.GONE
            viewHolder.layoutCustom.visibility = View.GONE
            viewHolder.layoutVoice.visibility = View.VISIBLE
            // The free label depends only on what BillingManager reports for the template code,
            // and it is reset on every bind.
            if (BillingManager.isTemplateUnlockable(item?.templateInfo?.templateCode)) {
                viewHolder.tvFree.visibility = View.VISIBLE
            } else {
                viewHolder.tvFree.visibility = View.GONE
            }
            viewHolder.layoutVoice.setOnClickListener { v: View? ->
                listener?.onItemSelected(item)
                val preSelected = selectedPosition
                selectedPosition = data.indexOf(item)
                if (preSelected == selectedPosition) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return@setOnClickListener
                }
                notifyItemChanged(preSelected)
                notifyItemChanged(data.indexOf(item))
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
            viewHolder.tvTitleVoice.text = item?.templateInfo?.titleFromTemplate
            // The placeholder shows while the template icon loads.
            Glide.with(mContext).load(item?.templateInfo?.iconFromTemplate)
                .placeholder(R.drawable.edit_ico_music_cover_bg).into(viewHolder.ivCoverVoice)
        }
        // Views are recycled, so the overlay is set both ways on every bind. Without the GONE
        // branch, a reused view could keep an old check mark.
        if (selectedPosition == data.indexOf(item)) {
            viewHolder.layoutChoose.visibility = View.VISIBLE
        } else {
            viewHolder.layoutChoose.visibility = View.GONE
        }
    }

    /**
     * Looks up each child view once per inflated item view, and convert then uses these cached
     * references.
     */
    class VoiceViewHolder(view: View) :
        BaseViewHolder(view) {
        @JvmField
        var layoutAdd: RelativeLayout = view.findViewById(R.id.layoutAdd)
        @JvmField
        var layoutCustom: RelativeLayout = view.findViewById(R.id.layoutCustom)
        @JvmField
        var layoutVoice: ConstraintLayout = view.findViewById(R.id.layoutVoice)
        @JvmField
        var layoutChoose: RelativeLayout = view.findViewById(R.id.layoutChoose)
        @JvmField
        var ivEdit: ImageView = view.findViewById(R.id.ivEdit)
        @JvmField
        var tvTitleCustom: TextView = view.findViewById(R.id.tvTitleCustom)
        @JvmField
        var tvTitleVoice: TextView = view.findViewById(R.id.tvTitleVoice)
        @JvmField
        var ivCoverCustom: ImageFilterView = view.findViewById(R.id.ivCoverCustom)
        @JvmField
        var ivCoverVoice: ImageView = view.findViewById(R.id.ivCoverVoice)
        @JvmField
        var tvFree: TextView = view.findViewById(R.id.tvFree)
    }
}
