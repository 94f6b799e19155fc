/*
 * Callbacks for pre-cache progress: item start, item completion, a batch of cached items, and
 * overall completion.
 */
package com.dordeno.xyvideoplayer.proxy.precache;

import java.util.List;

import precacheitem.ClipUtils;

public interface PreCacheListener {
    void onItemStart(ClipUtils item);
    void onItemsCached(List<ClipUtils> items);
    void onItemCompleted(ClipUtils item);
    void onAllCompleted();
}
