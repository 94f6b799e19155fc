/*
 * Infers soft-keyboard visibility on each layout pass and stores it in the fragment's
 * keyboardVisible flag. Only on the closed-to-open transition does it scroll mScroll to the bottom
 * and, 100 ms later, show and refocus editStyle, provided that field has focus.
 */
package com.priretro.ailab.creation.child

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

class KeyboardVisibilityListener(
    private val view: View,
    private val fragment: ImageFragment
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val r = Rect()
        view.getWindowVisibleDisplayFrame(r)
        val screenHeight = view.rootView.height
        
        // Strip hidden below the visible frame: a root of 2000 px with a frame bottom of 1200
        // gives 800, over the 300 threshold.
        val keypadHeight = screenHeight - r.bottom
        
        // Treat the keyboard as shown when it covers more than 15% of the root view
        if (keypadHeight > screenHeight * 0.15) {
            // The flag guard runs the scroll once per opening rather than on every layout pass.
            if (!fragment.keyboardVisible) {
                fragment.keyboardVisible = true
                fragment.mScroll.post {
                    scrollEditIntoView(fragment)
                }
            }
        } else {
            fragment.keyboardVisible = false
        }
    }

    companion object {
        private fun scrollEditIntoView(fragment: ImageFragment) {
            val editText = fragment.editStyle
            if (editText.hasFocus()) {
                val scrollView = fragment.mScroll
                scrollView.fullScroll(View.FOCUS_DOWN)
                scrollView.postDelayed({
                    showAndFocusEdit(fragment)
                }, 100)
            }
        }

        private fun showAndFocusEdit(fragment: ImageFragment) {
            val editText = fragment.editStyle
            // Always make edit text visible
            editText.visibility = View.VISIBLE
            editText.requestFocus()
        }
    }
}
