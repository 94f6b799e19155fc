// Stand-in for the native video engine's jallarix.engine.base.QStyle (the engine library is not available here): template (.xyt) info; templates are not parsed here
package jallarix.engine.base;

import jallarix.engine.QEngine;
import jallarix.engine.base.QTextMulInfo;
import jallarix.utils.QSize;

import java.io.File;
import java.io.Serializable;

public class QStyle {
    private String path;

    /** The engine's own bubble frames, which it carries with it rather than in a file. */
    private static final String BUILT_IN_BUBBLES = "assets_android://jallarix/bubbleframe/";

    /** Opens a template file (.xyt), which must exist, or one of the engine's own bubble frames. */
    public int create(String templatePath, Object unused, int languageId) {
        if (templatePath == null || !(new File(templatePath).isFile() || templatePath.startsWith(BUILT_IN_BUBBLES))) {
            return StandInStore.ERR_FILE_NOT_FOUND;
        }
        path = templatePath;
        return 0;
    }

    public int destroy() {
        path = null;
        return 0;
    }

    /**
     * Template files are not parsed here and hold no texts; an own bubble frame holds one text,
     * white, with no default string, over a band across the middle of the stream (half its width,
     * a tenth of its height).
     */
    public QTextMulInfo getTextMulInfo(QEngine engine, QSize size, int languageId) {
        if (path == null) {
            return null;
        }
        QTextMulInfo info = new QTextMulInfo();
        if (path.startsWith(BUILT_IN_BUBBLES)) {
            QTextMulInfo.QMultiBTInfo text = new QTextMulInfo.QMultiBTInfo();
            text.mBTInfo.mTextDefaultString = "";
            text.mBTInfo.mTextColor = -1;
            text.mBTInfo.mBubbleRegion.set(2500, 4500, 7500, 5500);
            text.mTextRegion.set(2500, 4500, 7500, 5500);
            info.mTextCount = 1;
            info.mMultiBTInfo = new QTextMulInfo.QMultiBTInfo[]{text};
        }
        return info;
    }

    /** Bubble templates are not parsed here: an opened template gives default bubble info. */
    public QBubbleTemplateInfo getBubbleTemplateInfo(QEngine engine, int languageId, int width, int height) {
        return path == null ? null : new QBubbleTemplateInfo();
    }

    /** An opened template is a group of none. */
    public QTemplateGroupInfo getTemplateGroupInfo() {
        return path == null ? null : new QTemplateGroupInfo();
    }

    /** The template gives no size of its own: the size is left as it is. */
    public int getThemeExportSize(QSize size) {
        return path == null ? StandInStore.ERR_INVALID_STATE : 0;
    }

    public int getSceneDuration() {
        return 0;
    }

    /**
     * The engine's own clip transform and background templates (0x4B0000000000000C to ...0F, in
     * group -10) hold the 17 slots that their callers fill, and the chroma key (0x4B00000000010001)
     * the 7 of its colour, precision and strength, and the clip adjust (0x4B00000000080001, group
     * 105) one slot per adjust value that the editor sends (no caller names them: 11 here), each id
     * its slot, starting at 0; other templates are not parsed here and hold none.
     */
    public static QEffectPropertyInfo[] getIEPropertyInfo(QEngine engine, long templateId) {
        int count = templateId >= 0x4B0000000000000CL && templateId <= 0x4B0000000000000FL ? 17
                : templateId == 0x4B00000000010001L ? 7 : templateId == 0x4B00000000080001L ? 11 : 0;
        QEffectPropertyInfo[] infos = new QEffectPropertyInfo[count];
        for (int i = 0; i < count; i++) {
            infos[i] = new QEffectPropertyInfo();
            infos[i].id = i;
        }
        return infos;
    }

    public static String[] getThemeDefaultMusicPaths(QEngine engine, String themePath) {
        return new String[0];
    }

    public static QThemeClipList getThemeClipList(QEngine engine, long themeId) {
        return new QThemeClipList();
    }

    public static class QEffectPropertyData implements Serializable {
        public int mID;
        public int mValue;
    }

    public static class QEffectPropertyInfo implements Serializable {
        public int id;
        public String key_name;
        public String name;
        public int step;
        public int min_value;
        public int max_value;
        public int cur_value;
        public int control_type;
        public boolean is_support_key;
        public boolean is_unlimited_mode;
        public String wildcard;
        public String unit;
        public int precision;
        public int adjust_pos;
    }

    public static class QAnimatedFrameTemplateInfo {
        public jallarix.utils.QRect defaultRegion = new jallarix.utils.QRect();
        public int frameWidth;
        public int frameHeight;
        public int duration;
    }

    public static class QTemplateContentInfo {
        public static int getAlgoAIType(long type) {
            return (int) (type & 0xff);
        }

        public static int getAlgoAISubType(long type) {
            return (int) ((type >> 8) & 0xff);
        }
    }

    public static class QTemplateIDUtils {
        public static void setEngine(QEngine engine) {
        }
    }
}
