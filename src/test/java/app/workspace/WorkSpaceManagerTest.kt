/*
 * Checks WorkSpaceManager's workspaces for meme projects. A new workspace gets a project path
 * whose folder exists and has no layers. A project saved by MemeFileManager reopens with its
 * sticker layer and matrix, and a second open returns the same cached instance on the main thread.
 * A missing project is reported through onWorkSpacePathChanged. Results arrive on the shared
 * listener, which records the workspace, the thread it came on and any failure message; each step
 * clears opened and waits for it to be set again.
 */
package app.workspace

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.database.AppDatabases
import com.valmenix.zoo.base.meme.LayerModel
import com.valmenix.zoo.base.meme.MemeModel
import com.valmenix.zoo.base.meme.StickerModel
import com.valmenix.zoo.base.project.IWorkSpace
import com.valmenix.zoo.base.project.QEWorkSpaceListener
import com.valmenix.zoo.base.project.db.DBProject
import host.await
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WorkSpaceManagerTest {
    private var opened: IWorkSpace? = null
    private var openedOn: Thread? = null
    private var failure: String? = null
    private val listener = object : QEWorkSpaceListener {
        // Records the delivering thread so the cached open can be checked against the main thread.
        override fun onWorkSpaceChanged(workSpace: IWorkSpace) { openedOn = Thread.currentThread(); opened = workSpace }
        override fun onWorkSpacePathChanged(message: String) { failure = message }
    }

    @Test
    fun aNewWorkSpaceGetsAProjectFolderAndASavedProjectOpensWithItsLayers() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // As BaseApplication opens them: the meme folders and the project database.
        DatabaseHolder.init(context)
        AppDatabases.initDatabases(context)

        WorkSpaceManager.createWorkSpace(listener)
        await("the new workspace") { opened != null }
        assertTrue(File(opened!!.getDbProject()!!.projectPath).parentFile!!.isDirectory)
        // A new workspace has a null layer list, not an empty one.
        assertEquals(null, opened!!.memeModel!!.layerModelList)

        // A project saved with one sticker (its matrix is stored as six values).
        val project = DBProject().apply {
            projectPath = DatabaseHolder.database!!.projectRoot + "Saved/Saved.prj"
            createTime = 1L
        }
        // The matrix's last row, 0, 0, 1, is the part six stored values leave out; the load must
        // give back all nine.
        val sticker = StickerModel().apply { ttid = "0x0500000000000001"; matrix = floatArrayOf(2f, 0f, 5f, 0f, 2f, 7f, 0f, 0f, 1f) }
        val layer = LayerModel().apply { elementType = MemeModel.EleType.TYPE_STICKER; layerOrder = 1; model = sticker }
        MemeFileManager.saveMemeProject(project, MemeModel().apply { layerModelList = listOf(layer) })
        val dao = AppDatabases.projectDatabase.projectDao()
        val io = Executors.newSingleThreadExecutor()
        // The row may appear after the save returns, so the DAO is polled on a worker thread,
        // which Room requires.
        await("the saved row") { io.submit<DBProject?> { dao.getProject(project.projectPath) }.get() != null }

        // Cleared so the await waits for this open's callback, not the earlier workspace.
        opened = null
        WorkSpaceManager.openWorkSpace(project.projectPath, listener)
        await("the saved workspace") { opened != null }
        val loaded = opened!!.memeModel!!.layerModelList.single().model as StickerModel
        assertEquals("0x0500000000000001", loaded.ttid)
        assertArrayEquals(floatArrayOf(2f, 0f, 5f, 0f, 2f, 7f, 0f, 0f, 1f), loaded.matrix, 0f)

        // Opened again it comes from the cache, and is handed over on the main thread like a load.
        val saved = opened
        opened = null
        WorkSpaceManager.openWorkSpace(project.projectPath, listener)
        await("the cached workspace") { opened != null }
        // The same instance comes back, not a fresh load.
        assertSame(saved, opened)
        assertEquals(Looper.getMainLooper().thread, openedOn)

        // A path with neither a file nor a row.
        WorkSpaceManager.openWorkSpace(DatabaseHolder.database!!.projectRoot + "None/None.prj", listener)
        await("the failure") { failure != null }
        assertEquals("project not exist", failure)
    }
}
