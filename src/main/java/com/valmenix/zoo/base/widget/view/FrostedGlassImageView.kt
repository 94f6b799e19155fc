package com.valmenix.zoo.base.widget.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * The frosted glass backdrop behind the library's tab icons: an image view that the layout gives
 * its tinted background.
 */
class FrostedGlassImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr)
