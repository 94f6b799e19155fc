/*
 * Holds the LiveData state for a music player screen and passes play, pause, queue and rating
 * requests to a shared PlayerController. Most setters post to a private MutableLiveData, and the
 * UI observes it through a read-only LiveData getter. Playback methods look up songs through
 * PlaybackQueue or a database on a background dispatcher, then switch to Main to call replaceAll,
 * insertSong or addSong on the controller. Rating calls subscribe to SongApiRepository, add each
 * subscription to disposables, and report back through rateResult and rateDone. The private task
 * classes each run one step through an invoke operator, chained by doAction.
 */
package app.player3

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.util.Log
import android.view.KeyEvent
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import app.media2.fromFavoriteSong
import app.media2.fromSongInfo
import app.media2.fromTemplateInfo
import app.media2.TtidConverter
import app.permission.PermissionConfig
import app.permission.PermissionRequester
import app.player.PlayState
import app.player.PlayerHolder
import app.playback.PlaybackQueue
import app.prefs.NotificationManagerHelper
import app.settings.SubscribePreferences
import app.song.api.SongApiRepository
import com.alibaba.android.arouter.launcher.ARouter
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.model.QueryRateScoreReq
import com.valmenix.zoo.base.model.RateScoreItemResp
import com.valmenix.zoo.base.model.SubmitRateScoreReq
import com.valmenix.zoo.base.template.db.QETemplateInfo
import com.valmenix.zoo.base.template.db.SongInfo
import com.valmenix.zoo.base.view.BaseViewModel
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import analytics2.EventHelper
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.wcy.music.service.PlayerController
import app.database.AppDatabases
import app.kv.AppPrefs
import app.media2.fromSongEntity
import kotlin.jvm.internal.Ref

class MusicPlayViewModel:BaseViewModel() {
    override fun hide() {
        super.hide()
        // Only hide writes this flag, after the base class has run its own hide.
        active = false
    }

    
    var description = MutableLiveData<String>()
    /**
     * Pairs a score item with the fromUser flag of the query that produced it. It is internal, so
     * other code in the module can post to it directly.
     */
    internal val rateResult = MutableLiveData<Pair<RateScoreItemResp, Boolean>>()
    val rateResultLive: LiveData<Pair<RateScoreItemResp, Boolean>> = rateResult
    
    internal val rateDone = MutableLiveData<Boolean>()
    val rateDoneLive: LiveData<Boolean> = rateDone
    
    
    var editable = MutableLiveData<Boolean>()
    var collected = MutableLiveData<Boolean>()
    
    
    private val selectedSong = MutableLiveData<SongInfo>()
    
    private val playMode = MutableLiveData<String>()
    /**
     * postValue can be called from any thread. Observers get the value later on the main thread,
     * and if several posts land before delivery, only the last one is seen.
     */
    fun setPlayMode(mode: String) {
        playMode.postValue(mode)
    }
    
    
    private val lastSong = MutableLiveData<SongInfo>()
    
    private val nextSong = MutableLiveData<SongInfo>()
    
    var isPlaying = MutableLiveData<Boolean>()

    val playingLive:LiveData<Boolean> get() = isPlaying
    
    private val permissionTip = MutableLiveData<Boolean>()
    
    
    private val showEmpty = MutableLiveData<Boolean>()
    
    
    private val refreshing = MutableLiveData<Boolean>()
    
    
    private val recommendTemplates = MutableLiveData<List<QETemplateInfo>>()
    
    
    private val showProgress = MutableLiveData<Boolean>()
    
    
    /**
     * Starts as an empty set rather than null, so observers read an empty selection before
     * anything is posted.
     */
    private val selectedIds = MutableLiveData<Set<String>>(mutableSetOf())
    
    private val selectedGroupIds = MutableLiveData<Set<String>>(mutableSetOf())
    
    
    var currentSong = MutableLiveData<SongInfo>()
    
    
    /**
     * Set to false synchronously at construction, so loadingLive has a value before the first
     * post.
     */
    private val loading = MutableLiveData<Boolean>().apply { value = false }
    
    private val discoverTemplates = MutableLiveData<List<QETemplateInfo>>()
    
    
    private val mineTemplates = MutableLiveData<List<QETemplateInfo>>()
    
    
    private val pageTitle = MutableLiveData<String>()
    
    val showProgressLive: LiveData<Boolean> get() = showProgress
    
    
    var songSubtitle = MutableLiveData<String?>()
    
    
    private val queueIndex = MutableLiveData<Int>()
    
    var currentIndex = MutableLiveData<Int>()
    
    private var active = true
    
    /**
     * Holds the coroutine launched by playMediaAndRefreshList. The next call cancels it before
     * starting a new one, so a slow lookup cannot replace the queue after a newer request.
     */
    var currentJob: Job? = null
    
    private val needRefresh = MutableLiveData<Boolean>()
    
    
    var playbackState = MutableLiveData<Int>()
    
    
    private val volume = MutableLiveData<Int>()
    
    /**
     * Read once when the model is built. Every use goes through ?., so if PlayerHolder returns
     * null here, all player calls do nothing.
     */
    var playerController: PlayerController? = PlayerHolder.getController()
    
    
    private val sourceMode = MutableLiveData<String>()

    val sourceModeLive:LiveData<String> get() = sourceMode
    
    
    private val progress = MutableLiveData<Int>()
    val progressLive:LiveData<Int> get() = progress

    var mediaId = MutableLiveData<String>()

    val mediaIdLive:LiveData<String> get() = mediaId

    var songId = MutableLiveData<String>()

    val songIdLive:LiveData<String> get() = songId

    var liked = MutableLiveData<Boolean>()

    val likedLive:LiveData<Boolean> get() = liked

    
    private val retryAction = MutableLiveData<String>()

    val retryActionLive: LiveData<String> get() = retryAction

    /**
     * A dispatcher backed by its own fixed pool of four threads, used by playMediaAndRefreshList.
     * It is not tied to viewModelScope's lifetime, so onCleared has to close it.
     */
    private val ioScope = Executors.newFixedThreadPool(4).asCoroutineDispatcher()

    override fun onCleared() {
        super.onCleared()
        // Closing the dispatcher shuts down its four-thread pool once the model is cleared.
        ioScope.close()
    }


    /**
     * Becomes true when the user taps the settings button in the permission dialog. Nothing in
     * this class resets it.
     */
    var settingsOpened = false

    /**
     * Each getter returns the same object as its MutableLiveData, typed as LiveData, so observers
     * cannot post through it.
     */
    val editableLive: LiveData<Boolean> get() = editable
    val collectedLive: LiveData<Boolean> get() = collected
    val queueIndexLive: LiveData<Int> get() = queueIndex
    val currentSongLive: LiveData<SongInfo> get() = currentSong
    val volumeLive: LiveData<Int> get() = volume
    val playbackStateLive: LiveData<Int> get() = playbackState
    val selectedIdsLive: LiveData<Set<String>> get() = selectedIds
    val selectedGroupIdsLive: LiveData<Set<String>> get() = selectedGroupIds
    val playModeLive: LiveData<String> get() = playMode
    val mineTemplatesLive: LiveData<List<QETemplateInfo>> get() = mineTemplates
    val discoverTemplatesLive: LiveData<List<QETemplateInfo>> get() = discoverTemplates

    val loadingLive: LiveData<Boolean> get() = loading
    val needRefreshLive: LiveData<Boolean> get() = needRefresh
    val pageTitleLive: LiveData<String> get() = pageTitle
    val permissionTipLive: LiveData<Boolean> get() = permissionTip
    val recommendTemplatesLive: LiveData<List<QETemplateInfo>> get() = recommendTemplates
    val refreshingLive: LiveData<Boolean> get() = refreshing
    val showEmptyLive: LiveData<Boolean> get() = showEmpty

    val descriptionLive: LiveData<String> get() = description
    val selectedSongLive: LiveData<SongInfo> get() = selectedSong
    val nextSongLive: LiveData<SongInfo> get() = nextSong
    val lastSongLive: LiveData<SongInfo> get() = lastSong
    
    fun postSelectedIds(map: Set<String>) {
        this.selectedIds.postValue(map)
    }

    fun postSelectedGroupIds(map: Set<String>) {
        selectedGroupIds.postValue(map)
    }

    /**
     * Returns true when the basic permission list is empty, or when every entry is granted (it
     * also tells NotificationManagerHelper in that case). Otherwise it logs a request event,
     * starts an asynchronous request and returns false at once, so the result only shows up later
     * in the callbacks. The context must be a FragmentActivity, or the cast throws
     * ClassCastException.
     */
    fun checkNotificationPermission(context: Context): Boolean {
        val permissions = PermissionConfig.basicPermissions()
        if (permissions.isEmpty()) {
            return true
        }
        if (PermissionConfig.basicPermissions().all {
                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }) {
            
            NotificationManagerHelper.getInstance().onPermissionsGranted()
            return true
        }

        
        EventHelper.logEvent("Permission_Request", hashMapOf("name" to "notify"))
        PermissionRequester.request(context as FragmentActivity, permissions)
            .subscribe({
                EventHelper.logEvent("Permission_Result", hashMapOf("result" to "accept"))

            }, {
                EventHelper.logEvent("Permission_Result", hashMapOf("result" to "reject"))
                // On rejection, the notification-message preference is cleared on the IO
                // dispatcher, and only if it is currently set.
                viewModelScope.launch(Dispatchers.IO) {
                    if (SubscribePreferences.showNotificationMessage()) {
                        SubscribePreferences.setShowNotificationMessage(false)
                    }
                }
            })
        return false
    }


    /**
     * Builds a dialog that cannot be cancelled, so the user must pick one of the two buttons. Both
     * handlers dismiss it themselves.
     */
    private fun showPermissionDialog(context: Context) {
        AlertDialog.Builder(context, R.style.CustomAlertDialogTheme)
            .setTitle("权限申请")
            .setMessage("权限申请")
            .setPositiveButton("go to setting") { dialog, which ->
                onGoToSettingsClick(dialog, which)
            }
            .setNegativeButton("cancel") { dialog, which ->
                onCancelClick(dialog, which)
            }
            // Swallow the back key so the dialog can only be closed with its buttons
            .setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
            .setCancelable(false)
            .show()
    }

    @SensorsDataInstrumented
    private fun onCancelClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        SensorsDataAutoTrackHelper.trackDialog(dialog, which)

    }

    @SensorsDataInstrumented
    private fun onGoToSettingsClick(dialog: DialogInterface, which: Int) {
        ARouter.getInstance().build("/system/appDetail").navigation()
        dialog.dismiss()
        settingsOpened = true

        SensorsDataAutoTrackHelper.trackDialog(dialog, which)
    }

    /**
     * The grant check tests extraPermissions, but the request asks for permissions(). When every
     * extra permission is granted, it returns true without requesting anything. Otherwise it
     * returns false right away: a later grant notifies NotificationManagerHelper, and a refusal
     * shows the settings dialog.
     */
    fun checkPermission(context: Context): Boolean {
        val permissions = PermissionConfig.permissions()
        if (PermissionConfig.extraPermissions().all {
                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }) {
            NotificationManagerHelper.getInstance().onPermissionsGranted()
            return true
        }

        PermissionRequester.request(context as FragmentActivity, permissions).subscribe({
            NotificationManagerHelper.getInstance().onPermissionsGranted()
        }, {
            showPermissionDialog(context)

        })
        return false

    }

    /**
     * Checks only the basic list. An empty list returns true, because all() on an empty collection
     * is true.
     */
    fun hasAllPermissions(context: Context): Boolean {
        return PermissionConfig.basicPermissions().all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    fun postLoading(loading: Boolean) {
        this.loading.postValue(loading)
    }

    fun postSourceMode(mode: String) {
        sourceMode.postValue(mode)
    }

    /**
     * Posts true to rateDone on success (once the rated song's stored score is updated) and false
     * on error. The subscription is added to disposables.
     */
    fun submitRateScore(
        req: SubmitRateScoreReq
    ) {
        val disposable =
            SongApiRepository.submitRateScore(req).subscribe({
                // The success body runs in viewModelScope, whose default dispatcher is the main
                // thread, so RatingSubmitLambda starts on Main.
                viewModelScope.launch {
                    RatingSubmitLambda(it, req, this@MusicPlayViewModel)()
                }

            }) {
                rateDone.postValue(false)
            }
        disposables.add(disposable)
    }
    
    /**
     * When mediaId is the controller's current song, it toggles only if that song is paused or
     * playing; any other play state is left alone. Any other id is resolved on IO and inserted
     * without autoplay. If the lookup returns null, insertSong receives null.
     */
    fun toggleMediaPlayback(mediaId: String, play: Boolean = true) {
        if (playerController?.currentSongLiveData()?.value?.mediaId == mediaId) {
            if(playerController?.playStateFlow()?.value?.isPaused == true ) {
                playerController?.togglePlay()
            }else if(playerController?.playStateFlow()?.value?.isPlaying == true) {
                playerController?.togglePlay()
            }
        }else{
            viewModelScope.launch(Dispatchers.IO){
                val song = PlaybackQueue.resolveSong(mediaId, "")
                withContext(Dispatchers.Main) {
                    playerController?.insertSong(song?.fromSongInfo(), false)
                }
            }

        }

    }

    /**
     * Rebuilds the player queue from one of two sources chosen by playFrom; any other playFrom
     * value skips the rebuild. Afterwards it logs an end-of-play event for the song that was
     * playing.
     */
    fun playMediaAndRefreshList(
        mediaId:String,
        isUpdateList:Boolean = false,
        isPerformClick:Boolean = true,
        playFrom:String?,
        position: Int = 0,
        playMode : String? = "mode_all" )
    {
        Log.d("eeeeee" , "playMediaIdAndRefreshPlayList:" + System.currentTimeMillis())
        if(playFrom == "PLAY_FROM_SONG_SELF"){
               // Chooses the list by playMode: null or unknown modes fall back to allSongs. The
               // mapping runs on the calling thread, before any coroutine starts. For example,
               // "mode_cover" with mediaId "42" maps coverSongs, and the first item whose mediaId
               // is "42" becomes the start item.
               val favoriteSong :List<MediaItem> = when(playMode){
                    "mode_like" -> PlaybackQueue.favoriteSongs.map {
                        it.fromFavoriteSong()
                    }
                    "mode_all" -> PlaybackQueue.allSongs.map {
                        it.fromSongInfo()
                    }
                    "mode_cover" -> PlaybackQueue.coverSongs.map {
                        it.fromSongInfo()
                    }
                    "mode_song" -> PlaybackQueue.songList.map {
                        it.fromSongInfo()
                    }
                    else -> PlaybackQueue.allSongs.map {
                        it.fromSongInfo()
                    }
                }

               Log.d("eeeeee" , "viewModelScope:" + System.currentTimeMillis())
               currentJob?.cancel()
               currentJob = viewModelScope.launch(ioScope){
                   // If no item matches, item is null and replaceAll still receives the full list.
                   val item = favoriteSong.firstOrNull { it.mediaId == mediaId }
                   withContext(Dispatchers.Main) {
                       playerController?.replaceAll(favoriteSong, item, isPerformClick)
                   }
               }
        }else if(playFrom == "PLAY_FROM_DISCOVER"){
            // Position 0 uses the mine templates, 1 the recommended ones, and any other value the
            // discover ones. If the chosen LiveData has no value yet, the list is null and the
            // player is left unchanged.
            val templatesList = when(position){
                0 -> mineTemplates.value
                1 -> recommendTemplates.value
                else -> discoverTemplates.value
            }?.map { it.fromTemplateInfo() }
            if(templatesList != null){

                 val item = templatesList.firstOrNull { it.mediaId == mediaId }
                // Unlike the song branch, a missing match here leaves the queue untouched.
                if(item != null) {
                    // The IO launch only switches straight to Main, so replaceAll runs after a
                    // dispatch rather than inside this call.
                    viewModelScope.launch(Dispatchers.IO) {
                        withContext(Dispatchers.Main) {
                            playerController?.replaceAll(templatesList, item, isPerformClick)
                        }
                    }
                }
            }
        }



        // Report the end of the song that was playing before
        if (PlaybackQueue.currentSongInfo != null) {
            // The event is logged only while the queue's current song is marked as playing.
            if(PlaybackQueue.currentSongInfo?.isPlaying == true) {
                
                // A song that lastIndexOfSong cannot find is reported as "recommend", with its id
                // formatted as hex. Found songs are reported as "mine" with no id. A null fileId
                // is formatted as 0L.
                if (PlaybackQueue.lastIndexOfSong(PlaybackQueue.currentSongInfo?.fileId.toString()) == -1) {
                  val musicId = TtidConverter.formatHexTtid(PlaybackQueue.currentSongInfo?.fileId?:0L).orEmpty()
                   // Milliseconds become whole seconds by integer division, so 125900 ms gives
                   // 125. A missing duration or position counts as 0.
                   val duration = (PlaybackQueue.currentSongInfo?.duration?:0L) / 1000
                   val position =  (playerController?.positionFlow()?.value?:0L)/1000
                    EventHelper.logEvent("AudioPlay_End" ,hashMapOf("type" to "recommend",
                        "music_id" to musicId,
                        "audio_duration" to duration.toString(),
                        "play_duration" to position.toString(),
                    ))
                                    
                }else{
                    val duration = (PlaybackQueue.currentSongInfo?.duration?:0L) / 1000
                    val position =  ( playerController?.positionFlow()?.value?:0L)/1000
                    EventHelper.logEvent("AudioPlay_End" ,hashMapOf("type" to "mine",
                        "audio_duration" to duration.toString(),
                        "play_duration" to position.toString(),
                    ))
                }
            }
        }
    }
    
    fun postSongId(id: String) {
        this.songId.postValue(id)
    }

    fun postDescription(des: String) {
        description.postValue(des)
    }

    /**
     * The subtitle may be null. The two values go to separate LiveData objects, so each observer
     * sees only its own field update.
     */
    fun postMediaInfo(id: String, des: String? = null) {
        songSubtitle.postValue(des)
        mediaId.postValue(id)
    }
    
    /**
     * Every outcome posts exactly one rateResult. A non-"1" status, missing data, an empty score
     * list or a request error all post a placeholder with starRating "0" for the requested resource.
     * fromUser is passed through unchanged.
     */
    fun queryRateScore(req: QueryRateScoreReq, fromUser: Boolean) {
        // The single request is wrapped in a one-element list for the batch API.
        val disposable = SongApiRepository.getRateScoreInfo(mutableListOf(req)).subscribe({
            viewModelScope.launch {

                // Only a successful response that also carries data reaches RatingLoadLambda.
                if (it.success && it.data!= null) {
                    RatingLoadLambda(it, this@MusicPlayViewModel, req, fromUser)()
                } else {
                    rateResult.postValue(
                        RateScoreItemResp(
                            resourceId = req.resourceId,
                            resourceType = req.resourceType.toString(),
                            starRating = "0"
                        ) to fromUser
                    )
                }
            }
        }){
            rateResult.postValue(
                RateScoreItemResp(
                    resourceId = req.resourceId,
                    resourceType = req.resourceType.toString(),
                    starRating = "0"
                ) to fromUser
            )
        }
        disposables.add(disposable)
    }



    fun postCurrentSong(songInfo: SongInfo) {
        currentSong.postValue(songInfo)
    }

    fun postMineTemplates(infoList: List<QETemplateInfo>) {
        mineTemplates.postValue(infoList)
    }

    fun postRecommendTemplates(infoList: List<QETemplateInfo>) {
        recommendTemplates.postValue(infoList)

    }

    fun postDiscoverTemplates(list: List<QETemplateInfo>?) {
        discoverTemplates.postValue(list)
    }
    
    /**
     * Does nothing unless the queue's current song came from "PLAY_FROM_SONG_SELF". If the
     * selected song is the one the controller holds and it is Paused, it is inserted with autoplay
     * true; every other case inserts with autoplay false. A null selectedSong compares as the
     * string "null".
     */
    fun updatePlayerSong(selectedSong: SongInfo?, fromOther: Boolean = false) {

        if (PlaybackQueue.currentSongInfo?.from != "PLAY_FROM_SONG_SELF") {
            return
        }
        if(playerController?.currentSongLiveData()?.value?.mediaId == selectedSong?.fileId.toString()) {
            
            if (playerController?.playStateFlow()?.value == PlayState.Paused) {
                playerController?.insertSong(selectedSong?.fromSongInfo(), true)
                return
            }
        }
        playerController?.insertSong(selectedSong?.fromSongInfo(), false)

    }
    
    fun postVolume(vol: Int) {
        volume.postValue(vol)
    }
    
    fun postProgress(position: Int) {
        progress.postValue(position)
    }
    
    fun postNeedRefresh(needRefresh: Boolean) {
        this.needRefresh.postValue(needRefresh)
    }
    
    fun postPlaybackState(state: Int) {
        playbackState.postValue(state)
    }
    
    fun markPlaying() {
        isPlaying.postValue(true)
    }
    
    fun postLiked(fav: Boolean) {
        liked.postValue(fav)
    }
    
    fun playSongInPlayer(selectedSong: SongInfo?) {
        // With a non-null controller, a null selectedSong throws NullPointerException because of
        // !!. With a null controller, the argument is never evaluated.
        playerController?.insertSong(selectedSong?.fromSongInfo()!!, false)
    }
    
    fun onReservedAction() {
        
    }

    fun postShowProgress() {
        showProgress.postValue(true)
    }

    fun playNext() {
        playerController?.next()
    }

    fun stopPlayback() {
        playerController?.stop()
    }

    fun onReservedHook() {
    }

    fun togglePlayback() {
        playerController?.togglePlay()
    }
    
    fun togglePlaybackState() {
        playerController?.togglePlay()
    }
    
    
    fun postEditable(isEditable: Boolean) {
        editable.postValue(isEditable)
    }
    
    fun postQueueIndex(index: Int) {
        queueIndex.postValue(index)
    }
    
    fun postPermissionTip() {
        permissionTip.postValue(true)
    }
    
    fun postCollected(isCollected: Boolean) {
        this.collected.postValue(isCollected)
    }
    
    /**
     * Starts on Main.immediate but maps allSongs on IO, and stops if that list is empty. It then
     * resolves the song saved under the stored id and group. If a song is found, it restores the
     * "mode_all" tab. Either way it replaces the queue without autoplay; when nothing was found,
     * the start item is null.
     */
    fun restoreLastPlay() {
        // get previous play list
        viewModelScope.launch(Dispatchers.Main.immediate) {
            val allSongs = withContext(Dispatchers.IO) { PlaybackQueue.allSongs.map { it.fromSongInfo() } }
            if (allSongs.isEmpty()) {
                return@launch
            }
            val oldMediaId = SubscribePreferences.getString("OLD_PLAY_MEDIA_ID", "")
            val oldGroup = SubscribePreferences.getString("OLD_PLAY_MEDIA_ID_GROUP", "")
            var targetMediaId :MediaItem? = PlaybackQueue.resolveSong(oldMediaId, oldGroup)?.fromSongInfo()
            if(targetMediaId !=null){
                PlaybackQueue.restorePlayTab("mode_all")
            }
           // The coroutine is already on the main dispatcher, so this withContext does not change
           // thread.
           withContext(Dispatchers.Main) {
               playerController?.replaceAll(allSongs, targetMediaId, false)
           }
        }
    }

    fun releasePlayer() {
        playerController?.stop()
    }

    fun postRateDone() {
        // Posts true to showEmpty, not to rateDone.
        showEmpty.postValue(true)
    }

    fun postRetry() {
        retryAction.postValue("retry")
    }

    fun seekTo(to: Int) {
        playerController?.seekTo(to)
    }

    /**
     * The list holds zero or one song. When nothing matches bussId, replaceAll gets an empty list
     * and a null start item.
     */
    fun loadBusinessPlaylist(bussId: String, isPlay: Boolean = true){
        viewModelScope.launch(Dispatchers.IO) {
            val items = listOfNotNull(PlaybackQueue.findSongByRelationCode(bussId)).map { it.fromSongInfo() }
            withContext(Dispatchers.Main) {
                playerController?.replaceAll(items, items.firstOrNull(), isPlay)
            }
        }
    }

    fun postTitle(title: String?) {
        pageTitle.postValue(title)
    }

    fun postRefreshing(refresh: Boolean) {
        refreshing.postValue(refresh)
    }

    fun postSelectedSong(songInfo: SongInfo) {
        selectedSong.postValue(songInfo)
    }

    fun postNextSong(songInfo: SongInfo) {
        nextSong.postValue(songInfo)
    }

    fun postLastSong(songInfo: SongInfo) {
        lastSong.postValue(songInfo)
    }

    /**
     * Same lookup as the else branch of toggleMediaPlayback, but the caller chooses whether to
     * start playing.
     */
    fun prepareMedia(mediaId: String,isAutoPlay : Boolean = true) {
        viewModelScope.launch(Dispatchers.IO) {
            val song = PlaybackQueue.resolveSong(mediaId, "")
            withContext(Dispatchers.Main) {
                playerController?.insertSong(song?.fromSongInfo(), isAutoPlay)
            }
        }

    }

    // Runs the given work in the view model's scope, off the main thread.
    private fun doAction(block: suspend () -> Unit) = viewModelScope.launch(Dispatchers.IO) { block() }

    /**
     * Resolves the song on IO, then adds it to the player on Main. An unknown id does nothing.
     */
    fun loadAndPlaySong(id: String) = doAction { LoadAndPlaySongTask(id, this)() }

    /**
     * The list goes into a Ref.ObjectRef that SetPlaylistAction reads on Main once the id
     * resolves. If the id does not resolve, the player is left untouched.
     */
    fun setPlaylist(id: String, list: List<MediaItem>, autoPlay: Boolean) {
        val holder = Ref.ObjectRef<List<MediaItem>>()
        holder.element = list
        doAction { QuerySongForPlaylistTask(id, this, holder, autoPlay)() }
    }

    /**
     * The queue comes from the playlist database, not from PlaybackQueue.
     */
    fun setPlaylistWithoutAutoplay(id: String) = doAction { SetPlaylistWithoutAutoplayTask(id, this)() }

    fun updateSongRateScore(req: QueryRateScoreReq, score: Int) = doAction { UpdateSongRateScoreTask(req, score)() }


    /**
     * Loads every database row first, even when the id then fails to resolve, in which case it
     * returns without touching the player. doAction already runs it on IO, so the first
     * withContext keeps the same dispatcher.
     */
    private class SetPlaylistWithoutAutoplayTask(private val id: String, private val vm: MusicPlayViewModel) {
        suspend operator fun invoke() {
            val list = withContext(Dispatchers.IO) { LoadAllSongsQuery()() }
            val item = Ref.ObjectRef<MediaItem>()
            item.element = PlaybackQueue.resolveSong(id)?.fromSongInfo() ?: return
            withContext(Dispatchers.Main) { SetPlaylistWithoutAutoplayAction(vm, list, item)() }
        }
    }


    private class SetPlaylistWithoutAutoplayAction(private val vm: MusicPlayViewModel, private val list: List<MediaItem>, private val item: Ref.ObjectRef<MediaItem>) {
        /**
         * Replaces the queue and positions it on the resolved item without starting playback.
         */
        suspend operator fun invoke() = vm.playerController?.replaceAll(list, item.element, false)
    }


    private class QuerySongForPlaylistTask(private val id: String, private val vm: MusicPlayViewModel, private val holder: Ref.ObjectRef<List<MediaItem>>, private val autoPlay: Boolean) {

        /**
         * Returns early when the id does not resolve, so SetPlaylistAction only ever runs with a
         * non-null item.
         */
        suspend operator fun invoke() {
            Log.d("eeeeee", "querysong start:" +  System.currentTimeMillis())
            val item = Ref.ObjectRef<MediaItem>()
            item.element = PlaybackQueue.resolveSong(id)?.fromSongInfo() ?: return
            Log.d("eeeeee", "querysong end:" +  System.currentTimeMillis())
            withContext(Dispatchers.Main) { SetPlaylistAction(vm, holder, item, autoPlay)() }
        }

    }


    private class SetPlaylistAction(private val vm: MusicPlayViewModel, private val holderRef: Ref.ObjectRef<List<MediaItem>>, private val item: Ref.ObjectRef<MediaItem>, private val autoPlay: Boolean) {
        suspend operator fun invoke() {
            // The list is read from the holder when this runs, not when the action is built.
            val list = holderRef.element
            vm.playerController?.replaceAll(list, item.element, autoPlay)
        }
    }


    private class SetPlaylistItemsAction(private val vm: MusicPlayViewModel, private val list: List<MediaItem>, private val item: MediaItem, private val autoPlay: Boolean) {

        suspend operator fun invoke() {
            vm.playerController?.replaceAll(list, item, autoPlay)
        }
    }


    private class LoadAndPlaySongTask(private val id: String, private val vm: MusicPlayViewModel) {
        suspend operator fun invoke() {
            val holder = Ref.ObjectRef<SongInfo>()
            // A null lookup ends the task before any switch to Main.
            holder.element = PlaybackQueue.resolveSong(id) ?: return
            withContext(Dispatchers.Main) { PlayCurrentSongAction(vm, holder)() }
        }
    }


    private class PlayCurrentSongAction(private val vm: MusicPlayViewModel, private val info: Ref.ObjectRef<SongInfo>) {

        suspend operator fun invoke() {
            vm.playerController?.addSong(info.element.fromSongInfo())
        }
    }

    private class LoadAllSongsQuery {
        suspend operator fun invoke(): List<MediaItem> {
            // Rows with an empty uri get their path copied into uri before conversion. The entity
            // objects are changed in place, so a row with uri "" and a non-empty path is converted
            // using that path.
            return AppDatabases.musicDatabase.playlistDao().queryAll().onEach { if (it.uri.isEmpty()) { it.uri = it.path } }.map {it.fromSongEntity()}
        }
    }


    /**
     * Resource type 2 updates a template row's rateScore in the template database; a missing
     * template is skipped. Any other type resolves the id through PlaybackQueue, sets rateScore on
     * the result and writes it to the song database; an unresolved id is skipped. It runs on IO
     * through doAction.
     */
    internal class UpdateSongRateScoreTask(private val req: QueryRateScoreReq, private val score: Int) {

        suspend operator fun invoke() {
            if (req.resourceType == 2) {
                AppDatabases.templateDatabase.templateInfoDao().getTemplate(req.resourceId)?.let {
                    it.rateScore = score
                    AppDatabases.templateDatabase.templateInfoDao().update(it)
                }
                return
            }

            val item = PlaybackQueue.resolveSong(req.resourceId)?.also { it.rateScore = score } ?: return
            AppDatabases.songDatabase.songInfoDao().updateSongInfo(item)
        }
    }

    private class NotificationFlagResetTask {
        suspend operator fun invoke() {
            AppPrefs.putBoolean("KEY_REQUEST_NOTIFICATION", false)
        }
    }
}
