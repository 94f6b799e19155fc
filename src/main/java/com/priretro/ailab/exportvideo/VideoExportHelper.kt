/*
 * Turns one song into a video by chaining edits on a project workspace and then exporting it. The
 * loader's observer stores the workspace when it attaches and registers `observer` once it is
 * ready. From then on, each finished operation triggers the next step. The steps run in this
 * order: a clip insert adds the song as background music, the music adds a circular cover with
 * spin keyframes, the cover adds a watermark, the watermark adds a title bubble, and the title
 * adds an optional second bubble. `startExport` then renders the result, saves it to the gallery
 * and calls `release`.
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
import android.os.Environment
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.EngineFacade
import app.clip.operate.InsertClipOperate
import app.effect.model.KeyFrameRange
import app.effect4.BubbleStyleUtil
import app.effect4.EffectModelBuildUtils
import app.geometry.DirectoryHelper
import app.geometry.DownloadNameHelper
import app.project.workspace.ProjectDbManager
import com.priretro.ailab.water.WaterMarkHelp
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.bumptech.glide.request.transition.Transition
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.bean.EditorIntentInfo
import com.valmenix.zoo.base.template.db.SongInfo
import com.valmenix.zoo.gifedit.export.ExportIntentModel
import com.dordeno.mobile.engine.entity.VeRange
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.model.effect.EffectAudioInfo
import com.dordeno.mobile.engine.model.effect.EffectPosInfo
import com.dordeno.mobile.engine.model.effect.ScaleRotateViewState
import com.dordeno.mobile.engine.model.effect.TextBubbleInfo
import com.dordeno.mobile.engine.project.IQEWorkSpace
import com.dordeno.mobile.engine.project.export.ExportListener
import com.dordeno.mobile.engine.project.observer.BaseObserver
import com.dordeno.mobile.engine.project.theme.TextTemplateStrPrepareUtils
import com.dordeno.jallarix.sdk.operation.effect.EffectOPTextBubble
import com.jallarix.support.ktx.getApplication
import effect.operate.EffectAddOperate
import effect.operate.EffectKeyFrameOperate
import galberio.GalbeRioExporter
import com.bumptech.glide.request.target.CustomTarget
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.min
import app.project.ProjectLoadListener
import app.media2.saveMediaAsync

class VideoExportHelper(songInfoData: SongInfo, activity: FragmentActivity) {
    /**
     * Gets progress, errors and the saved file path. Every call goes through `?.`, so while this
     * is null the events are dropped.
     */
    var listener:ReqListener? =null
    private var textUtils: TextTemplateStrPrepareUtils? = null
    private var projectLoader: ProjectLoadHelper? = null
    private var playerHelper: PlayerViewHelper? = null
    private var exporter:GalbeRioExporter?=null
    /**
     * Holds every song field used here: title, description, cover, duration, downloadUrl, fileId
     * and taskMode.
     */
    var songInfo = songInfoData
    var activity = activity


    init {
        textUtils = TextTemplateStrPrepareUtils()
          // The loader is built before `playerHelper` is assigned. If it calls
          // `getPlayerViewHelper` before that assignment finishes, the `!!` throws.
          projectLoader= ProjectLoadHelper(object :ProjectLoadHelper.Req{
            override fun getEditorIntent(): EditorIntentInfo? {
                return null
            }

            override fun getPlayerViewHelper(): PlayerViewHelper {
                return playerHelper!!
            }

            override fun onLoadStart() {

            }

            override fun onLoadError() {

            }

            override fun onProjectReady(ready: Boolean?) {

            }

            override fun onProjectCreated(created: Boolean) {


            }

            override fun onRelease() {

            }

            override fun onLoadingChanged(loading: Boolean?) {

            }

            // Gives the loader the current `songInfo` on each call, so reassigning the property
            // takes effect for later loads.
            override fun getSongInfo(): SongInfo {
                return this@VideoExportHelper.songInfo
            }

        })
          // The player helper and the loader reach each other through these callbacks. The helper
          // also registers its own workspace listener as soon as it is built.
          playerHelper = PlayerViewHelper(object :PlayerViewHelper.Req{
            override fun getLoadHelper(): ProjectLoadHelper {
                return projectLoader!!
            }


        }).apply { this.registerWorkSpaceListener() }

          // `workSpace` stays null until the loader attaches one. Until then, calls that use `?.`
          // do nothing and calls that use `!!` throw. `observer` is registered only once the
          // workspace is ready, so edits made before that point trigger no chained step.
          projectLoader?.addObserver(object : ProjectLoadListener() {
            override fun onWorkSpaceAttached(attachedWorkSpace: IQEWorkSpace?) {

                workSpace = attachedWorkSpace
            }

            override fun onWorkSpaceReady(readyWorkSpace: IQEWorkSpace?) {

                workSpace?.addOb(observer)
            }

            override fun onWorkSpaceReleased(unloaded: Boolean) {

            }

        })

    }

    private var workSpace:IQEWorkSpace?=null

    /**
     * Runs for every operation the workspace executes. It dispatches on the operation's type and,
     * for effect adds, on `groupId`: 1 is music, 20 is the cover, 50 is the watermark and 3 is a
     * text bubble. Each branch starts the next edit.
     */
    private val observer=BaseObserver {
        // Any failed operation reports a single generic error and stops the chain. No later step
        // is triggered.
        if (it != null && !it.isSucceeded()) {
            if (it is EffectAddOperate) {
                // 添加背景音乐失败时删除该音频文件
                if (it.effectDataModel.groupId == 1) {
                    // For a failed music add, the file at the model's effect path is deleted if it
                    // exists.
                    val file = File(it.effectDataModel.getEffectPath())
                    if (file.exists()) {
                        file.delete()
                    }
                }
            }
            // 异常处理
            if (listener != null) {

                listener?.onError("工程创建时失败")
            }
            return@BaseObserver
        }
        if (it == null) {
            return@BaseObserver
        }
        // A successful clip insert is what starts the chain.
        if (it is InsertClipOperate) {

            addMusicTrack()
        }
        if (it is EffectAddOperate) {
            if (it.effectDataModel.groupId == 3) {
                // The number of type-3 effects tells which bubble was just added. One means the
                // title bubble, two means the second bubble. The text is fitted before it is
                // applied to slot 0 or 1. With size 2, if the song is not an AI cover and has no
                // description, no text edit is issued.
                val list = workSpace?.getEffectApi()?.getEffectsByType(3)
                if (list != null && list.size == 1) {
                    // `title!!` throws if the title is null. The path that adds this bubble has
                    // already checked it at the groupId 50 branch.
                    val bubbleText = buildTextBubbleModel(songInfo.title!!, it.effectDataModel, true)
                    addTextBubble(it.effectDataModel, 0, bubbleText, true)
                } else if (list != null && list.size == 2){
                    if (songInfo.taskMode.equals("AIMusicCover")){
                        val bubbleText = buildTextBubbleModel("[AI Cover]", it.effectDataModel, false)
                        addTextBubble(it.effectDataModel, 1, bubbleText, false)
                    }else{
                        if (!songInfo.description.isNullOrEmpty()) {
                            val bubbleText = buildTextBubbleModel(songInfo.description!!, it.effectDataModel, false)
                            addTextBubble(it.effectDataModel, 1, bubbleText, false)
                        }
                    }


                }
            } else if (it.effectDataModel.groupId == 1) {
                loadCoverBitmap()
            } else if (it.effectDataModel.groupId == 20) {
                // The watermark is added only when exactly one cover effect exists, so a second
                // cover would not add a second watermark.
                val list = workSpace?.getEffectApi()?.getEffectsByType(20)
                if (list != null && list.size == 1) {
                    addWatermark()
                }
            } else if (it.effectDataModel.groupId == 50) {

                // A null title ends the chain with an error instead of adding an empty bubble.
                val title=songInfo.title
                if (title!=null) {
                    addBubbleEffect(title, true)
                } else {
                    listener?.onError("工程创建时失败")
                }

            }
        }
            // Runs after a bubble's text is applied. With one bubble, this adds the second bubble:
            // "[AI Cover]" for AI cover songs, otherwise the description. If there is no
            // description, it exports right away. With two bubbles, it exports.
            if (it is EffectOPTextBubble) {
                val list = workSpace?.getEffectApi()?.getEffectsByType(3)

                if (list != null && list.size == 1) {
                    if (songInfo.taskMode.equals("AIMusicCover")){

                        addBubbleEffect("[AI Cover]", false)
                    }else{
                        if (songInfo.description.isNullOrEmpty()){

                            startExport()
                        }else{
                            addBubbleEffect(songInfo.description!!, false)
                        }
                    }

                } else if (list != null && list.size == 2) {

                    startExport()
                }

            }
        }

    /**
     * Exports at 30 fps using the workspace's storyboard. The project id and cover come from the
     * database row for the project URL, with -1 and "" when there is none. The output name is the
     * download URL's base name plus "_video".
     */
    fun startExport() {
        exporter= GalbeRioExporter()
        val model = ExportIntentModel()
        model.projectUrl = workSpace?.getProjectUrl()
        model.fps= 30
        val project = ProjectDbManager.getInstance()
            .queryProjectByUrl(workSpace?.getProjectUrl())
        model.projectId = if (project == null) (-1).toLong() else project._id.toLong()
        model.coverUrl = if (project == null) "" else project.coverURL

        val pair= DownloadNameHelper.splitFileName(songInfo.downloadUrl)
        var name=pair.first
        val ext=pair.second
        name+="_video"
        // If the workspace is missing, the duration falls back to 0.
        exporter?.startExport(name, model.resolutionMode.toInt(), model.fps, workSpace?.getProjectUrl(),  workSpace?.getStoryboardApi()?.getStoryboardDuration() ?: 0, false ,workSpace?.getStoryboard()
        ,null, model.videoSize, object :ExportListener{
            override fun onExportSuccess(path: String?) {
                // On success, saving to the gallery starts first, then `release` detaches the
                // observer and frees the player and loader. `path!!` throws if the exporter
                // reports a null path.
                saveVideoToGallery(path!!)
                release()
            }

            override fun onExportStart() {

            }

            override fun onExportCancel() {
                if (listener!=null){

                    listener?.onStart()
                }
            }

            override fun onExportProgress(progress: Float) {
                if (listener!=null){
                    // The float progress is truncated, so 42.9 is reported as 42.
                    listener?.onProgress(progress.toInt())
                }
            }

            override fun f() {

            }

            override fun onExportFail(code: Int, message: String?) {
                if (listener!=null){
                    // A null failure message is passed on as "".
                    listener?.onError(message?:"")
                }


            }
        } )
    }

    /**
     * Builds a type-3 (text bubble) model from a prepared view state. It covers the whole
     * timeline, using ranges (0, -1), and uses the state's style path as its effect path. From the
     * old model, only the text animation info is carried over.
     */
    private fun buildStyleEffect(
        mOldEffectModel: EffectDataModel?,
        mNewEffectViewState: ScaleRotateViewState?,
        origVeRange: VeRange?
    ): EffectDataModel {
        val model = EffectDataModel()
        model.setScaleRotateViewState(mNewEffectViewState)
        if (origVeRange != null) {
            VeRange(origVeRange.getPosition(), origVeRange.getLength())
        }
        model.setDestVeRange(VeRange(0, -1))
        model.setSrcVeRange(VeRange(0, -1))
        model.groupId = 3
        model.setEffectPath(mNewEffectViewState?.mStylePath)


        // 沿用旧模型的数据
        if (mOldEffectModel != null) {
            model.textAnimInfo = mOldEffectModel.textAnimInfo
        }
        return model
    }


    /**
     * Returns null when the player has no stream size yet, or when the builder throws. Callers
     * then get a null state.
     */
    private fun createViewState(effectPath: String): ScaleRotateViewState? {
        if (workSpace?.getPlayerApi()?.getStreamSize() == null) {
            return null
        }
        try {
            return EffectModelBuildUtils.buildAnimatedFrameState(effectPath, workSpace?.getPlayerApi()?.getStreamSize())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Crops the bitmap to a centered circle. The oval is drawn first, and SRC_IN keeps the bitmap
     * only where the oval is. For example, a 400x300 input gives a 300x300 output, with the source
     * drawn at x -50, y 0.
     */
    fun cropCircle(bitmap: Bitmap): Bitmap {
        val size = min(bitmap.width, bitmap.height)
        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint()
        val rect = RectF(0f, 0f, size.toFloat(), size.toFloat())
        paint.isAntiAlias = true
        canvas.drawOval(rect, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(
            bitmap,
            -(bitmap.width - size) / 2f,
            -(bitmap.height - size) / 2f,
            paint
        )
        return output
    }

    /**
     * Detaches `observer` first, so releasing the player and loader cannot set off more chained
     * steps.
     */
    fun  release (){
        workSpace?.removeOb(observer)
        playerHelper?.releasePlayerView()
        projectLoader?.release()
    }

    /**
     * Decodes the frame drawable, then loads the song cover at its original size. Once loaded, the
     * cover is cropped to a circle, sized against the frame, drawn centered over it and saved as a
     * PNG. The saved file becomes the cover effect. Any exception or load failure goes to
     * `onError` and stops the chain.
     */
    private fun loadCoverBitmap() {
        var targetBitmap: Bitmap =
            BitmapFactory.decodeResource(getApplication().resources, R.drawable.edit_icon_video_bg_corner)

        Glide.with(getApplication()).asBitmap().load(songInfo.cover)
            .into(object : CustomTarget<Bitmap>(SIZE_ORIGINAL, SIZE_ORIGINAL) {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    try {
                        val coverBitmape = cropCircle(resource)
                        val pair =
                            scaleBitmapPair(targetBitmap, coverBitmape)
                        val scaledBaseBitmap = pair.first
                        val scaledDownloadedBitmap = pair.second

                        val overlaidBitmap =
                            overlayBitmaps(scaledBaseBitmap, scaledDownloadedBitmap)

                        val file: File? = saveCombinedImage(overlaidBitmap)
                        // A null file means `saveCombinedImage` has already reported the IO error,
                        // so the chain just stops here.
                        if (file != null) {
                            addVideoEffect(file.path)
                        }
                    } catch (e: Exception) {
                        if (listener!=null){
                            listener?.onError(e.toString())
                        }
                    }
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    listener?.onError("工程创建时失败")
                }
            }
            )
    }

    /**
     * Fits text into a bubble one word at a time, recursively. Each call appends the word at
     * `position` to `tips`, without a leading space for the first word. It writes the result into
     * the bubble and measures it into `posInfo`. A measured width above 8000 means the text
     * overflows.
     */
    private fun splitBubbleText(
        bubbleTextArray: List<String>,
        tips: String,
        effectDataModel: EffectDataModel,
        posInfo: EffectPosInfo,
        bubbleInfo: TextBubbleInfo?,
        position: Int,
        isCover: Boolean
    ): String {
        var curText = tips
        val mNewEffectViewState = effectDataModel.getScaleRotateViewState()
        val mTextBubbleInfo = mNewEffectViewState?.mTextBubbleInfo
        // Example: for "a b", the first call sets "a". The next call sets "a b".
        if (position == 0) {
            mTextBubbleInfo?.setText(curText + bubbleTextArray.get(position))
        } else {
            mTextBubbleInfo?.setText("$curText ${bubbleTextArray.get(position)}")
        }
        // For non-cover text, a candidate with three or more newlines is cut at its third newline
        // and returned without measuring.
        if (!isCover) {
            if (countNewLines(mTextBubbleInfo?.getText()!!) > 2) {
                return truncateAfterThirdLine(mTextBubbleInfo?.getText()!!)
            }
        }
        val stylePath = effectDataModel.getEffectPath()
        // The size is copied before measuring, so each deeper call starts from this unmeasured
        // size instead of the one `measureTextBubble` writes into `posInfo`.
        val screenInfo = posInfo.clone()
        BubbleStyleUtil.updatePosInfoForBubble(
            effectDataModel,
            mTextBubbleInfo,
            bubbleInfo,
            posInfo,
            stylePath,
            workSpace?.getStoryboardApi()?.getStoryboardSize()
        )

        if (isCover) {
            // For a cover, an overflowing word is dropped and the text so far ends with "...". If
            // the very first word overflows, the result is just "...". Otherwise the next word is
            // tried, and when no words are left the full text is returned.
            if (posInfo.getSize().x > 8000f) {
                return "$curText..."
            } else {
                val nextPosition = position + 1
                return if (nextPosition >= bubbleTextArray.size) {
                    mTextBubbleInfo?.getText()!!
                } else {
                    val tipsText = mTextBubbleInfo?.getText()!!
                    splitBubbleText(
                        bubbleTextArray,
                        tipsText, effectDataModel, screenInfo!!, bubbleInfo, nextPosition, isCover
                    )
                }

            }
        } else {
            val text = mTextBubbleInfo?.getText()!!

            // For non-cover text, an overflowing word is retried at the same position after a
            // newline. For example, "a b" becomes "a\n b", keeping the space. With three or more
            // newlines already present, the text so far is returned with "...". Because each retry
            // adds one newline, the recursion stops.
            if (posInfo.getSize().x > 8000f ) {
                val index = text.indexOfFirst { it == '\n' }
                var newLineCount = 0
                for (c in text)

                    if (c == '\n') newLineCount++
                when (newLineCount) {
                    0 -> return splitBubbleText(bubbleTextArray, "$curText\n", effectDataModel, screenInfo!!, bubbleInfo, position, isCover)
                    1 -> return splitBubbleText(bubbleTextArray, "$curText\n", effectDataModel, screenInfo!!, bubbleInfo, position, isCover)
                    2 -> return splitBubbleText(bubbleTextArray, "$curText\n", effectDataModel, screenInfo!!, bubbleInfo, position, isCover)
                    else -> return "$curText..."

                }



            } else {

                val nextPosition = position + 1
                return if (nextPosition >= bubbleTextArray.size) {
                    mTextBubbleInfo?.getText()!!
                } else {
                    val tipsText = mTextBubbleInfo?.getText()!!
                    splitBubbleText(
                        bubbleTextArray,
                        tipsText, effectDataModel, screenInfo!!, bubbleInfo, nextPosition, isCover
                    )
                }
            }
        }
    }

    /**
     * Counts '\n' characters. Returns 0 for an empty string.
     */
    fun countNewLines(text: String): Int {
        var count = 0
        for (char in text) {
            if (char == '\n') {
                count++
            }
        }
        return count
    }


    /**
     * Builds a multi-text bubble state from the template, sized to the storyboard. Returns null if
     * the builder returns null, and `workSpace!!` throws if there is no workspace. When no
     * translation is needed, the default text "ENTER MEME" is set either on a single-text bubble
     * or on every child of a multi-text bubble that has a parent id. The old state's AI dub audio
     * info is always copied over, or becomes null when there is no old state.
     */
    private fun createBubbleState(
        mTemplatePath: String,
        oldEffectViewState: ScaleRotateViewState?
    ): ScaleRotateViewState? {
        val newEffectViewState =
            EffectModelBuildUtils.buildTextMulState(mTemplatePath, workSpace!!.getStoryboardApi().getStoryboardSize())
                ?: return null
        if (!newEffectViewState.bNeedTranslate) {
            if (newEffectViewState.mTextBubbleInfo != null && !newEffectViewState.mTextBubbleInfo.isMultiText()) {
                newEffectViewState.setTextBubbleDftText("ENTER MEME")
                oldEffectViewState?.setTextBubbleDftText("ENTER MEME")
                newEffectViewState.setTextBubbleText(newEffectViewState.textBubbleDftText)
            } else if (newEffectViewState.mTextBubbleInfo != null && newEffectViewState.mEffectPosInfo.isHasParentId) {
                newEffectViewState.setTextBubbleDftText("ENTER MEME")
                oldEffectViewState?.setTextBubbleDftText("ENTER MEME")
                for (item in  newEffectViewState.mTextBubbleInfo.mTextBubbleList) {
                    item.text = newEffectViewState.textBubbleDftText
                    item.defaultText = newEffectViewState.textBubbleDftText
                }
            }

        }

        //恢复音频信息
        newEffectViewState.mEffectAiDubBindAudioInfo = oldEffectViewState?.mEffectAiDubBindAudioInfo
        return newEffectViewState
    }

    /**
     * Writes the bitmap as a full-quality PNG into the point.json directory. The name is made
     * unique by the current milliseconds. Returns null after notifying the listener when writing
     * throws an IOException.
     */
    private fun saveCombinedImage(bitmap: Bitmap): File? {


        val timestamp: Long = System.currentTimeMillis()

        val fileName = "combine$timestamp.png"
        val file = File(EngineFacade.getPointJsonPath(), fileName)
        // The point.json path is created when missing, before the stream opens.
        if (!File(EngineFacade.getPointJsonPath()).exists()) {
            DirectoryHelper.ensureDirectory(EngineFacade.getPointJsonPath())
        }

        try {
            val outputStream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            outputStream.flush()
            outputStream.close()

            return file
        } catch (e: IOException) {
            if (listener!=null){
                listener?.onError(e.toString())
            }
            e.printStackTrace()
        }
        return null
    }

    /**
     * Cuts the text at its third newline and appends "...". For example, "a\nb\nc\nd" gives
     * "a\nb\nc...". Text with fewer than three newlines is returned unchanged.
     */
    private fun truncateAfterThirdLine(text: String): String {
        var newLineCount = 0
        var index = -1
        for (i in text.indices) {
            if (text[i] == '\n') {
                newLineCount++
                if (newLineCount == 3) {
                    index = i
                    break
                }
            }
        }
        return if (index == -1) text  else  text.substring(0, index) + "..."
    }

    /**
     * Returns text of up to three lines unchanged. Longer text is cut by `truncateAfterThirdLine`,
     * so every branch gives at most three lines.
     */
    fun limitToThreeLines(text: String): String {
        return when (countNewLines(text)) {
            0, 1, 2 -> text
            3 -> truncateAfterThirdLine(text)
            else -> truncateAfterThirdLine(text)
        }
    }



    /**
     * Puts the fitted text into text slot 0 of the model's state, then runs a text-editor
     * operation on effect index `dest`. `observer` picks up the resulting `EffectOPTextBubble` to
     * continue the chain.
     */
    private fun addTextBubble(effectModel: EffectDataModel, dest: Int,text: String,isCover: Boolean) {

          effectModel.getScaleRotateViewState().setTextBubbleTextByIndex(text,0)
  
          val opTextBubble = EffectOPTextBubble(
                dest,
            EffectOPTextBubble.OPMode.TEXT_EDITOR,  effectModel,  effectModel.getScaleRotateViewState().mTextBubbleInfo,
              null ,0
          )


        workSpace?.execute(opTextBubble)




    }

    /**
     * Translates the bubble text only when the state asks for it and `textUtils` exists. Otherwise
     * it keeps the text, or uses "" when `textUtils` is null. The style is then applied against
     * the storyboard size. A null state is a no-op.
     */
    private fun prepareTextState(
        mNewEffectViewState: ScaleRotateViewState?,
        mOldEffectDataModel: EffectDataModel?
    ) {
        if (mNewEffectViewState == null) {
            return
        }
        val text =   mNewEffectViewState.textBubbleText
        val screenInfo =   mNewEffectViewState.mEffectPosInfo.getSize().clone()
        var result: String? =""
        if (textUtils != null) {
            result = if (mNewEffectViewState.bNeedTranslate) textUtils?.prepareText(text)
            else {
                text
            }
        }
        mNewEffectViewState.setTextBubbleText(result)
        BubbleStyleUtil.applyBubbleStyle(
            mNewEffectViewState,
            mNewEffectViewState.mStylePath,
            workSpace?.getStoryboardApi()?.getStoryboardSize()
        )
    }


    /**
     * Adds the effect at `position`. For a non-editable model that has AI dub audio info, a clone
     * with that info cleared is added instead, and a failed clone adds null. The one call in this
     * class passes `editable` true, so the model is added as given.
     */
    private fun addEffectOperate(
        position: Int,
        editable: Boolean,
        newEffectDataModel: EffectDataModel?

    ) {
        var addOp: EffectAddOperate
        val mNewEffectViewState = newEffectDataModel?.getScaleRotateViewState()
        val mEffectAiDubBindAudioInfo = mNewEffectViewState?.mEffectAiDubBindAudioInfo
        if (!editable && mEffectAiDubBindAudioInfo != null) {
            //不是编辑的要clone出去
            var tempEffectDataModel: EffectDataModel? = null
            tempEffectDataModel = try {
                newEffectDataModel?.clone()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            tempEffectDataModel?.getScaleRotateViewState()?.mEffectAiDubBindAudioInfo = null
            addOp = EffectAddOperate(
                position,
                false,
                false,
                tempEffectDataModel
            )
        } else {
            addOp = EffectAddOperate(
                position,
                editable,
                false,
                  newEffectDataModel
            )
        }
        workSpace?.execute(addOp)
    }

    /**
     * The insert position is the current number of type-3 effects, so the title lands at 0 and the
     * second bubble at 1.
     */
    private fun addBubbleEffect(effectText:String ,isCover:Boolean) {
        val position = workSpace!!.getEffectApi().getEffectsByType(3).size

        var defaultState: ScaleRotateViewState? = createBubbleState(  "assets_android://jallarix/bubbleframe/0x0900000000000000.xyt" , null)
        prepareTextState(  defaultState,   null)



        // The elvis operator binds looser than `*`, so the 0.35 factor applies only to the 0
        // fallback. The measured width is used as is. The size is then rescaled to a width of
        // 10000 with the same ratio. For example, 2000x500 gives a ratio of 0.2 and a height of
        // 2500.
        var width=  defaultState?.mEffectPosInfo?.size?.x?:0f*0.35f
        var height=  defaultState?.mEffectPosInfo?.size?.y?:0f

        // 宽度缩放到 10000 时的比例
        val ratio = width / 10000f


        defaultState?.getTextBubbleByIndex(0)?.bold =false
        defaultState?.mEffectPosInfo?.size?.y = height / ratio

        defaultState?.mEffectPosInfo?.size?.x=10000f
        // A cover bubble is resized to 4860 wide with its height times 0.486 (2500 becomes 1215)
        // and drawn bold in white. Any other bubble is resized to 3240 wide with its height times
        // 0.254 and drawn in the w60 color.
        if (isCover){
            defaultState?.mEffectPosInfo?.size?.x=10000f*0.486f
            defaultState?.mEffectPosInfo?.size?.let { it.y *= 0.486f }
            defaultState?.mTextBubbleInfo?.setTextColor(ContextCompat.getColor(getApplication(), R.color.mmz_color_white))
            defaultState?.getTextBubble()?.bold =true
        }else{
            defaultState?.mEffectPosInfo?.size?.x=3240f
            defaultState?.mEffectPosInfo?.size?.let { it.y *= (0.127f * 2f) }
            defaultState?.setTextColor(ContextCompat.getColor(getApplication(), R.color.rm_color_w60))

        }
        if (!isCover){
            // The second bubble's center sits 1000 lower than the title's: 6450 against 5450.
            defaultState?.mEffectPosInfo?.setCenterY(5000.0F+1450.0F)
        }else{
            defaultState?.mEffectPosInfo?.setCenterY(5000.0F+450.0F)
        }




        val effectDataModel = buildStyleEffect(
             null,  defaultState, VeRange(0,-1))

        // `defaultState!!` throws if the bubble state could not be built. The extra info records
        // the template path and layout for the new effect.
        effectDataModel.extraInfo = BubbleStyleUtil.createExtraInfo(defaultState!!.mEffectPosInfo,false, defaultState.mTextBubbleInfo,
            "assets_android://jallarix/bubbleframe/0x0900000000000000.xyt", workSpace!!.getStoryboardApi().getStoryboardSize() )
        addEffectOperate(
            position,
            true,
             effectDataModel
        )
    }

    /**
     * Adds the saved cover image as a type-20 effect covering the whole timeline, inserted after
     * the existing ones. The image is centered at y 2700 and set 7000 wide, with its height
     * keeping the source aspect. For example, a 500x500 state becomes 7000x7000. The `!!` calls
     * throw if `createViewState` returned null.
     */
    private fun addVideoEffect(imagePath: String) {
        val list = workSpace?.getEffectApi()?.getEffectsByType(20)
        val position = list?.size

        val newEffectDataModel = EffectDataModel()
        val viewState = createViewState(imagePath)


        viewState?.mEffectPosInfo?.setCenterY(2650.0F+50.0F)
        val ratio = (viewState?.mEffectPosInfo?.getSize()!!.y * 1f) / viewState.mEffectPosInfo.getSize().x.toFloat()
        viewState?.mEffectPosInfo?.getSize()!!.x = (10000*0.7f)
        viewState.mEffectPosInfo.getSize().y = ratio * 10000*0.7f
        newEffectDataModel.setScaleRotateViewState(viewState)
        newEffectDataModel.setEffectPath(imagePath)
        newEffectDataModel.groupId = 20
        newEffectDataModel.setDestVeRange(VeRange(0, -1))
        newEffectDataModel.setSrcVeRange(VeRange(0, -1))
        val addOp = EffectAddOperate(
            position ?: 0,
            true,
            false,
            newEffectDataModel
        )
        workSpace?.execute(addOp)

        //添加姿态
        val duration= songInfo.duration!!
        // One keyframe every 30 * 1000 units of duration, each adding 360 degrees, so the cover
        // turns once per interval. E.g. duration 60000 gives count 2 and keyframes at 0, 30000 and
        // 60000 with 0 to 720 degrees.
        val count = (duration / (30 * 1000)).toInt()
        // A leftover shorter than 30000 adds one more keyframe at the end. For example, 75000
        // gives keyframes at 0, 30000 and 60000 with 0, 360 and 720 degrees, plus one at 75000
        // with 1080 degrees. The last stretch then turns a full 360 degrees in 15000.
        val remain = (duration % (30 * 1000)).toInt()
        val keyFrameRanges: MutableList<KeyFrameRange> = ArrayList()
        var degree = 0
        for (i in 0..count) {
            keyFrameRanges.add(
                KeyFrameRange(
                    0,
                    viewState?.mEffectPosInfo?.centerX?.toInt()!!,
                    viewState.mEffectPosInfo?.centerY?.toInt()!!,
                    1.0f,
                    1.0f,
                    (degree),
                    (i * 30 * 1000 + 0)
                )
            )
            degree += 360
        }
        if (remain > 0) {
            keyFrameRanges.add(
                KeyFrameRange(
                    0,
                    viewState?.mEffectPosInfo?.centerX?.toInt()!!,
                    viewState.mEffectPosInfo?.centerY?.toInt()!!,
                    1.0f,
                    1.0f,
                    (degree),
                    (count * 30 * 1000 + 0 + remain)
                )
            )
        }
        newEffectDataModel.keyFrames = keyFrameRanges

        // The keyframe operation runs after the add operation on the same model. It is not an
        // `EffectAddOperate`, so on success `observer` starts nothing from it.
        workSpace?.execute(EffectKeyFrameOperate(0, newEffectDataModel,  newEffectDataModel))
    }



    /**
     * Adds the song as a type-1 music effect at index 0, spanning 0 to the song duration. It plays
     * at volume 100, with no fades and no repeat, and is tagged with the song's fileId. Only the
     * path is set here. If the add fails, `observer` deletes the file at that path.
     */
    private fun addMusicTrack() {

        val pair= DownloadNameHelper.splitFileName(songInfo.downloadUrl)
         var name=pair.first
        val ext=pair.second
        val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).path
        val musicPath="$path${File.separator}Rythmix${File.separator}"
        DirectoryHelper.ensureDirectory(musicPath)
        // The file name is the song title, or the download URL's base name when the title is null
        // or empty. For example, the title "Song" with ext "mp3" gives
        // ".../Music/Rythmix/Song.mp3".
        name =  songInfo.title?.takeIf { it.isNotEmpty() }?:name
        val audioPath = musicPath+name+"."+ext

        val effectDataModel = EffectDataModel()
        effectDataModel.groupId = 1
        // `duration!!` throws when it is missing. Values above Int range wrap when converted with
        // `toInt()`.
        val lengthInt = songInfo.duration!!.toInt()
        effectDataModel.setDestVeRange(VeRange(0, lengthInt))
        effectDataModel.setSrcVeRange(VeRange(0, lengthInt))
        effectDataModel.setRawDestVeRange(VeRange(0, lengthInt))
        effectDataModel.setEffectPath(audioPath)

        effectDataModel.audioVolume=100
        val dubIns = EffectAudioInfo()
        effectDataModel.audioInfo = dubIns
        dubIns.musicTitle=songInfo.title
        dubIns.isRepeat=false
        effectDataModel.isVipMusic=false
        dubIns.fadeInDuration=0
        dubIns.fadeOutDuration=0







        effectDataModel.extraTag = songInfo.fileId.toString()

        val exitAudioList = workSpace?.getEffectApi()?.getEffectsByType(1)!!
        val addBgMusicOp = EffectAddOperate(
            0,
            effectDataModel,
            false
        )
        addBgMusicOp.redoable=true
        addBgMusicOp.tagName=""+songInfo.fileId.toString()
        workSpace?.execute(addBgMusicOp)


    }

    /**
     * Caches the watermark drawable as "water.png" and adds it as a type-50 effect covering the
     * whole timeline. It is centered at y 9000 and set 4750 wide, with its height keeping the
     * aspect. Its position counts the existing type-50 effects. Success on this add is what starts
     * the title bubble.
     */
    private fun addWatermark() {


        val waterPath = "water.png"
        val watermarkFilePath = WaterMarkHelp.cacheWatermarkFromResource(
            R.drawable.edit_icon_water,
            waterPath,
            getApplication().resources
        )


        //添加水印
        val list = workSpace?.getEffectApi()?.getEffectsByType(50)
        val position = list?.size

        val newEffectDataModel = EffectDataModel()
        val viewState = createViewState(watermarkFilePath)



        viewState?.mEffectPosInfo?.setCenterY(10000.0F-1000.0F)
        // The `!!` throws if `createViewState` returned null, for example before the player knows
        // its stream size.
        val ratio = (viewState?.mEffectPosInfo?.getSize()!!.y * 1f) / viewState.mEffectPosInfo.getSize().x.toFloat()
        viewState?.mEffectPosInfo?.getSize()!!.x = (10000*0.475f)
        viewState.mEffectPosInfo?.getSize()!!.y = ratio * 10000*0.475f
        newEffectDataModel.setScaleRotateViewState(viewState)
        newEffectDataModel.setEffectPath(watermarkFilePath)
        newEffectDataModel.groupId = 50
        newEffectDataModel.setDestVeRange(VeRange(0, -1))
        newEffectDataModel.setSrcVeRange(VeRange(0, -1))
        val addOp = EffectAddOperate(
            position ?: 0,
            true,
            false,
            newEffectDataModel
        )
        workSpace?.execute(addOp)
    }

    /**
     * Only widths are compared, and both results are scaled to squares. When the cover's radius is
     * larger than the frame's radius minus 20, the cover shrinks to the frame's radius minus 20.
     * Otherwise the frame's radius is at least the cover's plus 20, so the second test always
     * holds and the frame is resized to the cover's radius plus 20. Either way, a 20 px ring of
     * frame remains around the cover.
     */
    private fun scaleBitmapPair(
        baseBitmap: Bitmap,
        downloadedBitmap: Bitmap
    ): Pair<Bitmap, Bitmap> {

        var baseBitmapResized = baseBitmap
        var downloadedBitmapResized = downloadedBitmap

        // Resize the baseBitmap and downloadedBitmap if necessary

        var overlappingPadding = 20

        val radiusBitmap1 = baseBitmap.width / 2 // Circular radius
        val radiusBitmap2 = downloadedBitmap.width / 2 // Circular radius

        // Example: a 600 frame with a 1000 cover gives a cover of 560. A 600 frame with a 200
        // cover gives a frame of 240.
        if (radiusBitmap2 > radiusBitmap1 - overlappingPadding) { // Check if the two circles overlap with the current padding
            val targetRadius =
                radiusBitmap1 - overlappingPadding // Calculate the target radius for the downloadedBitmap
            val targetSize =
                targetRadius * 2 // Calculate the target size (width and height) for the downloadedBitmap
            downloadedBitmapResized =
                Bitmap.createScaledBitmap(downloadedBitmap, targetSize, targetSize, true)
        } else if (radiusBitmap1 > radiusBitmap2 - overlappingPadding) {
            val targetRadius =
                radiusBitmap2 + overlappingPadding // Calculate the target radius for the baseBitmap
            val targetSize =
                targetRadius * 2 // Calculate the target size (width and height) for the baseBitmap
            baseBitmapResized = Bitmap.createScaledBitmap(baseBitmap, targetSize, targetSize, true)
        }

        return Pair(baseBitmapResized, downloadedBitmapResized)
    }





    /**
     * The result has the base bitmap's size. The base is drawn at the origin on a transparent
     * canvas, and the cover is centered on it with integer division. For example, 600 and 560 give
     * an offset of 20.
     */
    private fun overlayBitmaps(baseBitmap: Bitmap, downloadedBitmap: Bitmap): Bitmap {
        val resultBitmap =
            Bitmap.createBitmap(baseBitmap.width, baseBitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(resultBitmap)

        canvas.drawARGB(0, 0, 0, 0)

        canvas.drawBitmap(baseBitmap, 0f, 0f, null)

        val x = (baseBitmap.width - downloadedBitmap.width) / 2
        val y = (baseBitmap.height - downloadedBitmap.height) / 2
        canvas.drawBitmap(downloadedBitmap, x.toFloat(), y.toFloat(), null)

        return resultBitmap
    }





    /**
     * Splits on single spaces, so repeated spaces produce empty words. It fits the text against a
     * clone of the model, using copies of its bubble and position info. Only the returned string
     * is applied later, by `addTextBubble`. `mEffectPosInfo!!` and `bubbleInfoCopy!!` throw when
     * the state lacks them.
     */
    private fun buildTextBubbleModel(
        inputText: String, effectDataModel: EffectDataModel,
        isCover: Boolean
    ): String {

        val bubbleTextArray = inputText.split(" ")
        val newEffectDataModel = effectDataModel.clone()
        val textBubbleInfo = newEffectDataModel.getScaleRotateViewState()?.mTextBubbleInfo
        val bubbleInfoCopy = textBubbleInfo?.clone()
        val posInfoCopy = newEffectDataModel.getScaleRotateViewState()?.mEffectPosInfo!!.clone()

        return splitBubbleText(
            bubbleTextArray,
            "",
            newEffectDataModel,
            posInfoCopy!!,
            bubbleInfoCopy!!,
            0,
            isCover
        )



    }

    /**
     * On success, the exported file is deleted on the IO thread. If saving fails, the original
     * path is emitted instead. In both cases `onFileSaved` gets a path on the main thread.
     */
    private fun saveVideoToGallery(mProUrl: String) {
        saveMediaAsync(File(mProUrl))
            .observeOn(Schedulers.io())
            .doOnSuccess {
                // 保存到相册后删除原视频
                try {
                    val inputFile = File(mProUrl)
                    if (inputFile.exists()) {
                        inputFile.delete()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            .onErrorReturnItem(mProUrl)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<String> { targetPath ->
                listener?.onFileSaved(targetPath)
            }, Consumer<Throwable?> { })
    }

    /**
     * Starts a project load, which creates the workspace and leads to the chain's first operation.
     * `projectLoader!!` is always set by the end of `init`.
     */
    fun reloadProject() {
        projectLoader!!.loadProject( true)

    }

    /**
     * Does nothing before `startExport` has created an exporter.
     */
    fun cancelExport() {
        exporter?.cancelExport()
    }
    /**
     * Progress arrives as whole numbers truncated from the float. An export cancel is reported
     * through `onStart`. `onError` takes the message from the failing step.
     */
    interface ReqListener{
        fun onProgress(progress:Int)
        fun onStart()
        fun onError(reason:String)
        fun onFileSaved(filePath:String)
    }
}
