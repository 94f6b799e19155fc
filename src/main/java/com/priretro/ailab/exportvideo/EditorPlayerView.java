/*
 * Serves as the preview surface for the project player. It hands out its own SurfaceHolder, and it
 * reports its own width and height as the preview, S and limit sizes. It places a project frame by
 * scaling the frame to fit an area and centring it there. The constructor registers the view for
 * its own surface callbacks, so isSurfaceReady turns true on surfaceCreated and false again on
 * surfaceDestroyed or release.
 */
package com.priretro.ailab.exportvideo;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dordeno.mobile.engine.project.player.IPlayer;

/**
 * The surface the workspace's player draws a project's preview on: the project is fitted into the
 * view, centred, keeping its aspect.
 */
public class EditorPlayerView extends SurfaceView implements IPlayer, SurfaceHolder.Callback {
    private Listener listener;
    /**
     * Written only by the surface callbacks and by release, and read through isSurfaceReady.
     */
    private boolean surfaceReady;

    public EditorPlayerView(Context context) {
        this(context, null);
    }

    public EditorPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this registration surfaceCreated is never delivered here, and surfaceReady would
        // stay false.
        getHolder().addCallback(this);
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return getHolder();
    }

    @Override
    public int getPreviewWidth() {
        return getWidth();
    }

    @Override
    public int getPreviewHeight() {
        return getHeight();
    }

    @Override
    public int getSWidth() {
        return getWidth();
    }

    @Override
    public int getSHeight() {
        return getHeight();
    }

    /** The project fitted into the area of the view below top, left high (the callers pass the play height). */
    @Override
    public RectF getClipRect(int projectWidth, int projectHeight, int left, int top, boolean isAutoNA) {
        // A negative left is clamped to 0, which fit turns into an empty rect. Example: view width
        // 1080, project 1920x1080, top 100, left 600. The scale is min(0.5625, 0.556) = 0.556,
        // giving a 1067x600 frame at x 6.7, y 100.
        return fit(projectWidth, projectHeight, 0, top, getWidth(), Math.max(0, left));
    }

    @Override
    public RectF getPreviewRect(int projectWidth, int projectHeight, boolean isAutoAN) {
        return fit(projectWidth, projectHeight, 0, 0, getWidth(), getHeight());
    }

    private RectF fit(int projectWidth, int projectHeight, int left, int top, int width, int height) {
        // Any non-positive project or area size returns an empty rect at the origin, instead of
        // dividing by zero or producing a negative scale.
        if (projectWidth <= 0 || projectHeight <= 0 || width <= 0 || height <= 0) {
            return new RectF();
        }
        // The smaller ratio keeps the whole project inside the area, and the spare space on the
        // other axis is split evenly on both sides. Example: area 1080x1920 with project 1080x1080
        // gives scale 1 and a rect from (0, 420) to (1080, 1500).
        float scale = Math.min(width / (float) projectWidth, height / (float) projectHeight);
        float w = projectWidth * scale;
        float h = projectHeight * scale;
        float x = left + (width - w) / 2f;
        float y = top + (height - h) / 2f;
        return new RectF(x, y, x + w, y + h);
    }

    @Override
    public int getLimitWidth() {
        return getWidth();
    }

    @Override
    public int getLimitHeight() {
        return getHeight();
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public int getViewBottom() {
        return getBottom();
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public int getTopOffset() {
        return 0;
    }

    @Override
    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    @Override
    public void setIPlayerListener(Listener listener) {
        this.listener = listener;
    }

    /** Lets go of the surface and of the player's listener. */
    public void release() {
        // Removing the callback first stops a later surfaceCreated from setting surfaceReady back
        // to true after release.
        getHolder().removeCallback(this);
        listener = null;
        surfaceReady = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
