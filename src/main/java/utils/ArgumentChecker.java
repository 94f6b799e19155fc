/*
 * Returns its argument unchanged so that calls can be chained, and throws NullPointerException
 * when it is null.
 */
package utils;

public class ArgumentChecker {
    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("argument must not be null");
        }
        return value;
    }
}
