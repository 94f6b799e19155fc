/*
 * Builds an IVideoPlayer for a type code: an ExoPlayerWrapper given four buffer durations, or a
 * MediaVideoPlayer that uses neither the context nor the buffer values.
 */
package app.player2;

import android.content.Context;

import com.dordeno.xyvideoplayer.library.IVideoPlayer;

public class VideoPlayerFactory {

    public static final int TYPE_MEDIA_PLAYER = 1;
    public static final int TYPE_EXO_PLAYER = 2;

    /**
     * Any type other than the two constants throws RuntimeException.
     */
    public static IVideoPlayer createPlayer(int type, Context context, int minBufferMs,
                                            int maxBufferMs, int playbackBufferMs,
                                            int rebufferBufferMs) {
        IVideoPlayer player = null;
        switch (type) {
            case TYPE_EXO_PLAYER:
                player = new ExoPlayerWrapper(context, minBufferMs, maxBufferMs, playbackBufferMs,
                        rebufferBufferMs);
                break;
            case TYPE_MEDIA_PLAYER:
                player = new MediaVideoPlayer();
                break;
            default:
                throw new RuntimeException("Invalid Type!");
        }
        return player;
    }

    public static IVideoPlayer createDefaultPlayer(int type, Context context, int minBufferMs, int maxBufferMs) {
        // Fixes the first two buffer values at 15000 and 50000 and passes this method's
        // minBufferMs and maxBufferMs on as playbackBufferMs and rebufferBufferMs.
        return createPlayer(type, context, 15000, 50000, minBufferMs, maxBufferMs);
    }
}
