package com.dordeno.jallarix.sdk;

/**
 * The folders the editor SDK works in, read from the app each time they are needed.
 */
public interface IEditWorkpathConfigLister {
    String getAppDataPath();

    String getPrivateRootPath();

    String getCachePath();

    String getExportPath();

    String getMediaSavePath();

    String getMediaStorageRelativePath();

    String getAudioSavePath();
}
