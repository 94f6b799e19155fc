package com.dordeno.xyvideoplayer.library;

/**
 * The size of the video a player shows, in pixels.
 */
public class ExoVideoSize {
    public final int width;
    public final int height;

    public ExoVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
