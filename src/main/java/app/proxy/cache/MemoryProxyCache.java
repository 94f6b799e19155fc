/*
 * Keeps proxy cache data in one in-memory byte array that grows with each append. readAt copies
 * bytes from the array starting at a position, available reports the whole length, and complete
 * sets the flag that isUsable returns.
 */
package app.proxy.cache;

import com.dordeno.xyvideoplayer.proxy.Cache;
import com.dordeno.xyvideoplayer.proxy.ProxyCacheException;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

/**
 * {@link Cache} that uses just memory as storage.
 */
public class MemoryProxyCache implements Cache {

    /**
     * On append the array is replaced as a whole rather than changed in place, and the volatile
     * write publishes the new array to readers on other threads.
     */
    public volatile byte[] data;
    public volatile boolean completed;

    public MemoryProxyCache() {
        this(new byte[0]);
    }

    public MemoryProxyCache(byte[] data) {
        this.data = ProxyCacheUtils.checkNotNull(data);
    }

    @Override
    public int readAt(byte[] buffer, long position, int length) throws ProxyCacheException {
        // A position at or past the end returns -1; with 10 bytes, position 10 gives -1.
        if (position >= data.length) {
            return -1;
        }
        if (position > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Too long offset for memory cache " + position);
        }
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        stream.skip(position);
        // Near the end, fewer bytes than length come back: with 10 bytes, position 7 and length 5,
        // the call reads 3.
        return stream.read(buffer, 0, length);
    }

    @Override
    public long available() throws ProxyCacheException {
        return data.length;
    }

    @Override
    public void append(byte[] newData, int length) throws ProxyCacheException {
        ProxyCacheUtils.checkNotNull(data);
        ProxyCacheUtils.checkArgument(length >= 0 && length <= newData.length);
        // Copies the old bytes into a longer array, then places the first length bytes of newData
        // after them; 4 old bytes plus length 3 gives 7. Each append copies the whole cache.
        byte[] appendedData = Arrays.copyOf(data, data.length + length);
        System.arraycopy(newData, 0, appendedData, data.length, length);
        data = appendedData;
    }

    @Override
    public void close() throws ProxyCacheException {
        // do nothing
    }

    @Override
    public void complete() {
        completed = true;
    }

    @Override
    public boolean isUsable() {
        return completed;
    }
}
