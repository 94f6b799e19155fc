package com.valmenix.zoo.base.widget.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.EditText
import androidx.core.widget.NestedScrollView

/**
 * A scroll view holding multi-line inputs: a drag that starts on an added input that can scroll
 * its own text is left to that input instead of scrolling the page.
 */
class CustomScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    private val editTexts = ArrayList<EditText>()

    fun addEditText(editText: EditText) {
        if (!editTexts.contains(editText)) {
            editTexts.add(editText)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val rect = Rect()
        for (editText in editTexts) {
            if (editText.isShown && editText.getGlobalVisibleRect(rect)
                && rect.contains(ev.rawX.toInt(), ev.rawY.toInt())
                && (editText.canScrollVertically(1) || editText.canScrollVertically(-1))
            ) {
                return false
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
}
