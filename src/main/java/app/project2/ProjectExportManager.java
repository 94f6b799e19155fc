/*
 * Starts engine exports of a storyboard. Each entry point replaces the shared last-status record,
 * validates its parameters, picks an output size and an export mode, sets exportPath and hands off
 * to the inherited startProducer, whose result it returns. Validation failures return 2, and most
 * of them also call reportError. The entry points are synchronized, so calls on one instance never
 * interleave their writes to exportParams, exportPath and the storyboard. startTrimExport swaps in
 * a storyboard built from a source file range and writes to the name from buildReverseOutputPath.
 */
package app.project2;

import android.text.TextUtils;

import com.valmenix.zoo.base.project.engine.QEDBProject;
import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.kit.KitClipAttribute;
import com.dordeno.mobile.engine.kiwi.LDPProtect;
import com.dordeno.mobile.engine.project.export.ExportListener;
import com.dordeno.mobile.engine.project.export._BaseExportManager;
import com.dordeno.jallarix.common.LogUtilsV2;

import exportparams.CoverInfo;
import exportoptions.ExportOptions;

import app.EngineFacade;
import app.effect3.EffectDao;
import app.effect4.ClipSizeUtils;
import app.effect4.ClipUtilsKt;
import app.effect4.StoryboardUtils;
import app.effect4.VideoProbe;
import app.media.TemplatePrefs;
import app.media3.AppLogger;
import app.media3.FileSystemUtils;
import app.media3.RangeUtil;
import app.media3.SizeUtil;
import app.storage.StoragePaths;

import export.model.ExportErrModel;

import app.project.workspace.ProjectDbManager;

import jallarix.engine.base.QUtils;
import jallarix.engine.base.QVideoImportParam;
import jallarix.engine.base.QVideoInfo;
import jallarix.engine.storyboard.QStoryboard;

@LDPProtect
public class ProjectExportManager extends _BaseExportManager {
    public static final String TAG = "QEPrjExportManager";
    public static final String REVERSE_DIR = ".reverse/";
    public static final String COVER_DIR = ".cover/";
    public static final String MP4_EXT = ".mp4";
    public static final String GIF_EXT = ".gif";
    public static final String M4A_EXT = ".m4a";
    /**
     * Static and replaced at the start of every entry point, so it reflects the latest start on
     * any instance. Failure notes are added to its stateUserData.
     */
    public static volatile ExportErrModel sLastStatus = new ExportErrModel();

    /**
     * The directory path is joined as is, so it must end with a separator. Position and length are
     * divided by 10 with integer division. Example: if getFileName gives clip, the size is 2048
     * and the range is 1500/3000, the result is dir + clip_reverse_2048_150_300.mp4. Ranges that
     * differ by less than 10 units can map to the same name.
     */
    public static String buildReverseOutputPath(String outputDirPath, String srcFilePath, VeRange trimStreamRange) {
        String fileName = FileSystemUtils.getFileName(srcFilePath);
        long fileSize = FileSystemUtils.getFileSize(srcFilePath);
        StoragePaths.createNoMediaDir(outputDirPath);
        return outputDirPath
                + fileName + "_reverse_"
                + fileSize + "_"
                + trimStreamRange.getPosition() / 10 + "_"
                + trimStreamRange.getLength() / 10
                + ".mp4";
    }

    /**
     * With reuseSource true the caller's storyboard is shared, so later property, effect and cover
     * changes land on the caller's object. Otherwise it is duplicated into a new QStoryboard
     * first.
     */
    public ProjectExportManager(boolean reuseSource, QStoryboard streamSource, ExportListener listener) {
        super(listener);
        if (reuseSource) {
            storyboard = streamSource;
        } else {
            QStoryboard clonedSrc = new QStoryboard();
            streamSource.duplicate(clonedSrc);
            storyboard = clonedSrc;
        }
    }

    /**
     * Assigns no storyboard here. startTrimExport builds its own, while the other entry points use
     * the storyboard field as it stands.
     */
    public ProjectExportManager(ExportListener listener) {
        super(listener);
    }

    public QStoryboard getStoryboard() {
        return storyboard;
    }

    public synchronized int startExport(CoverInfo param, VeMSize mSize, int menuId) {
        sLastStatus = new ExportErrModel();
        // Width or height at or below zero also fails here. Because this returns before reset, the
        // earlier export state is left as it was.
        if (param == null || TextUtils.isEmpty(param.exportPath) || mSize == null || (mSize.width <= 0 || mSize.height <= 0)) {
            sLastStatus.stateUserData += "startProducer fail,mParams=null or exportPath is null or size error";
            reportError(2, "VideoExportParamsModel is null", false);
            return 2;
        }
        reset();
        int mExportMenuId = menuId;
        exportParams = param;

        // 未指定 4 或 2 时按参数选择，4 需要硬件编码支持，否则退回 2
        if (mExportMenuId != 4 && mExportMenuId != 2) {
            // A menuId other than 4 or 2 is derived from param.exportMode. Example: menuId 0,
            // exportMode 4 and a size the engine's hardware-encode query rejects gives 2. A menuId
            // of 4 or 2 passed in is used without that query.
            mExportMenuId = param.exportMode == 4 ? 4 : 2;

            if (mExportMenuId == 4) {
                //检查当前分辨率是否支持，根据mode
                if (!QUtils.QueryHWEncCap(EngineFacade.getQEngine(), 4, mSize.width, mSize.height))
                    mExportMenuId = 2;
            }
        }

        exportPath = exportParams.exportPath;
        return startProducer(exportPath, mSize, mExportMenuId, exportParams.extraFlags);
    }

    public synchronized int startExportWithSize(CoverInfo param, VeMSize mSize, int menuId) {
        return startExport(param, mSize, menuId);
    }

    /**
     * Passes saveSize false, so info.size is overwritten with the storyboard's preview size.
     */
    public synchronized int startExportWithTask(CoverInfo param, ExportOptions task) {
        return startExportWithDialog(param, task, false);
    }

    /**
     * Unlike startExport, this entry point derives the size itself, adds optional effects and a
     * cover to the storyboard, and always picks mode 10 for GIF or 4 otherwise, with no hardware
     * check.
     */
    public synchronized int startExportWithDialog(CoverInfo info, ExportOptions task, boolean saveSize) {
        sLastStatus = new ExportErrModel();
        if (info == null || TextUtils.isEmpty(info.exportPath)) {
            sLastStatus.stateUserData += "startProducer fail,mParams=null or exportpath is null";
            if (info != null) {
                reportError(2, "VideoExportParamsModel assignedPath is null", false);
            } else {
                reportError(2, "VideoExportParamsModel is null", false);
            }
            return 2;

        }
        reset();
        exportParams = info;
        exportOptions = task;
        if (info.forceProperty) {
            // The property is set on the storyboard before any effects are added.
            storyboard.setProperty(16399, Boolean.TRUE);
        }
        int exportMode;
        // Runs on every call, before the optional effect from the export options is added.
        EffectDao.fixTextBubbleEffect(storyboard);

        AppLogger.info(TAG, "ShowDialog in");
        if (exportOptions != null && exportOptions.applyEffect) {
            EffectDao.addEffectByModel(storyboard, exportOptions.effectModel, task.baseSize, task.targetSize);
        }
        // With saveSize false, getExportSize below starts from the preview dimensions, not the
        // caller's size.
        if (!saveSize) {
            info.size = StoryboardUtils.getPreviewSize(storyboard);
        }

        // Falls back to the storyboard's video stream size when the computed size is empty, and
        // then to 0x0. A 0x0 result only adds a status note and the export still proceeds.
        VeMSize mSize = ProjectUtil.getExportSize(info);
        if (SizeUtil.isSizeEmpty(mSize)) {
            QVideoInfo streamInfo = StoryboardUtils.getVideoInfo(storyboard);
            if (streamInfo != null) {
                mSize = new VeMSize(streamInfo.get(QVideoInfo.FIELD_WIDTH), streamInfo.get(QVideoInfo.FIELD_HEIGHT));
            }
            if (mSize == null) {
                mSize = new VeMSize(0, 0);
            }
            if (SizeUtil.isSizeEmpty(mSize)) {
                sLastStatus.stateUserData = "exportProject() stream size (0,0)";
            }
        }
        // The preview size is set to the chosen export size before the producer starts.
        StoryboardUtils.setPreviewSize(storyboard, mSize);

        if (info.isGif()) {
            exportMode = 10;
        } else {
            exportMode = 4;
        }
        exportPath = exportParams.exportPath;

        /**
         * 设置导出封面效果
         * */
        KitClipAttribute clipAttr = com.dordeno.mobile.engine.kit.ClipAttributeUtils.getClipAttribute(storyboard.getDataClip());
        // The cover effect is inserted only when the cover is not skipped, a project id is set,
        // the first data clip has a background attribute, and the project record has an export
        // cover path. The insert result is only logged.
        if (!info.skipCover && !TextUtils.isEmpty(exportParams.projectId)
                && !TextUtils.isEmpty(clipAttr.getBackground())) {
            String projectId = info.projectId;
            QEDBProject project = ProjectDbManager.getInstance().getProjectDao().query(projectId);
            if (project != null && !TextUtils.isEmpty(project.export_cover_path)) {
                LogUtilsV2.d("SetClipCoverEffect : res = "
                        + ClipUtilsKt.insertExternalSourceEffect(storyboard.getDataClip(),
                                project.export_cover_path,
                                "assets_android://jallarix/imageeffect/0x04000000100000CD.xyt",
                                2));
            }

        }

        return startProducer(exportPath, mSize, exportMode, exportParams.extraFlags);

    }

    /**
     * Uses the caller's size without checking it, and picks mode 10 for GIF or 4 otherwise.
     */
    public synchronized int startExportSimple(CoverInfo param, VeMSize size) {
        sLastStatus = new ExportErrModel();
        if (param == null || TextUtils.isEmpty(param.exportPath)) {
            sLastStatus.stateUserData += "startProducer fail,mParams=null or exportpath is null";

            if (param != null) {
                reportError(2, "VideoExportParamsModel assignedPath is null", false);
            } else {
                reportError(2, "VideoExportParamsModel is null", false);
            }
            return 2;
        }

        reset();
        exportParams = param;
        if (param.forceProperty) {
            storyboard.setProperty(16399, Boolean.TRUE);
        }
        int exportMode = 4;
        if (param.isGif()) {
            exportMode = 10;
        }
        exportPath = exportParams.exportPath;

        return startProducer(exportPath, size, exportMode, exportParams.extraFlags);
    }

    /**
     * Returns 2 without calling reportError when the source file is missing, the storyboard cannot
     * be built, or the computed size is invalid. The storyboard field is replaced by one built
     * from srcPath and srcRange.
     */
    public synchronized int startTrimExport(CoverInfo param, String srcPath, String outputDirPath, VeRange srcRange, boolean isForceSize, boolean isClipGif) {
        sLastStatus = new ExportErrModel();
        if (!FileSystemUtils.isFileExisted(srcPath)) {
            return 2;
        }
        exportParams = param;
        boolean needChangeSize = TemplatePrefs.isSupported();
        storyboard = ClipSizeUtils.createStoryboard(srcPath, RangeUtil.toQRange(srcRange));
        if (storyboard == null) {
            return 2;
        }
        storyboard.getClip(0).setProperty(12360, needChangeSize);
        reset();
        int[] encResult = new int[1];
        QVideoImportParam importParam = ClipSizeUtils.getVideoImportParam(srcPath, false, true, true);
        // Fills encResult[0]. That value is turned into an import format, which supplies both the
        // maximum size and the video format used as menuId below.
        boolean needTranscode = QUtils.IsNeedTranscode(EngineFacade.getQEngine(), importParam, encResult);
        AppLogger.info(TAG, "videotrim infos bNeedTranscode=" + needTranscode);
        QUtils.QVideoImportFormat importFormat = QUtils.TransformVImportFormat(encResult[0]);
        VeMSize mSizeMax = new VeMSize(importFormat.mWidth, importFormat.mHeight);
        VeMSize videoSize =  VideoProbe.probeVideoSize(srcPath);
        VeMSize sizeLimit;
        // A forced size takes param.size as is. Otherwise the probed video size is fitted against
        // the import format's maximum and then aligned.
        if (isForceSize == true) {
            sizeLimit = param.size;
        } else {
            sizeLimit = ClipSizeUtils.calcOutputSize(mSizeMax, videoSize, false);
            SizeUtil.alignSize(sizeLimit);
        }
        if (sizeLimit == null || sizeLimit.width <= 0 || sizeLimit.height <= 0) {
            return 2;
        }
        AppLogger.debug("QEPrjExportManager", "onExportSuccess mSizeVe=" + sizeLimit);
        AppLogger.debug("QEPrjExportManager", "onExportSuccess maxSize=" + mSizeMax);
        AppLogger.debug("QEPrjExportManager", "onExportSuccess videoSize=" + videoSize);
        int menuId = importFormat.mVideoFormat;
        exportPath = buildReverseOutputPath(outputDirPath,srcPath, srcRange);

        return startProducer(exportPath, sizeLimit, menuId, exportParams.extraFlags);
    }
}
