/*
 * Reads and writes meme projects as JSON files. loadMemeModel parses a file. saveMemeProject and
 * exportMemeModel both clone the model, cut each sticker and text matrix to six values and
 * serialize the clone. Save then writes in the background and updates the project database, while
 * export writes straight away.
 */
package app.workspace

import app.database.AppDatabases
import app.geometry.DirectoryHelper
import app.geometry.readText
import com.valmenix.zoo.base.meme.MemeJson
import com.valmenix.zoo.base.meme.MemeModel
import com.valmenix.zoo.base.meme.StickerModel
import com.valmenix.zoo.base.meme.TextModel
import com.valmenix.zoo.base.project.db.DBProject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

object MemeFileManager {

    /**
     * A null path or a missing file gives null. Otherwise the result is whatever parseMemeModel
     * returns for the file text.
     */
    fun loadMemeModel(projectPath: String?): MemeModel? {
        if (projectPath == null) return null
        val file = File(projectPath)
        if (!file.exists()) return null
        return MemeJson.parseMemeModel(file.readText())
    }

    fun saveMemeProject(project: DBProject?, oldMemeModel: MemeModel?) {
        val memeModel = oldMemeModel?.clone()
        MemeJson.checkInfiniteNumbers(memeModel, memeModel?.javaClass?.simpleName)
        val layerModelList = memeModel?.layerModelList
        // The timestamp is taken now, before the background write, so modifyTime records the call
        // time rather than the write time.
        val modifyTimeMs: Long = System.currentTimeMillis()

        // Only the first six matrix values are stored
        layerModelList?.forEach {
            // copyOfRange needs at least six entries. A nine-value matrix keeps indexes 0 to 5.
            if (it.model is StickerModel) {
                (it.model as StickerModel).matrix = (it.model as StickerModel).matrix.copyOfRange(0, 6)
                (it.model as StickerModel).matrixForIos = (it.model as StickerModel).matrixForIos.copyOfRange(0, 6)
            } else if (it.model is TextModel) {
                (it.model as TextModel).matrix = (it.model as TextModel).matrix.copyOfRange(0, 6)
            }
        }
        val convertToJson: String? = MemeJson.toJsonString(memeModel)

        // Null or empty JSON returns before any file write or database change.
        if (convertToJson.isNullOrEmpty()) {
            return
        }
        // Runs on GlobalScope with Dispatchers.IO, so this method returns before the file is
        // written and nothing waits for the result.
        GlobalScope.launch(Dispatchers.IO) {
            DirectoryHelper.writeText(project?.projectPath, convertToJson)
            project?.modifyTime = modifyTimeMs
            // With no layers, the project row is deleted by path. With any layers, the project is
            // inserted with the new modifyTime.
            if (layerModelList.isNullOrEmpty()) {
                AppDatabases.getProjectDatabase().projectDao().deleteProject(project?.projectPath)
            } else {
                AppDatabases.getProjectDatabase().projectDao().insertProject(project)
            }
        }
    }

    fun exportMemeModel(path: String?, memeModel: MemeModel?) {
        val memeModelClone = memeModel?.clone()
        val layerModels = memeModelClone?.layerModelList
        // Only the first six matrix values are stored
        layerModels?.forEach { layerModel ->
            when (layerModel.model) {
                is StickerModel -> {
                    (layerModel.model as StickerModel).matrix = (layerModel.model as StickerModel).matrix.copyOfRange(0, 6)
                    (layerModel.model as StickerModel).matrixForIos = (layerModel.model as StickerModel).matrixForIos.copyOfRange(0, 6)
                }
                is TextModel -> {
                    (layerModel.model as TextModel).matrix = (layerModel.model as TextModel).matrix.copyOfRange(0, 6)
                }
            }
        }
        val memeJson: String? = MemeJson.toJsonString(memeModelClone)
        if (memeJson.isNullOrEmpty()) {
            return
        }
        // Writes on the calling thread and leaves the project database untouched.
        DirectoryHelper.writeText(path, memeJson)
    }

    fun createMemeModel(): MemeModel {
        return MemeModel()
    }
}
