package com.priretro.ailab.creation.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.valmenix.module_edit.R

/**
 * The inspiration button of the describe page: each tap hands the next sample description to the
 * listener.
 */
class InspirationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private var next = 0

    init {
        setText(R.string.screens_inspiration)
    }

    fun setOnInspirationClickListener(listener: (String) -> Unit) {
        setOnClickListener {
            val samples = resources.getStringArray(R.array.screens_inspirations)
            listener(samples[next % samples.size])
            next++
        }
    }
}
