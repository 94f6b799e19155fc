package app.util;

/**
 * Checks of byte arrays handed to resources.
 */
public final class ByteArrayUtil {

    private ByteArrayUtil() {
    }

    /** Returns the array itself; a null array is refused. */
    public static byte[] verify(byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException("Argument must not be null");
        }
        return bytes;
    }
}
