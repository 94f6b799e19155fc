/*
 * Describes a clip background that may be a color fill, a picture or a blur, with mode, level and
 * an enabled flag kept as public fields. clone gives the copy its own colors array, and isSameAs
 * compares every field, including the colors element by element. getTypeLabels turns the state
 * into a pair of display labels. Static helpers scale values by a factor of ten and recognise
 * picture paths inside the template folder.
 */
package app.clip;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class BackgroundInfo implements Cloneable {

    public static final int TYPE_NONE = 0;

    /**
     * Evaluates to 50, the midpoint of the 0 to MAX_ALPHA scale.
     */
    public static final int DEFAULT_ALPHA = (int) (0.5f * 100);
    public static final int MAX_ALPHA = 100;
    public static final int FULL_ANGLE = 360;

    public static final String ROOT_PREFIX = "JallaRix/";
    public static final String TEMPLATE_DIR = "Templates/";

    /**
     * Both entries are opaque black, the value that isSolidColor and getTypeLabels check for in
     * the first color.
     */
    public static final int[] DEFAULT_COLORS = {0xFF000000, 0xFF000000};

    public int[] colors;
    public int mode;
    public int level;
    public boolean enabled;
    public String picPath;

    public boolean blurred;

    public BackgroundInfo(boolean enabled, int[] colors, int mode, int level, boolean blurred, String picPath) {
        this.enabled = enabled;
        this.colors = colors;
        this.mode = mode;
        this.level = level;
        this.blurred = blurred;
        this.picPath = picPath;
    }

    @NonNull
    @Override
    public BackgroundInfo clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so without the loop below the copy and the original
        // would share one colors array, and edits to one would show in the other.
        BackgroundInfo bgInfo = (BackgroundInfo) super.clone();
        // 克隆可变的颜色数组
        if (this.colors != null) {
            int size = this.colors.length;
            int[] colorsCopy = new int[size];
            for (int i = 0; i < size; i++) {
                colorsCopy[i] = this.colors[i];
            }
            bgInfo.setColors(colorsCopy);
        }
        return bgInfo;
    }

    /**
     * 获取颜色类型的名字
     */
    public String[] getTypeLabels() {
        // Both entries start null and stay null when the background is disabled, has no picture
        // and is not blurred.
        String[] typeNames = new String[2];

        if (enabled) {
            typeNames[0] = "color BG";
            if (colors[0] == 0xFF000000) {
                typeNames[1] = "无";
            } else {
                typeNames[1] = "渐变";
            }
        }

        // Each later check overwrites the earlier labels, so blur beats picture and picture beats
        // color. For example, an enabled background whose picPath contains the template folder
        // ends with the picture labels, not the color ones.
        if (!TextUtils.isEmpty(picPath)) {
            boolean isTemplatePic = isTemplatePath(picPath);
            typeNames[0] = isTemplatePic ? "pic BG" : "customize BG";
            typeNames[1] = isTemplatePic ? "VCM" : "图片";
        }

        // 模糊时返回模糊背景的标签
        if (blurred) {
            typeNames[0] = "blur BG";
            typeNames[1] = "模糊";
        }

        return typeNames;
    }

    public boolean isSameAs(BackgroundInfo info) {
        if (info == null)
            return false;
        boolean isSame = false;
        if (enabled == info.enabled && this.mode == info.mode && this.level == info.level && this.blurred == info.blurred) {
            if (TextUtils.equals(this.picPath, info.picPath)) {
                try {
                    // Two null arrays count as equal, while one null array or differing lengths
                    // leave isSame false.
                    if (this.colors == null && info.colors == null) {
                        return true;
                    }
                    if (this.colors != null && info.colors != null && this.colors.length == info.colors.length) {
                        for (int i = 0; i < this.colors.length; i++) {
                            if (this.colors[i] != info.colors[i])
                                return false;
                        }
                        isSame = true;
                    }
                } catch (Throwable ignored) {

                }
            }

        }
        return isSame;
    }

    public static int scaleUp(int n) {
        return n * 10;
    }

    /**
     * Integer division drops the remainder, so scaleDown(57) is 5 and scaleUp of that gives 50,
     * not 57.
     */
    public static int scaleDown(int n) {
        return n / 10;
    }

    public static boolean isTemplatePath(String path) {
        // The literal equals ROOT_PREFIX followed by TEMPLATE_DIR and may occur anywhere in the
        // path.
        return !TextUtils.isEmpty(path) && path.contains("JallaRix/Templates/");
    }

    public String getPicPath() {
        return picPath;
    }

    public boolean isSolidColor() {
        try {
            // A null or empty colors array throws here, and the catch turns that into false.
            return enabled && colors[0] == 0xFF000000;
        } catch (Throwable ignored) {
        }
        return false;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }
}
