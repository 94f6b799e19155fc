/*
 * Lets the user rename a song, or a voice in mode 1, and change its cover, then reports what
 * changed. After initViews has found the views, the caller sets the starting values with bindSong.
 * A cover tap goes out through onCoverClick, and the chosen cover comes back through updateCover,
 * which tracks currentCover. Done closes the dialog and calls onSave with hasChanges() and the new
 * name and cover, each sent as an empty string when it equals its starting value. A text watcher
 * caps the name at 30 as counted by PlaybackQueue.lengthOf and shows the count in tipView.
 */
package com.priretro.ailab.dialog

import android.content.Context
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.dialog.BaseDialog
import app.playback.PlaybackQueue
import statusbar.StatusBarHelper

class SongInfoEditDialog(context: Context, val mode: Int = 0) : BaseDialog(context) {



    var songNameView: TextView? = null
    var songTitleView: TextView? = null
    var coverView: ImageView? = null
    var doneView: TextView? = null
    var nameEdit: EditText? = null
    var closeView: ImageView? = null
    var tipView: TextView? = null
    private var isEdited: Boolean = false

    // 初始编辑状态
    private var initialName: String? = ""
    private var initialCover: String? = ""
    /**
     * Moves with each accepted updateCover call. hasChanges and Done compare it against
     * initialCover.
     */
    private var currentCover: String? = ""

    var editListener: EditListener? = null

    override fun getLayoutRes(): Int {
        return R.layout.dialog_edit_song_info
    }

    override fun isTouchOutsideCancelable(): Boolean {
        return true
    }

    /**
     * This sets the baseline for hasChanges and needs initViews to have run, or the text is not
     * set. A null name leaves the text alone but still becomes initialName, and a null cover
     * leaves currentCover at "" while initialCover becomes null. Either case makes hasChanges
     * return true.
     */
    fun bindSong(name: String?, cover: String?) {
        if (name != null) {
            nameEdit?.setText(Editable.Factory.getInstance().newEditable(name))
        }

        initialName = name
        initialCover = cover
        updateCover(cover)
    }

    /**
     * Example: with initialName "Song", the field still "Song" and no new cover, it returns false.
     * Typing "Song2" makes it return true. If nameEdit is null, the text becomes the string
     * "null".
     */
    fun hasChanges(): Boolean {
        if (initialName != (nameEdit?.text.toString())) return true
        return initialCover != currentCover
    }

    /**
     * Null covers and calls made before the cover view exists are ignored, and currentCover keeps
     * its old value. In mode 1 an empty cover shows the default voice cover. Otherwise the path is
     * loaded with memory and disk caching off, so each call reads the source again instead of a
     * cached image.
     */
    fun updateCover(cover: String?) {
        if (cover == null) return
        if (coverView == null) return
        currentCover = cover
        if (mode == 1 && cover.isEmpty()) {
            Glide.with(context).load(
                R.drawable.icon_voice_save_cover_default
            ).into(coverView!!)
        } else {
            Glide.with(context).load(cover).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(coverView!!)
        }
    }

    /**
     * Uses the window token of the dialog's root view, so it works whichever view currently has
     * focus.
     */
    fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = window?.decorView?.rootView
        val windowToken = view?.windowToken
        imm.hideSoftInputFromWindow(windowToken, 0)
    }

    override fun initViews() {
        songNameView = findViewById<TextView>(R.id.tvSongName)
        songTitleView = findViewById<TextView>(R.id.tvSongTitle)
        coverView = findViewById(R.id.ivCover)
        doneView = findViewById(R.id.tvDone)
        nameEdit = findViewById(R.id.etName)
        closeView = findViewById(R.id.ivClose)
        tipView = findViewById(R.id.tvTip)

        coverView?.setOnClickListener {
            hideKeyboard()
            this.editListener?.onCoverClick()
        }

        closeView?.setOnClickListener {
            nameEdit?.clearFocus()
            hideKeyboard()
            dismiss()
        }
        doneView?.setOnClickListener {
            nameEdit?.clearFocus()
            hideKeyboard()
            // The dialog is dismissed before onSave is called.
            dismiss()
            // 判断下是否有修改
            val cover =
                if (initialCover == currentCover) "" else currentCover
            // The name is compared untrimmed, so adding a trailing space counts as a change.
            val name = if (initialName == (nameEdit?.text.toString())) "" else nameEdit?.text.toString()
            this.editListener?.onSave(hasChanges(), name, cover)
        }

        nameEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Spaces are trimmed before counting. Over 30, the untrimmed text is cut by
            // truncateText and written back, which runs this watcher again on the shorter text to
            // update the count. The caret is then moved to the end.
            override fun afterTextChanged(s: Editable?) {
                val MAX_LIMIT = 30
                val str = s?.trim().toString()
                val length = PlaybackQueue.lengthOf(str)
                val len = length.toString()
                if (length > MAX_LIMIT) {
                    val truncatedText = PlaybackQueue.truncateText(s.toString(), MAX_LIMIT)

                    nameEdit?.setText(truncatedText)
                    nameEdit?.setSelection(truncatedText.length)
                    return
                }

                // Empty or all-space input shows "0/30" with no color span.
                if (length == 0) {
                    tipView?.text = "$length/30"
                    return
                }
                // Only the digits before the slash are colored: for "12/30", len is "12", so the
                // span covers indexes 0 to 2.
                val tipStr = "$length/30"
                val spannable = SpannableString(tipStr)
                spannable.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.mmz_color_white)),
                    0,
                    len.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                tipView?.text = spannable
            }
        })

        // Cancelling, including a tap outside, also clears focus and hides the keyboard, but it
        // never calls onSave.
        setOnCancelListener {
            nameEdit?.clearFocus()
            hideKeyboard()
            dismiss()
        }
        // A tap on the dialog's background only hides the keyboard.
        findViewById<RelativeLayout>(R.id.mainView)?.setOnClickListener {
            hideKeyboard()
        }
        window?.let { StatusBarHelper.setupWindow(it) }

        // Mode 1 switches the header and the name label to the voice strings.
        if (mode == 1) {
            songTitleView?.let {
                val str = it.resources?.getString(R.string.rythmix_str_editInformation)
                it.text = str
            }
            songNameView?.let {
                songNameView?.text = context.getString(R.string.rythmix_str_voice_name)
            }
        }
    }

    // 修改名字和封面回调
    interface EditListener {
        // 点击封面
        fun onCoverClick()

        /**
         * newName and newCover are empty strings when they equal their starting values. changed
         * comes from hasChanges() at the moment Done is tapped.
         */
        fun onSave(changed: Boolean, newName: String?, newCover: String?)
    }
}
