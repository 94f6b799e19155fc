/*
 * Returns the Throwable that a given ThrowableProvider supplies, through its getter.
 */
package app.errors;

public final class ThrowableUtil {
    public static Throwable extractThrowable(ThrowableProvider throwableProvider) {
        return throwableProvider.getThrowable();
    }
}
