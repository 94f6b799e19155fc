package downloadcache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import download.DownloadRequest;

/**
 * Downloads in progress, keyed by the local file path they write, so that a second save of the
 * same file is not started while the first still runs.
 */
public class DownloadCacheManager {
    private static final DownloadCacheManager INSTANCE = new DownloadCacheManager();

    private final Map<String, DownloadRequest> tasks = new ConcurrentHashMap<>();

    public static DownloadCacheManager getInstance() {
        return INSTANCE;
    }

    public void addTask(String path, DownloadRequest request) {
        tasks.put(path, request);
    }

    public DownloadRequest getTask(String path) {
        return tasks.get(path);
    }

    public void removeTask(String path) {
        tasks.remove(path);
    }
}
