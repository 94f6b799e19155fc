package com.priretro.ailab.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.valmenix.module_edit.R

/**
 * A mood tag of the template wizard: an icon and a word on a chip (R.id.mainView) whose background
 * the page switches between chosen and not chosen.
 */
class TagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_tag, this, true)
    }

    fun setSrc(drawableRes: Int, text: String) {
        findViewById<ImageView>(R.id.ivTag).setImageResource(drawableRes)
        findViewById<TextView>(R.id.tvTag).text = text
    }
}
