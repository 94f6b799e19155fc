/*
 * Opens, creates and caches project workspaces and keeps a list of known projects. openWorkSpace
 * and createWorkSpace launch on the dispatcher built from ioScope, load through WorkSpaceLoader,
 * store the result in a three-entry LRU cache keyed by project path, and report success or failure
 * to the listener on the main thread. Workspaces dropped from the cache are reset. reloadProjects
 * refills the project list from every database row.
 */
package app.workspace

import androidx.collection.LruCache
import app.database.AppDatabases
import com.valmenix.zoo.base.meme.MemeModel
import com.valmenix.zoo.base.meme.StickerModel
import com.valmenix.zoo.base.project.IWorkSpace
import com.valmenix.zoo.base.project.QEWorkSpaceListener
import com.valmenix.zoo.base.project.db.DBProject
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object WorkSpaceManager {
    private val loadedProjects = CopyOnWriteArrayList<DBProject>()
    private val ioScope = SingleThreadExecutor()

    fun getProjects() = loadedProjects

    /**
     * Holds at most three workspaces; entryRemoved fires on eviction and also when put replaces an
     * entry, so the displaced workspace is reset in both cases.
     */
    private val workSpaceCache = object : LruCache<String, IWorkSpace>(3) {
        override fun entryRemoved(evicted: Boolean, key: String, oldValue: IWorkSpace, newValue: IWorkSpace?) {
            oldValue.reset()
        }
    }

    // Resets the last row of every sticker layer's 3x3 matrix to (0, 0, 1).
    fun fixStickerMatrices(projectModel: MemeModel?) {
        if (projectModel?.layerModelList == null) return
        for (layerModel in projectModel.layerModelList) {
            if (layerModel == null) continue
            // element type 0 is a sticker layer
            if (layerModel.elementType == 0) {
                val matrix = (layerModel.model as StickerModel).matrix

                // The copy always has nine slots, so a shorter stored matrix is padded with zeros
                // before the last row is forced.
                val array = FloatArray(9)
                for (i in 0..8) {
                    array[i] = 0f
                }
                System.arraycopy(matrix, 0, array, 0, matrix.size)
                array[6] = 0.0f
                array[7] = 0.0f
                array[8] = 1.0f
                (layerModel.model as StickerModel).matrix = array
            }
        }
    }

    /**
     * 打开工程
     */
    fun openWorkSpace(projectPath: String, callback: QEWorkSpaceListener?) {
        GlobalScope.launch(ioScope.asCoroutineDispatcher()) {
            // A cached workspace is returned without touching the database or disk.
            val iWorkSpace = workSpaceCache.get(projectPath)
            iWorkSpace?.let {
                // A cache hit calls back on the main thread, like the load paths.
                suspendNotifySuccess(it, callback)
                return@launch
            }
            val dbProject = AppDatabases.projectDatabase.projectDao().getProject(projectPath)
            if (dbProject == null) {
                // An unknown path reports an error only when a listener exists; the later failure
                // paths pass a null listener through, which suspendNotifyError ignores.
                if (callback != null) {
                    suspendNotifyError("project not exist", callback)
                }
                return@launch
            }
            val workSpace = WorkSpaceLoader.loadWorkSpace(dbProject)
            if (workSpace.memeModel == null) {
                suspendNotifyError("加载失败", callback)
                return@launch
            }
            // Storing under the loaded project's path makes the next openWorkSpace for it a cache
            // hit; the double-bang throws if the workspace has no project or path.
            workSpaceCache.put(workSpace.getDbProject()?.projectPath!!, workSpace)
            suspendNotifySuccess(workSpace, callback)
        }
    }

    fun reloadProjects() {
        val reloaded = AppDatabases.projectDatabase.projectDao().getAllProjects()
        // getProjects hands out this same list, so its holders see the refill;
        // CopyOnWriteArrayList lets them iterate while it changes.
        loadedProjects.clear()
        loadedProjects.addAll(reloaded)
    }

    /**
     * 新建工程
     */
    fun createWorkSpace(callback: QEWorkSpaceListener?) {
        GlobalScope.launch(ioScope.asCoroutineDispatcher()) {
            val workSpace = WorkSpaceLoader.loadCurrentWorkSpace()
            if (workSpace.memeModel == null) {
                suspendNotifyError("加载失败", callback)
                return@launch
            }
            workSpaceCache.put(workSpace.getDbProject()?.projectPath!!, workSpace)
            suspendNotifySuccess(workSpace, callback)
        }
    }

    private suspend fun suspendNotifyError(message: String, callback: QEWorkSpaceListener?) {
        withContext(Dispatchers.Main) {
            // Errors reach the listener through onWorkSpacePathChanged with the message text, not
            // through onWorkSpaceChanged.
            callback?.onWorkSpacePathChanged(message)
        }
    }

    private suspend fun suspendNotifySuccess(workSpace: IWorkSpace, callback: QEWorkSpaceListener?) {
        withContext(Dispatchers.Main) {
            callback?.onWorkSpaceChanged(workSpace)
        }
    }
}
