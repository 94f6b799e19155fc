/*
 * Defines relative paths of engine resource files, a default list of sixteen of them that leaves
 * out the license and avconfig files, and a cached absolute path to the app's internal files
 * directory. getFilesPath resolves that directory once through the engine's app context and hands
 * back the same string afterwards.
 */
package app.assets;

import app.EngineFacade;

import java.io.File;

public class AssetPaths {

    /**
     * The path constants below are relative, with no scheme and no leading separator.
     */
    public static final String ASSET_SCHEME = "assets_android://";

    public static final String LICENSE_FILE = "engine/ini/license.txt";

    public static final String HW_CODEC_CAP_FILE = "engine/ini/hw_codec_cap.xml";
    public static final String AVCONFIG_FILE = "engine/ex/avconfig_ex.xml";

    public static final String DUMMY_MP3_FILE = "engine/ini/dummy.mp3";

    public static final String BLACK_PNG_FILE = "engine/ini/black.png";

    public static final String KIT_DEFAULT_PNG_FILE = "engine/ini/kit_default.png";

    public static final String CORRUPT_IMAGE_PNG_FILE = "engine/ini/vivavideo_default_corrupt_image.png";

    public static final String FUNNY_SOURCE_IMG_FILE = "engine/ini/vivavideo_default_funny_source_img.jpg";

    public static final String SLIDE_SOURCE_IMG_FILE = "engine/ini/vivavideo_default_slide_source_img.jpg";

    public static final String CLIP_END_FILM_PIC_FILE = "engine/ini/vivavideo_default_clip_end_film_pic.png";

    public static final String CLIP_END_FILM_LOGO_FILE = "engine/ini/vivavideo_default_clip_end_film_logo.png";
    public static final String CLIP_END_FILM_LOGO_EN_FILE = "engine/ini/vivavideo_default_clip_end_film_logo_en.png";
    public static final String CLIP_END_FILM_LOGO_INDIA_FILE = "engine/ini/vivavideo_default_clip_end_film_logo_india.png";
    public static final String CLIP_END_FILM_LOGO_LINE_FILE = "engine/ini/vivavideo_default_clip_end_film_logo_line.png";

    public static final String MODELS_DIR = "engine/ini/xyframework_models";
    /**
     * Each model path is built from MODELS_DIR, e.g. ALIGN_MODEL_FILE is
     * "engine/ini/xyframework_models/align.xymodel".
     */
    public static final String ALIGN_MODEL_FILE = MODELS_DIR + "/align.xymodel";
    public static final String DET1_MODEL_FILE = MODELS_DIR + "/det1.xymodel";
    public static final String DET2_MODEL_FILE = MODELS_DIR + "/det2.xymodel";
    public static final String DET3_MODEL_FILE = MODELS_DIR + "/det3.xymodel";


    /**
     * Null means not yet resolved; getFilesPath fills it on its first call and returns it from
     * then on.
     */
    public static String filesDirPath = null;


    // 默认资源文件列表
    public static final String[] DEFAULT_ASSET_FILES = new String[]{

            HW_CODEC_CAP_FILE,

            DUMMY_MP3_FILE,

            CORRUPT_IMAGE_PNG_FILE,

            FUNNY_SOURCE_IMG_FILE,
            SLIDE_SOURCE_IMG_FILE,
            CLIP_END_FILM_PIC_FILE,
            CLIP_END_FILM_LOGO_FILE,
            CLIP_END_FILM_LOGO_EN_FILE,
            CLIP_END_FILM_LOGO_INDIA_FILE,
            CLIP_END_FILM_LOGO_LINE_FILE,

            BLACK_PNG_FILE,
            KIT_DEFAULT_PNG_FILE,

            ALIGN_MODEL_FILE,
            DET1_MODEL_FILE,
            DET2_MODEL_FILE,
            DET3_MODEL_FILE,
    };





    /**
     * <p>返回的路径是 files 的完整路径 (以 separator 结尾)
     */
    public synchronized static String getFilesPath() {
        // The method is synchronized, so only the first caller resolves the path and later callers
        // get the cached value.
        if (filesDirPath != null) {
            return filesDirPath;
        }

        // The engine's app context must already be available here; a result such as ".../files"
        // becomes ".../files/" so callers can append relative asset paths directly.
        filesDirPath = EngineFacade.getAppContext().getFilesDir().getAbsolutePath();
        if (!filesDirPath.endsWith(File.separator)) {
            filesDirPath += File.separator;
        }

        return filesDirPath;
    }

}
