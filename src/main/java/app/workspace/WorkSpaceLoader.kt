/*
 * Builds workspaces off the main thread: each loader runs on Dispatchers.IO, obtains a meme model
 * from MemeFileManager, and wraps it together with its project in a new ProjectWorkSpace.
 */
package app.workspace

import androidx.annotation.WorkerThread
import com.valmenix.zoo.base.project.IWorkSpace
import com.valmenix.zoo.base.project.db.DBProject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object WorkSpaceLoader {
    @WorkerThread
    suspend fun loadCurrentWorkSpace(): IWorkSpace {
        return withContext(Dispatchers.IO) {
            val memeModel = MemeFileManager.createMemeModel()
            ProjectWorkSpace().apply {
                this.memeModel = memeModel
                setProject(ProjectFileHelper.createProject())
            }
        }
    }

    suspend fun loadWorkSpace(project: DBProject): IWorkSpace {
        return withContext(Dispatchers.IO) {
            // The model is read from the project's stored path; a null result is left for
            // WorkSpaceManager to report as a load failure.
            val memeModel = MemeFileManager.loadMemeModel(project.projectPath)
            ProjectWorkSpace().apply {
                this.memeModel = memeModel
                setProject(project)
            }
        }
    }
}
