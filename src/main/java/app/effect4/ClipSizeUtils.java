package app.effect4;

import android.content.res.Resources;

import com.dordeno.mobile.engine.entity.VeMSize;

import app.EngineFacade;
import app.media3.FileSystemUtils;
import app.media3.SizeUtil;
import jallarix.engine.base.QRange;
import jallarix.engine.base.QVideoImportParam;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QMediaSource;
import jallarix.engine.storyboard.QStoryboard;
import jallarix.utils.QRect;

/**
 * Sizes of clips, screens and outputs, and the one-clip storyboard that a trim export starts from.
 */
public class ClipSizeUtils {

    /** Frames per second of an exported stream. */
    public static final int EXPORT_FRAME_RATE = 30;

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** 0 for a file that can be opened, 1 otherwise. */
    public static int getSourceType(String path) {
        return FileSystemUtils.isFileExisted(path) ? 0 : 1;
    }

    /** The bitrate flag tells the engine whether the hardware codec encodes. */
    public static int getBitrateParam() {
        return EngineFacade.isHwCodecEnabled() ? 1 : 0;
    }

    /** The largest size with the source's aspect ratio inside the bounds. */
    public static VeMSize getFitSize(VeMSize size, VeMSize bounds) {
        return SizeUtil.fitSizeWithin(size, bounds);
    }

    public static int getFrameRate(QStoryboard storyboard) {
        return EXPORT_FRAME_RATE;
    }

    /** The video size limited to the maximum size, keeping its aspect ratio. */
    public static VeMSize calcOutputSize(VeMSize maxSize, VeMSize videoSize, boolean allowUpscale) {
        if (videoSize == null) {
            return null;
        }
        if (maxSize == null || maxSize.width <= 0 || maxSize.height <= 0) {
            return new VeMSize(videoSize.width, videoSize.height);
        }
        boolean fits = (long) videoSize.width * videoSize.height <= (long) maxSize.width * maxSize.height;
        if (fits && !allowUpscale) {
            return new VeMSize(videoSize.width, videoSize.height);
        }
        return SizeUtil.fitSizeWithin(videoSize, maxSize);
    }

    /** A storyboard holding one clip of the file, trimmed to the range; null when it fails. */
    public static QStoryboard createStoryboard(String path, QRange range) {
        QStoryboard storyboard = new QStoryboard();
        if (storyboard.init(EngineFacade.getQEngine(), null) != 0) {
            return null;
        }
        QClip clip = new QClip();
        if (clip.init(EngineFacade.getQEngine(), new QMediaSource(0, false, path)) != 0) {
            clip.unInit();
            storyboard.unInit();
            return null;
        }
        if (range != null) {
            clip.setProperty(12292, range);
        }
        if (storyboard.insertClip(clip, 0) != 0) {
            clip.unInit();
            storyboard.unInit();
            return null;
        }
        return storyboard;
    }

    public static QVideoImportParam getVideoImportParam(String path, boolean isHdOutput, boolean isHwDecode, boolean isHwEncode) {
        return new QVideoImportParam();
    }

    /** The clip's video size as it is shown (rotation applied). */
    public static VeMSize getClipVideoSize(QClip clip) {
        return ClipUtilsKt.getVeSize(clip);
    }

    /** The centred square of a width x height source, in 1/10000 units of the source. */
    public static QRect getCropRegion(int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        if (width > height) {
            int side = height * 10000 / width;
            int left = (10000 - side) / 2;
            return new QRect(left, 0, left + side, 10000);
        }
        int side = width * 10000 / height;
        int top = (10000 - side) / 2;
        return new QRect(0, top, 10000, top + side);
    }
}
