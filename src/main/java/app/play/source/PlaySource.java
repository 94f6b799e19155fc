/*
 * Defines three static string constants with a PLAY_FROM prefix and one shared INSTANCE, which the
 * constants do not need because they are static.
 */
package app.play.source;

import org.jetbrains.annotations.NotNull;

public final class PlaySource {

    @NotNull
    public static final PlaySource INSTANCE = new PlaySource();

    @NotNull
    public static final String FROM_DISCOVER = "PLAY_FROM_DISCOVER";

    @NotNull
    public static final String FROM_TEMPLATE2 = "PLAY_FROM_TEMPLATE2";

    @NotNull
    public static final String FROM_SONG_SELF = "PLAY_FROM_SONG_SELF";
}
