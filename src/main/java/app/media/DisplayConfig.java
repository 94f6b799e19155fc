/*
 * Supplies the screen density, the locale and a small-screen check from the application context,
 * along with fixed extension, size and limit constants. getDensity and getLocale cache their
 * result in static fields and are synchronized on the class, so the first successful read is kept
 * for later calls.
 */
package app.media;

import android.util.DisplayMetrics;

import app.EngineFacade;

import java.util.Locale;

public class DisplayConfig {

    public static final int TYPE_CODE_1 = 1;
    public static final int TYPE_CODE_11 = 11;
    public static final int TYPE_CODE_12 = 12;
    public static final int TYPE_CODE_13 = 13;
    public static final int TYPE_CODE_7 = 7;
    public static final int TYPE_CODE_9 = 9;
    public static final int TYPE_CODE_10 = 10;
    public static final String JPG_EXT = ".jpg";
    public static final String ZIP_EXT = ".zip";
    public static final String XYT_EXT = ".xyt";
    public static final String XYT_ZIP_EXTS = ".xyt;.zip";

    public static final String EDIT_NAME = "Edit";
    public static final String MATERIAL_CENTER_NAME = "Material_center";
    public static final String PHOTO_MV_NAME = "PhotoMV";

    public static final int SIZE_640 = 640;
    public static final int SIZE_480 = 480;

    public static final long BUFFER_SIZE_BYTES = 131080L;
    public static final long MAX_MEMORY_BYTES = 20971520L;
    public static int DEFAULT_FPS_LIMIT = 60;
    public static final int MAX_LENGTH_3000 = 3000;
    public static float density = 0.0F;
    public static Locale locale = null;

    /**
     * A density of 0 means "not read yet", so a value read from the metrics is returned from then
     * on.
     */
    public static synchronized float getDensity() {
        // Cached value from an earlier call
        if (density != 0.0F) {
            return density;
        }
        // Without a context it returns 1.0 and caches nothing, so a later call can still read the
        // real value.
        if (EngineFacade.getAppContext() == null) {
            return 1.0F;
        }
        density = EngineFacade.getAppContext().getResources().getDisplayMetrics().density;
        // A non-positive density is stored as 0, so it is returned this time and read again on the
        // next call.
        if (density <= 0.0F) {
            density = 0.0F;
        }
        return density;
    }

    public static synchronized Locale getLocale() {
        if (locale == null && EngineFacade.getAppContext() != null){
            locale = EngineFacade.getAppContext().getResources().getConfiguration().locale;
        }
        // When there is no context or no configured locale, the result is Locale.CHINESE, and it
        // is not cached.
        return locale == null ? Locale.CHINESE : locale;
    }

    /**
     * Unlike the two getters, this does not check for a null context. Both sides must fit
     * 720x1280: 720x1280 gives true, 1080x1920 false, and landscape 1280x720 false because its
     * width exceeds 720.
     */
    public static boolean isSmallScreen() {
        DisplayMetrics dm = EngineFacade.getAppContext().getResources().getDisplayMetrics();
        return dm.widthPixels <= 720 && dm.heightPixels <= 1280;
    }

}
