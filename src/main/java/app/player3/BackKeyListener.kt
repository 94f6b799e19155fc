package app.player3

import android.content.DialogInterface
import android.view.KeyEvent

class BackKeyListener : DialogInterface.OnKeyListener {

    override fun onKey(di: DialogInterface?, i: Int, e: KeyEvent?): Boolean {
        // Consumes only the release of Back; presses and other keys pass through.
        return i == KeyEvent.KEYCODE_BACK && e != null && e.action == KeyEvent.ACTION_UP
    }
}
