/*
 * Turns strings into Base64 text of zlib-deflated bytes and back, using the platform default
 * charset both ways. Decompress returns null for truncated, dictionary-bound or malformed input.
 * Only NO_PADDING is passed, so the text omits '=' padding but keeps Android's line breaks.
 */
package fileio;

import android.util.Base64;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class StringCompressor {
    public static String compress(String source) {
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(source.getBytes());
        deflater.finish();
        byte[] buffer = new byte[256];
        ByteArrayOutputStream bos = new ByteArrayOutputStream(buffer.length);
        while (!deflater.finished()) {
            // Each pass writes up to 256 bytes; the loop ends once the finished stream is drained.
            bos.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_PADDING);
    }

    @Nullable
    public static String decompress(String source) {
        byte[] sourceBytes = Base64.decode(source, Base64.NO_PADDING);
        Inflater inflater = new Inflater();
        inflater.setInput(sourceBytes);
        byte[] buffer = new byte[256];
        ByteArrayOutputStream bos = new ByteArrayOutputStream(buffer.length);
        try {
            while(!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // Zero output with input exhausted means a truncated stream, and no preset
                // dictionary is ever supplied, so both cases return null instead of looping
                // forever.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return null;
                }
                bos.write(buffer, 0, count);
            }
            return bos.toString();
        } catch (DataFormatException e) {
            e.printStackTrace();
        } finally {
            inflater.end();
        }
        return null;
    }
}
