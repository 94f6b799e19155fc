package com.dordeno.mobile.engine.project;

/**
 * The kind of theme a project is made from; code is what the project row's theme_type column
 * stores (1 marks a story theme, as the engine's theme clip list does).
 */
public enum ThemeType {
    THEME(0),
    STORY_THEME(1);

    public final int code;

    ThemeType(int code) {
        this.code = code;
    }
}
