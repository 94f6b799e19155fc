/*
 * Works out export dimensions and an estimated output file size. getExportSize corrects two fixed
 * 368-pixel sizes, limits the size by resolution level through fitToBounds or fits a GIF to its
 * model size, then aligns it. estimateFileSize combines that size, falling back to the stream
 * size, with the frame rate and the engine's bitrate calculation.
 */
package app.project2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.model.GifExpModel;

import exportparams.CoverInfo;

import app.EngineFacade;
import app.effect4.ClipSizeUtils;
import app.effect4.StoryboardUtils;
import app.media3.SizeUtil;

import jallarix.engine.base.QUtils;
import jallarix.engine.base.QVideoInfo;
import jallarix.engine.storyboard.QStoryboard;

public class ProjectUtil {
    public static final String TAG = "ProjectUtil";
    public static final long AUDIO_BITRATE = 128 * 1000L;

    /**
     * Changes params.size in place, both the 368 correction and, when fitToBounds or getFitSize
     * return the same object, the later steps.
     */
    public static VeMSize getExportSize(CoverInfo params) {
        VeMSize customSize = params.size;
        if (customSize == null) {
            return null;
        } else {
            int width = customSize.width;
            int height = customSize.height;
            // Example: 368x640 becomes 360x640, and 640x368 becomes 640x360.
            if (width == 368 && height == 640) {
                customSize.width = 360;
                customSize.height = 640;
            } else if (height == 368 && width == 640) {
                customSize.width = 640;
                customSize.height = 360;
            }
            VeMSize outSize = customSize;
            int resolution = params.resolutionLevel;
            // Levels 0, 1, 2, 4 and 5 give the short/long bounds 360/640, 720/1280, 1080/1920,
            // 1600/2560 and 2160/3840. Level 10 uses the size's own short and long sides. The GIF
            // branch is reached only for other levels.
            if (resolution == 0) {
                outSize = fitToBounds(customSize, 360, 640);
            } else if (resolution == 1) {
                outSize = fitToBounds(customSize, 720, 1280);
            } else if (resolution == 2) {
                outSize = fitToBounds(customSize, 1080, 1920);
            } else if (resolution == 4) {
                outSize = fitToBounds(customSize, 1600, 2560);
            } else if (resolution == 5) {
                outSize = fitToBounds(customSize, 2160, 3840);
            } else if (resolution == 10) {
                width = customSize.width;
                height = customSize.height;
                if (width > height) {
                    outSize = fitToBounds(customSize, height, width);
                } else {
                    outSize = fitToBounds(customSize, width, height);
                }
            } else if (params.isGif()) {
                GifExpModel model = params.gifModel;
                if (model != null) {
                    outSize = ClipSizeUtils.getFitSize(customSize, model.size);
                }
            }

            SizeUtil.alignSize(outSize);
            return outSize;
        }
    }

    public static long estimateFileSize(@NonNull QStoryboard streamSource, @NonNull CoverInfo param) {
        // 4: 普通视频，10: GIF
        int exportMode = 4;
        if (param.isGif()) {
            exportMode = 10;
        }
        VeMSize size = getExportSize(param);

        int videoWidth = 0;
        int videoHeight = 0;
        if (size != null) {
            videoWidth = size.width;
            videoHeight = size.height;
        }

        // Falls back to the stream size only when both dimensions are zero, so a size with a
        // single zero dimension is passed on unchanged.
        if (videoWidth == 0 && videoHeight == 0) {
            QVideoInfo streamInfo = StoryboardUtils.getVideoInfo(streamSource);
            if (streamInfo != null) {
                videoWidth = streamInfo.get(QVideoInfo.FIELD_WIDTH);
                videoHeight = streamInfo.get(QVideoInfo.FIELD_HEIGHT);
            }
        }

        int frameRate = ClipSizeUtils.getFrameRate(streamSource);
        if (param.isGif()) {
            GifExpModel gifModel = param.gifModel;
            if (gifModel != null) {
                // For GIF output the model's frameRotation replaces the storyboard frame rate.
                frameRate = gifModel.frameRotation;
            }
        }
        long videoBitrate = calcVideoBitrate(frameRate, param.format, exportMode, videoWidth, videoHeight);
        // With bitrates in bits per second and duration in milliseconds, dividing by 8000 gives
        // bytes. Example: (2,000,000 + 128,000) × 10,000 / 8000 = 2,660,000 bytes.
        return (videoBitrate + AUDIO_BITRATE) * streamSource.getDuration() / 8000;
    }

    public static long calcVideoBitrate(int frameRate, int format, int exportMode, int width, int height) {
        int encoder = getEncoderType(format);
        int defaultEncoder = getDefaultEncoder();

        return QUtils.caculateVideoBitrate(EngineFacade.getQEngine(),
                exportMode, frameRate, width, height, encoder, format, defaultEncoder);
    }

    /**
     * First fits against a LowPixel square. A side that exceeds HighPixel by fewer than 8 pixels
     * is snapped down to HighPixel, for example 1284 becomes 1280 at bound 1280. If a side is
     * still above HighPixel, the original size is refitted into a HighPixel square.
     */
    @Nullable
    public static VeMSize fitToBounds(VeMSize originSize, int LowPixel, int HighPixel) {
        VeMSize outSize = ClipSizeUtils.getFitSize(originSize, new VeMSize(LowPixel, LowPixel));
        int h = outSize.height;
        if (h < HighPixel + 8 && h > HighPixel) {
            outSize.height = HighPixel;
        }
        h = outSize.width;
        if (h < HighPixel + 8 && h > HighPixel) {
            outSize.width = HighPixel;
        }
        if (outSize.width > HighPixel || outSize.height > HighPixel) {
            return SizeUtil.fitSizeWithin(originSize, new VeMSize(HighPixel, HighPixel));
        }
        return outSize;
    }

    /**
     * Format 512 maps to encoder type 1, and every other format maps to 2.
     */
    public static int getEncoderType(int format) {
        if (format == 512) {
            return 1;
        } else {
            return 2;
        }
    }

    public static int getDefaultEncoder() {
        return 3;
    }
}
