/*
 * Reads and writes project-level settings on an engine QStoryboard: the playable time range, the
 * stream, export and preview sizes, the theme id and a boolean flag. It also scans clips for
 * special types. Theme-aware methods ask ThemeUtil about a valid theme, covers and the theme id,
 * then look up the template size. They fall back to the first clip's size or to SizeUtil defaults.
 * getPreviewSize and setPreviewSize share property 16395, so once a preview size is stored it wins
 * over any later computed stream size. applyAutoResolution and the updateStreamResolution methods
 * are the ones that rewrite it.
 */
package app.effect4;

import app.EngineFacade;
import app.TemplateListenerHelper;
import app.effect3.StoryboardClips;
import app.effects.BubbleSubtypes;
import app.media3.AppLogger;
import app.media3.SizeUtil;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.entity.VeRange;

import jallarix.engine.base.QRange;
import jallarix.engine.base.QUtils;
import jallarix.engine.base.QVideoInfo;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;
import jallarix.engine.storyboard.QStoryboard;
import jallarix.utils.QPoint;
import jallarix.utils.QSize;

public class StoryboardUtils {
    public static final String TAG = "QEStoryboardUtil";
    public static final String WATERMARK_CODE_KEY = "xy_digital_watermark_code_key";


    /**
     * 获取时间范围
     */
    public static VeRange getProjectRange(QStoryboard qStoryboard) {
        if (qStoryboard == null) {
            return null;
        }
        VeRange projectRange;
        // For a theme, the range skips the cover and back cover. It starts at the first content
        // clip and, with a back cover, ends where the clip at index count-2 ends. The VeRange
        // holds start and span: with a cover, a first content clip at 500, no back cover and
        // duration 10000, the result is (500, 9500). An end not after begin, or past the duration,
        // collapses the span to 1. Without a valid theme or clips the range is (0, duration).
        if (ThemeUtil.isValidTheme(qStoryboard)
                && qStoryboard.getClipCount() > 0) {
            boolean hasCover = ThemeUtil.hasCover(qStoryboard);

            int pos = hasCover ? 1 : 0;
            QRange temp = qStoryboard.getClipTimeRange(pos);
            int begin = (temp == null) ? 0 : temp.get(0);


            int end;
            boolean hasBackCover = ThemeUtil.hasBackCover(qStoryboard);
            if (hasBackCover) {
                int backCoverPos = StoryboardClips.getClipCount(qStoryboard) - 2;
                temp = qStoryboard.getClipTimeRange(backCoverPos);
                if (temp != null) {
                    end = temp.get(0) + temp.get(1);
                } else {
                    end = 0;
                }
            } else {//没有封底
                end = qStoryboard.getDuration();
            }

            if (end > begin && end <= qStoryboard.getDuration()) {
                end = end - begin;
            } else {
                end = 1;
            }
            projectRange = new VeRange(begin, end);
        } else {
            projectRange = new VeRange(0, qStoryboard.getDuration());
        }
        return projectRange;
    }


    /**
     * 获取工程输出宽高
     *
     * @param storyboard QStoryboard
     * @return 输出宽高，标记已设置时为null
     */
    public static VeMSize getOutputSize(QStoryboard storyboard) {
        VeMSize streamSize;
        boolean isTemplate = isFlagSet(storyboard);

        if (isTemplate) {
            streamSize = null;
        } else {
            streamSize = getStreamSizeForStoryboard(storyboard);
        }
        return streamSize;
    }

    /**
     * 根据主题id获取出流的宽高
     */
    public static VeMSize getStreamSizeById(long themeID) {
        VeMSize streamSize = null;
        // Theme ids of 0 or below and excluded templates give null. An included template without a
        // readable size falls back to SizeUtil.defaultSize only when usesDefaultSize allows it.
        if (themeID > 0 && !BubbleSubtypes.isExcludedTemplate(themeID)) {
            String path = TemplateListenerHelper.getTemplateName(themeID);
            streamSize = getThemeStreamSizeFromPath(path);
            if (streamSize == null && BubbleSubtypes.usesDefaultSize(themeID)) {
                streamSize = SizeUtil.defaultSize();
            }
        }
        return streamSize;
    }

    /**
     * 从工程的主题获取分辨率
     *
     * @param storyboard
     * @return
     */
    public static VeMSize getStreamSizeFromStoryboard(QStoryboard storyboard) {
        // getStoryboardThemeId returns a boxed Long that is unboxed here; a missing id becomes 0
        // and so yields null.
        long themeID = getStoryboardThemeId(storyboard);
        return getStreamSizeById(themeID);
    }

    /**
     * 获取默认分辨率
     *
     * @param storyboard
     * @return
     */
    public static VeMSize getDefaultStreamSize(QStoryboard storyboard) {
        // Uses the size of clip 0, falling back to the maximum preview size when that is null.
        VeMSize streamSize = StoryboardClips.getClipSize(storyboard, 0);
        if (streamSize == null) {
            streamSize = SizeUtil.getMaxPreviewSize();
        }
        return streamSize;
    }

    /**
     * 获取出流的宽高
     *
     * @param storyboard QStoryboard
     * @return 出流的宽高
     */
    public static VeMSize getStreamSizeForStoryboard(QStoryboard storyboard) {
        if (storyboard == null) {
            return null;
        }
        // Unlike getStreamSizeById and getExportSize, there is no usesDefaultSize fallback: a
        // theme without a template size drops straight to getDefaultStreamSize.
        boolean isTheme = ThemeUtil.isValidTheme(storyboard);
        if (isTheme) {
            long themeID = ThemeUtil.getThemeId(storyboard);
            if (themeID > 0 && !BubbleSubtypes.isExcludedTemplate(themeID)) {
                VeMSize streamSize = VideoFormatUtils.getThemeStreamSize(TemplateListenerHelper.getTemplateName(themeID));
                if (streamSize != null) {
                    return streamSize;
                }
            }

        }
        return getDefaultStreamSize(storyboard);

    }

    /**
     * 获取导出宽高
     */
    public static VeMSize getExportSize(QStoryboard storyboard) {
        if (storyboard == null) {
            return null;
        }
        final boolean isTheme = ThemeUtil.isValidTheme(storyboard);
        if (isTheme) {
            long themeID = ThemeUtil.getThemeId(storyboard);
            if (themeID > 0 && !BubbleSubtypes.isExcludedTemplate(themeID)) {
                // Tries the template size first, then SizeUtil.defaultSize for themes that use it,
                // before any clip-based size.
                VeMSize streamSize = VideoFormatUtils.getThemeStreamSize(TemplateListenerHelper.getTemplateName(themeID));
                if (streamSize != null) {
                    return streamSize;
                }
                if (BubbleSubtypes.usesDefaultSize(themeID)) {
                    return SizeUtil.defaultSize();
                }
            }
        }
        // This is the non-theme path, or a theme without a usable template size. Clip 0's size is
        // aligned, shrunk to the maximum preview size if needed, stretched to that size's aspect
        // for themes, then aligned again. A null clip size returns null.
        VeMSize exportSize = StoryboardClips.getClipSize(storyboard, 0);
        if (exportSize != null) {
            VeMSize streamSize = SizeUtil.getMaxPreviewSize();
            VeMSize alignedSize = SizeUtil.alignSize(exportSize);
            int fitW = alignedSize.width;
            int fitH = alignedSize.height;
            boolean isLandscape = fitW > fitH;
            int maxW = streamSize.width;
            int maxH = streamSize.height;
            // Passes only if the area fits and each side fits with orientation taken into account.
            // A portrait 1080x1920 is checked as 1920 against the max width and 1080 against the
            // max height.
            boolean fitsLimit = fitW * fitH <= maxW * maxH
                    && (isLandscape ? fitW <= maxW && fitH <= maxH : fitH <= maxW && fitW <= maxH);
            if (!fitsLimit) {
                // 竖屏先转为横屏再适配，之后转回
                if (!isLandscape) {
                    alignedSize = new VeMSize(fitH, fitW);
                }
                alignedSize = SizeUtil.fitSizeWithin(alignedSize, streamSize);
                if (!isLandscape) {
                    alignedSize = new VeMSize(alignedSize.height, alignedSize.width);
                }
            }

            if (isTheme) {
                // 按最大预览尺寸的宽高比扩展
                VeMSize length;
                // The target aspect is the maximum preview size, rotated to match the clip's
                // orientation.
                if (isLandscape) {
                    length = new VeMSize(streamSize.width, streamSize.height);
                } else {
                    length = new VeMSize(streamSize.height, streamSize.width);
                }
                int rootW = alignedSize.width;
                int rootH = alignedSize.height;
                int ratioW = length.width;
                int ratioH = length.height;
                // Widens to the target aspect, or grows the height if widening would shrink the
                // width. With a 1280x720 target, 720x720 becomes 1280x720 (720*1280/720). For
                // 1280x540, extendedW is 960, so the height becomes 720*1280/1280 = 720.
                int extendedW = rootH * ratioW / ratioH;
                if (extendedW < rootW) {
                    rootH = ratioH * rootW / ratioW;
                } else {
                    rootW = extendedW;
                }
                alignedSize = new VeMSize(rootW, rootH);
            }

            exportSize = SizeUtil.alignSize(alignedSize);

            //竖屏
            if (exportSize.width < exportSize.height) {
                QClip clip = storyboard.getClip(0);
                // 12289 属性值为 2 的片段使用设备竖屏尺寸
                if (clip != null && ((Integer) clip.getProperty(12289)).intValue() == 2) {
                    VeMSize rootSize = SizeUtil.getDeviceFitVerticalSize();
                    if (rootSize != null && rootSize.width > 0 && rootSize.height > 0) {
                        exportSize.width = rootSize.width;
                        exportSize.height = rootSize.height;
                    }
                }
            }
        }
        return exportSize;
    }


    /**
     * 获取预览分辨率
     *
     * @param storyboard QStoryboard
     * @return 预览分辨率
     */
    public static VeMSize getPreviewSize(QStoryboard storyboard) {
        if (storyboard == null) {
            return null;
        }
        // A stored QPoint wins. Otherwise the stream size is computed and stored only when both
        // sides are positive, so the next call reads the stored value back.
        Object property = storyboard.getProperty(16395);
        if (property instanceof QPoint) {
            QPoint qPoint = (QPoint) property;
            return new VeMSize(qPoint.x, qPoint.y);
        } else {
            VeMSize streamSize = getStreamSizeForStoryboard(storyboard);
            if (streamSize != null && streamSize.height > 0 && streamSize.width > 0) {
                setPreviewSize(storyboard, streamSize);
            }
            return streamSize;
        }

    }


    /**
     * 兼容theme 和 普通多段模版
     *
     * @param storyboard QStoryboard
     * @return 第一个可视片段的起始时间
     */
    public static int getFirstVisibleClipTime(QStoryboard storyboard) {
        if (storyboard == null) {
            return 0;
        }
        int startHint = -1;
        boolean hasCover = ThemeUtil.hasCover(storyboard);
        int clipCount = storyboard.getClipCount();
        for (int i = 0; i < clipCount; i++) {
            // With a cover, indices shift by one so the cover is skipped; the first non-negative
            // clip time is taken.
            startHint = StoryboardClips.getClipTime(storyboard, hasCover ? (i + 1) : i);
            if (startHint >= 0) {
                break;
            }
        }

        if (hasCover) {
            // The transition after the cover is added when its length is positive and the sum
            // stays below the duration. A clip at 3000 with a transition of 500 and duration 10000
            // gives 3500. A result that is still negative becomes 0.
            QRange qRangeTransForCover00 = storyboard.getTransitionTimeRange(0);
            if (qRangeTransForCover00 != null) {
                int transition00Offset = qRangeTransForCover00.get(1);
                if (transition00Offset > 0 && (startHint + transition00Offset) < storyboard.getDuration()) {
                    startHint += transition00Offset;
                }
            }
        }

        boolean firstClipOffsetValid = startHint >= 0;
        boolean hasValidDuration = firstClipOffsetValid;
        if (!hasValidDuration) {
            startHint = 0;
        }
        return startHint;
    }

    /**
     * 获取工程的theme id
     *
     * @param storyboard QStoryboard
     * @return 工程的theme id
     */
    public static Long getStoryboardThemeId(QStoryboard storyboard) {
        if (storyboard == null) {
            return 0L;
        }
        // Property 16394 must be a Long; anything else, including null, reads as 0.
        Object property = storyboard.getProperty(16394);
        return property instanceof Long ? ((long) property) : 0;
    }

    public static QVideoInfo getVideoInfo(QStoryboard storyboard) {
        if (storyboard == null) {
            return null;
        }
        // The data clip is only checked for presence; the info itself comes from the storyboard's
        // property 12291.
        QClip dataClip = storyboard.getDataClip();
        if (dataClip == null) {
            return null;
        }
        Object property = storyboard.getProperty(12291);
        return property == null ? null : (QVideoInfo) property;
    }

    /**
     * @param themePath
     * @return 获取theme对应的分辨率
     */
    public static VeMSize getThemeStreamSizeFromPath(String themePath) {
        // Fits the template size within the maximum preview size through getFitSizeAligned; a
        // missing or non-positive size gives null. The computation matches
        // VideoFormatUtils.getThemeStreamSize, but logs through AppLogger.debug.
        QSize xytSize = BubbleSubtypes.getTemplateSize(themePath);
        if (xytSize != null && xytSize.mWidth > 0 && xytSize.mHeight > 0) {
            VeMSize resultSize;
            VeMSize limitSize = SizeUtil.getMaxPreviewSize();
            resultSize = SizeUtil.getFitSizeAligned(new VeMSize(xytSize.mWidth, xytSize.mHeight), limitSize);
            AppLogger.debug(TAG, "getThemeStreamSize resultSize=" + resultSize);
            AppLogger.debug(TAG, "getThemeStreamSize limitSize=" + limitSize);
            AppLogger.debug(TAG, "getThemeStreamSize xytSize=" + xytSize.mWidth + "," + xytSize.mHeight);
            return resultSize;
        } else {
            return null;
        }
    }

    public static String describeSlowSmooth(QStoryboard storyboard) {
        if (storyboard == null) {
            return "slowSmooth: " + "storyboard=null";
        }
        // Produces one "/index:i slowSmooth:type" segment per non-null clip, or an empty string
        // when there are no clips.
        StringBuilder sb = new StringBuilder();
        int count = storyboard.getClipCount();
        for (int index = 0; index < count; index++) {
            QClip clip = storyboard.getClip(index);
            if (clip != null) {
                sb.append("/index:").append(index).append(" slowSmooth:").append(ClipUtilsKt.getSpecialType(clip));
            }
        }
        return sb.toString();
    }

    /**
     * 工程中是否有慢动作片段
     *
     * @param storyboard QStoryboard
     * @return 是否有慢动作片段
     */
    public static boolean hasSlowSmoothClip(QStoryboard storyboard) {
        if (storyboard == null) {
            return false;
        }
        // Stops at the first clip for which ClipUtilsKt.hasClearRange holds.
        int count = storyboard.getClipCount();
        for (int index = 0; index < count; index++) {
            QClip clip = storyboard.getClip(index);
            if (clip != null) {
                if (ClipUtilsKt.hasClearRange(clip)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 工程中是否有特殊片段
     *
     * @param storyboard QStoryboard
     * @return 是否有特殊片段
     */
    public static boolean hasAnySmoothClip(QStoryboard storyboard) {
        if (storyboard == null) {
            return false;
        }
        // Same scan as hasSlowSmoothClip, but the test is ClipUtilsKt.isSpecialType.
        int count = storyboard.getClipCount();
        for (int index = 0; index < count; index++) {
            QClip clip = storyboard.getClip(index);
            if (clip != null) {
                if (ClipUtilsKt.isSpecialType(clip)) {
                    return true;
                }
            }
        }
        return false;
    }


    public static boolean isFlagSet(QStoryboard storyboard) {
        Object property;
        // A null storyboard or an absent property reads as false.
        if (storyboard != null && (property = storyboard.getProperty(16400)) != null) {
            return (boolean) property;
        } else {
            return false;
        }
    }

    public static void setFlagSet(QStoryboard storyboard, boolean enable) {
        if (storyboard != null) {
            storyboard.setProperty(16400, enable);
        }
    }

    /**
     * 始终返回 false
     */
    public static boolean isUnsupported(QStoryboard qStoryboard) {
        return false;
    }

    public static void applyAutoResolution(QStoryboard storyboard) {
        // Width becomes 1080 for an HD code of 4 or more, 720 for exactly 2, and 480 otherwise.
        // Height keeps the current preview aspect using integer division, so a 1280x720 preview at
        // code 4 gives 1080x607. getPreviewSize must return a size with a nonzero width.
        int supportHD = QUtils.IsSupportHD(EngineFacade.getQEngine());
        VeMSize streamSize = getPreviewSize(storyboard);
        if (supportHD >= 4) {
            final int desW = 1080;
            int desH = desW * streamSize.height / streamSize.width;
            setPreviewSize(storyboard, new VeMSize(desW, desH));
        } else if (supportHD == 2) {
            final int desW = 720;
            int desH = desW * streamSize.height / streamSize.width;
            setPreviewSize(storyboard, new VeMSize(desW, desH));
        } else {
            final int desW = 480;
            int desH = desW * streamSize.height / streamSize.width;
            setPreviewSize(storyboard, new VeMSize(desW, desH));
        }

    }

    public static void setPlaceholder(QStoryboard storyboard, boolean skipDecode) {
    }


    /**
     * 设置分辨率
     */
    public static boolean setPreviewSize(QStoryboard storyboard, VeMSize streamSize){
        if (streamSize == null || storyboard == null) {
            return false;
        }
        // This is the same property getPreviewSize reads first.
        storyboard.setProperty(16395, new QPoint(streamSize.width, streamSize.height));
        return true;
    }




    public static boolean applyEffectScale(final QStoryboard qStoryboard, long layoutMode) {
        // Only layout modes below 131080 change anything; the result is always true, and
        // exceptions are printed.
        if (layoutMode < 131080L) {
            try {
                int clipCount = EffectPropertyUtils.getEffectCountByGroup(qStoryboard.getDataClip(), 3);
                for (int index = 0; index < clipCount; index++) {
                    QEffect clipEffect = EffectModelBuildUtils.getStoryboardEffect(qStoryboard, 3, index);
                    if (clipEffect != null) {
                        // Each effect in group 3, and below in group 8, gets property 4100 set
                        // just above the group's maximum value. That maximum is recomputed for
                        // each effect, after the earlier effects in the loop were written.
                        clipEffect.setProperty(4100, 0.0005f + EffectModelBuildUtils.getMaxEffectValue(qStoryboard.getDataClip(), 3));
                    }
                }

                clipCount = EffectPropertyUtils.getEffectCountByGroup(qStoryboard.getDataClip(), 8);
                for (int index = 0; index < clipCount; index++) {
                    QEffect clipEffect = EffectModelBuildUtils.getStoryboardEffect(qStoryboard, 8, index);
                    if (clipEffect != null) {
                        clipEffect.setProperty(4100, 0.0005f + EffectModelBuildUtils.getMaxEffectValue(qStoryboard.getDataClip(), 8));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;

    }


    public static boolean updateStreamResolutionFromTheme(QStoryboard qStoryboard) {
        VeMSize currentStreamSize = getStreamSizeFromStoryboard(qStoryboard);
        // Without a theme size the method returns false and leaves the preview size as it was.
        if (currentStreamSize == null) {
            return false;
        }
        AppLogger.debug(TAG, "updatePrjStreamResolutionWithTheme.streamSize width=" + currentStreamSize.width + ",height=" + currentStreamSize.height);
        setPreviewSize(qStoryboard, currentStreamSize);
        return true;
    }


    /**
     * 更新分辨率
     *
     */
    public static boolean updateStreamResolution(QStoryboard qStoryboard, long themeId) {
        VeMSize currentStreamSize = getStreamSizeById(themeId);
        // Falls back to the clip-0 or maximum preview size, so the method reports true even
        // without a theme size.
        if (currentStreamSize == null) {
            currentStreamSize = getDefaultStreamSize(qStoryboard);
        }
        AppLogger.debug(TAG, "updatePrjStreamResolutionWithTheme.streamSize width=" + currentStreamSize.width + ",height=" + currentStreamSize.height);
        setPreviewSize(qStoryboard, currentStreamSize);
        return true;
    }
}
