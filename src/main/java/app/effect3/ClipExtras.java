/*
 * Declares an empty public class in this package, with no fields or methods.
 */
package app.effect3;

public class ClipExtras {
}
