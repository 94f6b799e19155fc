package com.dordeno.mobile.engine.project.export;

/**
 * Told how an export goes: onExportStart when it starts, onExportProgress with its progress (0 to
 * 100), onExportSuccess with the written file's path, onExportFail with an error code and
 * message, onExportCancel when it has been cancelled (the export managers call no f).
 */
public interface ExportListener {
    void onExportStart();

    void onExportCancel();

    void onExportProgress(float progress);

    void f();

    void onExportSuccess(String path);

    void onExportFail(int code, String message);
}
