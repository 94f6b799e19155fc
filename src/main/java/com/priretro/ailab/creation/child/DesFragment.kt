package com.priretro.ailab.creation.child

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

class KeyboardListener(private val view: View, private val fragment: DesFragment) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val r = Rect()
        view.getWindowVisibleDisplayFrame(r)
        val screenHeight = view.rootView.height
        // Whatever the visible frame leaves below it is taken as keyboard, e.g. root height 2000
        // with visible bottom 1200 gives 800, above the 300 threshold.
        val keypadHeight = screenHeight - r.bottom
        // The soft keyboard counts as shown once it covers more than 15% of the root view
        if (keypadHeight > screenHeight * 0.15) {
            // Scroll only on the change from hidden to shown, not on every layout pass.
            if (!fragment.keyboardVisible) {
                fragment.keyboardVisible = true
                // Posted so the scroll runs after this layout callback returns.
                fragment.mScroll.post { scrollToEditStyle(fragment) }
            }
        } else {
            fragment.keyboardVisible = false
        }
    }

    companion object {
        private fun scrollToEditStyle(fragment: DesFragment) {
            val input = fragment.editStyle
            if (input.hasFocus()) {
                fragment.mScroll.z(View.FOCUS_DOWN)
                // Show and refocus the style input once the scroll has settled
                fragment.mScroll.postDelayed({
                    focusEditStyle(fragment)
                }, 500)
            }
        }

        private fun focusEditStyle(fragment: DesFragment) {
            fragment.editStyle.visibility = View.VISIBLE
            fragment.editStyle.requestFocus()
        }
    }
}
