package com.dordeno.xyvideoplayer.proxy;

import java.io.File;

/**
 * Listener for cache availability.
 */
public interface CacheListener {
    /**
     * Reports how much of url is now held in cacheFile, as a percentage.
     */
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
