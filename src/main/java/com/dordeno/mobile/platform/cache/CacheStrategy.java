package com.dordeno.mobile.platform.cache;

/**
 * How CacheManager uses its caches for a request.
 * DEFAULT: memory, then the disk copy while fresh, then the network.
 * REFRESH: always the network (the result is still cached).
 * SKIP_MEMORY: as DEFAULT without the memory cache.
 * NO_NETWORK_NOT_EXPIRE: as DEFAULT, and an expired disk copy when there is no network.
 */
public enum CacheStrategy {
    DEFAULT,
    REFRESH,
    SKIP_MEMORY,
    NO_NETWORK_NOT_EXPIRE
}
