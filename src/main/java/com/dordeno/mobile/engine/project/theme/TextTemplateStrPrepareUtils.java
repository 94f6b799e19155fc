package com.dordeno.mobile.engine.project.theme;

import android.text.TextUtils;

import java.util.List;

import app.effect.model.ClipState;
import app.effects.PlaceholderParser;

/**
 * Fills the %name% placeholders of a text template's default string: each placeholder is replaced
 * by what the listener gives for its name, literal text stays as it is.
 */
public class TextTemplateStrPrepareUtils {

    /**
     * Gives the text for one placeholder name; null keeps the placeholder's name.
     */
    public interface ITextPrepareListener {
        String onPrepareText(String placeholder);
    }

    private ITextPrepareListener listener;

    public void setListener(ITextPrepareListener listener) {
        this.listener = listener;
    }

    /**
     * Whether the text holds placeholders (an even, nonzero number of markers).
     */
    public boolean isPlaceholder(String text) {
        return PlaceholderParser.hasBalancedMarkers(text);
    }

    /**
     * Whether the template is placeholders alone, with no literal text to keep.
     */
    public static boolean isEmptyTemplate(String text) {
        if (!PlaceholderParser.hasBalancedMarkers(text)) {
            return false;
        }
        for (ClipState segment : PlaceholderParser.splitSegments(text)) {
            if (!segment.isEnabled() && !TextUtils.isEmpty(segment.getName().trim())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The text with each placeholder replaced; text without placeholders comes back unchanged.
     */
    public String prepareText(String text) {
        if (!isPlaceholder(text)) {
            return text;
        }
        List<ClipState> segments = PlaceholderParser.splitSegments(text);
        StringBuilder builder = new StringBuilder();
        for (ClipState segment : segments) {
            String value = segment.getName();
            if (segment.isEnabled() && listener != null) {
                String prepared = listener.onPrepareText(value);
                if (prepared != null) {
                    value = prepared;
                }
            }
            builder.append(value);
        }
        return builder.toString();
    }
}
