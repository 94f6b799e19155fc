/*
 * Lets the user pick one song source (a local audio file, a library song or an analyzed link) and
 * one voice (a custom voice song or a voice template), then submits an AI cover task. Each source
 * handler sets chooseType plus filePath, selectedSong or linkInfo and calls refreshSelectionUi,
 * which enables the create button only when source and voice are both ready. A create click
 * uploads a local file through UploadDispatcher, or passes the stored URL on, to
 * AiCoverUploadListener. createCoverTask submits the task, posts its id to the activity-scoped
 * MusicPlayViewModel and clears the selection. The voice list is built by fetchCustomVoices, then
 * fetchTemplates, and findViews must run before any view is touched.
 */
package com.priretro.ailab.aicover

import analytics2.EventHelper
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.song.api.SongApiRepository
import billingapi.BillingErrorTransformer
import app.billing.BillingManager
import app.playback.PlaybackQueue
import com.priretro.ailab.MusicPlayActivity
import com.priretro.ailab.dialog.LinkAnalysisDialog
import com.priretro.ailab.dialog.SongChooseDialog
import com.priretro.ailab.dialog.SongDeleteDialog
import com.priretro.ailab.dialog.SongInfoEditDialog
import com.priretro.ailab.dialog.SongMoreDialog
import com.priretro.ailab.module_billing.googlepaylib.activity.BasePaymentActivity
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingCreditQueryDeviceResponse
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.GoodsModelResponse
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.model.CoverTaskResponse
import com.valmenix.zoo.base.model.CustomVoiceResultData
import com.valmenix.zoo.base.template.db.LinkAnalysisInfo
import com.valmenix.zoo.base.template.db.QETemplateInfo
import com.valmenix.zoo.base.template.db.QETemplatePackage
import com.valmenix.zoo.base.template.db.SongInfo
import com.valmenix.zoo.base.view.BaseFragment
import com.valmenix.zoo.base.view.BaseViewModel
import com.valmenix.zoo.module_template.TemplateModel
import com.valmenix.zoo.module_template.listener.TemplateListener
import com.dordeno.mobile.component.oss.UploadDispatcher
import com.dordeno.mobile.component.oss.UploadFileEntity
import com.dordeno.mobile.component.oss.listener.FileUploadListener
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.jallarix.support.ktx.DensityUtils
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.geometry.DownloadNameHelper
import app.player3.MusicPlayViewModel
import app.permission.PermissionConfig
import app.permission.PermissionRequester
import app.permission.PermissionTipsDialog
import app.kv.AppPrefs
import app.template.TemplateManager
import userdata.UserDataManager
import app.media2.ToastUtil
import app.media2.MediaPathResolver
import editstate.EditState
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import route.RouteManagerApi

/**
 * Extends BaseFragment with a plain BaseViewModel. The MusicPlayViewModel that this fragment reads
 * and writes is a separate object, fetched from the activity in onCreate.
 */
class AiCoverFragment :
    BaseFragment<BaseViewModel>(R.layout.fragment_ai_cover) {
    /**
     * Callback for uploadSong. Library and link sources call onSuccess at once with their stored
     * URL and title. A local file reports later, through UploadFileListenerAdapter, once its
     * upload ends.
     */
    interface UploadListener {
        fun onFailed()
        /**
         * url can be null when the chosen library song or link has no URL. createCoverTask returns
         * early on a null song URL.
         */
        fun onSuccess(url: String?, name: String?)
    }

    /**
     * Every lateinit view is bound in findViews. Any method that touches them, refreshSelectionUi
     * included, throws UninitializedPropertyAccessException if it runs before findViews.
     */
    private lateinit var layoutSongChoosed: ConstraintLayout
    private lateinit var layoutSongUnchoose: ConstraintLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewCreate: View
    private lateinit var ivChooseAlbum: ImageView
    private lateinit var ivChooseFile: ImageView          // -- file
    private lateinit var ivChooseLink: ImageView
    private lateinit var ivFileSelectDelete: ImageView
    private lateinit var tvFileSelect: TextView
    private lateinit var ivFileSelectCheck: ImageView
    private lateinit var viewMask: View
    private lateinit var tvCreditSpend: TextView
    /**
     * Shows the loading drawable while a create request runs and the credit logo otherwise.
     * showCreditIcon switches between the two.
     */
    internal lateinit var mIvIcon: ImageView          // -- credit/loading
    private lateinit var layoutEmpty: ConstraintLayout
    private lateinit var layoutAdd: RelativeLayout
    private lateinit var ivFileSelect: ImageView
    private lateinit var viewBgFile: ImageView
    /**
     * Created once in setupVoiceList and null before that. Every use goes through ?., and the
     * songIdLive observer returns early while the adapter is null or empty.
     */
    private var voiceAdapter: VoiceChooseAdapter? = null
    /**
     * Holds the active source: TYPE_NONE, TYPE_FILE, TYPE_LIBRARY or TYPE_LINK. It decides which
     * one of filePath, selectedSong and linkInfo is read by uploadSong, refreshSelectionUi and
     * recordTaskStart. The other two fields may still hold earlier values.
     */
    private var chooseType = TYPE_NONE
    private var linkInfo: LinkAnalysisInfo? = null
    private var selectedSong: SongInfo? = null //选中的歌曲
    /**
     * Resets store an empty string rather than null. Every check uses isNullOrEmpty, so both mean
     * no file.
     */
    private var filePath: String? = null
    /**
     * Taken from the activity in onCreate, so other screens share it. This fragment observes the
     * current song, the template code and the playing state through it, and posts the running task
     * id to it.
     */
    internal var viewModel: MusicPlayViewModel? = null
    /**
     * The chosen voice list item. Index currentIndex marks a custom voice song and maxIndex marks
     * a template. It is null when nothing is chosen, after resetSelection, or after the selected
     * custom voice is deleted.
     */
    internal var selectedVoice: EditState? = null
    /**
     * Raw songs that refreshVoiceList turns into list items. fetchCustomVoices refills it,
     * clearing it only when a non-empty page arrives.
     */
    private var songs: MutableList<SongInfo> = mutableListOf()   //歌曲集合
    /**
     * Flattened voice templates from fetchTemplates. They are cleared and refilled only when a
     * non-empty map arrives.
     */
    private var templates: MutableList<QETemplateInfo> = mutableListOf()
    /**
     * These references let dismissLinkDialog, dismissSongChoose and the cover image picker reach
     * the dialog currently shown. Each show call replaces the stored reference with a new dialog.
     */
    private var linkDialog: LinkAnalysisDialog? = null
    private var songChooseDialog: SongChooseDialog? = null
    private var songInfoEditDialog: SongInfoEditDialog? = null

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy. Only a save
     * result flagged isNewAdd causes a reload. That reload refetches songs and rebuilds the list
     * with the templates already stored.
     */
    private val customVoiceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // as? gives null for a missing extra or one of another type, and the check below then
            // ignores the broadcast.
            val data = intent?.getSerializableExtra(
                "custom_voice_save_result_extra"
            ) as? CustomVoiceResultData
            if (data != null && data.isNewAdd) {
                fetchCustomVoices(false)
            }
        }
    }

    /**
     * REQUEST_CODE_PICK_AUDIO links launchAudioPicker to onActivityResult. The TYPE_ values are
     * compared by value against chooseType in when branches and if checks.
     */
    companion object {
        const val REQUEST_CODE_PICK_AUDIO = 256
        var TYPE_NONE = 0
        var TYPE_FILE = 1
        var TYPE_LIBRARY = 2
        var TYPE_LINK = 3
    }

    /**
     * Registered when the fragment is constructed, because the Activity Result API needs
     * registration before the fragment reaches CREATED. It is launched only from the edit dialog's
     * cover click. The picked URI is resolved to a file on the IO dispatcher, and the path goes
     * back to the dialog on main.
     */
    private val pickMediaLauncher: ActivityResultLauncher<PickVisualMediaRequest> =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            if (uri != null) {
                lifecycleScope.launch(Dispatchers.IO) {
                    // A URI that cannot be resolved ends the coroutine, and the dialog keeps its
                    // old cover.
                    val path = MediaPathResolver.resolveFile(requireActivity(), uri)?.path ?: return@launch
                    withContext(Dispatchers.Main) {
                        // Updates the dialog from the latest showEditDialog call. It does nothing
                        // if no edit dialog was ever opened.
                        songInfoEditDialog?.updateCover(path)
                    }
                }
            }
        }

    /**
     * Key of the latest cover upload. Only uploadCover's progress callback sets it, so song file
     * uploads from uploadFile never change it. onDestroyView cancels this upload when the key is
     * non-empty.
     */
    private var uploadKey = ""

    // Keeps the link dialog in immersive mode, also after the system bars come back
    private fun showSystemUiOnShow(dialog: DialogInterface) {
        linkDialog?.window?.decorView?.let { decorView ->
            val flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

            decorView.systemUiVisibility = flags

            decorView.setOnSystemUiVisibilityChangeListener {
                decorView.systemUiVisibility = flags
            }
        }
    }

    private fun onMediaLinkClick(view: View) {
        trackClick("media_link")
        showLinkDialog()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * The loading icon hides the credit text while the upload runs. A failed file upload restores
     * the icon, and success continues to task creation with the chosen voice's URL.
     */
    private fun onCreateClick(view: View) {
        trackClick("create_aicover")
        showCreditIcon(true)
        uploadSong(AiCoverUploadListener(this))

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Clears every source field but keeps selectedVoice, so the voice choice survives.
     * refreshSelectionUi then shows the empty source layout and disables create.
     */
    private fun onDeleteClick(view: View) {
        trackClick("delete_song")
        chooseType = TYPE_NONE
        selectedSong = null
        filePath = ""
        linkInfo = null
        refreshSelectionUi()

        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onCustomVoiceClick(view: View) {
        trackClick("create_aicover")
        // True when the adapter already lists a custom voice item with index currentIndex. Once
        // that happens, the preference flag is stored. Later clicks then go to the record screen
        // even after every custom voice is deleted. Without the flag or a custom voice, the guide
        // screen opens.
        val hasCustomVoice = voiceAdapter?.data
            ?.any { it?.index == EditState.currentIndex } == true
        if (hasCustomVoice) {
            AppPrefs.putBoolean("MKV_KEY_FIRST_ADD_CUSTOM_VOICE", true)
        }
        val isFirstAddCustomVoice = AppPrefs.getBoolean("MKV_KEY_FIRST_ADD_CUSTOM_VOICE", false)
        if (isFirstAddCustomVoice || hasCustomVoice) {
            ARouter.getInstance().build("/editor/createMusicRecord").navigation()
        } else {
            ARouter.getInstance().build("/editor/createMusicGuide").navigation()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onAlbumClick(view: View) {
        trackClick("library_song")
        showSongChooseDialog()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onFileClick(view: View) {
        trackClick("file_song")
        checkStoragePermissionAndPick()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Each call builds a new dialog and stores it in songInfoEditDialog, so the image picker
     * result reaches it. Saving with no new image path calls updateSongInfo at once and keeps the
     * current cover. A chosen image is uploaded first, and its URL then goes to updateSongInfo.
     */
    private fun showEditDialog(c: SongInfo) {
        val editDialog = SongInfoEditDialog(requireContext(), 1);
        songInfoEditDialog = editDialog
        editDialog.editListener = object : SongInfoEditDialog.EditListener {
            override fun onCoverClick() {
                val mediaRequest = PickVisualMediaRequest(
                    ActivityResultContracts.PickVisualMedia.ImageOnly
                )
                pickMediaLauncher.launch(mediaRequest)
            }

            override fun onSave(save: Boolean, title: String?, imagePath: String?) {
                if (save) {
                    if (imagePath.isNullOrEmpty()) {
                        updateSongInfo(c, title, imagePath)
                    } else {
                        showWaitDialog()
                        uploadCover(imagePath, c, title)
                    }
                }
            }
        }
        editDialog.show();
        // bindSong runs after show. A null cover is passed as an empty string.
        editDialog.bindSong(c.title, c.cover ?: "")
    }

    /**
     * An empty or null title or cover falls back to the song's current value, so an edit of one
     * field resends the other unchanged. For example, title "New" with a null cover sends "New"
     * together with c.cover. On code 200 the matching fileId is patched locally in songs and in
     * the adapter item, with no refetch. Only that one adapter row is redrawn.
     */
    private fun updateSongInfo(c: SongInfo, updateTitle: String?, updateCover: String?) {
        showWaitDialog()
        var title = updateTitle;
        if (updateTitle.isNullOrEmpty()) {
            title = c.title ?: ""
        }
        var cover = updateCover;
        if (updateCover.isNullOrEmpty()) {
            cover = c.cover ?: ""
        }
        val newCover = cover
        val newTitle = title
        SongApiRepository.updateSongInfo(
            c.fileId,
            c.type,
            c.downloadUrl,
            newTitle,
            newCover,
            null
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                hideWaitDialog()
                if (it.code == 200) {
                    songs.firstOrNull { song -> song.fileId == c.fileId }?.let { song ->
                        song.cover = newCover
                        song.title = newTitle
                    }
                    // indexOfFirst gives -1 when no item has this fileId, and the ?: -1 covers a
                    // null adapter or null data. Both cases skip the adapter update.
                    val adapterIndex =
                        voiceAdapter?.data?.indexOfFirst { item -> item?.songInfo?.fileId == c.fileId } ?: -1

                    if (adapterIndex > -1) {
                        voiceAdapter?.data?.getOrNull(adapterIndex)?.songInfo?.let { song ->
                            song.cover = newCover
                            song.title = newTitle
                        }
                        voiceAdapter?.notifyItemChanged(adapterIndex)
                    }

                    ToastUtil.show(getString(R.string.rythmix_toast_save_success))
                } else {
                    Log.e("error", it.message)
                    ToastUtil.show("Save failed")
                }
            }, Consumer {
                hideWaitDialog()
                Log.e("error", it.toString())
                ToastUtil.show("Save failed")
            })
            .also { disposables.add(it) }
    }

    /**
     * Delete goes through a confirmation dialog first. Both the cover entry and the name entry
     * open the same edit dialog for this song.
     */
    private fun showMoreDialog(c: SongInfo) {
        val moreDialog = SongMoreDialog(
            requireContext(),
            1,
            false
        );
        moreDialog.listener = object : SongMoreDialog.EditListener {
            override fun onDelete() {
                showDeleteDialog(c)
            }

            override fun getSongInfo(): SongInfo? {
                return null
            }

            override fun onShare() {
            }

            override fun onDownloadMusic() {

            }

            override fun onDownloadVideo() {

            }

            override fun onRecreate() {
            }

            override fun onEditCover() {
                showEditDialog(c)
            }

            override fun isDownloaded(): Boolean {
                return false
            }

            override fun onRate() {

            }

            override fun onEditName() {
                showEditDialog(c)
            }
        }
        moreDialog.show();
    }

    /**
     * The song is removed only on confirm. Cancel leaves the list and the selection unchanged.
     */
    private fun showDeleteDialog(c: SongInfo) {
        var deleteDialog = SongDeleteDialog(requireContext(), 1);
        deleteDialog.editListener = object : SongDeleteDialog.EditListener {
            override fun onConfirm() {
                deleteSong(c)
            }

            override fun cancel() {

            }
        }
        deleteDialog.show();
    }

    /**
     * 显示已选中的本地歌曲
     */
    private fun showSelectedFileName() {
        var file = File(filePath)
        if (!file.exists()) return
        tvFileSelect.text = file.name
    }

    /**
     * Builds a new dialog on every call. The dialog's onShowChanged drives the fragment's wait
     * dialog. A non-null result becomes the link source, and a null result leaves the current
     * source unchanged.
     */
    private fun showLinkDialog() {
        linkDialog = LinkAnalysisDialog(requireContext())
        linkDialog?.listener = object : LinkAnalysisDialog.Listener {
            override fun onShowChanged(show: Boolean) {
                if (show) {
                    showWaitDialog()
                } else {
                    hideWaitDialog()
                }
            }

            override fun onLinkSelected(info: LinkAnalysisInfo?) {
                if (info == null) {
                    return
                }
                linkInfo = info
                chooseType = TYPE_LINK
                refreshSelectionUi()
            }
        }
        // The flags are applied in the show listener, when the dialog window and its decor view
        // exist.
        linkDialog?.setOnShowListener {
            showSystemUiOnShow(it)
        }

        linkDialog?.show();
    }

    /**
     * Returns when no link is stored. A null title sets the label to empty text.
     */
    private fun showSelectedLink() {
        if (linkInfo == null) {
            return
        }
        tvFileSelect.text = linkInfo?.title
    }

    /**
     * Returns when no song is stored. A null title sets the label to empty text.
     */
    private fun showSelectedSong() {
        if (selectedSong == null) {
            return
        }
        tvFileSelect.text = selectedSong?.title
    }

    /**
     * Library and link sources skip any upload and pass their stored URL and title straight to
     * onSuccess. For a local file, the file is uploaded, and results reach the listener through
     * UploadFileListenerAdapter. That adapter also gets the file name in a Ref and this fragment.
     * If no branch applies, the listener is never called.
     */
    private fun uploadSong(listener: UploadListener?) {
        if (chooseType == TYPE_LIBRARY) {
            listener?.onSuccess(selectedSong?.downloadUrl, selectedSong?.title)
            return
        }
        if (chooseType == TYPE_LINK) {
            listener?.onSuccess(linkInfo?.audioUrl, linkInfo?.title)
            return
        }
        if (!filePath.isNullOrEmpty()) {
            File(filePath)
            // Only the first part of DownloadNameHelper.splitFileName is used. It serves as both
            // the upload name stem and the value passed in the Ref.
            val (fileName, _) = DownloadNameHelper.splitFileName(filePath)
            uploadFile(filePath!!, fileName, UploadFileListenerAdapter(listener, Ref.ObjectRef<String>().also { it.element = fileName }, this))
        }
    }

    /**
     * true swaps in the loading drawable and hides the credit text. false restores the credit logo
     * and shows the text. The create path sets it to true before uploading, and each handled end
     * of createCoverTask sets it back to false.
     */
    private fun showCreditIcon(showLoading: Boolean) {
        if (showLoading) {
            Glide.with(this).load(R.drawable.icon_loading_dark).into(mIvIcon)
            tvCreditSpend.visibility = View.GONE
        } else {
            Glide.with(this).load(R.drawable.icon_credit_logo).into(mIvIcon)
            tvCreditSpend.visibility = View.VISIBLE
        }
    }

    /**
     * The mask covers the create button while it is disabled. refreshSelectionUi is the only place
     * that sets isEnabled back to true.
     */
    private fun disableCreate() {
        viewCreate.isEnabled = false
        viewMask.visibility = View.VISIBLE
    }

    /**
     * The request is skipped only when every permission in PermissionConfig.storagePermissions is
     * already granted. Otherwise PermissionRequester asks for them. On completion the picker
     * opens, and on error a tips dialog appears with an empty button callback.
     */
    private fun checkStoragePermissionAndPick() {
        val permissions = PermissionConfig.storagePermissions()
        val granted = permissions.all {
            ContextCompat.checkSelfPermission(mActivity!!, it) == PackageManager.PERMISSION_GRANTED
        }
        if (granted) {
            launchAudioPicker()
            return
        }
        disposables.add(
            PermissionRequester.request(mActivity!!, PermissionConfig.storagePermissions())
                .subscribeBy(onError = {
                    PermissionTipsDialog(
                        mActivity!!, "Give permission to access Storage",
                        "Please enable access to Storage to pick audio files.\n\nTo enable this, click Settings and allow permission under the Permissions menu.",
                        {}
                    ).show()
                }, onComplete = {
                    launchAudioPicker()
                })
        )
    }

    /**
     * Runs after a task is submitted. Unlike onDeleteClick, it also clears the chosen voice and
     * the adapter highlight, then redraws the whole list. linkInfo is kept, but chooseType
     * TYPE_NONE stops anything from reading it.
     */
    private fun resetSelection() {
        chooseType = TYPE_NONE
        filePath = ""
        selectedSong = null
        selectedVoice = null
        voiceAdapter?.selectedPosition = -1
        voiceAdapter?.notifyDataSetChanged()
        refreshSelectionUi()
    }

    /**
     * Works in two passes. The first shows either the chosen-source layout with its icon and label
     * or the empty layout. The second decides whether the create button is enabled.
     */
    private fun refreshSelectionUi() {
        if (chooseType == TYPE_NONE) {
            layoutSongUnchoose.visibility = View.VISIBLE
            layoutSongChoosed.visibility = View.INVISIBLE
        } else {
            layoutSongUnchoose.visibility = View.INVISIBLE
            layoutSongChoosed.visibility = View.VISIBLE
            layoutSongChoosed.setBackgroundResource(R.drawable.shape_create_song_bg_select2)
            ivFileSelectCheck.setImageResource(R.drawable.icon_cover_choose_library_select)
            // TYPE_LIBRARY has no branch of its own and falls into else. That branch uses the
            // library icon and the song title.
            when (chooseType) {
                TYPE_FILE -> {
                    ivFileSelect.setImageResource(R.drawable.icon_create_song_file)
                    showSelectedFileName()
                }

                TYPE_LINK -> {
                    ivFileSelect.setImageResource(R.drawable.icon_create_song_link)
                    showSelectedLink()
                }

                else -> {
                    ivFileSelect.setImageResource(R.drawable.icon_create_song_library)
                    showSelectedSong()
                }
            }
        }

        // TYPE_NONE disables create and returns before the voice checks. An unknown type returns
        // and leaves the button as it is.
        val sourceReady = when (chooseType) {
            TYPE_NONE -> {
                disableCreate()
                return
            }

            TYPE_FILE -> !filePath.isNullOrEmpty()
            TYPE_LINK -> !linkInfo?.audioUrl.isNullOrEmpty()
            TYPE_LIBRARY -> !selectedSong?.downloadUrl.isNullOrEmpty()
            else -> return
        }
        // A custom voice needs a song download URL. A template voice with index maxIndex needs its
        // template download URL. The base item at baseIndex meets neither rule, so choosing it
        // keeps create disabled.
        val songVoiceReady = selectedVoice?.index == EditState.currentIndex &&
                !selectedVoice?.songInfo?.downloadUrl.isNullOrEmpty()
        val templateVoiceReady = selectedVoice?.index == EditState.maxIndex &&
                !selectedVoice?.templateInfo?.downUrl.isNullOrEmpty()
        // Creating needs a source, a ready voice and no task already running
        if (sourceReady && (songVoiceReady || templateVoiceReady) &&
            viewModel?.pageTitleLive?.value.isNullOrEmpty()
        ) {
            viewCreate.isEnabled = true
            viewMask.visibility = View.GONE
        } else {
            disableCreate()
        }
    }

    /**
     * Sends task type 2 when BillingManager.getCommodityCodeModel2 is null or empty, and 4
     * otherwise. It also sends the free-trial state and whether the voice is custom. A custom
     * voice goes with no template. Any other selection sends selectedVoice?.templateInfo, which is
     * null for the base item and for no selection.
     */
    internal fun createCoverTask(songUrl: String?, coverUrl: String?, name: String?) {
        // A null song or cover URL ends the call with the icon still in its loading state.
        if (songUrl == null) {
            return
        }
        if (coverUrl == null) {
            return
        }
        val taskType = if (BillingManager.getCommodityCodeModel2().isNullOrEmpty()) 2 else 4
        selectedVoice?.templateInfo
        val template: QETemplateInfo?
        val isCustomVoice: Boolean
        if (selectedVoice?.index == EditState.currentIndex) {
            template = null
            isCustomVoice = true
        } else {
            template = selectedVoice?.templateInfo
            isCustomVoice = false
        }
        SongApiRepository.submitCoverTask(
            taskType,
            songUrl,
            coverUrl,
            name,
            BillingManager.hasFreeTrial(),
            isCustomVoice,
            template
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { response: CoverTaskResponse ->
                if (response.success) {
                    // The new id is added to a mutable copy of selectedGroupIdsLive, and a null
                    // value starts a new LinkedHashSet. The id is also posted as the page title.
                    // refreshSelectionUi keeps create disabled while that title is non-empty.
                    val taskIds = viewModel?.selectedGroupIdsLive?.value?.toMutableSet() ?: LinkedHashSet()
                    // If a success carries no data, the !! throws inside the Rx chain, and the
                    // error consumer below handles it.
                    taskIds.add(response.data!!.businessId)
                    viewModel?.postSelectedGroupIds(taskIds)
                    viewModel?.postTitle(response.data?.businessId)
                    viewModel?.postLoading(true)
                    if (selectedVoice?.index == EditState.maxIndex) {
                        lifecycleScope.launch(Dispatchers.IO) {
                            UserDataManager.increaseTemplateUseCount()
                        }
                        // runs at once on main, while selectedVoice still holds the template
                        lifecycleScope.launch { LoadTemplateCodeCoroutine(this@AiCoverFragment).run() }
                    }
                    // Must run before resetSelection. It reads selectedVoice, chooseType and
                    // linkInfo, and resetSelection clears the first two.
                    recordTaskStart(response.data!!.businessId)
                    resetSelection()
                    showCreditIcon(false)
                    lifecycleScope.launch(Dispatchers.IO) {
                        UserDataManager.increaseCoverCreateCount()
                    }
                    BillingErrorTransformer.queryCreditDevice()
                } else {
                    // Every failure branch hides the mask and restores the credit icon, except
                    // 1006107. That branch leaves both to fetchGoods, whose success and error
                    // paths each restore them.
                    when (response.code) {
                        11302000 -> {
                            viewMask.visibility = View.GONE
                            showCreditIcon(false)
                            ToastUtil.show("Generation in progress.\nYou can start a new one once this is done")
                        }

                        10902006 -> {
                            viewMask.visibility = View.GONE
                            showCreditIcon(false)
                            // Code 10902006 routes by billing state. A purchased user gets
                            // postPlaybackState and a free-trial user gets postVolume, both with
                            // FROM_AI_COVER. Anyone else opens the subscription screen with that
                            // same from value.
                            if (BillingManager.isPurchased()) {
                                viewModel?.postPlaybackState(BasePaymentActivity.FROM_AI_COVER)
                            } else if (BillingManager.hasFreeTrial()) {
                                viewModel?.postVolume(BasePaymentActivity.FROM_AI_COVER)
                            } else {
                                ARouter.getInstance().build("/subscription/home")
                                    .withInt("from", BasePaymentActivity.FROM_AI_COVER)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    .navigation()
                            }
                        }

                        1006107 -> {
                            fetchGoods()
                            response.message?.let { ToastUtil.show(it) }
                        }

                        else -> {
                            viewMask.visibility = View.GONE
                            showCreditIcon(false)
                            response.message?.let { ToastUtil.show(it) }
                        }
                    }
                    Single.just(BillingCreditQueryDeviceResponse())
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { billingResponse ->
                if (billingResponse.success && billingResponse.data.isNotEmpty()) {
                    // The credit result is applied on the IO dispatcher by
                    // ApplyCreditQueryCoroutine, which gets the response and this fragment.
                    lifecycleScope.launch(Dispatchers.IO) {
                        ApplyCreditQueryCoroutine(billingResponse, this@AiCoverFragment).run()
                    }
                }
            }, Consumer {
                showCreditIcon(false)
                Log.d("===333", "initListener: ${it.printStackTrace()}")
            })
            .also { disposables.add(it) }
    }

    /**
     * Uploads the edit dialog's image with scene type 303. On success the returned URL goes to
     * updateSongInfo on main. A failure hides the wait dialog and shows a toast. The upload name
     * joins id_, the image name without extension and the current milliseconds, so photo.jpg gives
     * id_photo followed by the time.
     */
    private fun uploadCover(coverImgPath: String, song: SongInfo?, title: String?) {
        val config = UploadFileEntity.Builder().setLocalFilePath(coverImgPath).setResumable(true)
            .setFileName(RouteManagerApi.getZoneCode()).setSceneType(303).setUploadListener(object : FileUploadListener {
                override fun onUploadSuccess(uniqueKey: String, url: String) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        song?.let { updateSongInfo(it, title, url) }
                    }
                }

                override fun onUploadFailure(uniqueKey: String, code: Int, errorMsg: String) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        hideWaitDialog()
                        ToastUtil.show("Save failed")
                    }
                }

                override fun onUploadProgress(uniqueKey: String, progress: Int) {
                    // Only progress callbacks record the key. An upload that ends without
                    // reporting progress leaves uploadKey unchanged.
                    uploadKey = uniqueKey
                }
            }).build()
        showWaitDialog()
        UploadDispatcher.checkNameThenUpload("id_" + File(coverImgPath).nameWithoutExtension + System.currentTimeMillis(), config)
    }

    /**
     * Uploads a picked song with scene type 302. Each FileUploadListener callback is forwarded
     * unchanged to the given MusicPlayActivity.IFileUploadListener. The upload name is id_, the
     * file name and the current milliseconds.
     */
    private fun uploadFile(
        filePath: String,
        fileName: String,
        fileUploadListener: MusicPlayActivity.IFileUploadListener
    ) {
        val config = UploadFileEntity.Builder().setLocalFilePath(filePath).setResumable(true)
            .setFileName(RouteManagerApi.getZoneCode()).setSceneType(302).setUploadListener(object : FileUploadListener {
                override fun onUploadSuccess(uniqueKey: String, url: String) {
                    fileUploadListener.onSuccess(uniqueKey, url)
                }

                override fun onUploadFailure(uniqueKey: String, code: Int, errorMsg: String) {
                    fileUploadListener.onError(uniqueKey, code, errorMsg)
                }

                override fun onUploadProgress(uniqueKey: String, progress: Int) {
                    fileUploadListener.onProgress(uniqueKey, progress)
                }
            }).build()
        UploadDispatcher.checkNameThenUpload("id_" + fileName + System.currentTimeMillis(), config)
    }

    /**
     * Builds the adapter list in a fixed order: one base item, then one item per custom voice
     * song, then one per template. For example, 2 songs and 3 templates give 6 items, with the
     * templates at positions 3 to 5.
     */
    private fun refreshVoiceList() {
        val list = ArrayList<EditState?>()
        list.add(EditState().also { it?.index = EditState.baseIndex })
        for (info in songs) {
            list.add(EditState().also {
                it?.index = EditState.currentIndex
                it?.songInfo = info
            })
        }
        for (info in templates) {
            list.add(EditState().also {
                it?.index = EditState.maxIndex
                it?.templateInfo = info
            })
        }
        // A pending template code other than "-1" preselects its template. Posting "-1" afterward
        // makes sure the code is applied only once. The songIdLive observer does the same thing
        // when the list already exists.
        if (viewModel?.songIdLive?.value != "-1") {
            for (item in list) {
                if (item?.templateInfo == null) {
                    continue
                }
                if (item?.templateInfo?.templateCode == viewModel?.songIdLive?.value) {
                    voiceAdapter?.selectedPosition = list.indexOf(item)
                    viewModel?.postSongId("-1")
                    break
                }
            }
        }
        voiceAdapter?.setNewData(list)
        // A size of 1 means only the base item is present, so the list is hidden and the empty
        // layout is shown.
        if (list.size <= 1) {
            recyclerView.visibility = View.INVISIBLE
            layoutEmpty.visibility = View.VISIBLE
        } else {
            recyclerView.visibility = View.VISIBLE
            layoutEmpty.visibility = View.GONE
        }
    }

    /**
     * The free form reads cost, a space, then the free label. For cost 10, the strike and the
     * dimmer color cover indices 0 to 2 and white covers index 3 to the end. The space at index 2
     * stays unstyled. The paid form is the cost alone in white.
     */
    private fun showCreditSpend(free: Boolean) {
        if (free) {
            val cost = BillingManager.getRightCountModel2()
            val text = cost.toString() + " " + getString(R.string.rythmix_str_free)
            val costText = cost.toString()
            val spannable = SpannableString(text)
            spannable.setSpan(StrikethroughSpan(), 0, costText.length, 0)
            spannable.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.rm_color_w60)),
                0, costText.length, 0
            )
            spannable.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.rm_color_white)),
                costText.length + 1, text.length, 0
            )
            tvCreditSpend.text = spannable
        } else {
            val costText = BillingManager.getRightCountModel2().toString()
            val spannable = SpannableString(costText)
            spannable.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.rm_color_white)),
                0, costText.length, 0
            )
            tvCreditSpend.text = spannable
        }
    }

    // The three choose buttons share the row width in thirds
    private fun resizeViews() {
        // Each tile gets a third of DensityUtils.screenWidth() minus two DensityUtils.dp(16) and two DensityUtils.dp(12). For example,
        // with values 1000, 40 and 30, the width is (1000-80-60)/3 = 286 and the height is 274.
        ivChooseLink.layoutParams.apply {
            width = ((DensityUtils.screenWidth() - DensityUtils.dp(16) * 2 - DensityUtils.dp(12) * 2) * 1.0f / 3).toInt()
            height = (width * 0.9607843f).toInt()
        }
        ivChooseFile.layoutParams.apply {
            width = ((DensityUtils.screenWidth() - DensityUtils.dp(16) * 2 - DensityUtils.dp(12) * 2) * 1.0f / 3).toInt()
            height = (width * 0.9607843f).toInt()
        }
        ivChooseAlbum.layoutParams.apply {
            width = ((DensityUtils.screenWidth() - DensityUtils.dp(16) * 2 - DensityUtils.dp(12) * 2) * 1.0f / 3).toInt()
            height = (width * 0.9607843f).toInt()
        }
        layoutSongChoosed.layoutParams.apply {
            width = DensityUtils.screenWidth() - DensityUtils.dp(32)
            height = (width * 0.2987805f).toInt()
        }
        viewBgFile.layoutParams.apply {
            width = DensityUtils.screenWidth() - DensityUtils.dp(36)
            height = (width * 0.22256097f).toInt()
        }
        // The height is derived from the layoutSongChoosed height minus DensityUtils.dp(10), and the width
        // follows from that height.
        ivFileSelect.layoutParams.apply {
            height = ((DensityUtils.screenWidth() - DensityUtils.dp(32)) * 0.2987805f).toInt() - DensityUtils.dp(10)
            width = (height * 1.6091954f).toInt()
        }
    }

    /**
     * On code 200 the item leaves the adapter while the highlight stays on the same voice.
     * Deleting the selected item clears the selection and the voice. Deleting an earlier item
     * shifts selectedPosition down one, so selected 4 with removed 2 gives 3. songs drops the same
     * fileId, and customVoiceCount drops by one.
     */
    private fun deleteSong(c: SongInfo?) {
        if (c == null) {
            return
        }
        showWaitDialog()
        SongApiRepository.deleteSong(c.fileId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                hideWaitDialog()
                if (it.code == 200) {
                    val removeIndex =
                        voiceAdapter?.data?.indexOfFirst { item -> item?.songInfo?.fileId == c.fileId } ?: -1
                    // Once the selection is cleared here, the later removeIndex < selected check
                    // compares against -1, so it never shifts anything.
                    if (removeIndex != -1 && removeIndex == voiceAdapter?.selectedPosition) {
                        voiceAdapter?.selectedPosition = -1
                        selectedVoice = null
                        refreshSelectionUi()
                    }
                    if (removeIndex > -1) {
                        val selected = voiceAdapter?.selectedPosition ?: -1
                        if (removeIndex < selected) {
                            voiceAdapter?.selectedPosition = selected - 1
                        }
                        voiceAdapter?.data?.removeAt(removeIndex)
                        voiceAdapter?.notifyItemRemoved(removeIndex)
                    }
                    songs.removeAll { song -> song.fileId == c.fileId }

                    UserDataManager.customVoiceCount = UserDataManager.customVoiceCount - 1
                    ToastUtil.show(getString(R.string.rythmix_str_delete_success))
                } else {
                    ToastUtil.show(getString(R.string.rythmix_str_delete_failed))
                    Log.e("error", it.message)
                }
            }, Consumer {
                hideWaitDialog()
                ToastUtil.show(getString(R.string.rythmix_str_delete_failed))
                Log.e("error", it.toString())
            }).also { disposables.add(it) }
    }

    /**
     * Loads custom voice songs, then either continues to fetchTemplates on the first load or
     * rebuilds the list from the stored templates after a broadcast. An empty page leaves songs
     * unchanged. A non-200 code only logs, and the list is not refreshed.
     */
    private fun fetchCustomVoices(loadTemplates: Boolean = true) {
        showLoading()
        SongApiRepository.requestSongPage(
            2,
            200,
            1,
            "",
            6
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { info ->
                hideLoading()
                if (info.code == 200) {
                    val items = info.items
                    if (!items.isNullOrEmpty()) {
                        lifecycleScope.launch {
                            songs.clear()
                            songs.addAll(items)
                            withContext(Dispatchers.Main) {
                                if (loadTemplates) {
                                    fetchTemplates()
                                } else {
                                    refreshVoiceList()
                                }
                            }
                        }
                    } else if (loadTemplates) {
                        fetchTemplates()
                    } else {
                        refreshVoiceList()
                    }
                } else {
                    Log.e("error", info.message)
                }
            }, Consumer {
                // Any exception from hideLoading is swallowed, so the error is still logged.
                try {
                    hideLoading()
                } catch (e: Exception) {
                }

                Log.e("error", it.toString())
            })
    }

    /**
     * Asks TemplateManager's merge source for VCM_VOICE data. It keeps only packages whose model
     * equals VCM_VOICE's value and flattens their templates in map order. A null or empty map
     * still rebuilds the list from the old templates. An error only hides the loading indicator.
     */
    private fun fetchTemplates() {
        showLoading()
        val merge = TemplateManager.getTemplateMerge()
        merge?.getMergeDataList(
            listOf(TemplateModel.VCM_VOICE),
            object : TemplateListener<LinkedHashMap<QETemplatePackage, List<QETemplateInfo>>> {
                override fun onSuccess(
                    type: TemplateListener.ResultType?,
                    map: LinkedHashMap<QETemplatePackage, List<QETemplateInfo>>?
                ) {
                    hideLoading()
                    if (map.isNullOrEmpty()) {
                        refreshVoiceList()
                        return
                    }
                    val voiceMap = LinkedHashMap<QETemplatePackage, List<QETemplateInfo>>()
                    for ((key, value) in map) {
                        if (key.model == TemplateModel.VCM_VOICE.value) {
                            voiceMap[key] = value
                        }
                    }
                    val list = ArrayList<QETemplateInfo>()
                    for ((_, value) in voiceMap) {
                        list.addAll(value)
                    }
                    templates.clear()
                    templates.addAll(list)
                    refreshVoiceList()
                }

                override fun onError(code: Int, message: String?) {
                    hideLoading()
                }
            })
    }

    /**
     * Returns the metadata duration in milliseconds. It returns 0 when the key is missing, is not
     * a number, or setDataSource throws. The retriever is released in finally on every path.
     */
    private suspend fun getAudioDuration(filePath: String): Long =
        withContext(Dispatchers.IO) {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(filePath)
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toLongOrNull() ?: 0L
            } catch (e: Exception) {
                0L
            } finally {
                retriever.release()
            }
        }

    /**
     * Dismisses only a dialog that exists and is currently showing.
     */
    private fun dismissSongChoose() {
        if (songChooseDialog != null && songChooseDialog!!.isShowing) {
            songChooseDialog?.dismiss()
        }
    }

    private fun dismissLinkDialog() {
        if (linkDialog != null && linkDialog!!.isShowing) {
            linkDialog?.dismiss()
        }
    }

    /**
     * A two-row horizontal grid. The adapter and its listener are created only when voiceAdapter
     * is still null.
     */
    private fun setupVoiceList() {
        if (voiceAdapter == null) {
            voiceAdapter = VoiceChooseAdapter()
            val layoutManager = GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false)
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = voiceAdapter
            voiceAdapter?.listener = object : VoiceChooseAdapter.Listener {
                override fun onAdd() {
                    trackClick("create_aicover")
                    // Routes the same way as onCustomVoiceClick, using the same preference flag.
                    val hasCustomVoice =
                        voiceAdapter?.data?.any { it?.index == EditState.currentIndex } == true
                    if (hasCustomVoice) {
                        AppPrefs.putBoolean("MKV_KEY_FIRST_ADD_CUSTOM_VOICE", true)
                    }
                    val isFirstAddCustomVoice =
                        AppPrefs.getBoolean("MKV_KEY_FIRST_ADD_CUSTOM_VOICE", false)
                    if (isFirstAddCustomVoice || hasCustomVoice) {
                        ARouter.getInstance().build("/editor/createMusicRecord").navigation()
                    } else {
                        ARouter.getInstance().build("/editor/createMusicGuide").navigation()
                    }
                }

                // The voice is set before refreshSelectionUi so the create state sees it. A custom
                // voice always shows the plain cost. A template or the base item shows the free
                // form when BillingManager.isTemplateUnlockable returns true for its code, which
                // is null for the base item.
                override fun onItemSelected(item: EditState?) {
                    selectedVoice = item
                    refreshSelectionUi()
                    if (item != null && item?.index == EditState.currentIndex) {
                        trackClick("upload_voice")
                        showCreditSpend(false)
                    } else {
                        trackClick(
                            "config_voice",
                            item?.templateInfo?.templateCode
                        )
                        showCreditSpend(BillingManager.isTemplateUnlockable(item?.templateInfo?.templateCode))
                    }
                }

                // Only custom voice items carry songInfo, so editing a template item does nothing.
                override fun onEdit(item: EditState?) {
                    item?.songInfo?.let { showMoreDialog(it) }
                }
            }
        }

        recyclerView.addItemDecoration(GridSpacingDecoration())
    }

    /**
     * Binds every view and then sets the initial credit count. refreshSelectionUi and resizeViews
     * run last because both need the bound views. A missing id throws NullPointerException at its
     * !!.
     */
    private fun findViews() {
        layoutSongChoosed = mContentView?.findViewById<ConstraintLayout>(R.id.layoutSongChoosed)!!
        layoutSongUnchoose = mContentView?.findViewById<ConstraintLayout>(R.id.layoutSongUnchoose)!!
        recyclerView = mContentView?.findViewById<RecyclerView>(R.id.recyclerView)!!
        viewCreate = mContentView?.findViewById<View>(R.id.viewCreate)!!
        ivChooseAlbum = mContentView?.findViewById<ImageView>(R.id.ivChooseAlbum)!!
        ivChooseFile = mContentView?.findViewById<ImageView>(R.id.ivChooseFile)!!
        ivChooseLink = mContentView?.findViewById<ImageView>(R.id.ivChooseLink)!!
        ivFileSelectDelete = mContentView?.findViewById<ImageView>(R.id.ivFileSelectDelete)!!
        tvFileSelect = mContentView?.findViewById<TextView>(R.id.tvFileSelect)!!
        ivFileSelectCheck = mContentView?.findViewById<ImageView>(R.id.ivFileSelectCheck)!!
        viewMask = mContentView?.findViewById<View>(R.id.viewMask)!!
        tvCreditSpend = mContentView?.findViewById<TextView>(R.id.tvCreditSpend)!!
        mIvIcon = mContentView!!.findViewById(R.id.ivCreate)
        layoutEmpty = mContentView!!.findViewById(R.id.layoutEmpty)
        layoutAdd = mContentView!!.findViewById(R.id.layoutAdd)
        ivFileSelect = mContentView!!.findViewById<ImageView>(R.id.ivFileSelect)!!
        viewBgFile = mContentView!!.findViewById<ImageView>(R.id.viewBgFile)!!
        tvCreditSpend.text = BillingManager.getRightCountModel2().toString()
        refreshSelectionUi()
        resizeViews()
    }

    /**
     * Views are bound before the click listeners and the adapter are set up. The voice fetch runs
     * last, because its results write into recyclerView and the adapter.
     */
    override fun initView() {
        super.initView()
        findViews()
        setupClick()
        setupVoiceList()

        fetchCustomVoices()
    }

    /**
     * Takes a full path, so dots in folder names count. For /a.b/song, the extension becomes
     * b/song, which is not wma.
     */
    private fun isWmaFile(filePath: String): Boolean {
        val fileExtension = getFileExtension(filePath)
        val listUrl = listOf("wma")
        return listUrl.contains(fileExtension)
    }

    /**
     * Everything after the last dot is the extension. For example, "a.wma" gives "wma" and
     * "a.b.wma" gives "wma". A name with no dot, or one that starts with a dot, gives "". The
     * comparison in isWmaFile is case-sensitive.
     */
    private fun getFileExtension(fileName: String): String {
        return if (fileName.lastIndexOf(".") == -1 || fileName.lastIndexOf(".") == 0) ""
        else
            fileName.substring(fileName.lastIndexOf(".") + 1)
    }

    /**
     * 跳转选择音频文件页
     */
    private fun launchAudioPicker() {
        // Uses startActivityForResult with REQUEST_CODE_PICK_AUDIO, so the result comes back
        // through onActivityResult rather than a registered launcher. CATEGORY_OPENABLE limits
        // results to URIs that can be opened as streams.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "audio/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(intent, REQUEST_CODE_PICK_AUDIO)
    }

    /**
     * Both outcomes hide the mask and restore the credit icon. Only a successful, non-empty list
     * replaces the stored goods and refreshes the credit label.
     */
    private fun fetchGoods() {
        BillingErrorTransformer.queryGoods().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<GoodsModelResponse> {
                override fun onSuccess(it: GoodsModelResponse) {
                    viewMask.visibility = View.GONE
                    showCreditIcon(false)
                    if (it.success && it.data.size > 0) {
                        BillingManager.setGoodModels(it.data)
                        tvCreditSpend.text = BillingManager.getRightCountModel2().toString()
                    }
                }

                override fun onError(e: Throwable) {
                    viewMask.visibility = View.GONE
                    showCreditIcon(false)
                }

                override fun onSubscribe(d: Disposable) {
                }
            })
    }

    /**
     * Both overloads log the same event name. The second one adds ttid and sends null as an empty
     * string.
     */
    private fun trackClick(name: String) {
        EventHelper.logEvent("AICoverPage_Click", hashMapOf("name" to name))
    }

    private fun trackClick(name: String, ttid: String?) {
        EventHelper.logEvent(
            "AICoverPage_Click",
            hashMapOf("name" to name, "ttid" to (ttid ?: ""))
        )
    }

    /**
     * The path is resolved on the calling thread before the coroutine starts. The coroutine
     * rejects files whose duration is over 600000 ms, then rejects wma files, each with its own
     * toast. Only a file that passes both checks becomes the TYPE_FILE source, and it closes any
     * open link or song dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_PICK_AUDIO && resultCode == Activity.RESULT_OK) {
            val uri = data?.data ?: return
            val path = MediaPathResolver.resolveFile(mActivity!!, uri)?.path
            // Tied to the view lifecycle, so the checks are cancelled if the view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch {
                if (path == null) {
                    return@launch
                }
                if (getAudioDuration(path) > 600000L) {
                    ToastUtil.show(getString(R.string.aicover_voice_max_limit))
                    return@launch
                }
                if (isWmaFile(path)) {
                    ToastUtil.show(getString(R.string.aicover_voice_audio_format_limit))
                    return@launch
                }
                chooseType = TYPE_FILE
                filePath = path
                dismissLinkDialog()
                dismissSongChoose()
                refreshSelectionUi()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(MusicPlayViewModel::class.java)
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(
                customVoiceReceiver,
                IntentFilter("custom_voice_save_result_action")
            )
        // These observers follow this fragment's lifecycle and are removed when it is destroyed.
        // The viewModel is activity-scoped, so other screens can push a chosen song here.
        viewModel?.currentSongLive?.observe(this) { info: SongInfo? ->
            if (info == null) {
                return@observe
            }
            // Uses the same limit and the same selection steps as onSongChosen. The IO launch
            // switches straight back to main for the update.
            if (info.duration > 600000L) {
                ToastUtil.show(getString(R.string.aicover_voice_max_limit))
                return@observe
            }
            lifecycleScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                    selectedSong = info
                    chooseType = TYPE_LIBRARY
                    dismissSongChoose()
                    refreshSelectionUi()
                }
            }
        }
        // Matches a posted template code against the current adapter items, selects the match,
        // resets the code to "-1" and scrolls to it. If the list is not built yet, the code is
        // kept for refreshVoiceList to apply. Posting "-1" fires this observer again, and the
        // check below returns at once.
        viewModel?.songIdLive?.observe(this) { code: String? ->
            if (voiceAdapter == null || voiceAdapter?.data.isNullOrEmpty()) {
                return@observe
            }
            val items = voiceAdapter?.data ?: return@observe
            if (code == "-1") {
                return@observe
            }
            for (item in items) {
                if (item?.templateInfo == null) {
                    continue;
                }
                if (item?.templateInfo?.templateCode == viewModel?.songIdLive?.value) {
                    voiceAdapter?.selectedPosition = items.indexOf(item)
                    viewModel?.postSongId("-1")
                    voiceAdapter?.notifyDataSetChanged()
                    recyclerView.smoothScrollToPosition(voiceAdapter?.selectedPosition!!)
                    return@observe
                }
            }
        }
        // Any change in playing state closes the link and song dialogs. The value itself is
        // ignored.
        viewModel?.playingLive?.observe(this) { _: Boolean? ->
            dismissLinkDialog()
            dismissSongChoose()
        }
    }

    /**
     * Recomputes the create state each time the fragment resumes, because one of its inputs is the
     * shared pageTitleLive.
     */
    override fun onResume() {
        super.onResume()
        refreshSelectionUi()
    }

    /**
     * With no context the dialog is null and nothing shows. A null song just closes the dialog. A
     * song over the limit keeps the dialog open and shows a toast. onGoToCreate closes the dialog
     * and posts progress 0 to the shared view model.
     */
    private fun showSongChooseDialog() {
        val dialog = context?.let { SongChooseDialog(it) }
        songChooseDialog = dialog
        dialog?.setListener(object : SongChooseDialog.Listener {
            override fun onSongChosen(info: SongInfo?) {
                if (info == null) {
                    songChooseDialog?.dismiss()
                    return
                }
                if (info.duration > 600000L) {
                    ToastUtil.show(getString(R.string.aicover_voice_max_limit))
                    return
                }
                lifecycleScope.launch(Dispatchers.IO) {
                    withContext(Dispatchers.Main) {
                        selectedSong = info
                        chooseType = TYPE_LIBRARY
                        dismissSongChoose()
                        refreshSelectionUi()
                    }
                }
            }

            override fun onGoToCreate() {
                songChooseDialog?.dismiss()
                viewModel?.postProgress(0)
            }
        })
        songChooseDialog?.show()
    }

    private fun setupClick() {
        layoutAdd.setOnClickListener { view ->
            onCustomVoiceClick(view)
        }

        ivChooseAlbum.setOnClickListener { view ->
            onAlbumClick(view)
        }

        ivChooseFile.setOnClickListener { view ->
            onFileClick(view)
        }

        ivChooseLink.setOnClickListener { view ->
            onMediaLinkClick(view)
        }

        viewCreate.setOnClickListener { view ->
            onCreateClick(view)
        }

        ivFileSelectDelete.setOnClickListener { view ->
            onDeleteClick(view)
        }
    }

    /**
     * ttid is sent only for a template voice, which also stores its code in PlaybackQueue.ttid.
     * The type is file_song, library_song, the link's linkType (others when null), or empty.
     * cost_point is the current credit count as text.
     */
    private fun recordTaskStart(busId: String?) {
        Log.d("ssssssss", "recordTaskStart:==busid:" + busId)
        var tplId = ""
        val isVoice = selectedVoice != null && selectedVoice!!.index == EditState.maxIndex
        if (isVoice) {
            tplId = selectedVoice?.templateInfo?.templateCode ?: ""
            PlaybackQueue.ttid = tplId
        }
        val type = when (chooseType) {
            TYPE_FILE -> "file_song"
            TYPE_LIBRARY -> "library_song"
            TYPE_LINK -> linkInfo?.linkType ?: "others"
            else -> ""
        }
        if (tplId.isEmpty()) {
            EventHelper.logEvent(
                "Rythmix_AICoverCreate_Start",
                hashMapOf(
                    "cost_point" to BillingManager.getRightCountModel2().toString(),
                    "type" to type,
                    "bussiness_id" to (busId ?: ""),
                )
            );
        } else {
            EventHelper.logEvent(
                "Rythmix_AICoverCreate_Start",
                hashMapOf(
                    "cost_point" to BillingManager.getRightCountModel2().toString(),
                    "type" to type,
                    "bussiness_id" to (busId ?: ""),
                    "ttid" to tplId,
                )
            );
        }
    }

    /**
     * Follows the same ttid rule as recordTaskStart but never writes PlaybackQueue. The id key
     * here is bussnessid.
     */
    private fun recordTaskResult(success: Boolean, busId: String?) {
        Log.d("ssssssss", "recordTaskResult:success:" + success + "==busid:" + busId)
        var tplId = ""
        val isVoice = selectedVoice != null && selectedVoice!!.index == EditState.maxIndex
        if (isVoice) {
            tplId = selectedVoice?.templateInfo?.templateCode ?: ""
        }
        if (tplId.isEmpty()) {
            EventHelper.logEvent(
                "Rythmix_AICoverCreate_Result",
                hashMapOf(
                    "result" to if (success) "success" else "fail",
                    "bussnessid" to (busId ?: "")
                )
            );
        } else {
            EventHelper.logEvent(
                "Rythmix_AICoverCreate_Result",
                hashMapOf(
                    "result" to if (success) "success" else "fail",
                    "bussnessid" to (busId ?: ""),
                    "ttid" to tplId
                )
            );
        }
    }

    /**
     * The cleanup runs before super.onDestroyView. The receiver passed in onCreate is handed back
     * in onDestroy to unregisterReceiver.
     */
    override fun onDestroyView() {
        // Cancels only the upload whose key was recorded last.
        if (!uploadKey.isEmpty()) {
            UploadDispatcher.cancelUpload(uploadKey)
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(customVoiceReceiver)
        super.onDestroy()
    }
}
