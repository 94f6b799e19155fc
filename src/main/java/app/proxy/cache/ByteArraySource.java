/*
 * Serves a fixed byte array as a proxy Source. seek must run before read, because seek creates the
 * stream that read uses. Each seek builds a fresh stream from the start of the array and skips
 * ahead to the position. close does nothing.
 */
package app.proxy.cache;

import com.dordeno.xyvideoplayer.proxy.ProxyCacheException;
import com.dordeno.xyvideoplayer.proxy.Source;

import java.io.ByteArrayInputStream;

public class ByteArraySource implements Source {

    public final byte[] data;
    public ByteArrayInputStream stream;

    public ByteArraySource(byte[] data) {
        this.data = data;
    }

    @Override
    public void seek(long position) throws ProxyCacheException {
        stream = new ByteArrayInputStream(data);
        stream.skip(position);
    }

    @Override
    public long length() throws ProxyCacheException {
        return data.length;
    }

    @Override
    public int read(byte[] buffer) throws ProxyCacheException {
        // Returns -1 once the stream is exhausted, as ByteArrayInputStream does.
        return stream.read(buffer, 0, buffer.length);
    }

    @Override
    public void close() throws ProxyCacheException {
        
    }
}
