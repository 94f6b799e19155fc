/*
 * Renders a cover frame from a project's storyboard and stores it on disk. generateCover drives
 * the flow. getCoverTime picks a time, parsed from the theme's template name or else taken from
 * the first clip start after any theme cover. limitSize caps the stream size, and
 * createCoverBitmap with createThumbnailBitmap renders the frame. The image is saved to the
 * thumbnail path and copied to coverURL, which buildCoverPath fills when it is unset or missing.
 * The storyboard is released with unInit at the end, so callers hand over one they no longer use.
 */
package app.project.workspace;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.valmenix.zoo.base.project.engine.QEDBProject;
import com.dordeno.mobile.engine.entity.VeMSize;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.TemplateListenerHelper;
import app.effect3.StoryboardClips;
import app.effect4.ThemeUtil;
import app.effect4.ThumbnailUtil;
import app.effects.BubbleSubtypes;
import app.media3.FileSystemUtils;
import app.media3.SizeUtil;

import jallarix.engine.base.QRange;
import jallarix.engine.clip.QClip;
import jallarix.engine.storyboard.QClipPosition;
import jallarix.engine.storyboard.QStoryboard;
import jallarix.utils.QAndroidBitmapFactory;
import jallarix.utils.QBitmap;
import jallarix.utils.QBitmapFactory;
import jallarix.utils.QColorSpace;

public class CoverHelper {

    /**
     * Separator between the project file's base name and the timestamp in names built by
     * buildCoverPath.
     */
    public static final String coverSuffix = "_cover_";

    /**
     * 生成封面
     */
    public static Bitmap createCoverBitmap(QStoryboard storyboard, int time, boolean bForceGenerate,
                                    boolean forCover, int nWidth, int nHeight) {
        // Returns null when getClipPosition finds nothing at time or when anything throws.
        try {
            if (StoryboardClips.getClipPosition(storyboard, time) == null) {
                return null;
            }
            QClip firstClip = storyboard.getDataClip();
            // Both sides are rounded to multiples of 4 before the pixel limit is applied, so the
            // limit sees the rounded size.
            nWidth = SizeUtil.roundToMultiple(nWidth, 4);
            nHeight = SizeUtil.roundToMultiple(nHeight, 4);
            VeMSize size = SizeUtil.getSizeUnderPixelLimit(nWidth, nHeight);
            int fixedWidth = size.width;
            int fixedHeight = size.height;
            int defaultWidth = 720;
            int defaultHeight = 1280;
            VeMSize defaultSize = new VeMSize(defaultWidth, defaultHeight);
            // Sizes under 720×1280 (921600 pixels) are refit against that default; for example
            // 1080×1920 (2073600 pixels) is kept as is.
            if (fixedHeight * fixedWidth < defaultSize.width * defaultSize.height) {
                size = SizeUtil.fitSizeWithin(new VeMSize(fixedWidth, fixedHeight), defaultSize);
                fixedHeight = size.height;
                fixedWidth = size.width;
            }
            return (Bitmap) createThumbnailBitmap(firstClip, time, fixedWidth, fixedHeight, bForceGenerate, true, forCover, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 2 without calling the engine when the clip or target is missing or the target is
     * recycled; callers treat any non-zero code as failure.
     */
    public static int fetchKeyframe(QClip clip, QBitmap target, int time, boolean keyframe) {
        if (clip == null || target == null || target.isRecycled()) {
            return 2;
        }
        return clip.getKeyframe(target, time, keyframe, 2);
    }

    /**
     * Caps sizes at 4096×2160 and keeps the aspect ratio by fixing the side that overflows more.
     * For example, 7680×2160 has ratio 3.56, which is above 1.90, so width becomes 4096 and height
     * 2160×4096/7680 = 1152. A 3000×3000 size has ratio 1 and becomes 2160×2160. Sizes within both
     * limits come back unchanged.
     */
    public static VeMSize limitSize(VeMSize size) {
        float w = size.width;
        float h = size.height;
        float ratio = w * 1.0f / h;
        int limitW = 4096;
        int limitH = 2160;
        float limitRatio = limitW * 1.0f / limitH;
        if (w > limitW || h > limitH) {
            if (ratio > limitRatio) {
                w = limitW;
                h = h * 1.0f * w / size.width;
            } else {
                h = limitH;
                w = w * 1.0f * h / size.height;
            }
        }
        return new VeMSize((int) w, (int) h);
    }

    /**
     * A positive time parsed from the theme's template name wins; zero, a negative value or a null
     * storyboard falls back to getFirstClipTime.
     */
    public static int getCoverTime(QStoryboard storyboard) {
        if (storyboard != null) {
            long code = ThemeUtil.getThemeId(storyboard);
            String name = TemplateListenerHelper.getTemplateName(code);
            int time = BubbleSubtypes.parseTime(name);
            if (time > 0) {
                return time;
            }
        }
        return getFirstClipTime(storyboard);
    }

    /**
     * 用于生成工程封面
     */
    public static Object createThumbnailBitmap(QClip dataClip, int time, int outputWidth, int outputHeight, boolean bForceGenerate, boolean keyframe, boolean forCover, boolean bFastMode) {
        // The do/while(false) lets each failed step break to the single null return at the end.
        do {
            if (dataClip == null) break;
            // Any non-zero result from preparing the clip's thumbnail source yields null;
            // bForceGenerate selects mode 65538 over 65537.
            int result = ThumbnailUtil.createThumbnail(dataClip, outputWidth, outputHeight, bForceGenerate ? 65538 : 65537, forCover, bFastMode);
            if (result != 0) {
                break;
            }
            QBitmap bitmapInfoQ = QBitmapFactory.createQBitmapShareWithAndroidBitmap(outputWidth, outputHeight, QColorSpace.QPAF_RGB32_A8R8G8B8);
            if (bitmapInfoQ == null) break;
            // When the frame fetch fails, the native bitmap is recycled and the thumbnail manager
            // destroyed before returning null.
            if (fetchKeyframe(dataClip, bitmapInfoQ, time, keyframe) != 0) {
                if (!bitmapInfoQ.isRecycled()) {
                    bitmapInfoQ.recycle();
                }
                dataClip.destroyThumbnailManager();
                break;
            }

            dataClip.destroyThumbnailManager();
            // The QBitmap is recycled after conversion, so only the returned Android Bitmap
            // outlives this call.
            Bitmap bitmap = QAndroidBitmapFactory.createBitmapFromQBitmap(bitmapInfoQ, false);
            if (!bitmapInfoQ.isRecycled()) {
                bitmapInfoQ.recycle();
            }
            return bitmap;

        } while (false);
        return null;
    }

    /**
     * 获得第一个素材的开始时间
     */
    public static int getFirstClipTime(QStoryboard storyboard) {
        if (storyboard == null) return 0;
        boolean bHasCover = ThemeUtil.hasCover(storyboard);
        int clipCount = storyboard.getClipCount();
        int time = -1;
        for (int i = 0; i < clipCount; ++i) {
            // With a theme cover, index 0 is that cover, so indices shift by one; the loop stops
            // at the first non-negative time.
            int index = bHasCover ? i + 1 : i;
            time = getClipTime(storyboard, index);
            if (time >= 0) {
                break;
            }
        }
        // With a cover, a positive value at index 1 of transition 0's range is added only if the
        // sum stays below the duration. For example, 3000 + 500 gives 3500 in a 10000 storyboard.
        // A negative time, as when no clip is found, is clamped to 0 on return.
        if (bHasCover) {
            QRange range = storyboard.getTransitionTimeRange(0);
            if (range != null) {
                int transitionTime = range.get(1);
                if (transitionTime > 0 && time + transitionTime < storyboard.getDuration())
                    time += transitionTime;
            }
        }
        return time >= 0 ? time : 0;
    }

    public static int getClipTime(QStoryboard storyboard, int index) {
        if (storyboard == null) return 0;
        QClipPosition position = storyboard.GetClipPositionByIndex(index);
        // A missing position returns 0, the same value as a clip that starts at 0.
        if (position == null) {
            return 0;
        }
        return storyboard.GetTimeByClipPosition(position);
    }

    public static boolean isExistingFile(String filePath) {
        // Null or empty paths count as missing, and so do directories.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (file.isFile() && file.exists()) return true;
        return false;
    }

    public static String buildCoverPath(String projectPath) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String timeStr = dateFormat.format(new Date());
        // The path is cut at the last dot, so proj.prj becomes proj_cover_ plus a 14-digit
        // yyyyMMddHHmmss stamp and .jpg. A path with no dot makes substring throw.
        int dotIndex = projectPath.lastIndexOf('.');
        return projectPath.substring(0, dotIndex) + coverSuffix + timeStr + ".jpg";
    }

    /**
     * Synchronized on the class, so covers from the save thread's DuplicateTask and from direct
     * calls are written one at a time. Exceptions are printed and swallowed.
     */
    public static synchronized void generateCover(QEDBProject info, QStoryboard storyboard, boolean bForceGenerate) {
        try {
            int streamWidth = info.streamWidth;
            int streamHeight = info.streamHeight;
            String path = info.thumbnail;
            int time = getCoverTime(storyboard);
            VeMSize engineBuiltinSize = limitSize(new VeMSize(streamWidth, streamHeight));
            int width = engineBuiltinSize.width;
            int height = engineBuiltinSize.height;
            // true goes in as bForceGenerate, and this method's own flag goes in as forCover.
            Bitmap engineBitmap = createCoverBitmap(storyboard, time, true, bForceGenerate, width, height);
            if (engineBitmap != null) {
                FileSystemUtils.saveBitmap(path, engineBitmap, 70);
            }
            if (TextUtils.isEmpty(info.coverURL)
                    || !isExistingFile(info.coverURL)) {
                info.coverURL = buildCoverPath(info.prj_url);
            }
            if (!TextUtils.isEmpty(info.coverURL)) {
                // Any older file at the cover path is removed, the thumbnail is copied there, and
                // the chosen time is recorded in extras.
                if (FileSystemUtils.isFileExists(info.coverURL)) {
                    FileSystemUtils.deleteFile(info.coverURL);
                }
                FileSystemUtils.copyFile(info.thumbnail, info.coverURL);
                info.extras = ClipIdGenerator.putCoverTime(info.extras, time);
            }
            storyboard.unInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
