/*
 * Consumes back-key releases, so the dialog never sees them; key presses and other keys fall
 * through to default handling.
 */
package com.priretro.ailab.creation.child

import android.content.DialogInterface
import android.view.KeyEvent

class BackKeyListener : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP
    }
}
