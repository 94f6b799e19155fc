/*
 * Builder fixes the file as root/dir/fileName together with the class and compression, and
 * getCache and saveCache then read and write only that one file. Reading is deferred to
 * subscription, while saving runs on the caller's thread and deletes the file on any error. Data
 * saved with compression on must be read with it on, and the same holds with it off.
 */
package com.dordeno.mobile.component.filecache;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import io.reactivex.Observable;

/**
 * One object of type T kept as JSON in a file (gzip'd if compress is on).
 */
public class FileCache<T> {

    public enum PathType {
        /** under the app's private files dir */
        Inner,
        /** under the app's external files dir */
        Outer
    }

    private final File file;
    private final Class<T> clazz;
    private final boolean compress;

    private FileCache(File file, Class<T> clazz, boolean compress) {
        this.file = file;
        this.clazz = clazz;
        this.compress = compress;
    }

    /**
     * Emits the stored object, or errors if there is none or it can't be read.
     */
    public Observable<T> getCache() {
        // fromCallable defers the read until subscription, so each subscription reads the file
        // anew; a missing file reaches onError as FileNotFoundException.
        return Observable.fromCallable(() -> {
            InputStream in = new FileInputStream(file);
            if (compress) {
                // GZIPInputStream reads the gzip header in its constructor, so a file that is not
                // gzip fails here; the raw stream is closed first because try-with-resources has
                // not yet taken it.
                try {
                    in = new GZIPInputStream(in);
                } catch (IOException e) {
                    in.close();
                    throw e;
                }
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                T value = new Gson().fromJson(reader, clazz);
                // Gson returns null for an empty file; turning that into an error means
                // subscribers never receive null.
                if (value == null) {
                    throw new IllegalStateException("empty cache " + file.getName());
                }
                return value;
            }
        });
    }

    /**
     * synchronized orders saves made through this instance.
     */
    public synchronized void saveCache(T data) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Opening the stream truncates the file, so the previous content is gone before the
            // new JSON is written.
            OutputStream out = new FileOutputStream(file);
            if (compress) {
                out = new GZIPOutputStream(out);
            }
            try (Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8)) {
                new Gson().toJson(data, writer);
            }
        } catch (Exception e) {
            // Any failure, Gson's included, deletes the file so a half-written one is not read
            // later; the exception is not passed on.
            file.delete();
        }
    }

    public static class Builder<T> {
        private final Context context;
        private final String fileName;
        private final Class<T> clazz;
        private PathType pathType = PathType.Inner;
        private String dir = "";
        private boolean compress;

        public Builder(Context context, String fileName, Class<T> clazz) {
            this.context = context;
            this.fileName = fileName;
            this.clazz = clazz;
        }

        public Builder<T> setCacheDir(PathType pathType, String dir) {
            this.pathType = pathType;
            this.dir = dir;
            return this;
        }

        public Builder<T> enableCompress() {
            this.compress = true;
            return this;
        }

        public FileCache<T> build() {
            // Outer falls back to the private files dir when getExternalFilesDir returns null, as
            // it does when external storage is unavailable.
            File root = pathType == PathType.Outer && context.getExternalFilesDir(null) != null
                    ? context.getExternalFilesDir(null) : context.getFilesDir();
            // Example: Inner, dir cfg and fileName a.json give filesDir/cfg/a.json; the default
            // empty dir gives filesDir/a.json.
            return new FileCache<>(new File(new File(root, dir), fileName), clazz, compress);
        }
    }
}
