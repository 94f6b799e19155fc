/*
 * Static guards that fail fast: checkNotNull returns its argument or throws NullPointerException,
 * and checkArgument throws IllegalArgumentException on false, neither with a message.
 */
package app.proxy.cache;

/**
 * Argument checks of the proxy cache.
 */
public final class ProxyCacheUtils {

    private ProxyCacheUtils() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
