/*
 * Builds export parameters for a project and starts a video or GIF export on a background
 * coroutine. startExport turns its arguments into a CoverInfo through createExportParams, with an
 * output name from generateFileName, then creates a ProjectExportManager around the caller's
 * listener and starts it. The manager is kept in a field so cancelExport can reach it, so
 * cancelExport depends on startExport's background work having assigned it first. Listener
 * callbacks pass through TimedExportListener, which drops only the start notification.
 */
package galberio

import android.os.Handler
import android.os.Looper
import com.dordeno.mobile.engine.entity.VeMSize
import com.dordeno.mobile.engine.model.GifExpModel
import com.dordeno.mobile.engine.project.export.ExportListener
import workpath.AppConfig
import app.coroutine2.AppScope
import app.coroutine2.CoroutineLauncher
import coroutine.AppDispatchers
import app.effect4.ClipSizeUtils
import app.project2.ProjectExportManager
import exportparams.CoverInfo
import app.media3.FileSystemUtils
import app.project.workspace.ProjectDbManager
import jallarix.engine.storyboard.QStoryboard

class GalbeRioExporter {
    /**
     * Set from the background coroutine in startExport and null until that runs; cancelExport
     * dereferences it with !!.
     */
    private var exportManager: ProjectExportManager? = null

    private fun generateFileName(
        videoType: Int,
        isGif: Boolean = false,
        fileName: String?
    ): String {
        val dir = AppConfig.outputPath()
        // GIF requests get a .gif extension and all other requests get .mp4; both ask
        // FileSystemUtils for a name in the configured output directory, built from the caller's
        // base name.
        if (isGif) {
            return FileSystemUtils.getFreeFileName(dir, fileName, ".gif", 0)
        }
        val ext = ".mp4"
        return FileSystemUtils.getFreeFileName(dir, fileName, ext, 0)
    }

    fun cancelExport() {
        // Throws if called before startExport's coroutine has created the manager.
        exportManager!!.cancel()
    }

    //0->480p, 1->720p, 2-> 1080p
    fun resolutionLabel(value: Int): String {
        // Any value other than 1 or 2, such as 0, 3 or -1, gives "480P".
        return when (value) {
            1 -> "720P"
            2 -> "1080P"
            else -> "480P"
        }
    }

    /**
     * Forwards each callback to the optional listener unchanged, except onExportStart, which is not
     * forwarded.
     */
    private class TimedExportListener(
        private val listener: ExportListener?,
        private val startTime: Long
    ) :
        ExportListener {
        override fun onExportProgress(progress: Float) {
            listener?.onExportProgress(progress)
        }

        override fun onExportStart() {
        }

        override fun onExportCancel() {
            listener?.onExportCancel()
        }

        override fun f() {
            listener?.f()
        }

        override fun onExportSuccess(video_fullPath: String) {
            listener?.onExportSuccess(video_fullPath)
            System.currentTimeMillis()
        }

        override fun onExportFail(what: Int, errMsg: String) {
            listener?.onExportFail(what, errMsg)
        }
    }

    companion object {
        const val defaultVideoName = "FaceSwapper_Video"

        fun createExportParams(
            projectId: String?,
            exportType: Int,
            gifModel: GifExpModel?,
            useExportProfile: Boolean,
            resolutionIndex: Int,
            fileName: String?,
            saveToAlbum: Boolean,
            keepAudio: Boolean,
            rotation: Int,
            exportSize: VeMSize?
        ): CoverInfo {
            // Both branches below overwrite this export mode.
            val coverInfo = CoverInfo().apply {
                exportPath = fileName
                resolutionLevel = resolutionIndex
                this.saveToAlbum = saveToAlbum
                exportMode = 0
            }

            // A non-null GIF model takes precedence over exportType, which is then ignored;
            // hasFrames is cleared only on this path.
            if (gifModel != null) {
                coverInfo.apply {
                    // GIF export
                    exportMode = CoverInfo.MODE_GIF
                    this.gifModel = gifModel
                    hasFrames = false
                    this.rotation = rotation
                }
            } else {
                coverInfo.exportMode = exportType
                coverInfo.rotation = rotation
            }

            coverInfo.apply {
                screenWidth = ClipSizeUtils.getScreenWidth()
                screenHeight = ClipSizeUtils.getScreenHeight()
                this.keepAudio = keepAudio
            }

            // Throws if projectId is null; when no project is stored, the fallback size is a
            // default-constructed VeMSize.
            val projectData = ProjectDbManager.getInstance().getProject(projectId!!)
            val size = if (projectData == null) {
                VeMSize()
            } else {
                VeMSize(projectData.streamWidth, projectData.streamHeight)
            }
            // An explicit exportSize wins over the project size; e.g. with exportSize null and a
            // stored project whose stream is 1280x720, the size becomes 1280x720.
            exportSize?.let { coverInfo.size = exportSize }
                ?: run {
                    coverInfo.size = size
                }

            coverInfo.useExportProfile = useExportProfile
            return coverInfo
        }
    }

    fun startExport(
        videoName: String = "",
        mode: Int,
        rotation: Int,
        projectId: String?,
        resolution: Int,
        useAudio: Boolean,
        storyboard: QStoryboard?,
        gifExportModel: GifExpModel?,
        veMsize: VeMSize?,
        listener: ExportListener?
    ) {
        // All work runs on the background dispatcher, so the export manager field is written off
        // the main thread.
        CoroutineLauncher.launch(AppScope.scope, AppDispatchers.background()) {
                    // useExportProfile and saveToAlbum are always passed as true here, and the
                    // output name is GIF or MP4 depending only on whether gifExportModel is
                    // present.
                    val params = createExportParams(
                        projectId,
                        mode,
                        gifExportModel,
                        true,
                        resolution,
                        generateFileName(mode, gifExportModel != null, videoName),
                        true,
                        useAudio,
                        rotation,
                        veMsize
                    )
                    val startTime = System.currentTimeMillis()
                    // Each call replaces any earlier manager, so cancelExport reaches only the
                    // most recently started export.
                    exportManager =
                        ProjectExportManager(false, storyboard, TimedExportListener(listener,startTime))
                    try {
                        exportManager!!.startExportWithDialog(params, null,false)
                    } catch (ex: Exception) {
                        // Failures to start the export are reported to the listener, on the main
                        // thread like its other callbacks
                        Handler(Looper.getMainLooper()).post { listener?.onExportFail(-1, ex.message ?: ex.toString()) }
                    }
            }
        }
}
