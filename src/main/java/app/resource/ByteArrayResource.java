/*
 * Wraps a byte array as a Glide resource; the constructor passes the array through
 * ByteArrayUtil.verify.
 */
package app.resource;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import app.util.ByteArrayUtil;

public class ByteArrayResource implements Resource<byte[]> {

    public final byte[] bytes;

    public ByteArrayResource(byte[] source) {
        bytes = ByteArrayUtil.verify(source);
    }

    @NonNull
    @Override
    public byte[] get() {
        return bytes;
    }

    @NonNull
    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public int getSize() {
        // Glide uses this size for cache accounting; it is the array length in bytes.
        return bytes.length;
    }

    @Override
    public void recycle() {
        // Do nothing.
    }
}
