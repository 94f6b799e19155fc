/*
 * Classifies media files by extension. A static table maps upper-case extensions to a numeric type
 * and MIME type, filled by registerFormat in the first static block, and the second static block
 * then joins its keys into SUPPORTED_EXTENSIONS. getFormatType takes the text after the last dot,
 * upper-cases it and looks it up, and the type checks test the result against numeric bands: audio
 * from 1, MIDI from 101, video 201 to 299, images 301 to 399, playlists from 401. Separate helpers
 * read a media duration and split paths.
 */
package app.media3;

import android.annotation.SuppressLint;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import jallarix.utils.LogUtils;

/*
 * MediaFileUtils provide file operation for media files.
 */
public class MediaFileUtils {

    public static final String TAG = "MediaFileUtils";

    /**
     * Returned by getFormatType for empty paths, missing or trailing extensions and unknown ones.
     */
    public static final int TYPE_NONE = 0;

    /* Audio file type: start from 1 */
    public static final int TYPE_MP3 = 1;
    public static final int TYPE_M4A = 2;
    public static final int TYPE_WAV = 3;
    public static final int TYPE_AMR = 4;
    public static final int TYPE_AMR_WB = 5;
    public static final int TYPE_WMA = 6;
    public static final int TYPE_OGG = 7;
    public static final int TYPE_AAC = 8;

    /*MIDI file type: start from 101 */
    public static final int TYPE_MIDI = 101;
    public static final int TYPE_SMF = 102;// standard midi file
    public static final int TYPE_IMY = 103;

    /*Video file type start from 201 */
    public static final int TYPE_VIDEO_START = 201;
    /**
     * Equal to TYPE_VIDEO_START, which is the constant registered for MP4.
     */
    public static final int TYPE_MP4 = 201;
    public static final int TYPE_M4V = 202;
    public static final int TYPE_3GPP = 203;
    public static final int TYPE_3GPP2 = 204;
    public static final int TYPE_WMV = 205;
    public static final int TYPE_SKM = 206;
    public static final int TYPE_K3G = 207;
    public static final int TYPE_AVI = 208;
    public static final int TYPE_ASF = 209;
    public static final int TYPE_MOV = 210;
    public static final int TYPE_FLV = 211;
    public static final int TYPE_VIDEO_END = 299;

    /*Image file type start from 301 to 399 (audio and video's new formats
     * must be added before TYPE_IMAGE_START or after TYPE_IMAGE_END)*/
    public static final int TYPE_IMAGE_START = 301;
    public static final int TYPE_JPEG = 301;
    public static final int TYPE_GIF = 302;
    public static final int TYPE_PNG = 303;
    public static final int TYPE_BMP = 304;
    public static final int TYPE_WBMP = 305;
    public static final int TYPE_HEIC = 306;
    public static final int TYPE_RAW = 307;
    public static final int TYPE_IMAGE_END = 399;
    /*Play list file type: Start from 401*/
    public static final int TYPE_M3U = 401;
    public static final int TYPE_PLS = 402;
    public static final int TYPE_WPL = 403;

    public static final String GIF_EXTENSION = ".gif";

    /**
     * Returns the last path segment with its extension, by java.io.File rules; a null path throws.
     */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * Keeps the text before the last separator and appends a slash; a separator at index 0, or
     * none, gives an empty string. Example: /a/b.mp4 gives /a/.
     */
    public static String getParentDirectory(String filepath) {
        if (!TextUtils.isEmpty(filepath)) {
            try {
                int nIndex = 0;
                nIndex = filepath.lastIndexOf(File.separator);
                if (nIndex > 0) {
                    filepath = filepath.substring(0, nIndex);
                    return filepath + "/";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Returns the duration metadata parsed as an int, in milliseconds per the Android API, or 0
     * when the source cannot be opened, the key is missing or empty, or parsing fails. The
     * retriever is released in finally on every path, with release errors ignored.
     */
    @SuppressLint("NewApi")
    public static int getMediaDuration(String strMediaPath) {

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(strMediaPath);

            String strDuration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (strDuration != null && strDuration.length() > 0) {
                return Integer.parseInt(strDuration);
            }
        } catch (Throwable e) {
            LogUtils.e("Throwable error:", e.getMessage());
            return 0;
        } finally {
            try {
                mmr.release();
            } catch (Exception ignore) {
            }
        }
        return 0;

    }

    /**
     * Pairs a numeric type with a MIME type; one instance is stored per registered extension.
     */
    public static class MediaFormat2 {

        public int type;
        public String mimeType;

        public MediaFormat2(int type, String mimeType) {
            this.type = type;
            this.mimeType = mimeType;
        }

        public int getType() {
            return type;
        }

        public String getMimeType() {
            return mimeType;
        }

        /**
         * Reads the type field; a null argument throws NullPointerException.
         */
        public static int typeOf(MediaFormat2 o) {
            return o.type;
        }
    }

    /**
     * Keys are upper-case extensions without the dot, since getFormatType upper-cases before
     * lookup; the map is public and mutable.
     */
    public static HashMap<String, MediaFormat2> FORMAT_MAP = new HashMap<String, MediaFormat2>();

    /**
     * Computed once during class initialisation, so formats registered later appear in FORMAT_MAP
     * but not here.
     */
    public static final String SUPPORTED_EXTENSIONS;

    /**
     * Replaces any entry with the same key, so the last registration of an extension wins.
     */
    public static void registerFormat(String ext, int fileType, String mimeType) {
        FORMAT_MAP.put(ext, new MediaFormat2(fileType, mimeType));
    }

    static {
        // Audio
        registerFormat("MP3", TYPE_MP3, "audio/mpeg");
        // M4A is registered twice; the following line replaces this entry, leaving audio/3gpp as
        // its MIME type.
        registerFormat("M4A", TYPE_M4A, "audio/mp4");
        registerFormat("M4A", TYPE_M4A, "audio/3gpp");
        registerFormat("WAV", TYPE_WAV, "audio/x-wav");
        registerFormat("AMR", TYPE_AMR, "audio/amr");
        registerFormat("AWB", TYPE_AMR_WB, "audio/amr-wb");
        registerFormat("WMA", TYPE_WMA, "audio/x-ms-wma");
        registerFormat("OGG", TYPE_OGG, "application/ogg");
        registerFormat("OGA", TYPE_OGG, "application/ogg");
        registerFormat("AAC", TYPE_AAC, "audio/aac");

        // MIDI
        registerFormat("MID", TYPE_MIDI, "audio/midi");
        registerFormat("MIDI", TYPE_MIDI, "audio/midi");
        registerFormat("XMF", TYPE_MIDI, "audio/midi");
        registerFormat("RTTTL", TYPE_MIDI, "audio/midi");
        registerFormat("SMF", TYPE_SMF, "audio/sp-midi");
        registerFormat("IMY", TYPE_IMY, "audio/imelody");
        registerFormat("RTX", TYPE_MIDI, "audio/midi");
        registerFormat("OTA", TYPE_MIDI, "audio/midi");

        // Video
        registerFormat("MP4", TYPE_VIDEO_START, "video/mp4");
        registerFormat("M4V", TYPE_M4V, "video/mp4");
        registerFormat("3GP", TYPE_3GPP, "video/3gpp");
        registerFormat("3GPP", TYPE_3GPP, "video/3gpp");
        registerFormat("3G2", TYPE_3GPP2, "video/3gpp2");
        registerFormat("3GPP2", TYPE_3GPP2, "video/3gpp2");
        registerFormat("WMV", TYPE_WMV, "video/x-ms-wmv");
        registerFormat("SKM", TYPE_SKM, "video/skm");
        registerFormat("K3G", TYPE_K3G, "video/k3g");
        registerFormat("AVI", TYPE_AVI, "video/avi");
        registerFormat("ASF", TYPE_ASF, "video/asf");
        // MOV and FLV keep their own type numbers while sharing the video/mp4 MIME type.
        registerFormat("MOV", TYPE_MOV, "video/mp4");
        registerFormat("FLV", TYPE_FLV, "video/mp4");

        // Image
        registerFormat("JPG", TYPE_JPEG, "image/jpeg");
        registerFormat("JPEG", TYPE_JPEG, "image/jpeg");
        registerFormat("GIF", TYPE_GIF, "image/gif");
        registerFormat("PNG", TYPE_PNG, "image/png");
        registerFormat("BMP", TYPE_BMP, "image/x-ms-bmp");
        registerFormat("WBMP", TYPE_WBMP, "image/vnd.wap.wbmp");
        registerFormat("HEIC", TYPE_HEIC, "image/heic");
        //Raw
        registerFormat("ARW", TYPE_RAW, "image/x-sony-arw");
        registerFormat("CR2", TYPE_RAW, "image/x-canon-cr2");
        registerFormat("DNG", TYPE_RAW, "image/x-adobe-dng");
        registerFormat("NEF", TYPE_RAW, "image/x-nikon-nef");
        registerFormat("RAF", TYPE_RAW, "image/x-fuji-raf");
        // Play list
        registerFormat("M3U", TYPE_M3U, "audio/x-mpegurl");
        registerFormat("PLS", TYPE_PLS, "audio/x-scpls");
        registerFormat("WPL", TYPE_WPL, "application/vnd.ms-wpl");

    }

    static {
        // built after all formats are registered
        StringBuilder builder = new StringBuilder();

        // Static blocks run in source order, so the table is complete here; HashMap key order is
        // unspecified, so the comma-joined list comes out in arbitrary order, with no leading or
        // trailing comma.
        for (String ext : FORMAT_MAP.keySet()) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(ext);
        }
        SUPPORTED_EXTENSIONS = builder.toString();
    }

    public static int getFormatType(String path) {
        if (TextUtils.isEmpty(path)) {
            return TYPE_NONE;
        }

        // Only the text after the last dot counts. Example: clip.MP4 and clip.mp4 both give MP4
        // and type 201; a path ending in a dot, or /dir.v/file, gives TYPE_NONE.
        int lastDot = path.lastIndexOf(".");
        if (lastDot < 0 || lastDot == path.length() - 1) {
            return TYPE_NONE;
        }
        // Locale.US keeps upper-casing independent of the device locale, where a Turkish locale
        // would map i differently.
        String extension = path.substring(lastDot + 1).toUpperCase(Locale.US);
        MediaFormat2 mediaFormat = FORMAT_MAP.get(extension);
        if (mediaFormat == null) {
            return TYPE_NONE;
        }
        return MediaFormat2.typeOf(mediaFormat);
    }

    public static boolean isVideoType(int fileType) {
        // Inclusive band 201 to 299; types registered outside it, such as playlists, are not
        // videos.
        return fileType >= TYPE_VIDEO_START && fileType <= 299;
    }

    public static boolean isImageType(int fileType) {
        // Inclusive band 301 to 399, covering GIF and RAW as well as JPEG, PNG, BMP, WBMP and
        // HEIC.
        return fileType >= TYPE_IMAGE_START && fileType <= TYPE_IMAGE_END;
    }

    public static boolean isGifType(int fileType) {
        return fileType == TYPE_GIF;
    }

    public static boolean isGifPath(String path) {
        return MediaFileUtils.getFormatType(path) == MediaFileUtils.TYPE_GIF;
    }

    /**
     * Same band test as isImageType, applied to the looked-up type.
     */
    public static boolean isImagePath(String path) {
        int type = getFormatType(path);
        return type >= TYPE_IMAGE_START && type <= TYPE_IMAGE_END;
    }

    /**
     * Matches .gif anywhere in the path, ignoring case, unlike isGifPath, which checks only the
     * last extension. Example: a.gif.mp4 passes here but not isGifPath.
     */
    public static boolean isGifName(String mediaPath) {
        return mediaPath != null && mediaPath.toLowerCase(Locale.US).contains(GIF_EXTENSION);
    }

    public static boolean isExistingGif(String gifPath) {
        if (gifPath == null) {
            return false;
        }
        // Only a path containing .gif reaches the disk check; others are false without touching
        // the file system.
        if (gifPath.toLowerCase(Locale.US).contains(GIF_EXTENSION)) {
            return new File(gifPath).exists();
        }
        return false;
    }

    public static boolean isNonGifImageType(final int fileType) {
        // Example: TYPE_PNG 303 passes, TYPE_GIF 302 fails and TYPE_MP4 201 fails.
        return isImageType(fileType) && !isGifType(fileType);
    }
}
