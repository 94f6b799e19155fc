package com.valmenix.module_develop

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The marker that develop builds (OpenDevelopFunction) show over the home screen.
 */
class DevelopView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {
    init {
        text = "DEV"
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.parseColor("#CCD32F2F"))
        setPadding(12, 6, 12, 6)
    }
}
