/*
 * Builds and parses prefixed string ids for effects and clips. Each id is a prefix, the current
 * time in milliseconds and a random number appended as text. Parsing strips the prefix and decodes
 * the rest through ParseUtil.decodeLong.
 */
package app.effect4;

import android.text.TextUtils;

import app.media3.ParseUtil;
import app.media3.RandomRangeHelper;

import java.util.List;

public class IdGenerator {
    public static final String CLIP_ID_PREFIX = "ClipID:";
    public static final String EFFECT_ID_PREFIX = "EffectID:";

    /**
     * Recurses with a fresh candidate whenever the candidate already appears in the list; a null
     * or empty list skips the check.
     */
    public static String createUniqueEffectId(List<String> allEffectIdList) {
        String candidate = EFFECT_ID_PREFIX + System.currentTimeMillis() + RandomRangeHelper.randomInRange(11, 99999);
        if (allEffectIdList != null && allEffectIdList.size() != 0) {
            for (String effectId : allEffectIdList) {
                if (candidate.equals(effectId)) {
                    return createUniqueEffectId(allEffectIdList);
                }
            }
        }
        return candidate;
    }

    public static long parseEffectId(String effectUniqueId) {
        // Returns 0 when the prefix is missing. A null argument throws here, whereas parseClipId
        // returns 0 for null or empty input.
        if (effectUniqueId.startsWith(EFFECT_ID_PREFIX)) {
            return ParseUtil.decodeLong(effectUniqueId.substring(EFFECT_ID_PREFIX.length()));
        }
        return 0L;
    }

    public static long parseClipId(String clipPipId) {
        return (TextUtils.isEmpty(clipPipId) || !clipPipId.startsWith(CLIP_ID_PREFIX)) ? 0 : ParseUtil.decodeLong(clipPipId.substring(CLIP_ID_PREFIX.length()));
    }

    public static String generateEffectId() {
        return EFFECT_ID_PREFIX + System.currentTimeMillis() + RandomRangeHelper.randomInRange(11, 99);
    }

    public static String generateClipId() {
        return CLIP_ID_PREFIX + System.currentTimeMillis() + RandomRangeHelper.randomInRange(11, 99);
    }
}
