package app.stboundary;

import app.effects.EffectConstants;

/**
 * Theme boundaries of a storyboard: whether its theme id names a theme.
 */
public class STBoundaryUtils {

    /** 0 (no theme set) and the bare theme type code 0x0100000000000000 name no theme. */
    public static boolean isThemeIdValid(long themeId) {
        return themeId != 0 && themeId != EffectConstants.templateId0100;
    }
}
