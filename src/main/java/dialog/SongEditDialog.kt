package dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.dialog.BaseDialog
import com.valmenix.zoo.base.template.db.SongInfo

/**
 * The player page's song details: the song's title and its description, shown when the description
 * is tapped. initData runs after show(), once the views are bound.
 */
class SongEditDialog(context: Context, private val songInfo: SongInfo?) : BaseDialog(context) {

    override fun getLayoutRes(): Int = R.layout.dialog_song_edit

    override fun isTouchOutsideCancelable(): Boolean = true

    override fun isBackCancelable(): Boolean = true

    override fun initViews() {
        findViewById<ImageView>(R.id.ivClose)?.setOnClickListener { dismiss() }
    }

    fun initData() {
        findViewById<TextView>(R.id.tvTitle)?.text = songInfo?.title
        findViewById<TextView>(R.id.tvDes)?.text = songInfo?.description
    }
}
