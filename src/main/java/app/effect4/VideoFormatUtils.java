/*
 * Wraps shared-engine queries about media files, engine frame rate and locale. The format helpers
 * open a file's QVideoInfo through QUtils.getVideoInfo and read one slot: slot 1 for the video
 * format, slot 2 for the audio format. They return -1 or false when the path is empty, the engine
 * is absent, no info comes back, or a Throwable is caught and logged. getThemeStreamSize fits a
 * template size within the maximum preview size. getLcidForLocale maps a Locale's language to a
 * numeric id.
 */
package app.effect4;

import android.text.TextUtils;

import app.EngineFacade;
import app.effects.BubbleSubtypes;
import app.media3.AppLogger;
import app.media3.SizeUtil;

import com.dordeno.mobile.engine.entity.VeMSize;

import java.util.Locale;

import jallarix.engine.QEngine;
import jallarix.engine.base.QUtils;
import jallarix.engine.base.QVideoInfo;
import jallarix.utils.QSize;

public class VideoFormatUtils {
    public static final String TAG = "f";
    public static final String LANGUAGE_EN = "en";
    public static final String LANGUAGE_ZH = "zh";
    public static final String LANGUAGE_AR = "ar";

    /**
     * 设置引擎的帧率属性
     */
    @Deprecated
    public static boolean setFps(int fps) {
        // True only when the engine accepts property 47 with return code 0. Exceptions and other
        // Throwables are logged with different messages and give false.
        try {
            QEngine qEngine = EngineFacade.getQEngine();
            if (qEngine == null) {
                return false;
            }
            int ret = qEngine.setProperty(47, fps);
            return ret == 0;
        } catch (Exception exception) {
            AppLogger.i(TAG, "addFps exception = " + exception.getMessage());
        } catch (Throwable e) {
            AppLogger.i(TAG, "addFps error = " + e.getMessage());
        }
        return false;

    }

    /**
     * 得到在VideoData中的audio数据的格式
     *
     * @return jallarix.engine.base.QAudioFormatDef//如果出错，返回值为-1
     */
    public static int getAudioFormat(String sVideoPath) {
        // Returns -1 before touching the engine when the path is null or empty.
        if (TextUtils.isEmpty(sVideoPath)) {
            return -1;
        }
        int format = -1;
        try {
            QEngine qEngine = EngineFacade.getQEngine();
            if (qEngine == null) {
                return format;
            }

            QVideoInfo videoInfo = QUtils.getVideoInfo(qEngine, sVideoPath);
            if (videoInfo == null) {
                return format;
            }
            // format is assigned only after a successful read, so any failure before this point
            // leaves -1.
            format = videoInfo.get(2);
        } catch (Exception e) {
            AppLogger.i(TAG, "getAudioFormatInVideo exception = " + e.getMessage());
        } catch (Throwable e) {
            AppLogger.i(TAG, "getAudioFormatInVideo error = " + e.getMessage());
        }
        return format;
    }

    /**
     * @param locale 当前系统语言
     * @return 语言对应的id
     */
    public static int getLcidForLocale(Locale locale) {
        // zh maps to 4 and ar to 1025. en, any other language or a null locale keep 1033. Only the
        // language part is compared, so every zh region gives 4.
        int type = 1033;//默认en-us
        if (locale != null) {
            String lanLocale = locale.getLanguage();
            if (TextUtils.equals(lanLocale, VideoFormatUtils.LANGUAGE_ZH)) {
                type =  4;
            } else if (TextUtils.equals(lanLocale, VideoFormatUtils.LANGUAGE_EN)) {
                // en 使用默认值
            } else if (TextUtils.equals(lanLocale, VideoFormatUtils.LANGUAGE_AR)) {
                type = 1025;
            }
        }
        return type;
    }

    public static VeMSize getThemeStreamSize(String templateFolder) {
        QSize xytSize = BubbleSubtypes.getTemplateSize(templateFolder);
        // A missing template size or a non-positive side gives null; otherwise the size is fitted
        // and aligned within SizeUtil.getMaxPreviewSize.
        if (xytSize != null && xytSize.mWidth > 0 && xytSize.mHeight > 0) {
            VeMSize resultSize;
            VeMSize limitSize = SizeUtil.getMaxPreviewSize();
            resultSize = SizeUtil.getFitSizeAligned(new VeMSize(xytSize.mWidth, xytSize.mHeight), limitSize);
            AppLogger.i(TAG, "getThemeStreamSize resultSize=" + resultSize);
            AppLogger.i(TAG, "getThemeStreamSize limitSize=" + limitSize);
            AppLogger.i(TAG, "getThemeStreamSize xytSize=" + xytSize.mWidth + "," + xytSize.mHeight);
            return resultSize;
        } else {
            return null;
        }
    }

    public static int getVideoFormat(String sVideoPath) {
        if (TextUtils.isEmpty(sVideoPath)) {
            return -1;
        }
        int format = -1;
        try {
            QEngine qEngine = EngineFacade.getQEngine();
            if (qEngine == null) {
                return format;
            }
            QVideoInfo videoInfo = QUtils.getVideoInfo(qEngine, sVideoPath);
            if (videoInfo == null) {
                return format;
            }
            format = videoInfo.get(1);
        } catch (Exception e) {
            AppLogger.i(TAG, "getVideoFormatInVideo exception = " + e.getMessage());
        } catch (Throwable e) {
            AppLogger.i(TAG, "getVideoFormatInVideo error = " + e.getMessage());
        }
        return format;
    }

    public static boolean isExportableToMusic(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        // The file counts as exportable only when its audio slot equals one of the two codes named
        // by these local constants.
        int QG_AUDIOFORMAT_STEREO_16BITS_48000_RAW = 6;
        int QG_AUDIOFORMAT_MONO_16BITS_48000_RAW = 4;
        try {
            QEngine qEngine = EngineFacade.getQEngine();
            if (qEngine == null) {
                return false;
            }
            QVideoInfo videoInfo = QUtils.getVideoInfo(qEngine, filePath);
            if (videoInfo == null) {
                return false;
            }
            int audioFormat = videoInfo.get(2);
            return QG_AUDIOFORMAT_STEREO_16BITS_48000_RAW == audioFormat || QG_AUDIOFORMAT_MONO_16BITS_48000_RAW == audioFormat;
        } catch (Exception e) {
            AppLogger.i(TAG, "isCanExportVideoToMusic exception = " + e.getMessage());
        } catch (Throwable e) {
            AppLogger.i(TAG, "isCanExportVideoToMusic error = " + e.getMessage());
        }
        return false;
    }
}
