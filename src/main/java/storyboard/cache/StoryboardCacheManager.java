/*
 * Lazily created, double-checked singleton holding a public map from string key to per-storyboard
 * clip cache.
 */
package storyboard.cache;

import java.util.HashMap;

public class StoryboardCacheManager {
    public static volatile StoryboardCacheManager instance;
    public HashMap<String, StoryboardClipCache> storyboardCaches = new HashMap<>();

    public static StoryboardCacheManager getInstance() {
        if (instance == null) {
            synchronized (StoryboardCacheManager.class) {
                if (instance == null) {
                    instance = new StoryboardCacheManager();
                }
            }
        }
        return instance;
    }


}
