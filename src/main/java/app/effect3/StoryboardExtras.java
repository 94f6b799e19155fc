package app.effect3;

/**
 * Declares an empty public class in this package, with no fields or methods.
 */
public class StoryboardExtras {
}
