/*
 * Splits text on paired percent markers. findPlaceholder locates the next %...% pair and returns
 * it as a ClipState holding the inner name and both marker indices. splitSegments repeats that
 * search left to right and interleaves the placeholders with disabled ClipState segments for the
 * literal text between them. hasBalancedMarkers checks for a non-zero even number of markers.
 */
package app.effects;

import android.text.TextUtils;

import java.util.ArrayList;

import app.effect.model.ClipState;

public class PlaceholderParser {
    public static final String placeholderMarker = "%";

    /**
     * Counts every marker, so "%a%" gives 2 and returns true, while "a%b" gives 1 and text without
     * markers gives 0, both false.
     */
    public static boolean hasBalancedMarkers(String text) {
        if (text == null) return false;
        int count = 0;
        int pos = text.indexOf(placeholderMarker, 0);
        while (-1 != pos) {
            count++;
            pos = text.indexOf(placeholderMarker, pos + 1);
        }
        return count % 2 == 0 && count > 0;
    }

    public static ArrayList<ClipState> splitSegments(String text) {
        ArrayList<ClipState> result = new ArrayList<>();
        if (TextUtils.isEmpty(text)) return result;
        ArrayList<ClipState> clips = new ArrayList<>();
        int start = 0;
        int length = text.length();
        ClipState clip;
        // Each search restarts one past the closing marker, so markers pair up in order. An
        // unmatched final marker makes findPlaceholder return null and stays in the trailing
        // literal text.
        while (start < length && (clip = findPlaceholder(text, start)) != null) {
            start = clip.getEndIndex() + 1;
            clips.add(clip);
        }

        if (clips.size() > 0) {
            int prevEnd = 0;
            for (int i = 0; i < clips.size(); i++) {
                clip = clips.get(i);
                if (clip == null) continue;
                // For "Hi %name%!" the clip spans 3 to 8, so "Hi " becomes a disabled segment from
                // 0 to 3, and "!" becomes the trailing segment.
                if (clip.getStartIndex() > prevEnd) {
                    String substring = text.substring(prevEnd, clip.getStartIndex());
                    ClipState clipState = new ClipState();
                    clipState.setStartIndex(prevEnd);
                    clipState.setEndIndex(clip.getStartIndex());
                    clipState.setName(substring);
                    clipState.setEnabled(false);
                    result.add(clipState);
                }

                result.add(clip);

                if (clips.size() - 1 == i) {
                    if (clip.getEndIndex() + 1 < length) {
                        String substring = text.substring(clip.getEndIndex() + 1, length);
                        ClipState clipState = new ClipState();
                        clipState.setStartIndex(clip.getEndIndex());
                        clipState.setEndIndex(length);
                        clipState.setName(substring);
                        clipState.setEnabled(false);
                        result.add(clipState);
                    }
                } else {
                    prevEnd = clip.getEndIndex() + 1;
                }
            }
        } else {
            ClipState clipState = new ClipState();
            clipState.setStartIndex(0);
            clipState.setEndIndex(length);
            clipState.setName(text);
            clipState.setEnabled(false);
            result.add(clipState);
        }

        return result;
    }

    /**
     * Returns null when text is null or has no second marker after start. For "a%b%c" from 0 it
     * returns start 1, end 3 and name "b", while "%%" yields an empty name.
     */
    public static ClipState findPlaceholder(String text, int start) {
        if (text == null) return null;
        int leftIndex = text.indexOf(placeholderMarker, start);
        if (-1 != leftIndex) {
            int rightIndex = text.indexOf(placeholderMarker, leftIndex + 1);
            if (-1 != rightIndex && rightIndex > leftIndex) {
                ClipState clip = new ClipState();
                clip.setStartIndex(leftIndex);
                clip.setEndIndex(rightIndex);
                clip.setName(text.substring(leftIndex + 1, rightIndex));
                return clip;
            }
        }
        return null;
    }
}
