package com.dordeno.mobile.engine.project.export;

/**
 * Told how an export goes: b when it starts, d with its progress (0 to 100), g with the written
 * file's path, h with an error code and message, c when it has been cancelled (the export
 * managers call no f).
 */
public interface ExportListener {
    void b();

    void c();

    void d(float progress);

    void f();

    void g(String path);

    void h(int code, String message);
}
