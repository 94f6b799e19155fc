/*
 * Declares an abstract source from which ThrowableUtil reads a Throwable.
 */
package app.errors;

public abstract class ThrowableProvider {
    public abstract Throwable getThrowable();
}
