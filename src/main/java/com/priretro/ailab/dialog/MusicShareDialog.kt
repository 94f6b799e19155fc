/*
 * Shows a song's cover, title and description with link, audio and video share options and a close
 * button. initViews finds the views and wires each option to the matching ShareListener callback,
 * followed by an analytics event. It then fills the song fields from the songInfo passed to the
 * constructor. Callers set shareListener and may later call updateSongInfo or updateCopyIcon. Both
 * of those write into views that initViews assigns, so they need it to have run first.
 */
package com.priretro.ailab.dialog

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.dialog.BaseDialog
import com.valmenix.zoo.base.template.db.SongInfo
import clip.ClipUtils
import analytics2.EventHelper
import statusbar.StatusBarHelper

class MusicShareDialog(context: Context, var songInfo: SongInfo?) :
    BaseDialog(context) {


    var closeButton: ImageView? = null
    var bigCover: ImageView? = null
    var titleView: TextView? = null
    var descView: TextView? = null
    var copyLayout: LinearLayout? = null
    var audioLayout: LinearLayout? = null
    var videoLayout: LinearLayout? = null
    var copyIcon: ImageView? = null
    var clipUtils: ClipUtils? = null

    var shareListener: ShareListener? = null

    // 分享类型点击事件
    fun trackShareClick(shareType: String) {
        // Logs one Popup_Share_Click event whose name parameter says which option was tapped:
        // link, audio or video.
        EventHelper.logEvent("Popup_Share_Click", hashMapOf("name" to shareType))
    }


    /**
     * The loading state loads the loading drawable through Glide, and any other state sets the
     * plain copy drawable directly. The loading branch throws a NullPointerException if initViews
     * has not yet assigned copyIcon.
     */
    fun updateCopyIcon(isLoading: Boolean) {
        if (isLoading) {
            Glide.with(context).load(
                R.drawable.edit_icon_share_copy_loading
            ).into(copyIcon!!)
        } else {
            copyIcon?.setImageResource(
                R.drawable.edit_icon_share_copy
            )
        }
    }

    /**
     * A null song leaves the views as they are. This only changes the views and does not reassign
     * the songInfo property. bigCover!! throws if it is called before initViews.
     */
    fun updateSongInfo(songInfo: SongInfo?) {
        if (songInfo == null) return

        titleView?.text = songInfo.title
        descView?.text = songInfo.description
        // 封面
        Glide.with(context).load(songInfo.cover).into(
            bigCover!!
        )
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_music_share
    }

    override fun isTouchOutsideCancelable(): Boolean {
        return true
    }



    override fun initViews() {
        closeButton = findViewById<ImageView>(R.id.ivClose)
        bigCover = findViewById<ImageView>(R.id.ivBigCover)
        copyLayout = findViewById<LinearLayout>(R.id.layoutCopy)
        audioLayout = findViewById<LinearLayout>(R.id.layoutShareAudio)
        videoLayout = findViewById<LinearLayout>(R.id.layoutShareVideo)
        titleView = findViewById<TextView>(R.id.tvSongName)
        descView = findViewById<TextView>(R.id.tvSongDes)
        copyIcon = findViewById<ImageView>(R.id.ivCopy)
        closeButton?.setOnClickListener {
            dismiss()
        }
        // Each option notifies the listener first and then logs the click, so the event is
        // recorded even when shareListener is null.
        copyLayout?.setOnClickListener {
            this.shareListener?.onLinkClick()
            trackShareClick("link")
        }
        audioLayout?.setOnClickListener {
            this.shareListener?.onAudioClick()
            trackShareClick("audio")
        }

        videoLayout?.setOnClickListener {
            this.shareListener?.onVideoClick()
            trackShareClick("video")
        }
        // This runs last because updateSongInfo writes into the views found above.
        updateSongInfo(songInfo)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window is configured in onCreate, and only when it is non-null.
        window?.let { StatusBarHelper.setupWindow(it) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    // 分享弹窗回调
    interface ShareListener {
        // 链接
        fun onLinkClick()

        // 语音
        fun onAudioClick()

        // 视频
        fun onVideoClick()
    }
}
