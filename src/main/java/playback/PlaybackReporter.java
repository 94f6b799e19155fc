package playback;

/**
 * Hears a video player's playback (handed to IVideoPlayer.setDataSourceFactory).
 */
public interface PlaybackReporter {
}
