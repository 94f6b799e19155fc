/*
 * Chooses a long type code for a cover's start time from its CoverInfo, a locale string and
 * whether a photo is present. resolveTime and resolveTimeWithFallback return 0 when disabled. They
 * return the cover's own start time for a user cover with a positive one. Otherwise they hand
 * null, user or flagged covers to pickType and return 0 for the rest. pickType and
 * pickTypeForLocale branch first on a "zh_" locale prefix, then on the flag, zodiac and photo
 * inputs.
 */
package app.effect5;

import android.text.TextUtils;

import app.model.CoverInfo;

/**
 * Picks the cover start-time type from the cover info and the locale.
 */
public class CoverStartTime {
    /**
     * Initial value of {@link #enabled}.
     */
    public static final boolean ENABLED = true;
    /**
     * When false, resolveTime() and resolveTimeWithFallback() return 0.
     */
    public static boolean enabled = ENABLED;

    public static final long TIME_RESERVED = 0x4B00000000000002L;
    public static final long TIME_ZH_EARLY = 0x4B0000000000000AL;
    public static final long TIME_BOTH_FLAGS = 0x4B0000000000000BL;
    public static final long TIME_FLAG_ONLY = 0x4B00000000000010L;
    public static final long TIME_UNUSED = 0x4B00000000000001L;
    public static final long TIME_ZH_LATE = 0x4B00000000000014L;
    public static final long TIME_ZH_PRIMARY = 0x4B00000000000020L;
    public static final long TIME_ZH_NONE = 0x4B00000000000037L;
    public static final long TIME_ZH_SECONDARY = 0x4B00000000000021L;

    public static Long resolveTime(CoverInfo coverInfo, String lang, boolean hasPhoto) {
        if (!enabled) return 0L;
        // A user cover with a positive start time returns that time itself rather than a type
        // code.
        if (coverInfo != null && coverInfo.user && coverInfo.startTime > 0) return coverInfo.startTime;
        // A flag counts only when flagEnabled is set and the flag string is non-empty.
        boolean hasFlag = coverInfo != null && coverInfo.flagEnabled && !TextUtils.isEmpty(coverInfo.flag);
        // A null cover is passed on as a user cover with no flag and no zodiac; a non-user cover
        // without a flag falls through to 0.
        if (coverInfo == null || coverInfo.user || hasFlag) {
            return pickType(
                    coverInfo == null || coverInfo.user,
                    hasFlag,
                    coverInfo != null && coverInfo.zodiac,
                    lang, hasPhoto);
        }
        return 0L;
    }

    /**
     * Like resolveTime(), but returns 0 when skipIfNoFlag is set and the cover has no flag.
     */
    public static Long resolveTimeWithFallback(CoverInfo coverInfo, String lang, boolean hasPhoto, boolean skipIfNoFlag) {
        if (!enabled) return 0L;
        if (coverInfo != null && coverInfo.user && coverInfo.startTime > 0) return coverInfo.startTime;
        boolean hasFlag = coverInfo != null && coverInfo.flagEnabled && !TextUtils.isEmpty(coverInfo.flag);
        // This check comes after the user start time, so a user cover with a positive startTime
        // still returns it when skipIfNoFlag is set.
        if (skipIfNoFlag && !hasFlag) return 0L;
        if (coverInfo == null || coverInfo.user || hasFlag) {
            return pickType(
                    coverInfo == null || coverInfo.user,
                    hasFlag,
                    coverInfo != null && coverInfo.zodiac,
                    lang, hasPhoto);
        }
        return 0L;
    }

    public static long pickTypeForLocale(boolean hasFlag, boolean ofZodiac, String lang, boolean hasPhoto) {
        // For any locale starting with "zh_" the result is TIME_ZH_PRIMARY, whatever the other
        // inputs are.
        if (!TextUtils.isEmpty(lang) && lang.startsWith("zh_")) {
            if (lang.startsWith("zh_")) {
                return TIME_ZH_PRIMARY;
            }

            if (hasPhoto) {
                return TIME_ZH_NONE;
            } else {
                return TIME_ZH_SECONDARY;
            }

        } else {
            // Outside "zh_", zodiac decides first: with the flag it gives TIME_BOTH_FLAGS, without
            // it TIME_FLAG_ONLY; if neither applies, the photo chooses.
            if (hasFlag && ofZodiac) {
                return TIME_BOTH_FLAGS;
            }

            if (ofZodiac) {
                return TIME_FLAG_ONLY;
            }

            if (hasPhoto) {
                return TIME_ZH_NONE;
            } else {
                return TIME_ZH_SECONDARY;
            }

        }
    }

    public static long pickType(boolean isUser, boolean hasFlag, boolean isZodiac, String lang, boolean hasPhoto) {
        // Example with lang "zh_CN": a user with flag and zodiac gives TIME_ZH_EARLY, without
        // zodiac TIME_ZH_LATE; a non-user flag gives TIME_FLAG_ONLY; any other input gives
        // TIME_ZH_EARLY.
        if (!TextUtils.isEmpty(lang) && lang.startsWith("zh_")) {
            if (isUser && hasFlag) {
                // user cover with flag
                if (isZodiac) {
                    return TIME_ZH_EARLY;
                }
                return TIME_ZH_LATE;
            }
            if (hasFlag) return TIME_FLAG_ONLY;

            if (lang.startsWith("zh_")) {
                return TIME_ZH_EARLY;
            }

            if (hasPhoto) {
                return TIME_ZH_NONE;
            } else {
                return TIME_BOTH_FLAGS;
            }

        } else {
            // Other locales ignore zodiac. A user with a flag, or no flag and no photo, gives
            // TIME_BOTH_FLAGS; a non-user flag gives TIME_FLAG_ONLY; a photo without a flag gives
            // TIME_ZH_NONE.
            if (isUser && hasFlag) {
                return TIME_BOTH_FLAGS;
            }

            if (hasFlag) return TIME_FLAG_ONLY;

            if (hasPhoto) {
                return TIME_ZH_NONE;
            } else {
                return TIME_BOTH_FLAGS;
            }
        }
    }

    public static boolean isValidType(long t) {
        // Accepts four of the constants; TIME_ZH_NONE, TIME_ZH_PRIMARY and TIME_ZH_SECONDARY are
        // rejected here.
        return t == TIME_ZH_EARLY || t == TIME_FLAG_ONLY || t == TIME_ZH_LATE || t == TIME_BOTH_FLAGS;
    }
}
