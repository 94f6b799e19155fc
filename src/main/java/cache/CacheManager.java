package cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Use counts of the media files that clips hold in the edit cache, by file name. Removing a clip
 * releases its uses of the file; a file whose count reaches 0 leaves the cache.
 */
public class CacheManager {
    private static final Map<String, Integer> useCounts = new HashMap<>();

    public static synchronized void releaseCache(String name, int count) {
        Integer current = useCounts.get(name);
        if (current == null) {
            return;
        }
        int left = current - count;
        if (left > 0) {
            useCounts.put(name, left);
        } else {
            useCounts.remove(name);
        }
    }
}
