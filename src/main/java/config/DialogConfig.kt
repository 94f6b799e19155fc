package config

import android.view.View

/**
 * What BaseDialog's with* setters store for a dialog: texts, icon and button listeners.
 */
class DialogConfig {
    var title: String? = null
    var message: String? = null
    var subMessage: String? = null
    var iconRes: Int = 0
    var leftText: String? = null
    var rightText: String? = null
    var neutralText: String? = null
    var leftListener: View.OnClickListener? = null
    var rightListener: View.OnClickListener? = null
    var neutralListener: View.OnClickListener? = null
}
