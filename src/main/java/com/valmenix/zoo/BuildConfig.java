package com.valmenix.zoo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.song.ailab";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.6.5";
    public static final int VERSION_CODE = 6106051;
}
