/*
 * Declares a byte source with a known length, seeking to a position, buffered reads and closing.
 */
package com.dordeno.xyvideoplayer.proxy;

/**
 * Contract for source implementations.
 */
public interface Source {
    long length() throws ProxyCacheException;

    void seek(long position) throws ProxyCacheException;

    int read(byte[] buffer) throws ProxyCacheException;

    void close() throws ProxyCacheException;
}
