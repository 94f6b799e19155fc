/*
 * Loads an editing project for the SongInfo passed in the intent, then uses the callbacks arriving
 * at onOperate to add layers one after another. The layers are background music, a circular cover
 * sticker with rotation keyframes, a watermark, a title bubble and a lyrics bubble wrapped to at
 * most three lines. Most steps count the existing effects in a group through
 * workSpace.f().J(group) and use that count both as the insert index and to decide whether to go
 * on. workSpace and songInfo are shared by every step. Nothing runs until onWorkSpaceCreated has
 * set workSpace. The export button renders the project and passes the output file to
 * saveMediaAsync.
 */
package com.priretro.ailab.exportvideo

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Environment
import android.widget.Button
import androidx.core.content.ContextCompat
import app.EngineFacade
import app.clip.operate.InsertClipOperate
import com.priretro.ailab.water.WaterMarkHelp
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.bean.EditorIntentInfo
import com.valmenix.zoo.base.template.db.SongInfo
import com.valmenix.zoo.base.view.BaseActivity
import com.valmenix.zoo.base.view.BaseViewModel
import com.valmenix.zoo.gifedit.export.ExportIntentModel
import com.dordeno.mobile.engine.entity.VeRange
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.model.effect.EffectAiDubBindAudioInfo
import com.dordeno.mobile.engine.model.effect.EffectAudioInfo
import com.dordeno.mobile.engine.model.effect.EffectPosInfo
import com.dordeno.mobile.engine.model.effect.ScaleRotateViewState
import com.dordeno.mobile.engine.model.effect.TextBubbleInfo
import com.dordeno.mobile.engine.project.IQEWorkSpace
import com.dordeno.mobile.engine.project.export.ExportListener
import com.dordeno.mobile.engine.project.observer.BaseObserver
import com.dordeno.mobile.engine.project.theme.TextTemplateStrPrepareUtils
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.jallarix.sdk.operation.effect.EffectOPTextBubble
import com.jallarix.support.ktx.ContextHolder
import effect.EffectStateUtils
import app.effect4.EffectUtils
import galberio.GalbeRioExporter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import app.effect.model.KeyFrameRange
import kotlin.math.min
import kotlin.text.split
import loader.ProjectLoadListener
import app.media2.saveMediaAsync
import app.media2.ToastUtil
import effect.operate.EffectAddOperate
import effect.operate.EffectKeyFrameOperate
import app.project.workspace.ProjectDbManager
import app.geometry.DirectoryHelper
import app.geometry.DownloadNameHelper

/**
 * Test screen that plays and exports a song project built automatically from the intent's
 * SongInfo.
 */
class TestActivity : BaseActivity<BaseViewModel>() {
    private lateinit var playerView: EditorPlayerView
    private var projectLoadHelper: ProjectLoadHelper? = null
    private var playerViewHelper: PlayerViewHelper? = null
    /**
     * Set only by onWorkSpaceCreated. Until then the play button, the export button and every
     * layer step reach a null workspace through safe calls, or throw where they use !!.
     */
    private var workSpace: IQEWorkSpace? = null
    /**
     * Read with !! in getSongInfo, addStickerLayer and addMusicTrack, so the "song_info" extra
     * must be present.
     */
    private var songInfo: SongInfo? = null
    private var textTemplateHelper: TextTemplateStrPrepareUtils? = null
    /**
     * Routes every operate reported to it into onOperate, which drives the layer chain.
     */
    private val observer: BaseObserver = BaseObserver { baseOperate -> onOperate(baseOperate) }

    /**
     * Wires the two helpers to each other, starts the player and then loads the project. The
     * observer is attached only after the project has loaded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_video)
        playerView = findViewById(R.id.playerView)
        songInfo = intent.getSerializableExtra("song_info") as SongInfo?
        textTemplateHelper = TextTemplateStrPrepareUtils()
        // Does nothing while workSpace is null.
        findViewById<Button>(R.id.button).setOnClickListener {
            workSpace?.i()?.e()?.play()
        }
        findViewById<Button>(R.id.export).setOnClickListener {
            exportVideo()
        }
        // The Req refers to playerViewHelper, which is assigned below. The !! in
        // getPlayerViewHelper therefore holds only for calls made after that assignment.
        projectLoadHelper = ProjectLoadHelper(object : ProjectLoadHelper.Req {
            override fun onLoadStart() {

            }

            override fun getSongInfo(): SongInfo {
                // Throws if the intent carried no "song_info" extra.
                return songInfo!!
            }

            override fun onLoadResult(isEmpty: Boolean?) {
            }

            override fun onLoadFinish() {

            }

            override fun onLoadFail() {

            }

            override fun getUrl(): EditorIntentInfo? {
                return null
            }

            override fun onPrepared(prepared: Boolean?) {

            }

            override fun onPlayStateChanged(playing: Boolean) {

            }

            override fun getPlayerViewHelper(): PlayerViewHelper {
                return playerViewHelper!!
            }
        })

        // Built after projectLoadHelper, so its getProjectLoadHelper can already return a non-null
        // value.
        playerViewHelper = PlayerViewHelper(object : PlayerViewHelper.Req {
            override fun getProjectLoadHelper(): ProjectLoadHelper {
                return projectLoadHelper!!
            }
        })

        // initPlayer runs before loadProject, so both helpers exist before any load callback
        // fires.
        playerViewHelper!!.initPlayer()

        projectLoadHelper?.setOnProjectLoadListener(object : ProjectLoadListener {
            override fun onWorkSpaceCreated(iqeWorkSpace: IQEWorkSpace?) {
                workSpace = iqeWorkSpace
            }

            // The observer is passed to workSpace.B only at this point, so onOperate sees nothing
            // from the loading itself before the project is loaded.
            override fun onProjectLoaded(iqeWorkSpace: IQEWorkSpace?) {
                workSpace?.B(observer)
            }

            override fun onProjectChecked(projectExisted: Boolean) {

            }
        })

        projectLoadHelper!!.loadProject(true)
    }


    // 依次添加：音频(1) -> 封面贴纸(20) -> 水印(50) -> 文字气泡(3)
    private fun onOperate(baseOperate: BaseOperate?) {
        // Dispatches on the kind of operate and its groupId. The groupIds tested (1, 20, 50, 3)
        // match the e values given by addMusicTrack, addStickerLayer, addWatermark and
        // createTextModel, so each step can start the next one. Example: one text bubble after an
        // add fills it with the title, and a second bubble gets the lyrics.
        if (baseOperate == null || !baseOperate.D()) return
        if ((baseOperate is InsertClipOperate)) {
            addMusicTrack()
        }
        if (baseOperate is EffectAddOperate) {
            // The count of group 3 effects tells the title add (first bubble, index 0) apart from
            // the lyrics add (second bubble, index 1).
            if (baseOperate.groupId == 3) {
                val effectAPI = workSpace?.f()
                val textBubbleList = effectAPI?.J(3)
                if (textBubbleList != null && textBubbleList.size == 1) {
                    //标题
                    addTextEditorOperate(baseOperate.effectDataModel, 0, songInfo?.title!!, true)
                } else if (textBubbleList != null && textBubbleList.size == 2) {
                    //歌词
                    addTextEditorOperate(baseOperate.effectDataModel, 1, buildLyricsText(songInfo?.lyrics!!, baseOperate.effectDataModel), false)
                }
            } else if (baseOperate.groupId == 1) {
                showCoverBubble()
            } else if (baseOperate.groupId == 20) {
                val effectAPI = workSpace?.f()
                val stickerList = effectAPI?.J(20)
                // Acts only when the first sticker of group 20 appears, so the watermark is added
                // once.
                if (stickerList != null && stickerList.size == 1) {
                    addWatermark()
                }
            } else if (baseOperate.groupId == 50) {
                // The title bubble is added only when songInfo has a non-null title.
                songInfo?.title?.let {
                    addTextBubble(it,true)
                }
            }

        }
        // A text edit that leaves exactly one bubble in group 3 is the title edit, so the lyrics
        // bubble is added next, but only when lyrics are non-empty.
        if (baseOperate is EffectOPTextBubble) {
            val effectAPI = workSpace?.f()
            val textBubbleList = effectAPI?.J(3)
            if (textBubbleList != null && textBubbleList.size == 1) {
                if (!songInfo?.lyrics.isNullOrEmpty()){
                    songInfo?.lyrics?.let { addTextBubble(it,false) }
                }
            }
        }
    }


    /**
     * Builds a text bubble from the bundled bubble frame and inserts it at the end of group 3.
     * First the size is normalised to width 10000 with the same aspect ratio, then it is resized
     * per role. Example: loaded size 5000×1000 gives radio 0.5 and 10000×2000. A title then
     * becomes 4860×972, and lyrics become 3240×508.
     */
    private fun addTextBubble(text:String,isTitle:Boolean) {
        val effectAPI = workSpace!!.f()
        val textBubbleList = effectAPI.J(3)
        // The current bubble count becomes the insert index, so each new bubble goes after the
        // existing ones.
        val index = textBubbleList.size
        val bubbleState = loadBubbleState("assets_android://jallarix/bubbleframe/0x0900000000000000.xyt",null)
        applyBubbleText(bubbleState, null)
        val xSize = bubbleState?.mEffectPosInfo?.size?.x ?: 0f
        val ySize = bubbleState?.mEffectPosInfo?.size?.y ?: 0f
        val radio = xSize / 10000.0f
        bubbleState?.getTextBubbleByIndex(0)?.t = false
        bubbleState?.mEffectPosInfo?.size?.y = ySize / radio
        bubbleState?.mEffectPosInfo?.size?.x = 10000.0f
        if (isTitle){
            bubbleState?.mEffectPosInfo?.size?.x = 4860.0f
            bubbleState?.mEffectPosInfo?.size?.y = bubbleState?.mEffectPosInfo?.size?.y!! * 0.486f
            bubbleState?.mTextBubbleInfo?.setTextColor(ContextCompat.getColor(ContextHolder.getContext(), R.color.mmz_color_white))
            bubbleState?.textBubble?.t = true
        }else{
            bubbleState?.mEffectPosInfo?.size?.x = 3240.0f
            bubbleState?.mEffectPosInfo?.size?.y = bubbleState?.mEffectPosInfo?.size?.y!! * 0.254f
            bubbleState?.setTextColor(ContextCompat.getColor(ContextHolder.getContext(), R.color.rm_color_w60))
        }

        // Lyrics sit 1000 units below the title's centerY.
        if (!isTitle){
            bubbleState?.mEffectPosInfo?.centerY =  6450f
        }else{
            bubbleState?.mEffectPosInfo?.centerY =  5450f
        }

        // The model is built without a recover model. Its keyframe ranges come from
        // EffectUtils.createTextEffectInfo using the final position and text info.
        val dataModel = createTextModel(null, bubbleState, VeRange(0, -1))
        val keyFrameRangeList =
            EffectUtils.createTextEffectInfo(bubbleState!!.mEffectPosInfo, false, bubbleState.mTextBubbleInfo,"assets_android://jallarix/bubbleframe/0x0900000000000000.xyt", workSpace!!.C().c())
        dataModel.A1 = keyFrameRangeList
        addEffectOperate(index, true, dataModel)
    }


    /**
     * Wraps a text model in an EffectAddOperate and passes it to workSpace.z. When isAdd is false
     * and the model carries an AI dub binding, a clone with that binding cleared is sent instead,
     * so the original model keeps its binding.
     */
    private fun addEffectOperate(
        index: Int,
        isAdd: Boolean,
        mCurrentEffectDataModel: EffectDataModel?
    ) {
        val operate: BaseOperate
        //取消ai配音时，clone一个新的
        var bindAudioInfo: EffectAiDubBindAudioInfo? = null
        if (!isAdd) {
            bindAudioInfo = mCurrentEffectDataModel?.C()?.mEffectAiDubBindAudioInfo
        }
        if (!isAdd && bindAudioInfo != null) {
            var dataModel: EffectDataModel? = null
            // If cloning fails, the trace is printed and a null model goes into the operate.
            try {
                dataModel = mCurrentEffectDataModel?.clone()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            dataModel?.C()?.mEffectAiDubBindAudioInfo = null
            operate = EffectAddOperate(index, false, false, dataModel)
        }else {
            operate = EffectAddOperate(index, isAdd, false, mCurrentEffectDataModel)
        }
        workSpace?.z(operate)
    }


    /**
     * Adds the cover image as a group 20 sticker 7000 wide with its aspect ratio kept, centred at
     * y 2700. It then passes rotation keyframes to workSpace.z covering songInfo.duration.
     * Example: a 500×400 image gives ratio 0.8 and a size of 7000×5600.
     */
    private fun addStickerLayer(path: String) {
        val effectAPI = workSpace?.f()
        val stickerList = effectAPI?.J(20)
        // Insert index is the current group 20 count, or 0 when the list is unavailable.
        val stickerIndex = stickerList?.size
        val dataModel = EffectDataModel()

        val scaleRotateViewState = loadEffectState(path)
        scaleRotateViewState?.mEffectPosInfo?.centerY = 2700f
        val ratio = scaleRotateViewState?.mEffectPosInfo?.size!!.y * 1.0f /
                scaleRotateViewState.mEffectPosInfo?.size!!.x
        scaleRotateViewState.mEffectPosInfo?.size!!.x = 7000f
        scaleRotateViewState.mEffectPosInfo?.size!!.y = ratio * 7000f

        dataModel.y0(scaleRotateViewState)
        dataModel.h0(path)
        dataModel.e = 20
        dataModel.g0(VeRange(0, -1))
        dataModel.A0(VeRange(0, -1))

        val operate = EffectAddOperate(stickerIndex ?: 0, true, false, dataModel)
        workSpace?.z(operate)


        // Splits the duration into whole 10000 steps plus a remainder. For 25000 this gives
        // intsecond 2 and remaining 5000.
        val intsecond = (songInfo?.duration!! / 10000).toInt()
        val remaining = (songInfo?.duration!! % 10000).toInt()//毫秒
        val keyFrameRangeList = mutableListOf<KeyFrameRange>()
        var rotation = 0
        // Adds one keyframe every 10000 with 360 more degrees each time, at a fixed center. A
        // duration of 25000 gives intsecond 2, so the loop adds frames at 0, 10000 and
        // 20000 with rotation 0 to 720.
        for (i in 0..intsecond) {
            // 匀速旋转：每 10000 增加 360 度
            val x = scaleRotateViewState.mEffectPosInfo.centerX.toInt()
            val y = scaleRotateViewState.mEffectPosInfo.centerY.toInt()
            keyFrameRangeList.add(KeyFrameRange(0, x, y, 1.0f, 1.0f, rotation, i * 10000 + 0))
            rotation += 360
        }
        // Adds a final frame at the exact duration, continuing the rotation. For 25000 that frame
        // is at 25000 with rotation 1080.
        if (remaining > 0) {
            val x = scaleRotateViewState.mEffectPosInfo.centerX.toInt()
            val y = scaleRotateViewState.mEffectPosInfo.centerY.toInt()
            keyFrameRangeList.add(
                KeyFrameRange(
                    0,
                    x,
                    y,
                    1.0f,
                    1.0f,
                    rotation,
                    intsecond * 10000 + 0 + remaining
                )
            )
        }
        // The keyframes are set on the same dataModel that was already passed in the add operate,
        // and then sent as both arguments of EffectKeyFrameOperate.
        dataModel.v1 = keyFrameRangeList
        workSpace?.z(EffectKeyFrameOperate(0, dataModel, dataModel))
    }


    /**
     * Composes the song cover, cropped to a circle, over the corner background drawable. It saves
     * the result as a PNG and adds that file as a sticker. Nothing is added if Glide never
     * delivers the bitmap or if saving fails.
     */
    private fun showCoverBubble() {
        val bitmap =
            BitmapFactory.decodeResource(resources, R.drawable.edit_icon_video_bg_corner)
        // Int.MIN_VALUE for both sides is Glide's SIZE_ORIGINAL, so the cover is decoded at full
        // size before cropping.
        Glide.with(this)
            .asBitmap()
            .load(songInfo?.cover)
            .into(object : SimpleTarget<Bitmap>(Int.MIN_VALUE, Int.MIN_VALUE) {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    val circleBitmap = cropToCircle(resource)
                    // Exactly one of the two bitmaps is rescaled, so the cover fits inside the
                    // background with a 12 pixel border.
                    val scaledBitmaps = scaleBitmapPair(bitmap, circleBitmap)
                    val scaledBackgroundBitmap = scaledBitmaps.first
                    val scaledForegroundBitmap = scaledBitmaps.second

                    val resultBitmap =
                        overlayBitmaps(scaledBackgroundBitmap, scaledForegroundBitmap)
                    val file = saveBitmapToFile(resultBitmap)
                    if (file != null) {
                        addStickerLayer(file.path)
                    }
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    super.onLoadCleared(placeholder)
                }
            })
    }

    /**
     * Splits the lyrics on single spaces and lays them out against a clone of the model. The
     * passed model's bubble text and position are therefore left unchanged while widths are
     * measured.
     */
    private fun buildLyricsText(currentWord: String, effectDataModel: EffectDataModel): String {
        val words = currentWord.split(" ")
        val text = effectDataModel.clone()
        val oldTextBubble = text.C()?.mTextBubbleInfo?.clone()
        val startPos = text.C()?.mEffectPosInfo!!.clone()

        val resultText = layoutTextLines(words, "", text, startPos, oldTextBubble!!, 0)
        return resultText
    }

    /**
     * Keeps up to two newlines, which is three lines, and cuts anything longer at the third
     * newline.
     */
    private fun limitLyricLines(text: String): String {
        val newlineCount = countNewlines(text)

        return when (newlineCount) {
            0, 1, 2 -> text
            else -> truncateAtThirdNewline(text)
        }
    }

    /**
     * Adds one word per call and recurses. After each word it re-measures the bubble through
     * EffectUtils.updateTextPosition. When the width exceeds 8000, the same word is retried after
     * a newline. Example: with words a and b where "a b" is too wide, the next call builds "a\n
     * b". On the fourth line the third newline triggers the truncation branch.
     */
    @Throws(CloneNotSupportedException::class)
    private fun layoutTextLines(
        currentWord: List<String>,
        text: String,
        effectDataModel: EffectDataModel,
        effectPosInfo: EffectPosInfo,
        oldTextBubble: TextBubbleInfo,
        index: Int
    ): String {
        val textBubble = effectDataModel.C()?.mTextBubbleInfo

        // The first word has no leading space. Later words are joined with one space, and this
        // also follows a newline just inserted.
        if (index == 0) {
            textBubble?.text = text + currentWord[index].toString()
        } else {
            textBubble?.text = text + " " + currentWord[index].toString()
        }

        // A third newline means a fourth line was started. The text is cut just before it and
        // "..." is appended. Example: "a\nb\nc\n d" gives "a\nb\nc...".
        val newlineCount = textBubble?.text!!.count { it == '\n' }
        // 第 3 行结束后截断
        if (newlineCount > 2) {
            val lineText = textBubble!!.text!!
            var truncateIndex = -1
            var enterIndex = 0
            for (i in lineText.indices) {
                if (lineText[i] == '\n' && ++enterIndex == 3) {
                    truncateIndex = i
                    break
                }
            }
            if (truncateIndex != -1) {
                return textBubble.text!!.substring(0, truncateIndex) + "..."
            }
        }

        val scaleRotateViewState = effectDataModel.t()
        // Cloned before the update call, so the next call starts from the position as it was
        // before this word was measured.
        val clonedPos = effectPosInfo.clone()
        //重新计算位置
        EffectUtils.updateTextPosition(
            effectDataModel,
            textBubble,
            oldTextBubble,
            effectPosInfo,
            scaleRotateViewState,
            workSpace?.C()?.c()
        )

        // The width is read from effectPosInfo after EffectUtils.updateTextPosition has been given
        // it.
        if (effectPosInfo.size.x > 8000f) {
            val enterCount = textBubble?.text!!.count { it == '\n' }

            return when (enterCount) {
                0 -> layoutTextLines(currentWord, text + "\n", effectDataModel, clonedPos, oldTextBubble, index)
                1 -> layoutTextLines(currentWord, text + "\n", effectDataModel, clonedPos, oldTextBubble, index)
                2 -> layoutTextLines(currentWord, text + "\n", effectDataModel, clonedPos, oldTextBubble, index)
                else -> text + "..."
            }
        }

        // Returns the full text once the last word fits.
        return if (index + 1 < currentWord.size) {
            layoutTextLines(currentWord, textBubble?.text!!, effectDataModel, clonedPos, oldTextBubble, index + 1)
        } else {
            textBubble?.text!!
        }
    }



    /**
     * Adds the song as background music at index 0, with source path Music/<subfolder>/<title or
     * parsed name>.<suffix>. It spans 0 to songInfo.duration, with no repeat and no fades.
     */
    private fun addMusicTrack() {
        // parseFileName returns a pair: first is the base name, second is the suffix.
        val fileName = DownloadNameHelper.parseFileName(songInfo?.downloadUrl)
        var name = fileName.first
        val suffix = fileName.second

        var savePath =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).path + File.separator + "Rythmix" + File.separator

        DirectoryHelper.ensureDirectory(savePath)
        // A non-empty title replaces the name parsed from the download URL.
        if (!songInfo?.title.isNullOrEmpty()) {
            name = songInfo?.title!!
        }
        savePath += "$name.$suffix"

        val dataModel = EffectDataModel()
        dataModel.e = 1

        // Durations are used as Int. All three ranges run from 0 to this value.
        val songDuration = songInfo?.duration!!.toInt() //毫秒
        dataModel.g0(VeRange(0, songDuration))
        dataModel.A0(VeRange(0, songDuration))
        dataModel.v0(VeRange(0, songDuration))
        dataModel.h0(savePath)
        dataModel.y = 100
        val effectAudioInfo = EffectAudioInfo()
        dataModel.B = effectAudioInfo
        effectAudioInfo.musicTitle = songInfo?.title
        effectAudioInfo.isRepeat = false
        dataModel.w = false
        effectAudioInfo.fadeInDuration = 0.0f
        effectAudioInfo.fadeOutDuration = 0.0f

        // If songInfo or fileId is null, toString yields the text "null" here and in setMusicId.
        dataModel.L1 = songInfo?.fileId.toString()

        //索引
        val musicList: List<EffectDataModel> =
            workSpace?.f()?.J(1)!!
        val addOperate = EffectAddOperate(0, dataModel, false)
        addOperate.setBackgroundMusic(true)
        addOperate.setMusicId(songInfo?.fileId.toString())

        workSpace?.z(addOperate)
    }


    /**
     * Writes the watermark drawable to "water.png" and adds it as a group 50 sticker 4750 wide
     * with its aspect ratio kept, centred at y 9000.
     */
    private fun addWatermark() {
        val WatermarkPath =
            WaterMarkHelp.saveDrawableToFile(R.drawable.edit_icon_water, "water.png", resources)
        val effectAPI = workSpace?.f()
        val stickerList = effectAPI?.J(50)
        val stickerIndex = stickerList?.size
        val dataModel = EffectDataModel()
        val scaleRotateViewState = loadEffectState(WatermarkPath)
        scaleRotateViewState?.mEffectPosInfo?.centerY = 9000f
        val ratio = scaleRotateViewState?.mEffectPosInfo?.size!!.y /
                scaleRotateViewState.mEffectPosInfo?.size!!.x
        scaleRotateViewState.mEffectPosInfo?.size!!.x = 4750f
        scaleRotateViewState.mEffectPosInfo?.size!!.y = ratio * 4750f

        dataModel.y0(scaleRotateViewState)
        dataModel.h0(WatermarkPath)
        dataModel.e = 50
        dataModel.g0(VeRange(0, -1))
        dataModel.A0(VeRange(0, -1))

        val operate = EffectAddOperate(stickerIndex ?: 0, true, false, dataModel)
        workSpace?.z(operate)
    }


    /**
     * Matches the circular cover to the background. needWidth is half the background width and the
     * cover radius is half its width. Example: background 200 with cover 300 gives radius 150 >
     * 88, so the cover becomes 176×176. With cover 100, radius 50 ≤ 88, so the background becomes
     * 124×124.
     */
    private fun scaleBitmapPair(
        baseBitmap: Bitmap,
        downloadedBitmap: Bitmap
    ): Pair<Bitmap, Bitmap> {
        val needWidth = baseBitmap.width / 2
        var downloadedRadius = downloadedBitmap.width / 2

        val borderWidth = 12

        var scaledBackgroundBitmap = baseBitmap
        var scaledForegroundBitmap = downloadedBitmap

        if (downloadedRadius > needWidth - borderWidth) {
            val newSize = (needWidth - borderWidth) * 2
            scaledForegroundBitmap = Bitmap.createScaledBitmap(downloadedBitmap, newSize, newSize, true)
        } else if (needWidth > downloadedRadius) {
            // The background's new side is the cover diameter plus 12 on each side. Because it is
            // scaled to a square, a non-square background is distorted.
            downloadedRadius += borderWidth
            val newSize = downloadedRadius * 2
            scaledBackgroundBitmap = Bitmap.createScaledBitmap(baseBitmap, newSize, newSize, true)
        }

        return Pair(scaledBackgroundBitmap, scaledForegroundBitmap)
    }



    /**
     * Returns a new ARGB_8888 bitmap the size of the background, with the foreground centred.
     * Example: background 124 and foreground 100 give an offset of 12 on both axes.
     */
    private fun overlayBitmaps(
        backgroundBitmap: Bitmap,
        foregroundBitmap: Bitmap
    ): Bitmap {
        val resultBitmap =
            Bitmap.createBitmap(backgroundBitmap.width, backgroundBitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(resultBitmap)
        // Clears to fully transparent, so the corners outside the background stay see-through in
        // the PNG.
        canvas.drawARGB(0, 0, 0, 0)
        canvas.drawBitmap(backgroundBitmap, 0f, 0f, null)

        // 将前景图片居中绘制到背景图片上
        val left = (backgroundBitmap.width - foregroundBitmap.width) / 2
        val top = (backgroundBitmap.height - foregroundBitmap.height) / 2
        canvas.drawBitmap(foregroundBitmap, left.toFloat(), top.toFloat(), null)

        return resultBitmap
    }



    /**
     * Starts an export at 30 fps with the loading dialog shown. Project id and cover fall back to
     * -1 and "" when no stored project matches workSpace.u().
     */
    private fun exportVideo() {
        val exporter = GalbeRioExporter()
        val exportModel = ExportIntentModel()
        exportModel.setProjectUrl(workSpace?.u())
        exportModel.setFps(30)
        val qeProject = ProjectDbManager.getInstance().getProjectByUrl(workSpace?.u())
        exportModel.setProjectId(if (qeProject == null) -1L else qeProject._id.toLong())
        exportModel.setCoverUrl(if (qeProject == null) "" else qeProject.coverURL)
        showLoading()
        exporter.startExport("", exportModel.getResolutionMode(), exportModel.getFps(),
            workSpace?.u(),
            workSpace?.C()?.f() ?: 0,
            false,
            workSpace?.h(), null, exportModel.getVideoSize(), object : ExportListener {

                // On success the loading dialog stays up until saveVideoToSystem finishes.
                // onExportFail and onExportCancel dismiss it directly.
                override fun onExportSuccess(filePath: String?) {
                    ToastUtil.show("export success")
                    saveVideoToSystem(filePath)
                }

                override fun onExportFail(errorCode: Int, extraInfo: String?) {
                    ToastUtil.show("export fail")
                    dismissLoading()
                }

                override fun onExportStart() {
                }

                override fun onExportCancel() {
                    dismissLoading()
                }

                override fun onExportProgress(progress: Float) {

                }

                override fun f() {
                }
            })
    }

    /**
     * Passes the exported file to saveMediaAsync and, on the io scheduler, deletes the exported
     * file afterwards. The delete happens only on success, because doOnSuccess sits before
     * onErrorReturnItem. onErrorReturnItem turns an upstream error into the item path, so
     * dismissLoading also runs after a failed save.
     */
    private fun saveVideoToSystem(path: String?) {
        val disposable = saveMediaAsync(File(path))
            .observeOn(Schedulers.io())
            .doOnSuccess {
                deleteExistingFile(path, it)
            }
            .onErrorReturnItem(path)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    dismissLoading()
                },
                {
                    onSaveError(it)
                }
            )
        // Kept in disposables so the subscription is tied to the activity's lifetime.
        disposables.add(disposable)
    }

    /**
     * Errors while deleting are printed and then swallowed.
     */
    private fun deleteExistingFile(path: String?, name: String?) {
        try {
            val fileToDeleteS = File(path)
            if (fileToDeleteS.exists()) {
                fileToDeleteS.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onSaveError(it: Throwable?) {
    }

    /**
     * Returns null without building a state when workSpace.i().m() is null. Any exception from
     * createStickerState also yields null.
     */
    private fun loadEffectState(filePath: String): ScaleRotateViewState? {
        workSpace?.i()?.m() ?: return null
        val scaleRotateViewState = try {
            EffectStateUtils.createStickerState(filePath, workSpace?.i()?.m())
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        return scaleRotateViewState
    }

    /**
     * Crops to a centred square of the shorter side, then masks it to a circle. Example: 300×200
     * gives size 200, drawn at x offset -50.
     */
    fun cropToCircle(bitmap: Bitmap): Bitmap {
        val size = min(bitmap.width, bitmap.height)
        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint()
        val rect = RectF(0f, 0f, size.toFloat(), size.toFloat())
        paint.isAntiAlias = true
        canvas.drawOval(rect, paint)
        // SRC_IN keeps the bitmap's pixels only where the anti-aliased oval was drawn.
        paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
        canvas.drawBitmap(
            bitmap,
            -((bitmap.width - size) / 2.0f),
            -((bitmap.height - size) / 2.0f),
            paint
        )
        return output
    }

    /**
     * Writes editorText into text index 0 of the model's bubble. It then passes a TEXT_EDITOR
     * EffectOPTextBubble for effect effectIndex to workSpace.z, which in turn reaches onOperate as
     * an EffectOPTextBubble.
     */
    private fun addTextEditorOperate(
        innerModel: EffectDataModel, effectIndex: Int, editorText: String,
        isDefaultText: Boolean
    ) {
        innerModel.C()
            .setTextBubbleTextByIndex(editorText, 0)
        val moveOperate: BaseOperate = EffectOPTextBubble(
            effectIndex,
            EffectOPTextBubble.OPMode.TEXT_EDITOR,
            innerModel, innerModel.C().mTextBubbleInfo, null, 0
        )
        workSpace?.z(moveOperate)
    }

    /**
     * Creates a group 3 (e = 3) text model that spans the full range (0, -1), with its style path
     * taken from the state. D1 is copied when a recover model is given.
     */
    private fun createTextModel(
        recoverModel: EffectDataModel?,
        scaleRotateViewState: ScaleRotateViewState?, range: VeRange?
    ): EffectDataModel {
        val dataModel = EffectDataModel()
        dataModel.y0(scaleRotateViewState)
        if (range != null) {
            VeRange(range.t(), range.u())
        }
        dataModel.g0(VeRange(0, -1))
        dataModel.A0(VeRange(0, -1))
        dataModel.e = 3
        dataModel.h0(scaleRotateViewState?.mStylePath)
        recoverModel?.let {
            dataModel.D1 = it.D1
        }
        return dataModel
    }

    /**
     * Builds a bubble state from the frame file and returns null when that fails. For frames that
     * need no translation, the single text, or every entry of a multi-text bubble with a parent
     * id, gets the default "ENTER MEME". The AI dub binding is taken from the old state, or
     * becomes null when there is none.
     */
    private fun loadBubbleState(filePath: String,oldScaleRotateViewState:ScaleRotateViewState?): ScaleRotateViewState? {
        val scaleRotateViewState: ScaleRotateViewState =
            EffectStateUtils.createBubbleState(filePath, workSpace!!.C().c()) ?: return null
        if (!scaleRotateViewState.bNeedTranslate) {
            if (scaleRotateViewState.mTextBubbleInfo != null &&
                !scaleRotateViewState.mTextBubbleInfo.isMultiText) {
                scaleRotateViewState.textBubbleDftText = "ENTER MEME"
                oldScaleRotateViewState?.textBubbleDftText = "ENTER MEME"
                scaleRotateViewState.textBubbleText = scaleRotateViewState.textBubbleDftText
            } else if (scaleRotateViewState.mTextBubbleInfo != null && scaleRotateViewState.mEffectPosInfo
                    .isHasParentId) {
                scaleRotateViewState.textBubbleDftText = "ENTER MEME"
                oldScaleRotateViewState?.textBubbleDftText = "ENTER MEME"
                // f and m of each bubble entry both receive the default text.
                for (info in scaleRotateViewState.mTextBubbleInfo
                    .mTextBubbleList) {
                    info.f = scaleRotateViewState.textBubbleDftText
                    info.m = scaleRotateViewState.textBubbleDftText
                }
            }
        }
        scaleRotateViewState.mEffectAiDubBindAudioInfo = oldScaleRotateViewState?.mEffectAiDubBindAudioInfo
        return scaleRotateViewState
    }


    /**
     * Writes the PNG to the engine work dir under a timestamped name, so repeated calls do not
     * overwrite each other. Returns null on IOException.
     */
    private fun saveBitmapToFile(bitmap: Bitmap): File? {
        val fileName = "combine" + System.currentTimeMillis() + ".png"
        val file = File(EngineFacade.getInstance().getWorkDir(), fileName)
        try {
            // use closes the stream even if compress throws. PNG is lossless, so the quality value
            // 100 has no effect.
            FileOutputStream(file).use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                outputStream.flush()
            }
            return file
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Scans for the third newline. Example: "a\nb\nc\nd" becomes "a\nb\nc...", while text with
     * fewer than three newlines is returned unchanged.
     */
    private fun truncateAtThirdNewline(str: String): String {
        var index = 0
        var count = 0
        while (index < str.length) {
            if (str[index] == '\n' && ++count == 3) {
                break
            }
            index++
        }
        if (count == 3) {
            return str.substring(0, index) + "..."
        }
        return str
    }


    /**
     * Sets the state's bubble text, through textTemplateHelper.d when bNeedTranslate is set, and
     * then applies the style through EffectUtils.applyTextStyle. A null state leaves everything
     * unchanged.
     */
    private fun applyBubbleText(
        scaleRotateViewState: ScaleRotateViewState?,
        mCurrentEffectDataModel: EffectDataModel?
    ) {
        if (scaleRotateViewState == null) {
            return
        }
        var text = scaleRotateViewState.textBubbleText
        val size = scaleRotateViewState.mEffectPosInfo.size.clone()
        if (textTemplateHelper != null) {
            if (scaleRotateViewState.bNeedTranslate) {
                text =
                    textTemplateHelper?.d(text)
            }
        } else {
            // textTemplateHelper is set in onCreate, so this branch applies only before that
            // point.
            text = ""
        }
        scaleRotateViewState.textBubbleText = text
        EffectUtils.applyTextStyle(mCurrentEffectDataModel, scaleRotateViewState, scaleRotateViewState.mStylePath,
            workSpace?.C()?.c())
    }

    /**
     * Counts '\n' characters. Used by limitLyricLines to decide whether to truncate.
     */
    private fun countNewlines(str: String): Int {
        var count = 0
        for (i in 0 until str.length) {
            if (str[i] == '\n') {
                count++
            }
        }
        return count
    }
}
