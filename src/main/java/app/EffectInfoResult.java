package app;

/**
 * The effect-info flags that the engine core sets when it starts.
 */
public class EffectInfoResult {

    private static int flags;

    public static void setFlags(int value) {
        flags = value;
    }
}
