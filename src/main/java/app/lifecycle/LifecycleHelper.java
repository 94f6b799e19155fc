/*
 * Declares an empty final class with no fields or methods.
 */
package app.lifecycle;

public final class LifecycleHelper {
}
