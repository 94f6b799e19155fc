/*
 * Connects a player view to the editor workspace that a ProjectLoadHelper loads.
 * registerWorkSpaceListener adds a ProjectLoadListener to the Req's load helper. When the
 * workspace is ready, the listener stores it, registers the seek and size listeners on its player
 * API and applies the storyboard size. When the workspace is released, the listener unregisters
 * both. workSpace is shared state set only by that ready callback, so applySize and pausePlayer
 * depend on it having run first.
 */
package com.priretro.ailab.exportvideo;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.project.IQEWorkSpace;
import com.dordeno.mobile.engine.project.player.IPlayer;
import com.dordeno.mobile.engine.project.player.PlayerAPI;
import com.dordeno.mobile.engine.project.player.SizeListener;
import com.dordeno.mobile.engine.project.player.PlayerSeekCallback;

import app.geometry.DensityKt;

import app.project.ProjectLoadListener;

public class PlayerViewHelper {

    /**
     * Returned as the IPlayer by getPlayer and set to null by releasePlayerView.
     */
    public EditorPlayerView playerView;
    public IQEWorkSpace workSpace;
    public ProjectLoadListener workSpaceListener;
    public Req req;
    public PlayerSeekCallback playerListener;
    public SizeListener sizeListener;
    /**
     * Assigned only from onLoadingChanged, as the inverse of the loading flag; it starts false.
     */
    public @NonNull
    boolean playing = false;

    public interface Req {

        ProjectLoadHelper getLoadHelper();

    }

    public PlayerViewHelper(Req req) {
        this.req = req;
        // Only a finished seek reports playing as true; start, progress and cancel report it as
        // stopped.
        playerListener = new PlayerSeekCallback() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
                super.onLoadingChanged(isLoading);
                playing = !isLoading;
            }

            @Override
            public void onSeekStart(int seekTime, PlayerAPI.Control.SeekBoy seekBoy, int bizPlayerFrom) {
                onPlayStateChanged(false);
            }

            @Override
            public void onSeekEnd(int seekTime, PlayerAPI.Control.SeekBoy seekBoy, int bizPlayerFrom) {
                onPlayStateChanged(true);
            }

            @Override
            public void onSeekProgress(int seekTime, PlayerAPI.Control.SeekBoy seekBoy, int bizPlayerFrom) {
                onPlayStateChanged(false);
            }

            @Override
            public void onSeekCancel(int seekTime, PlayerAPI.Control.SeekBoy seekBoy, int bizPlayerFrom) {
                onPlayStateChanged(false);
            }
        };
        // The float bounds are cast to int, which truncates them: a 1079.6 by 607.9 rect becomes a
        // VeMSize of 1079 by 607.
        sizeListener = new SizeListener() {
            @Override
            public void onSizeChanged(RectF rectF) {
                applySize(new VeMSize((int) rectF.width(), (int) rectF.height()));
            }
        };
    }

    /**
     * Returns null before a view is set and after releasePlayerView.
     */
    public IPlayer getPlayer() {
        return playerView;
    }

    public final void onPlayStateChanged(boolean isPlaying) {
    }

    public final void applySize(VeMSize size) {
        DensityKt.dpToPx(216);
        DensityKt.dpToPx(44);
        // workSpace must already be set, because it is dereferenced here. The call returns early
        // while the workspace has no player view.
        if (workSpace.getPlayerApi().getPlayer() == null) {
            return;
        }
        workSpace.getPlayerApi().getPlayer().getPreviewRect(size.width, size.height, false);
        workSpace.getPlayerApi().getPlayer().getPreviewRect(size.width, size.height, false);
    }

    /**
     * Any exception is swallowed, including the NullPointerException thrown while workSpace is
     * still unset, so a call made before the workspace is ready does nothing.
     */
    public void pausePlayer() {
        try {
            workSpace.getPlayerApi().getControl().pause();
        } catch (Exception ignored) {
        }
    }

    /**
     * The field is cleared after release, so a second call finds null and does nothing.
     */
    public void releasePlayerView() {
        if (playerView != null) {
            playerView.release();
            playerView = null;
        }
    }

    public void onResume() {

    }

    public void onStop() {

    }

    public void onPlaybackChanged(boolean isPlaying) {

    }

    public void registerWorkSpaceListener() {
        workSpaceListener = new ProjectLoadListener(100) {

            @Override
            public void onWorkSpaceReady(IQEWorkSpace wk) {
                // The field is assigned first because applySize below dereferences workSpace.
                workSpace = wk;
                workSpace.getPlayerApi().getStateListeners().register(playerListener);
                workSpace.getPlayerApi().getSizeListeners().register(sizeListener);
                VeMSize size = wk.getStoryboardApi().getStoryboardSize();
                // Applies the storyboard size at once instead of waiting for the first size
                // callback.
                applySize(size);
            }

            @Override
            public void onWorkSpaceAttached(IQEWorkSpace wk) {

            }

            @Override
            public void onWorkSpaceReleased(boolean unloaded) {
                // Guards against a release that arrives before any ready. The field keeps its old
                // workspace afterwards.
                if (workSpace != null) {
                    workSpace.getPlayerApi().getStateListeners().unRegister(playerListener);
                    workSpace.getPlayerApi().getSizeListeners().unRegister(sizeListener);
                }
            }
        };
        // addObserver replays onWorkSpaceReady immediately when a project is already loaded, so
        // registering late still delivers the workspace.
        req.getLoadHelper().addObserver(workSpaceListener);
    }


}
