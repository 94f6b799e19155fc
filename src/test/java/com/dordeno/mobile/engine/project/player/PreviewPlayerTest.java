package com.dordeno.mobile.engine.project.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.test.core.app.ApplicationProvider;

import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.priretro.ailab.exportvideo.EditorPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import engine.operate.SeekOperate;
import host.AwaitKt;
import host.EditorWorkSpace;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreviewPlayerTest {

    /** The preview view with a live surface (Robolectric's SurfaceView has none). */
    private static EditorPlayerView previewView() {
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            private final Surface surface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        return new EditorPlayerView(ApplicationProvider.getApplicationContext()) {
            @Override
            public SurfaceHolder getSurfaceHolder() {
                return holder;
            }
        };
    }

    @Test
    public void theWorkSpacePlayerPlaysPausesAndSeeksTheProjectOnAnAttachedView() throws Exception {
        EditorWorkSpace editor = new EditorWorkSpace();
        editor.addPictures("a.jpg", "b.jpg");
        PlayerAPI player = editor.workSpace.getPlayerApi();
        PlayerAPI.Control control = player.getControl();
        List<Integer> positions = new CopyOnWriteArrayList<>();
        player.getPositionListeners().register(new PlayerPositionListener() {
            @Override
            public void onPositionChanged(int pos) {
                positions.add(pos);
            }
        });

        // attached as the workspace hands a view on: the new player is filled by a seek operation
        player.attachPlayer(previewView(), params -> editor.workSpace.execute(
                new SeekOperate(PlayerRefreshListener.OperaRefreshType.TYPE_PLAYER_CREATE, params)), 0);
        // ready once the create seek has run on the worker (it may still rebind the stream)
        AwaitKt.await("the player", 10_000, () -> control.isPrepared()
                && editor.worker.executor.getQueue().isEmpty() && editor.worker.executor.getActiveCount() == 0);
        assertEquals(6000, control.getTotalDuration());

        control.play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(control.isPlaying());
        assertEquals(Integer.valueOf(400), positions.get(positions.size() - 1));

        assertTrue(control.pause());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(control.isPlaying());
        assertEquals(400, control.getCurrentClipIndex());

        control.seekWithWorkSpace(4500, PlayerAPI.Control.SeekBoy.TIME_LINE, 1, false, editor.workSpace);
        AwaitKt.await("the seek", 10_000, () -> positions.get(positions.size() - 1) == 4500);
        assertEquals(4500, control.getCurrentClipIndex());
        editor.close();
    }
}
