/*
 * Holds intent and media keys, layout sizes and the standard output resolutions. Each landscape
 * VeMSize has a portrait twin with width and height swapped, for example 640x360 and 360x640.
 */
package app.media;

import com.dordeno.mobile.engine.entity.VeMSize;

public class ProjectConstants {
    public static final String INTENT_PRJ_THEME_KEY = "intent_prj_theme";
    public static final int ITEM_MARGIN_120 = 120;
    public static final int ITEM_PADDING_120 = 120;
    public static final int ITEM_SIZE_120 = 120;
    public static final int ITEM_SPACING_120 = 120;
    public static final int ICON_SIZE_85 = 85;
    public static final int SIZE_640 = 640;
    public static final int SIZE_480 = 480;
    public static final int SIZE_1280 = 1280;
    public static final int SIZE_720 = 720;
    public static final int SIZE_360 = 360;
    public static final int SIZE_854 = 854;

    public static final String MEDIA_PATH_KEY = "media_path";

    public static final Integer DEFAULT_DURATION_MS = 2000;
    /**
     * The landscape widths 640, 854 and 1280 match SIZE_640, SIZE_854 and SIZE_1280, and the
     * heights 360, 480 and 720 match the other size constants.
     */
    public static final VeMSize SIZE_LANDSCAPE_360P = new VeMSize(640, 360);
    public static final VeMSize SIZE_LANDSCAPE_480P = new VeMSize(854, 480);
    public static final VeMSize SIZE_LANDSCAPE_720P = new VeMSize(1280, 720);
    public static final VeMSize SIZE_PORTRAIT_360P = new VeMSize(360, 640);
    public static final VeMSize SIZE_PORTRAIT_480P = new VeMSize(480, 854);
    public static final VeMSize SIZE_PORTRAIT_720P = new VeMSize(720, 1280);

}
