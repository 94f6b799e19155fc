package app.effect5;

import android.text.TextUtils;

/**
 * The text that a project or attached audio shows as its title.
 */
public class AudioAttachOperate {

    /** The title as shown: an unset title shows as empty text. */
    public static String getDisplayText(String text) {
        return text == null ? "" : text;
    }

    /** A title counts when it holds more than blanks. */
    public static boolean isValidText(String text) {
        return !TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim());
    }
}
