package app.placeholder3;

/**
 * Declares an empty final class that has no fields or methods.
 */
public final class Placeholder {
}
