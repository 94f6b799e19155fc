package host;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.test.core.app.ApplicationProvider;

import com.dordeno.mobile.engine.project.player.PlayerAPI;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.priretro.ailab.exportvideo.EditorPlayerView;

import org.robolectric.shadows.ShadowSurfaceView;

import engine.operate.SeekOperate;

/** The editor's preview view, with a live surface (Robolectric's SurfaceView has none). */
public final class PreviewView {
    private PreviewView() {
    }

    public static EditorPlayerView create() {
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

    /**
     * Attaches the workspace's player to a new preview view, as the workspace hands a view on (the
     * new player is filled by a seek operation), and waits until it is prepared and the create seek
     * has run on the worker (it may still rebind the stream).
     */
    public static PlayerAPI attach(EditorWorkSpace editor) {
        PlayerAPI player = editor.workSpace.getPlayerApi();
        player.attachPlayer(create(), params -> editor.workSpace.execute(
                new SeekOperate(PlayerRefreshListener.OperaRefreshType.TYPE_PLAYER_CREATE, params)), 0);
        AwaitKt.await("the player", 10_000, () -> player.getControl().isPrepared()
                && editor.worker.executor.getQueue().isEmpty() && editor.worker.executor.getActiveCount() == 0);
        return player;
    }
}
