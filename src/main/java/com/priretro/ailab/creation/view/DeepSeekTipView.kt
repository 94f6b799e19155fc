package com.priretro.ailab.creation.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.valmenix.module_edit.R

/**
 * The text-help button of the creation pages: status 0 offers to write the text, status 1 shows
 * that writing is under way.
 */
class DeepSeekTipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private var curStatus = 0

    init {
        setStatus(0)
    }

    fun setStatus(status: Int) {
        curStatus = status
        text = context.getString(
            if (status == 1) R.string.screens_deepseek_writing else R.string.screens_deepseek_help
        )
    }

    fun getCurStatus(): Int = curStatus
}
