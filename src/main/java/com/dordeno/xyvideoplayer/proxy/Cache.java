/*
 * Declares byte storage that grows by appending, is read at any position, reports its available
 * length, and can be completed and closed.
 */
package com.dordeno.xyvideoplayer.proxy;

/**
 * Contract for cache.
 */
public interface Cache {
    int readAt(byte[] buffer, long position, int length) throws ProxyCacheException;

    long available() throws ProxyCacheException;

    void append(byte[] data, int length) throws ProxyCacheException;

    void complete() throws ProxyCacheException;

    void close() throws ProxyCacheException;

    boolean isUsable();
}
