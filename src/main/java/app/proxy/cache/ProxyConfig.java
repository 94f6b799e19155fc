/*
 * Holds the settings a caching proxy needs: the cache directory, file naming, disk usage policy,
 * source info storage and header injection. getCacheFile maps a URL to a file by joining the cache
 * directory with the name that the FileNameGenerator returns for that URL.
 */
package app.proxy.cache;

import com.dordeno.xyvideoplayer.proxy.file.DiskUsage;
import com.dordeno.xyvideoplayer.proxy.file.FileNameGenerator;
import com.dordeno.xyvideoplayer.proxy.headers.HeaderInjector;
import com.dordeno.xyvideoplayer.proxy.sourcestorage.SourceInfoStorage;

import java.io.File;

public class ProxyConfig {

    public final File cacheDirectory;
    public final DiskUsage diskUsage;
    public final FileNameGenerator fileNameGenerator;
    public final HeaderInjector headerInjector;
    public final SourceInfoStorage sourceInfoStorage;

    public ProxyConfig(File cacheDirectory, FileNameGenerator fileNameGenerator, DiskUsage diskUsage,
                SourceInfoStorage sourceInfoStorage, HeaderInjector headerInjector) {
        this.cacheDirectory = cacheDirectory;
        this.fileNameGenerator = fileNameGenerator;
        this.diskUsage = diskUsage;
        this.sourceInfoStorage = sourceInfoStorage;
        this.headerInjector = headerInjector;
    }

    /**
     * Only builds a path; nothing here creates the directory or the file, or checks that they
     * exist.
     */
    public File getCacheFile(String url) {
        String name = fileNameGenerator.generate(url);
        return new File(cacheDirectory, name);
    }
}
