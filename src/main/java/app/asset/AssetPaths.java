package app.asset;

import android.text.TextUtils;

import java.util.ArrayList;

import app.media3.FileSystemUtils;

public class AssetPaths {

    /**
     * Shared by every bundled path here, so changing it changes the text of every list entry and
     * of the three demo constants at once. Any caller holding an older literal path would then
     * fail the list check.
     */
    public static final String PREFIX = "jallarix/";

    /**
     * Also the first entry added to ASSET_PATHS, so isResourceAvailable(EFFECT_DEMO_PATH) returns
     * true.
     */
    public static final String EFFECT_DEMO_PATH = "assets_android://" + PREFIX + "imageeffect/0x0400600000011094.xyt";

    /**
     * Not added by reference, but the collage entry near the end of the static block builds the
     * identical string. ArrayList.contains compares with equals, so
     * isResourceAvailable(COLLAGE_DEMO_PATH) still returns true.
     */
    public static final String COLLAGE_DEMO_PATH = "assets_android://" + PREFIX + "collage/0x4B00000000000287.xyt";

    /**
     * Added to ASSET_PATHS second, so it passes the bundled-asset check.
     */
    public static final String FACE_DEMO_PATH = "assets_android://" + PREFIX + "face/0x0400000000000285.xyt";

    public static final String GALLERY_DEMO1_LOCAL_PATH = "localRes/gallery_demo1.png";
    public static final String GALLERY_DEMO2_LOCAL_PATH = "localRes/gallery_demo2.png";
    public static final String GALLERY_DEMO3_LOCAL_PATH = "localRes/gallery_demo3.png";
    public static final String CAPTURE_WAV_LOCAL_PATH = "localRes/yks_capture.wav";

    /**
     * Bare file names equal to the last segment of the localRes paths above; for example,
     * CAPTURE_WAV_NAME is the part of CAPTURE_WAV_LOCAL_PATH after "localRes/".
     */
    public static final String CAPTURE_WAV_NAME = "yks_capture.wav";
    public static final String GALLERY_DEMO1_NAME = "gallery_demo1.png";
    public static final String GALLERY_DEMO2_NAME = "gallery_demo2.png";
    public static final String GALLERY_DEMO3_NAME = "gallery_demo3.png";

    /**
     * List of bundled paths consulted by isResourceAvailable. Lookup is a linear contains scan,
     * and an entry matches only when the caller's string is identical character for character,
     * including case and the presence or absence of "0x" before the file name.
     */
    public static ArrayList<String> ASSET_PATHS;

    static {
        // Built in a static initializer so the list exists before any caller reaches
        // isResourceAvailable. Entries stay in insertion order, which matters only to code that
        // iterates the list, not to the contains check.
        ASSET_PATHS = new ArrayList<>();
        ASSET_PATHS.add(EFFECT_DEMO_PATH);
        ASSET_PATHS.add(FACE_DEMO_PATH);
        ASSET_PATHS.add("assets_android://" + PREFIX + "imageeffect/0x04000000000002DC.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "mask/0x4B00000000040001.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "mask/0x4B00000000040002.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "mask/0x4B00000000040003.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "mask/0x4B00000000040004.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "bubbleframe/0x090000000000105D.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "imageeffect/0x0400000000000000.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "imageeffect/0x4400000000180001.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "imageeffect/0x4B00000000000001.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "imageeffect/0x4B00000000000002.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "imageeffect/0x4B00000000000003.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "imageeffect/0x4B00000000000004.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "imageeffect/0x4B00000000000005.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "imageeffect/0x4B00000000000008.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "imageeffect/0x4B00000000000009.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "imageeffect/0x4B0000000000000A.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "imageeffect/0x4B0000000000000B.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "imageeffect/0x4B00000000080001.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "imageeffect/0x4B00000000001255.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "imageeffect/0x4B0000000000000C.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "imageeffect/0x04B000000000100C.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "imageeffect/0x4B0000000000000D.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "imageeffect/0x4B0000000000000E.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "imageeffect/0x4B0000000000000F.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "imageeffect/0x4B00000000000010.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "imageeffect/0x4B00000000000014.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "imageeffect/0x04000000100000CD.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "imageeffect/0x4B00000000000037.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "imageeffect/0x4B00000000000020.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "imageeffect/0x4B00000000000021.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "theme/0x0100000000000000.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "theme/0x028100000000005E.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "theme/0x028200000000005E.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "theme/0x4300000000000055.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "theme/0x448000000000005E.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "theme/0x448100000000005E.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "theme/0x4481000000000073.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "theme/0x4482000000000073.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "theme/0x498100000000005E.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "theme/0x498200000000005E.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "theme/0x4982000000000073.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "theme/0x498300000000005E.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "theme/0x4983000000000073.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "theme/0x4A00000000000083.xyt");
        // The defaultmusic and bubbleframe entries are checked the same way as effects. The folder
        // name is part of the match, so the same file name under another folder is a different
        // entry.
        ASSET_PATHS.add("assets_android://" + PREFIX + "defaultmusic/0x0700000000000057.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "defaultmusic/0x0700000000000070.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "bubbleframe/0x09000000000012CE.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "bubbleframe/0x09000000000003E9.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "bubbleframe/0x0900000000000000.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "bubbleframe/0x0900000000000001.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "sticker/0x0500000000300001.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "sticker/0x0500000000300002.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "sticker/0x0500000000300003.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "sticker/0x0500000000300004.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "sticker/0x0500000000300005.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "sticker/0x0500000000300006.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "sticker/0x0500000000300007.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "sticker/0x0500000000300008.xyt");
        // These pip entries are spelled without "0x" while the later pip entries have it, so a
        // lookup must use the same spelling as the entry it targets; "pip/0x0C00000000000001.xyt"
        // would not match this one.
        ASSET_PATHS.add("assets_android://" + PREFIX + "pip/0C00000000000001.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "pip/0C00000000000002.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "pip/0C00000000000003.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "pip/0C00000000000004.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "pip/0C00000000000005.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "pip/0C00000000000006.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "pip/0C00000000000007.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "pip/0C00000000000008.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "pip/0C00000000000009.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "pip/0C0000000000000A.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "pip/0C0000000000000B.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "pip/0C0000000000000C.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "pip/0x0C00000000000010.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "pip/0x0C00000000000012.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "pip/0x0C00000000000013.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "pip/0x0C00000000000014.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "pip/0x0C00000000000015.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "pip/0x0C00000000000016.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "pip/0x0C00000000000017.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "pip/0x0C00000000000018.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "pip/0x0C00000000000019.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "pip/0x0C0000000000001A.xyt");
        // Transition entries may include a nested folder. The whole relative path after PREFIX
        // must match, so a path naming only the inner file would fail the check.
        ASSET_PATHS.add("assets_android://" + PREFIX + "transition/0300000000000000.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "transition/0x030000000000003C/0x4A0000000000005E.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "transition/0x030000000000003C/0x4A0000000000005F.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "transition/0x030000000000003C/0x4A00000000000060.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "transition/0x030000000000003C/0x4A00000000000061.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "collage/0x4B00000000010001.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "collage/0x4B000000000F000B.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "mixmodel/0x4B000000000F0001.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "mixmodel/0x4B000000000F0002.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "mixmodel/0x4B000000000F0003.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "mixmodel/0x4B000000000F0004.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "mixmodel/0x4B000000000F0005.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "mixmodel/0x4B000000000F0006.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "mixmodel/0x4B000000000F0007.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "mixmodel/0x4B000000000F0008.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "mixmodel/0x4B000000000F0009.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "mixmodel/0x4B000000000F000A.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "mixmodel/0x4B000000000F000B.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "mixmodel/0x4B000000000F000C.xyt");
        // Same string as COLLAGE_DEMO_PATH; because contains uses equals, this entry is what makes
        // that constant pass the check.
        ASSET_PATHS.add("assets_android://" + PREFIX + "collage/0x4B00000000000287.xyt");
        ASSET_PATHS.add("assets_android://" + PREFIX + "filter/0x4B00000000080019.xyt");
    }

    // 内置资源只认上面的列表，其余路径按文件是否存在判断
    public static boolean isResourceAvailable(String filePath) {
        // Null and "" both return false before any prefix test, so startsWith is never called on
        // null.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        if (filePath.startsWith("assets_android://")) {
            return ASSET_PATHS.contains(filePath);
        } else {
            // Any non-empty path without the scheme, including the relative localRes paths, is
            // answered by the file system helper alone.
            return FileSystemUtils.isFileExisted(filePath);
        }
    }
}
