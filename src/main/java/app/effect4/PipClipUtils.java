/*
 * Builds, edits and reads picture-in-picture scene clips on top of the engine's scene, storyboard
 * and clip objects. A scene clip holds one storyboard per element index. Nearly every method reads
 * that storyboard out with getElementSource, then changes its data clip or first clip through
 * numbered properties. Some methods then hand the storyboard back with setElementSource. Regions
 * are rectangles on a 0–10000 scale per axis, and computeSourceRegion, fitElementRegions and
 * buildPipItemList share the same steps: scale an element region to stream pixels, fit the video
 * size into it, then align the result. Engine calls report success as 0, and most methods turn a
 * non-zero result into null or false and stop.
 */
package app.effect4;

import android.graphics.Point;
import android.text.TextUtils;

import com.pririvex.engine.QPIPFrameParam;
import com.pririvex.engine.QPIPSource;
import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.entity.VeRange;
import com.valmenix.zoo.base.bean.TrimedClipItemDataModel;

import java.util.ArrayList;
import java.util.List;

import app.EngineFacade;
import app.effect.model.ClipItem;
import app.effect3.StoryboardClips;
import app.media3.AppLogger;
import app.media3.FileSystemUtils;
import app.media3.SizeUtil;
import editmodel.CanvasLayout;
import jallarix.engine.base.QRange;
import jallarix.engine.base.QStyle;
import jallarix.engine.base.QVideoInfo;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QMediaSource;
import jallarix.engine.clip.QSFParam;
import jallarix.engine.clip.QSceneClip;
import jallarix.engine.storyboard.QStoryboard;
import jallarix.utils.QPoint;
import jallarix.utils.QRect;
import jallarix.utils.QSize;

/**
 * 画中画场景剪辑工具类
 * <p>
 * 提供画中画场景的创建、修改、查询等操作方法
 */
public class PipClipUtils {
    /**
     * Log tag passed to every AppLogger call in this class; the android.util.Log calls in
     * fitElementRegions use a tag of their own.
     */
    public static final String TAG = "QEPIPClipUtils";

    /**
     * 默认画中画素材资源文件
     */
    public static final String DEFAULT_PIP_SOURCE = "assets_android://jallarix/pipdefaultfile/jallarix_pip_default.png";

    /**
     * 创建双画面场景剪辑
     * @param streamSize 流大小信息
     * @param duration 场景模板参数
     * @param st1 第一个素材信息
     * @param st2 第二个素材信息
     * @return 创建成功的双画面场景剪辑，失败返回null
     */
    public static QSceneClip createDualSceneClip(VeMSize streamSize, long duration, TrimedClipItemDataModel st1, TrimedClipItemDataModel st2) {
        // Both media files must exist before any engine object is built; a missing path, a null
        // model, a null size or a non-positive duration returns null without touching the engine.
        if (streamSize == null  || duration <= 0
                || st1 == null || st2 == null
                || !FileSystemUtils.isFileExisted(st1.rawFilePath)
                || !FileSystemUtils.isFileExisted(st2.rawFilePath)) {
            return null;
        }

        // Each element is fed by its own single-clip storyboard: source1 ends up as element 0 and
        // source2 as element 1.
        QSceneClip sceneClip = new QSceneClip();
        QMediaSource source1 = new QMediaSource(0, false, st1.rawFilePath);
        QMediaSource source2 = new QMediaSource(0, false, st2.rawFilePath);

        // The scene is initialised with the caller's duration and the stream size copied into the
        // engine's QSize; a non-zero init result means no scene is returned.
        QSize streamSizeQ = new QSize();
        streamSizeQ.mWidth = streamSize.width;
        streamSizeQ.mHeight = streamSize.height;
        if (sceneClip.init(EngineFacade.getQEngine(), duration, streamSizeQ) != 0) {
            return null;
        }

        QStoryboard storyboard2 = null;
        QStoryboard storyboard1 = new QStoryboard();
        int ret = storyboard1.init(EngineFacade.getQEngine(), null);
        storyboard1.setProperty(16405, true);
        if (ret != 0) {
            return null;
        }

        QClip clip1 = new QClip();
        int retClip1 = clip1.init(EngineFacade.getQEngine(), source1);
        // Every clip gets a fresh id from IdGenerator under 12348 before any trim range is
        // applied.
        clip1.setProperty(12348, IdGenerator.generateClipId());
        if (retClip1 != 0) {
            return null;
        }

        // Without a trim range the clip keeps whatever range init gave it; with one, position and
        // length are copied into a QRange under 12318.
        if (st1.trimRange != null) {
            VeRange src = st1.trimRange;
            QRange qRange1 = new QRange(src.getPosition(), src.getLength());
            clip1.setProperty(12318, qRange1);
        }

        // 计算第一个剪辑的实际时长
        int duration1 = 0;
        // If getRealVideoDuration throws, duration1 stays 0, and the minimum taken later can then
        // only be 0 or smaller, so the shared range collapses to start at 0 with no length.
        try {
            duration1 = clip1.getRealVideoDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ret = storyboard1.insertClip(clip1, 0);
        if (ret != 0) {
            return null;
        }
        // The storyboard is registered as element 0 now, and registered again after its range is
        // written further down.
        retClip1 = sceneClip.setElementSource(0, storyboard1);
        if (retClip1 != 0) {
            return null;
        }

        // 处理第二个素材
        QClip clip2 = new QClip();
        storyboard2 = new QStoryboard();
        int ret2 = storyboard2.init(EngineFacade.getQEngine(), null);
        storyboard2.setProperty(16405, true);
        if (ret2 != 0) {
            return null;
        }

        int retClip2 = clip2.init(EngineFacade.getQEngine(), source2);
        clip2.setProperty(12348, IdGenerator.generateClipId());
        if (retClip2 != 0) {
            return null;
        }

        if (st2.trimRange != null) {
            VeRange src = st2.trimRange;
            QRange qRange1 = new QRange(src.getPosition(), src.getLength());
            clip2.setProperty(12318, qRange1);
        }

        // 计算第二个剪辑的实际时长
        int duration2 = 0;
        try {
            duration2 = clip2.getRealVideoDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 使用两个剪辑中较短的时长
        if (duration2 < duration1) {
            duration1 = duration2;
        }

        ret2 = storyboard2.insertClip(clip2, 0);
        if (ret2 != 0) {
            return null;
        }
        ret2 = sceneClip.setElementSource(1, storyboard2);
        if (ret2 != 0) {
            return null;
        }

        // 设置两个剪辑的显示范围
        QRange displayRange = new QRange(0, duration1);
        QClip dataClip1 = storyboard1.getDataClip();
        dataClip1.setProperty(12292, displayRange);
        // Each storyboard is set again as its element source after its data clip range changes;
        // the earlier calls ran before the shorter duration was known.
        ret = sceneClip.setElementSource(0, storyboard1);
        if (ret != 0) {
            return null;
        }

        QClip dataClip2 = storyboard2.getDataClip();
        dataClip2.setProperty(12292, displayRange);
        ret2 = sceneClip.setElementSource(1, storyboard2);
        if (ret2 != 0) {
            return null;
        }

        // Property 12321 is set to true on the finished scene, as createSceneFromStyle also does.
        sceneClip.setProperty(12321, true);

        return sceneClip;
    }

    /**
     * 从模板样式文件创建场景剪辑
     *
     * @param streamSize 流大小信息
     * @param duration 场景模板参数
     * @param filePath 模板文件路径
     * @return 创建成功的场景剪辑，失败返回null
     */
    public static QSceneClip createSceneFromStyle(VeMSize streamSize, long duration, String filePath) {
        // streamSize is only checked for null here; the scene's actual size comes from the style's
        // theme export size, not from this argument.
        if (streamSize == null  || duration <= 0) {
            return null;
        }

        QSceneClip sceneClip = new QSceneClip();
        QStoryboard storyboard = null;
        QSize streamSizeQ = new QSize();
        QStyle style = new QStyle();

        // 创建样式
        int ret = style.create(filePath, null, 1);
        // filePath goes straight to QStyle.create; any non-zero result ends with null.
        if (ret != 0) {
            return null;
        }

        // 获取主题导出大小
        QSize themeSize = new QSize();
        ret = style.getThemeExportSize(themeSize);
        if (ret != 0) {
            return null;
        }
        VeMSize themeVeSize = new VeMSize(themeSize.mWidth, themeSize.mHeight);
        if (ret != 0) {
            return null;
        }

        // The duration argument only goes to init; the style's scene duration is used for every
        // range written below.
        int sceneDuration = style.getSceneDuration();

        streamSizeQ.mWidth = themeVeSize.width;
        streamSizeQ.mHeight = themeVeSize.height;
        if (sceneClip.init(EngineFacade.getQEngine(), duration, streamSizeQ) != 0) {
            return null;
        }

        // 处理场景中的每个元素
        int ElemetCount = sceneClip.getElementCount();
        for (int i = 0; i < ElemetCount; i++) {
            QMediaSource source = new QMediaSource(0, false, DEFAULT_PIP_SOURCE);
            QClip clip = new QClip();

            storyboard = new QStoryboard();
            int ret3 = storyboard.init(EngineFacade.getQEngine(), null);
            storyboard.setProperty(16405, true);
            if (ret3 != 0) {
                return null;
            }
            int retClip3 = clip.init(EngineFacade.getQEngine(), source);
            clip.setProperty(12348, IdGenerator.generateClipId());
            if (retClip3 != 0) {
                return null;
            }


            ret3 = storyboard.insertClip(clip, i);
            if (ret3 != 0) {
                return null;
            }
            retClip3 = sceneClip.setElementSource(i, storyboard);
            if (retClip3 != 0) {
                return null;
            }

            // With a style scene duration of 6000, every element data clip and the scene itself
            // end up with the range (0, 6000).
            QRange displayRange = new QRange(0, sceneDuration);
            QClip dataClip = storyboard.getDataClip();
            dataClip.setProperty(12292, displayRange);
            // The storyboard is set again after its data clip range is written, as in
            // createDualSceneClip.
            retClip3 = sceneClip.setElementSource(i, storyboard);
            if (retClip3 != 0) {
                return null;
            }

        }

        sceneClip.setProperty(12321, true);

        QRange displayRange = new QRange(0, sceneDuration);
        sceneClip.setProperty(12292, displayRange);

        return sceneClip;
    }


    /**
     * Pushes a new duration and stream size into an existing scene through setSceneTemplate.
     * Returns true on every path, including the early exit for a null scene, a null size or a
     * non-positive duration.
     */
    public static boolean applySceneSize(QSceneClip sceneClip, long duration, VeMSize streamSize) {
        if (sceneClip == null || duration <= 0 || streamSize == null) {
            return true;
        }

        QSize streamSizeQ = new QSize();
        streamSizeQ.mWidth = streamSize.width;
        streamSizeQ.mHeight = streamSize.height;
        sceneClip.setSceneTemplate(duration, streamSizeQ);
        return true;
    }

    /**
     * 根据素材信息构建场景剪辑
     *
     * @param streamSize  视频流大小
     * @param duration  场景模板参数
     * @param storyboards 故事板列表
     * @param frameparam  PIP帧参数
     * @return 构建好的场景剪辑，失败返回null
     */
    public static QSceneClip buildSceneClip(VeMSize streamSize, long duration, List<QStoryboard> storyboards, QPIPFrameParam frameparam) {
        QSceneClip sceneClip = new QSceneClip();
        QSize streamSizeQ = new QSize();
        streamSizeQ.mWidth = streamSize.width;
        streamSizeQ.mHeight = streamSize.height;
        // streamSize is dereferenced here without a null check, so callers must pass a size.
        if (sceneClip.init(EngineFacade.getQEngine(), duration, streamSizeQ) != 0) {
            return null;
        }

        // 设置每个元素的素材
        for (int i = 0; i < storyboards.size(); i++) {
            // Storyboard i becomes element i in list order; the first failed setElementSource
            // returns null and the scene built so far is not returned.
            QStoryboard story = storyboards.get(i);
            int ret = sceneClip.setElementSource(i, story);
            if (ret != 0) {
                return null;
            }
        }

        // 计算和设置元素区域
        if (frameparam == null) {
            // With no frame parameters, regions are fitted from each element's video size and
            // alignment, and fitElementRegions' result is not checked.
            fitElementRegions(sceneClip, streamSize, true);
        } else {
            // Otherwise each element's source region comes from the frame parameters; elements
            // whose storyboard can't be read or which have no QPIPSource keep their current
            // region.
            int count = sceneClip.getElementCount();
            for (int i = 0; i < count; i++) {
                QStoryboard resultStory = new QStoryboard();
                int ret = sceneClip.getElementSource(i, resultStory);
                if (ret != 0) {
                    continue;
                }

                QPIPSource qpipSource = frameparam.getElementSource(i);
                if (qpipSource == null) {
                    continue;
                }

                // 计算源区域
                QRect qSrc;
                int qsourceType = qpipSource.getType();
                // A QPIPSource of type 3 supplies its own crop region, used as is; every other
                // type falls back to the region computed from video size and alignment.
                if (qsourceType == 3) {
                    qSrc = qpipSource.getCropRegion();
                } else {
                    qSrc = computeSourceRegion(sceneClip, streamSize, i);
                }

                // The region is written to the element's data clip under 12314; the return code is
                // not checked and the storyboard is not set back with setElementSource.
                ret = resultStory.getDataClip().setProperty(12314, qSrc);
            }
        }

        return sceneClip;
    }

    /**
     * 复制场景元素到指定位置
     *
     * @param sceneClip 目标场景剪辑
     * @param SrcElementIndex 源元素索引
     * @param DstElementIndex 目标元素索引
     * @return 复制成功返回true，失败返回false
     */
    public static boolean duplicateElement(QSceneClip sceneClip, int SrcElementIndex, int DstElementIndex) {
        if (sceneClip == null) {
            return false;
        }

        // 复制源元素的故事板
        QStoryboard resultStoryboard = new QStoryboard();
        // The source element is duplicated twice from two separate reads. The first duplicate goes
        // to DstElementIndex and the second back to SrcElementIndex, so both positions end up
        // holding their own copy.
        int ret = sceneClip.getElementSource(SrcElementIndex, resultStoryboard);
        if (ret != 0) {
            return false;
        }
        QStoryboard resultStoryboardSrc = new QStoryboard();
        ret = resultStoryboard.duplicate(resultStoryboardSrc);
        if (ret != 0) {
            return false;
        }

        // 再复制一份源元素的故事板，放回源位置
        resultStoryboard = new QStoryboard();
        ret = sceneClip.getElementSource(SrcElementIndex, resultStoryboard);
        if (ret != 0) {
            return false;
        }
        QStoryboard resultStoryboardDst = new QStoryboard();
        ret = resultStoryboard.duplicate(resultStoryboardDst);
        if (ret != 0) {
            return false;
        }


        // The source slot is written before the destination; if the destination write fails, false
        // is returned with the source slot already replaced by a duplicate.
        ret = sceneClip.setElementSource(SrcElementIndex, resultStoryboardDst);
        if (ret != 0) {
            return false;
        }

        ret = sceneClip.setElementSource(DstElementIndex, resultStoryboardSrc);
        if (ret != 0) {
            return false;
        }

        return true;
    }

    /**
     * 交换场景元素位置
     *
     * @param sceneClip 目标场景剪辑
     * @param ElementIndex1 第一个元素索引
     * @param ElementIndex2 第二个元素索引
     * @return 交换成功返回0，失败返回1
     */
    public static int swapElements(QSceneClip sceneClip, int ElementIndex1, int ElementIndex2) {
        // Returns 0 or 1 rather than a boolean, unlike the neighbouring helpers. Only negative
        // indices are rejected here; an index past the element count is left to swapElementSource,
        // and its non-zero result also maps to 1.
        if (sceneClip == null || ElementIndex1 < 0 || ElementIndex2 < 0) {
            return 1;
        }

        int ret = sceneClip.swapElementSource(ElementIndex1, ElementIndex2);
        if (ret != 0) {
            return 1;
        }

        return 0;
    }

    /**
     * 计算元素源区域
     *
     * @param sceneClip 目标场景剪辑
     * @param streamSize 视频流大小
     * @param index 元素索引
     * @return 计算得到的源区域矩形
     * */
    public static QRect computeSourceRegion(QSceneClip sceneClip, VeMSize streamSize, int index) {
        // Starts from the full 0–10000 rectangle. That rectangle is returned unchanged when the
        // stream size is null, the storyboard can't be read, the element has no region, the fit
        // fails, or the alignment matches none of the checked values.
        QRect qSrc = new QRect(0, 0, 10000, 10000);
        if  (streamSize != null) {
            QStoryboard resultStory = new QStoryboard();
            int ret = sceneClip.getElementSource(index, resultStory);
            if (ret != 0) {
                return qSrc;
            }
            QClip dataClip = resultStory.getDataClip();
            VeMSize videoSizeVe = getVideoSize(resultStory);
            AppLogger.d(TAG, "updateSceneClipSourceRegion1 videoSize:" + videoSizeVe);

            // The current region under 12314 is read only for logging and does not affect the
            // result.
            if (dataClip != null) {
                QRect qRect1 = (QRect)(dataClip.getProperty(12314));
                android.graphics.Rect regionOld1 = new android.graphics.Rect(qRect1.left, qRect1.top, qRect1.right, qRect1.bottom);
                AppLogger.d(TAG, "updateSceneClipSourceRegion11 oldRect:" + regionOld1);
            }

            // Region values are on a 0–10000 scale, so pixel size is stream size times region
            // extent over 10000. A 1280x720 stream with a region spanning 0..5000 by 0..10000
            // gives 640x720, then each side goes through roundToMultiple with 4.
            QRect region = sceneClip.getElementRegion(index);
            VeMSize itemPreviewSize = null;

            if (region != null) {
                int itemPreviewWidth = region.right - region.left;
                int itemPreviewHeight = region.bottom - region.top;
                itemPreviewWidth = streamSize.width * itemPreviewWidth / 10000;
                itemPreviewHeight = streamSize.height * itemPreviewHeight / 10000;

                itemPreviewSize = new VeMSize(SizeUtil.roundToMultiple(itemPreviewWidth, 4), SizeUtil.roundToMultiple(itemPreviewHeight, 4));
                AppLogger.d(TAG, "updateSceneClipSourceRegion111 region.left:" + region.left + ";region.top=" + region.top);
            }

            AppLogger.d(TAG, "updateSceneClipSourceRegion2 streamSizeVe:" + streamSize);
            AppLogger.d(TAG, "updateSceneClipSourceRegion3 previewSize:" + itemPreviewSize);
            // fitSizeWithin receives the video size and the element's pixel size; when
            // itemPreviewSize is null the guard below skips the alignment step whatever it
            // returns.
            VeMSize fitOutSize = SizeUtil.fitSizeWithin(videoSizeVe, itemPreviewSize);
            if (itemPreviewSize != null && fitOutSize != null && fitOutSize.width > 0 && fitOutSize.height > 0) {
                AppLogger.d(TAG, "updateSceneClipSourceRegion4 fitOutSize:" + fitOutSize);
                // width and height express the element size relative to the fitted size, back on
                // the 0–10000 scale: a 640x720 element with an 800x720 fitted size gives width
                // 8000 and height 10000.
                int width = itemPreviewSize.width * 10000 / fitOutSize.width;
                int height = itemPreviewSize.height * 10000 / fitOutSize.height;
                int alignment = sceneClip.getElementSourceAlignment(index);
                // An alignment of exactly 96 centres on both axes, so the example above yields
                // left 1000, right 9000, top 0, bottom 10000. Integer halving drops any odd
                // remainder.
                if (alignment == 96) {
                    qSrc.left = (10000 - width) / 2;
                    qSrc.right = qSrc.left + width;
                    qSrc.top = (10000 - height) / 2;
                    qSrc.bottom = qSrc.top + height;
                } else if ((alignment & 1) == 1) {
                    qSrc.left = 0;
                    qSrc.right = qSrc.left + width;
                    qSrc.top = (10000 - height) / 2;
                    qSrc.bottom = qSrc.top + height;
                } else if ((alignment & 2) == 2) {
                    qSrc.right = 10000;
                    qSrc.left = qSrc.right - width;
                    qSrc.top = (10000 - height) / 2;
                    qSrc.bottom = qSrc.top + height;
                } else if ((alignment & 4) == 4) {
                    qSrc.left = 0;
                    qSrc.right = qSrc.left + 10000;
                    qSrc.top = 0;
                    qSrc.bottom = qSrc.top + height;
                } else if ((alignment & 8) == 8) {
                    qSrc.left = 0;
                    qSrc.right = qSrc.left + 10000;
                    qSrc.bottom = 10000;
                    qSrc.top = qSrc.bottom - height;
                }
            }
        }

        // The region is only returned; writing it under 12314 is left to the caller, as
        // buildSceneClip does.
        return qSrc;
    }
    /**
     * 获取故事板的视频大小
     *
     * @param storyboard 故事板
     * @return 视频大小
     */
    public static VeMSize getVideoSize(QStoryboard storyboard) {
        if (storyboard == null) {
            return null;
        }

        // Reads the data clip's video info under 12291, taking entries 3 and 4 as width and
        // height. When that info is null, the VeMSize is returned as the no-argument constructor
        // made it, not as null.
        QClip clip = storyboard.getDataClip();
        if (clip == null) {
            return null;
        }

        VeMSize videoSizeVe = new VeMSize();
        QVideoInfo videoInfo = (QVideoInfo) clip.getProperty(12291);
        if (videoInfo != null) {
            videoSizeVe.width = videoInfo.get(3);
            videoSizeVe.height = videoInfo.get(4);
        }
        return videoSizeVe;
    }
    /**
     * 获取指定元素的区域矩形
     *
     * @param sceneClip  目标场景剪辑
     * @param index 元素索引
     * @return 元素在场景中的区域矩形，失败则返回默认的全屏矩形
     */
    public static QRect getElementRect(QSceneClip sceneClip, int index) {
        // Falls back to the full 0–10000 rectangle when the element can't be read or has no data
        // clip. Otherwise it returns whatever the data clip holds under 12314, with no null check
        // on that value.
        QRect qSrc = new QRect(0, 0, 10000, 10000);
        QStoryboard resultStory = new QStoryboard();
        int ret = sceneClip.getElementSource(index, resultStory);
        if (ret != 0) {
            return qSrc;
        }
        QClip dataClip = resultStory.getDataClip();
        if (dataClip == null) {
            return qSrc;
        }

        qSrc = (QRect)(dataClip.getProperty(12314));
        return qSrc;
    }

    /**
     * 获取指定元素的主剪辑对象
     *
     * @param sceneClip 目标场景剪辑
     * @param elementIndex 元素索引
     * @return 元素的剪辑对象，失败返回null
     */
    public static QClip getElementClip(QSceneClip sceneClip, int elementIndex) {
        QStoryboard resultStory = new QStoryboard();
        int ret = sceneClip.getElementSource(elementIndex, resultStory);
        if (ret != 0) {
            return null;
        }

        // Returns the storyboard's first clip, the one replaceElementSource replaces, not the data
        // clip that the region and range helpers use.
        return resultStory.getClip(0);
    }

    /**
     *  获取场景剪辑对象
     *  @param streamBoard  流剪辑
     *  @param streamIndex 流索引
     *  @return 场景剪辑对象，失败返回null
     */
    public static QSceneClip getSceneClip(QStoryboard streamBoard, int streamIndex) {
        QSceneClip sceneClip = null;
        // Only the clip at streamIndex is examined; any other clip type, or a null clip, gives
        // null.
        QClip streamClip = streamBoard.getClip(streamIndex);
        if (streamClip instanceof QSceneClip) {
            sceneClip = (QSceneClip)streamClip;
        }

        return sceneClip;
    }

    /**
     * 构建画中画项目列表
     *
     * @param sceneClip  目标场景剪辑
     * @param streamSize 视频流大小
     * @return 画中画项目列表
     */
    public static ArrayList<CanvasLayout> buildPipItemList(QSceneClip sceneClip, VeMSize streamSize) {
        // Produces one CanvasLayout per element in element order. It stops at the first element
        // whose storyboard can't be read or whose fitted size is invalid, and returns the items
        // built so far, so later elements are left out.
        ArrayList<CanvasLayout> pipItemList = new ArrayList<>();

        if (sceneClip != null && streamSize != null) {
            int cnt = sceneClip.getElementCount();
            if (cnt <= 0) {
                return pipItemList;
            }

            for (int i = 0; i < cnt; i++) {
                CanvasLayout pPipElementTmp = new CanvasLayout();
                QStoryboard resultStory = new QStoryboard();

                int ret = sceneClip.getElementSource(i, resultStory);
                if (ret != 0) {
                    return pipItemList;
                }

                // 获取数据剪辑
                QClip dataClip = resultStory.getDataClip();

                // 获取视频大小
                VeMSize videoSizeVe = ClipSizeUtils.getClipVideoSize(dataClip);
                // Video size here comes from ClipSizeUtils.getClipVideoSize rather than from
                // getVideoSize above.
                AppLogger.i(TAG, "updateSceneClipSourceRegion1 videoSize:" + videoSizeVe);

                // 获取剪辑属性中的区域信息
                QRect qRect1 = (QRect)(dataClip.getProperty(12314));
                // The data clip's region under 12314 is cast and dereferenced without a null
                // check; it becomes the first crop rect given to the layout.
                android.graphics.Rect regionOld1 = new android.graphics.Rect(
                        qRect1.left,
                        qRect1.top,
                        qRect1.right,
                        qRect1.bottom);

                // 获取场景元素区域信息
                QRect region = sceneClip.getElementRegion(i);
                android.graphics.Rect regionOld = null;
                VeMSize itemPreviewSize = null;

                // regionOld keeps the raw 0–10000 element region for the display rect, while
                // itemPreviewSize scales it to stream pixels the same way computeSourceRegion
                // does.
                if (region != null) {
                    regionOld = new android.graphics.Rect(
                            region.left,
                            region.top,
                            region.right,
                            region.bottom);

                    int itemPreviewWidth = region.right - region.left;
                    int itemPreviewHeight = region.bottom - region.top;

                    itemPreviewWidth = streamSize.width * itemPreviewWidth / 10000;
                    itemPreviewHeight = streamSize.height * itemPreviewHeight / 10000;

                    itemPreviewSize = new VeMSize(SizeUtil.roundToMultiple(itemPreviewWidth, 4),
                            SizeUtil.roundToMultiple(itemPreviewHeight, 4));
                    AppLogger.i(TAG, "updateSceneClipSourceRegion111 region.left:" + region.left + ";region.top=" + region.top);
                }

                // 计算裁剪后的尺寸
                AppLogger.i(TAG, "updateSceneClipSourceRegion2 mStreamSizeVe:" + streamSize);
                AppLogger.i(TAG, "updateSceneClipSourceRegion3 itemPreviewSize:" + itemPreviewSize);
                VeMSize fitOutSize = SizeUtil.fitSizeWithin(videoSizeVe, itemPreviewSize);
                if (fitOutSize == null || fitOutSize.width <= 0 || fitOutSize.height <= 0) {
                    return pipItemList;
                }


                // regionSrc holds the element size relative to the fitted size on the 0–10000
                // scale, with no alignment offset: a 640x720 element fitted to 800x720 gives (0,
                // 0, 8000, 10000).
                int width = itemPreviewSize.width * 10000 / fitOutSize.width;
                int height = itemPreviewSize.height * 10000 / fitOutSize.height;
                android.graphics.Rect regionSrc = new android.graphics.Rect(0, 0, width, height);

                int indexStory = 0;
                int cntStory = resultStory.getClipCount();

                // 根据剪辑素材判断是否为用户素材（非内置资源）
                for (indexStory = 0; indexStory < cntStory; indexStory++) {
                    QClip story = resultStory.getClip(indexStory);
                    if (story == null) {
                        continue;
                    }

                    QMediaSource source = (QMediaSource) story.getProperty(12290);
                    if (source != null) {
                        if (source.getSourceType() == 0) {
                            Object pFileNameTmp = source.getSource();
                            if (pFileNameTmp != null) {
                                pPipElementTmp.setEnabled(TextUtils.indexOf((String) pFileNameTmp, "assets_android://") != 0);
                            }
                        }
                    }
                }

                // 设置提示位置
                QPoint posTmp = null;
                // The tips location becomes the layout offset only when the scene returns one;
                // otherwise the offset is not set.
                posTmp = sceneClip.getElementTipsLocation(i);
                if (posTmp != null) {

                    pPipElementTmp.setOffset(new Point(posTmp.x, posTmp.y));
                }

                // 设置画中画场景剪辑信息
                pPipElementTmp.setDisplayRect(regionOld);
                pPipElementTmp.setSourceSize(itemPreviewSize);

                pPipElementTmp.setCropRect(regionOld1);

                if (fitOutSize != null) {
                    pPipElementTmp.setOutputSize(fitOutSize);
                }
                pPipElementTmp.setCropRect(regionSrc);

                // The item is added before its preview rect is set; the later setPreviewRect still
                // reaches it because the list holds the same object.
                pipItemList.add(pPipElementTmp);

                // 获取视频信息并设置画布区域
                QVideoInfo videoInfo = (QVideoInfo) resultStory.getClip(0).getProperty(12291);

                android.graphics.Rect videoRect = new android.graphics.Rect(
                        0,
                        0,
                        videoInfo.get(3),
                        videoInfo.get(4));
                pPipElementTmp.setPreviewRect(videoRect);
            }

        }

        return pipItemList;
    }


    /**
     * 获取排序后的元素对（按时长排序）
     *
     * @param sceneClip 目标场景剪辑
     * @return 排序后的元素信息数组，失败返回null
     */
    public static ClipItem[] getSortedElementPair(QSceneClip sceneClip) {
        if (sceneClip == null) {
            return null;
        }

        // Only elements 0 and 1 are examined, even when the scene has more; fewer than two
        // elements, or a failed read of either one, gives null.
        int count = sceneClip.getElementCount();
        if (count < 2) {
            return null;
        }

        ClipItem gridItems[] = new ClipItem[2];
        for (int index = 0; index < 2; index++) {
            QStoryboard resultStory = new QStoryboard();
            int ret = sceneClip.getElementSource(index, resultStory);
            if (ret != 0) {
                return null;
            }

            int duration1 = 0;
            QClip dataClip = resultStory.getDataClip();
            // An element with no data clip, a non-positive duration under 16396, or no range under
            // 12292 leaves its array slot null, and the array is still returned.
            if (dataClip == null) {
                continue;
            }

            duration1 = (int)(dataClip.getProperty(16396));

            QRange dispRange1 = (QRange)(dataClip.getProperty(12292));

            if (duration1 <= 0 || dispRange1 == null) {
                continue;
            }

            ClipItem item = new ClipItem();

            item.setDuration(duration1);
            // A negative second range value is replaced by the full duration: a range of (0, -1)
            // on a 9000 clip becomes VeRange(0, 9000).
            item.setRange(new VeRange(dispRange1.get(0), dispRange1.get(1) < 0 ? duration1 : dispRange1.get(1)));
            item.setClip(dataClip);
            item.setIndex(index);

            gridItems[index] = item;
        }

        if (gridItems != null && gridItems.length >= 2) {
            // The shorter element moves to slot 0 only when both slots are filled. With durations
            // 9000 and 6000 the result is [element 1, element 0], and each item keeps its original
            // index from setIndex.
            if (gridItems[1] != null && gridItems[0] != null && gridItems[1].getDuration() < gridItems[0].getDuration()){
                ClipItem tmp = gridItems[0];
                gridItems[0] = gridItems[1];
                gridItems[1] = tmp;
            }
        }

        return gridItems;
    }

    /**
     * 获取场景元素的模型列表
     *
     * @param sceneClip 目标场景剪辑
     * @return 元素模型列表
     */
    public static ArrayList<TrimedClipItemDataModel> getElementModels(QSceneClip sceneClip) {
        // Builds one model per element from that element's first clip, and only when the clip has
        // a file source (type 0) with a non-null path. Skipped elements leave no gap, so list
        // positions need not match element indices.
        ArrayList<TrimedClipItemDataModel> clipItemDataModels = new ArrayList<>();
        int elementCount = sceneClip.getElementCount();
        for (int i = 0; i < elementCount; ++i) {
            QStoryboard storyboard = new QStoryboard();
            if (sceneClip.getElementSource(i, storyboard) != 0
                    || storyboard.getClipCount() <= 0) {
                continue;
            }
            QClip qClip = storyboard.getClip(0);
            if (qClip != null) {
                QMediaSource source = (QMediaSource) qClip.getProperty(12290);
                QRange trimRange = (QRange) qClip.getProperty(12318);
                if (source != null && source.getSourceType() == 0) {
                    Object srcObj = source.getSource();
                    if (srcObj != null) {
                        TrimedClipItemDataModel model = new TrimedClipItemDataModel();
                        model.rawFilePath = (String) srcObj;
                        if (trimRange != null) {
                            // The two range values are copied unchanged into VeRange, matching the
                            // position-and-length order used when trim ranges are written under
                            // 12318.
                            int start = trimRange.get(0);
                            int end = trimRange.get(1);
                            model.trimRange = new VeRange(start, end);
                        }
                        clipItemDataModels.add(model);
                    }
                }
            }
        }
        return clipItemDataModels;
    }

    /**
     * Joins the first-clip file paths from getElementModels, each followed by a semicolon, so two
     * elements give a.mp4;b.mp4; with a trailing separator. A null scene or a scene with no
     * file-backed elements gives an empty string.
     */
    public static String getElementSourcesString(QSceneClip sceneClip) {
        String srcString = "";
        if (sceneClip != null) {
            ArrayList<TrimedClipItemDataModel> models;
            models = getElementModels(sceneClip);
            if (models != null && models.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < models.size(); i++) {
                    TrimedClipItemDataModel model = models.get(i);
                    if (model != null) {
                        sb.append(model.rawFilePath).append(';');
                    }
                }
                srcString = sb.toString();
            }
        }
        return srcString;
    }

    /**
     * Returns one model per clip in the storyboard of element groupIndex. It returns null when
     * groupIndex is not below the element count, the read fails, or the storyboard is empty; the
     * count check only rejects indices that are too large.
     */
    public static ArrayList<TrimedClipItemDataModel> getStoryboardModels(QSceneClip sceneClip, int groupIndex) {
        int elementCount = sceneClip.getElementCount();
        if (elementCount <= groupIndex) {
            return null;
        }
        QStoryboard storyboard = new QStoryboard();
        if (sceneClip.getElementSource(groupIndex, storyboard) != 0) {
            return null;
        }
        final int storyboardItemCount = storyboard.getClipCount();
        if (storyboardItemCount <= 0) {
            return null;
        }

        ArrayList<TrimedClipItemDataModel> storyboardModels = new ArrayList<>();

        for (int i = 0; i < storyboardItemCount; ++i) {
            // Clips come from StoryboardClips.getClip. A clip without a file source still adds a
            // model with rawFilePath unset, so the list length equals the number of non-null
            // clips.
            QClip qClip = StoryboardClips.getClip(storyboard, i);
            if (qClip != null) {
                TrimedClipItemDataModel model = new TrimedClipItemDataModel();
                QRange sourceRangeProp = (QRange) qClip.getProperty(12318);
                QMediaSource sourceMedia = (QMediaSource) qClip.getProperty(12290);
                if (sourceMedia != null && sourceMedia.getSourceType() == 0) {
                    Object objSrc = sourceMedia.getSource();
                    if (objSrc != null) {
                        model.rawFilePath = (String) objSrc;
                    }
                }
                if (sourceRangeProp != null) {
                    int streamDuration = sourceRangeProp.get(1);
                    int startPos = sourceRangeProp.get(0);
                    model.trimRange = new VeRange(startPos, streamDuration);
                }
                storyboardModels.add(model);
            }
        }
        return storyboardModels;
    }

    /**
     * Returns the first QSceneClip in clip order, or null for a null or empty storyboard or one
     * that holds no scene clip.
     */
    public static QSceneClip findSceneClip(QStoryboard qStoryboard) {
        if (qStoryboard != null) {
            int clipCount = qStoryboard.getClipCount();
            if (clipCount > 0) {
                for (int i = 0; i < clipCount; ++i) {
                    QClip qClip = qStoryboard.getClip(i);
                    if (qClip instanceof QSceneClip) {
                        return (QSceneClip)qClip;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads the boolean under 12301 from the element's data clip; a failed read or a missing data
     * clip gives false, the same as an unflagged element.
     */
    public static boolean isElementFlagged(QSceneClip sceneClip, int elementIndex) {
        QStoryboard storyboard = new QStoryboard();
        if (sceneClip.getElementSource(elementIndex, storyboard) != 0) {
            return false;
        }
        QClip dataClip = storyboard.getDataClip();
        if (dataClip != null) {
            return  (boolean)(dataClip.getProperty(12301));
        }
        return false;
    }

    /**
     * Writes the flag under 12301 that isElementFlagged reads back. Returns true once a data clip
     * exists, whatever setProperty returns, and does not set the storyboard back with
     * setElementSource.
     */
    public static boolean setElementFlag(QSceneClip sceneClip, int elementIndex, boolean beFlagged) {
        QStoryboard storyboard = new QStoryboard();
        if (sceneClip.getElementSource(elementIndex, storyboard) != 0) {
            return false;
        }

        QClip dataClip = storyboard.getDataClip();
        if (dataClip != null) {
            if (beFlagged) {
                dataClip.setProperty(12301, true);
            } else {
                dataClip.setProperty(12301, false);
            }
            return true;
        }
        return false;
    }

    /**
     * Both branches write a fresh QSFParam under 12323, and turning the mode off also resets the
     * timestamp to 0, so a previous timeStamp is not kept. True means the data clip existed, not
     * that setProperty succeeded.
     */
    public static boolean setSingleFrameMode(QSceneClip sceneClip, int  elementIndex, int timeStamp, boolean beSingleFrame) {
        if (sceneClip == null) {
            return false;
        }

        QStoryboard storyboard = new QStoryboard();
        if (sceneClip.getElementSource(elementIndex, storyboard) != 0) {
            return false;
        }

        QClip dataClip = storyboard.getDataClip();
        if (dataClip != null) {
            if (beSingleFrame) {
                QSFParam param= new QSFParam();
                param.isSingleFrame = true;
                param.timeStamp = timeStamp;
                dataClip.setProperty(12323, param );
            } else {
                QSFParam param= new QSFParam();
                param.isSingleFrame = false;
                param.timeStamp = 0;
                dataClip.setProperty(12323, param );
            }
            return true;
        }
        return false;
    }

    /**
     * Copies the Android rect field for field into a QRect and writes it under 12314, the same key
     * the fit helpers write; values are used as given, so the caller supplies them on the 0–10000
     * scale those helpers use. Success means setProperty returned 0.
     */
    public static boolean setElementRect(QSceneClip sceneClip, int elementIndex, android.graphics.Rect rect) {
        if (sceneClip == null || elementIndex < 0 || rect == null) {
            return false;
        }

        QStoryboard storyboard = new QStoryboard();
        if (sceneClip.getElementSource(elementIndex, storyboard) != 0) {
            return false;
        }

        QRect sourceRegion = new QRect(rect.left, rect.top, rect.right, rect.bottom);

        return storyboard.getDataClip().setProperty(12314, sourceRegion) == 0;
    }

    /**
     * Writes the range (position, length) under 12292 on the data clip of elementIndex, then sets
     * the storyboard back as that element's source; the result is that setElementSource call. An
     * index at or above the element count matches no loop pass and gives false.
     */
    public static boolean setElementRange(QSceneClip sceneClip, int elementIndex, VeRange range) {
        if (sceneClip == null || elementIndex < 0 || range == null) {
            return false;
        }

        int count = sceneClip.getElementCount();
        for (int index = 0; index < count; index++) {
            if (index == elementIndex) {
                QStoryboard storyboard = new QStoryboard();
                if (sceneClip.getElementSource(index, storyboard) != 0) {
                    continue;
                }

                QClip streamClip = storyboard.getDataClip();
                if (streamClip != null ) {
                    int ret = streamClip.setProperty(12292, new QRange(range.getPosition(), range.getLength()));
                    if (ret == 0) {
                        return sceneClip.setElementSource(index, storyboard) == 0;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 调整元素区域以适应画布大小
     *
     * @param sceneClip 目标场景剪辑
     * @param streamSize 视频流大小
     * @param useAlignment 是否使用对齐方式
     * @return 调整成功返回true，失败返回false
     */
    public static boolean fitElementRegions(QSceneClip sceneClip, VeMSize streamSize, boolean useAlignment) {
        if (sceneClip == null || streamSize == null) {
            android.util.Log.d("fuck" , "fail11");
            return false;
        }

        // Each element is processed on its own. A storyboard that can't be read is skipped without
        // failing, and an element whose fit fails keeps its region. The first failed region write
        // returns false, with earlier elements already updated.
        int count = sceneClip.getElementCount();
        for (int index = 0; index < count; index++) {
            QStoryboard resultStory = new QStoryboard();
            int ret = sceneClip.getElementSource(index, resultStory);
            if (ret != 0) {
                android.util.Log.d("fuck" , "fail9");
                continue;
            }

            // 获取剪辑属性中的原始区域信息
            QClip dataClip = resultStory.getDataClip();
            VeMSize videoSizeVe = ClipSizeUtils.getClipVideoSize(dataClip);
            AppLogger.i(TAG, "updateSceneClipSourceRegion1 videoSize:" + videoSizeVe);
            // The current region is read only to log it, but the dereference still requires 12314
            // to hold a rect.
            QRect qRect1 = (QRect)(dataClip.getProperty(12314));
            android.graphics.Rect regionOld1 = new android.graphics.Rect(qRect1.left, qRect1.top, qRect1.right, qRect1.bottom);
            AppLogger.i(TAG, "updateSceneClipSourceRegion11 oldRect:" + regionOld1);

            // 获取场景元素区域信息
            QRect region = sceneClip.getElementRegion(index);
            VeMSize itemPreviewSize = null;

            if (region != null) {
                int itemPreviewWidth = region.right - region.left;
                int itemPreviewHeight = region.bottom - region.top;
                itemPreviewWidth = streamSize.width * itemPreviewWidth / 10000;
                itemPreviewHeight = streamSize.height * itemPreviewHeight / 10000;

                itemPreviewSize = new VeMSize(SizeUtil.roundToMultiple(itemPreviewWidth, 4), SizeUtil.roundToMultiple(itemPreviewHeight, 4));
                AppLogger.i(TAG, "updateSceneClipSourceRegion111 region.left:" + region.left + ";region.top=" + region.top);
            }

            // 计算裁剪后的尺寸
            AppLogger.i(TAG, "updateSceneClipSourceRegion2 streamSizeVe:" + streamSize);
            AppLogger.i(TAG, "updateSceneClipSourceRegion3 previewSize:" + itemPreviewSize);
            // The size and alignment steps match computeSourceRegion; here the result is written
            // to the data clip instead of returned.
            VeMSize fitOutSize = SizeUtil.fitSizeWithin(videoSizeVe, itemPreviewSize);
            if (fitOutSize != null && fitOutSize.width > 0 && fitOutSize.height > 0) {
                AppLogger.i(TAG, "updateSceneClipSourceRegion4 fitOutSize:" + fitOutSize);

                // 区域坐标按 10000 归一化

                int width = itemPreviewSize.width * 10000 / fitOutSize.width;
                int height = itemPreviewSize.height * 10000 / fitOutSize.height;
                QRect destRegion = new QRect(0, 0, 10000, 10000);
                if (useAlignment) {
                    int alignment = sceneClip.getElementSourceAlignment(index);
                    if (alignment == 96) {
                        destRegion.left = (10000 - width) / 2;
                        destRegion.right = destRegion.left + width;
                        destRegion.top = (10000 - height) / 2;
                        destRegion.bottom = destRegion.top + height;
                    } else if ((alignment & 1) == 1) {
                        destRegion.left = 0;
                        destRegion.right = destRegion.left + width;
                        destRegion.top = (10000 - height) / 2;
                        destRegion.bottom = destRegion.top + height;
                    } else if ((alignment & 2) == 2) {
                        destRegion.right = 10000;
                        destRegion.left = destRegion.right - width;
                        destRegion.top = (10000 - height) / 2;
                        destRegion.bottom = destRegion.top + height;
                    } else if ((alignment & 4) == 4) {
                        destRegion.left = 0;
                        destRegion.right = destRegion.left + 10000;
                        destRegion.top = 0;
                        destRegion.bottom = destRegion.top + height;
                    } else if ((alignment & 8) == 8) {
                        destRegion.left = 0;
                        destRegion.right = destRegion.left + 10000;
                        destRegion.bottom = 10000;
                        destRegion.top = destRegion.bottom - height;

                    }
                } else {
                    // With useAlignment false, every element is centred on both axes, the same as
                    // the 96 alignment case.
                    destRegion.left = (10000 - width) / 2;
                    destRegion.right = destRegion.left + width;
                    destRegion.top = (10000 - height) / 2;
                    destRegion.bottom = destRegion.top + height;
                }
                AppLogger.i(TAG, "updateSceneClipSourceRegion5 destRegion.left:" + destRegion.left +";destRegion.top="+destRegion.top+";destRegion.right="+destRegion.right+";destRegion.bottom="+destRegion.bottom);

                // 设置调整后的区域
                ret = dataClip.setProperty(12314, destRegion);
                if (ret != 0) {
                    android.util.Log.d("fuck" , "fail10");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Fits every element region centred, ignoring each element's own alignment.
     */
    public static boolean fitElementRegionsDefault(QSceneClip sceneClip, VeMSize streamSize) {
        return fitElementRegions(sceneClip, streamSize, false);
    }

    /**
     * A non-empty e is preferred over c, and DEFAULT_PIP_SOURCE is used when both are empty.
     * stModel.trimRange must not be null. The new source reuses the scene's current range stored under
     * 12292.
     */
    public static boolean replaceElementSource(QSceneClip sceneClip, int elementIndex, TrimedClipItemDataModel stModel) {
        String elementResPath;
        if (stModel == null) {
            return false;
        }

        // The model is checked for null before a path is chosen; the existence check below then
        // applies to whichever path was picked, including the default asset path.
        if (TextUtils.isEmpty(stModel.exportPath)) {
            elementResPath = stModel.rawFilePath;
        } else {
            elementResPath = stModel.exportPath;
        }

        if (TextUtils.isEmpty(elementResPath)) {
            elementResPath = DEFAULT_PIP_SOURCE;
        }

        // elementIndex is only checked for being negative; the upper bound is left to
        // getElementSource.
        if (sceneClip == null || elementIndex < 0|| !FileSystemUtils.isFileExisted(elementResPath)) {
            return false;
        }

        int ret;
        QStoryboard storyboard = null;
        // The scene's own 12292 range is read before the element is fetched, and it is passed to
        // replaceWithSrc wrapped in a new QRange.
        QRange prevDisplayRange = (QRange)sceneClip.getProperty(12292);
        storyboard = new QStoryboard();
        ret = sceneClip.getElementSource(elementIndex, storyboard);
        if (ret != 0) {
            return false;
        }
        QMediaSource source = new QMediaSource(0, false, elementResPath);
        // Only the storyboard's first clip is replaced, so any other clips in the element
        // storyboard stay. On success the storyboard's preview size is refreshed from the data
        // clip's video size; the storyboard is not set back with setElementSource.
        ret = (storyboard.getClip(0)).replaceWithSrc(source, new QRange(stModel.trimRange.getPosition(), stModel.trimRange.getLength()), new QRange(prevDisplayRange));
        if (ret == 0) {
            StoryboardUtils.setPreviewSize(storyboard, ClipSizeUtils.getClipVideoSize(storyboard.getDataClip()));
            return true;
        }

        return false;
    }

    /**
     * Replaces everything in the element storyboard with one new clip from exportPath, or from
     * rawFilePath when exportPath is empty, then trims both elements to the shorter real duration.
     * Unlike replaceElementSource, there is no fallback to DEFAULT_PIP_SOURCE.
     */
    public static boolean replaceElementClip(QSceneClip sceneClip,int elementIndex, TrimedClipItemDataModel stModel) {
        String elementResPath;
        if (stModel == null) {
            return false;
        }
        if (!TextUtils.isEmpty(stModel.exportPath)) {
            elementResPath = stModel.exportPath;
        } else {
            elementResPath = stModel.rawFilePath;
        }
        if (sceneClip == null || elementIndex < 0 || !FileSystemUtils.isFileExisted(elementResPath)) {
            return false;
        }

        int ret;
        QStoryboard storyboard = new QStoryboard();
        ret = sceneClip.getElementSource(elementIndex, storyboard);
        if (ret != 0) {
            return false;
        }

        QMediaSource source = new QMediaSource(0, false, elementResPath);
        QClip clip = new QClip();
        ret = clip.init(EngineFacade.getQEngine(), source);
        if (ret != 0) {
            return false;
        }
        // Clearing happens only after the new clip has initialised, so an init failure returns
        // false before the element's storyboard is emptied.
        storyboard.removeAllClip();
        // When crop is enabled, a non-square source is cropped using ClipSizeUtils.getCropRegion. A
        // square source is left uncropped.
        if (stModel.bCropEnable) {
            int srcWidth = 0;
            int srcHeight = 0;
            QVideoInfo qVideoInfo = (QVideoInfo)(clip.getProperty(12291));
            if (qVideoInfo != null) {
                srcWidth = qVideoInfo.get(3);
                srcHeight = qVideoInfo.get(4);
            }
            // Both sides stay 0 when the video info is missing, which counts as square and skips
            // the crop; only a non-null region from the helper is written.
            if (srcWidth != srcHeight) {
                QRect region = ClipSizeUtils.getCropRegion(srcWidth, srcHeight);
                if (region != null) {
                    clip.setProperty(12314, region);
                }
            }
        }
        // A null trim range is allowed here, unlike in replaceElementSource.
        if (stModel.trimRange != null) {
            VeRange src = stModel.trimRange;
            QRange qRange1 = new QRange(src.getPosition(), src.getLength());
            clip.setProperty(12318, qRange1);
        }

        // From here on the method returns true whatever insertClip, setElementSource or the
        // property writes return.
        ret = storyboard.insertClip(clip, 0);
        int duration1 = clip.getRealVideoDuration() ;
        // The storyboard is set as the element source here, before its preview size is refreshed,
        // and again at the end once its range is written.
        sceneClip.setElementSource(elementIndex, storyboard);
        StoryboardUtils.setPreviewSize(storyboard, ClipSizeUtils.getClipVideoSize(storyboard.getDataClip()));

        // 特别处理另一个场景
        QStoryboard storyboard2 = new QStoryboard();
        // The other element is 1 for index 0 and 0 for every other index, so index 2 also pairs
        // with element 0. A new 7000 clip next to a 4000 clip gives both elements the range (0,
        // 4000); if the other element can't be read, only the new clip gets (0, 7000).
        int otherIndex = elementIndex == 0 ? 1 : 0;
        ret = sceneClip.getElementSource(otherIndex, storyboard2);
        if (ret == 0 && storyboard2.getClipCount() > 0) {
            QClip clipTmp = storyboard2.getClip(0);
            if (clipTmp != null) {
                int duration2 = clipTmp.getRealVideoDuration();
                if (duration2 < duration1) {
                    duration1 = duration2;
                }
                QRange displayRange = new QRange(0, duration1);
                storyboard2.getDataClip().setProperty(12292, displayRange);
                sceneClip.setElementSource(otherIndex, storyboard2);
            }
        }

        QRange displayRange = new QRange(0, duration1);
        QClip dataClip = storyboard.getDataClip();
        if (dataClip != null) {
            dataClip.setProperty(12292, displayRange);
        }

        sceneClip.setElementSource(elementIndex, storyboard);
        return true;
    }

}
