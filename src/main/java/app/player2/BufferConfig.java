/*
 * Holds four buffer-duration fields whose names match the ExoPlayerWrapper constructor parameters,
 * and formats them as one name-value line each.
 */
package app.player2;

public class BufferConfig {
    public int minBufferMs;
    public int maxBufferMs;
    public int bufferForPlaybackMs;
    public int bufferForPlaybackAfterRebufferMs;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Values print as plain ints with no units, and no newline follows the last line.
        builder.append("minBufferMs : ").append(minBufferMs).append("\n")
                .append("maxBufferMs : ").append(maxBufferMs).append("\n")
                .append("bufferForPlaybackMs : ").append(bufferForPlaybackMs).append("\n")
                .append("bufferForPlaybackAfterRebufferMs : ").append(bufferForPlaybackAfterRebufferMs);
        return builder.toString();
    }
}
