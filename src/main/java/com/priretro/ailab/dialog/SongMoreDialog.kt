/*
 * Shows a song's action menu: rename, cover edit, share, delete, recreate, rate, and music and
 * video download. Each action is passed to an EditListener. initViews binds the views and wires
 * their clicks. It then sets which rows show from mode, showDownload, listener.isDownloaded() and
 * listener.getSongInfo(), so a listener set only after initViews runs leaves the download state
 * unmarked and the recreate row hidden. Later, callers push state in through
 * updateDownloadProgress and updateRateView, which only switch views already bound.
 */
package com.priretro.ailab.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.dialog.BaseDialog
import com.valmenix.zoo.base.template.db.SongInfo
import com.dordeno.mobile.component.utils.SizeUtils
import statusbar.StatusBarHelper

/**
 * Only MODE_COMPACT and MODE_READONLY are checked, so any other mode value behaves like
 * MODE_DEFAULT. showDownload is compared with true, so null hides the download rows just as false
 * does.
 */
class SongMoreDialog(
    context: Context,
    val mode: Int = MODE_DEFAULT,
    var showDownload: Boolean? = false
) : BaseDialog(context) {

    companion object {
        const val MODE_DEFAULT = 0
        const val MODE_COMPACT = 1  // 精简模式：隐藏分享，重命名和删除标题改为语音
        const val MODE_READONLY = 2  // 只读模式：隐藏编辑、删除和重新生成
    }

    /**
     * getSongInfo defaults to null, and a null result hides the recreate row in every mode except
     * read-only, where that row is hidden anyway.
     */
    interface EditListener {
        fun onEditName()
        fun onEditCover()
        fun onDelete()
        fun onShare()
        fun onRecreate()
        fun onDownloadMusic()
        fun onDownloadVideo()
        fun isDownloaded(): Boolean
        fun getSongInfo(): SongInfo? = null
        fun onRate()
    }

    /**
     * These stay null until initViews binds them, and all access uses safe calls, so update calls
     * made before then change nothing.
     */
    var editNameLayout: RelativeLayout? = null
    var editCoverLayout: RelativeLayout? = null
    var shareLayout: RelativeLayout? = null
    var deleteLayout: RelativeLayout? = null
    var closeIcon: ImageView? = null
    var rateLayout: RelativeLayout? = null
    var rateText: TextView? = null
    var rateIcon: ImageView? = null
    var scoreText: TextView? = null
    var downloadMusicLayout: RelativeLayout? = null
    var downloadVideoLayout: RelativeLayout? = null
    var downloadIcon: ImageView? = null
    var downloadProgress: ProgressBar? = null
    var downloadedIcon: ImageView? = null
    var recreateLayout: RelativeLayout? = null

    var listener: EditListener? = null

    override fun getLayoutRes(): Int {
        return R.layout.dialog_song_more
    }

    override fun isTouchOutsideCancelable(): Boolean {
        return true
    }

    /**
     * Values below 100 show the bar at that value and hide both icons; 100 or more shows the
     * downloaded icon. For example, 42 puts the bar at 42, while 100 swaps the bar for the icon.
     * The plain download icon is hidden in both branches.
     */
    fun updateDownloadProgress(progress: Int) {
        if (progress < 100) {
            downloadProgress?.visibility = View.VISIBLE
            downloadProgress?.progress = progress
            downloadIcon?.visibility = View.GONE
            downloadedIcon?.visibility = View.GONE
        } else {
            downloadedIcon?.visibility = View.VISIBLE
            downloadIcon?.visibility = View.GONE
            downloadProgress?.visibility = View.GONE
        }
    }

    override fun initViews() {
        editNameLayout = findViewById(R.id.layoutEditName)
        editCoverLayout = findViewById(R.id.layoutEditCover)
        shareLayout = findViewById(R.id.layoutShare)
        deleteLayout = findViewById(R.id.layoutDelete)
        closeIcon = findViewById(R.id.ivClose)
        downloadMusicLayout = findViewById(R.id.layoutDownloadMusic)
        downloadVideoLayout = findViewById(R.id.layoutDownloadVideo)
        downloadedIcon = findViewById(R.id.ivDownloaded)
        downloadIcon = findViewById(R.id.ivDownload)
        downloadProgress = findViewById(R.id.progressBar)
        rateLayout = findViewById(R.id.layoutRate)
        rateText = findViewById(R.id.tvRate)
        scoreText = findViewById(R.id.tvScore)
        rateIcon = findViewById(R.id.ivRate)
        recreateLayout = findViewById(R.id.layoutRecreate)

        // The listener is called before dismiss, so the callback runs while the dialog is still
        // showing.
        recreateLayout?.setOnClickListener {
            listener?.onRecreate()
            dismiss()
        }

        editNameLayout?.setOnClickListener {
            listener?.onEditName()
            dismiss()
        }

        editCoverLayout?.setOnClickListener {
            listener?.onEditCover()
            dismiss()
        }

        shareLayout?.setOnClickListener {
            listener?.onShare()
            dismiss()
        }

        deleteLayout?.setOnClickListener {
            listener?.onDelete()
            dismiss()
        }

        closeIcon?.setOnClickListener {
            dismiss()
        }

        // Unlike the other actions, the download rows do not dismiss, so the dialog stays open for
        // updateDownloadProgress to show progress.
        downloadVideoLayout?.setOnClickListener {
            listener?.onDownloadVideo()
        }
        downloadMusicLayout?.setOnClickListener {
            listener?.onDownloadMusic()
        }
        // A visible score means updateRateView was given a nonzero rate. In that state a tap does
        // nothing, so a song can only be rated while it is unrated.
        rateLayout?.setOnClickListener {
            if (scoreText?.visibility != View.VISIBLE) {
                listener?.onRate()
                dismiss()
            }
        }

        // 窗口适配
        window?.let { StatusBarHelper.setup(it) }

        // 根据模式调整显示状态
        if (mode == MODE_COMPACT) {
            // 隐藏分享
            shareLayout?.visibility = View.GONE

            // 调整对话框高度
            findViewById<RelativeLayout?>(R.id.mainView)?.also {
                // The existing params are changed and reassigned so the new height of 355dp,
                // converted to pixels, takes effect.
                val layoutParams = it.layoutParams as ViewGroup.LayoutParams
                layoutParams.height = SizeUtils.dpToPx(355f)
                it.layoutParams = layoutParams
            }

            // 隐藏箭头
            findViewById<ImageView>(R.id.ivDeleteArrow)?.visibility = View.GONE

            // 修改标题
            val text = editNameLayout?.resources?.getString(R.string.str_more_voice_rename_title)
            findViewById<TextView>(R.id.tvEditSong)?.text = text
            val deleteTitle = editNameLayout?.resources?.getString(R.string.str_more_voice_delete_title)
            findViewById<TextView>(R.id.tvDelete)?.text = deleteTitle
        }

        // 设置下载按钮显示
        if (showDownload == true) {
            downloadMusicLayout?.visibility = View.VISIBLE
            downloadVideoLayout?.visibility = View.VISIBLE

        } else {
            downloadMusicLayout?.visibility = View.GONE
            downloadVideoLayout?.visibility = View.GONE
        }
        // In the not-downloaded branch the progress bar's visibility is left as the layout set it.
        if (listener?.isDownloaded() == true) {
            downloadedIcon?.visibility = View.VISIBLE
            downloadIcon?.visibility = View.GONE
            downloadProgress?.visibility = View.GONE
        } else {
            downloadIcon?.visibility = View.VISIBLE
            downloadedIcon?.visibility = View.GONE
        }

        // 根据模式调整各项可见性
        when (mode) {
            // Read-only hides every row that changes or removes the song; share, rate and download
            // keep their earlier settings.
            MODE_READONLY -> {
                // 隐藏编辑、删除和重新生成
                editNameLayout?.visibility = View.GONE
                editCoverLayout?.visibility = View.GONE
                deleteLayout?.visibility = View.GONE
                recreateLayout?.visibility = View.GONE
            }

            else -> {
                // 显示编辑入口，按任务类型显示重新生成
                editNameLayout?.visibility = View.VISIBLE
                editCoverLayout?.visibility = View.VISIBLE

                // Recreate shows only when the song's taskMode matches one of the three strings
                // below. A null song info, or any other taskMode, hides it.
                val songInfo = listener?.getSongInfo()
                if (songInfo == null) {
                    recreateLayout?.visibility = View.GONE
                } else {
                    if (songInfo.taskMode == "PrireTro" || songInfo.taskMode == "PrireTroMode" || songInfo.taskMode == "AIImage2Song") {
                        recreateLayout?.visibility = View.VISIBLE
                    } else {
                        recreateLayout?.visibility = View.GONE
                    }
                }
            }
        }

    }

    /**
     * A rate of 0 shows the rating prompt and hides the score. Any other value, such as 4, shows
     * "4" with the star icon, which also makes the rate row ignore taps.
     */
    fun updateRateView(rate: Int = 0) {
        if (rate == 0) {
            rateText?.text = context.resources.getString(R.string.rythmix_str_dialog_rate)
            scoreText?.visibility = View.GONE
            rateIcon?.setImageResource(R.drawable.edit_icon_song_more_rate)
        } else {
            rateText?.text = context.resources.getString(R.string.rythmix_str_song_rate)
            scoreText?.visibility = View.VISIBLE
            scoreText?.text = rate.toString()
            rateIcon?.setImageResource(R.drawable.edit_icon_rate_star_on)
        }
    }

}
