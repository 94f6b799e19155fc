/*
 * Drives the player of an EditorWorkSpace that holds two pictures through play, pause and seek.
 * Time is advanced by idling Robolectric's main looper. Positions reported to a registered
 * listener must agree with the control's own getters. 400 ms of play moves the position to 400,
 * and a pause keeps it there while time passes. A seek to 4500 is awaited because its position
 * arrives asynchronously. The two pictures give a total of 6000 ms.
 */
package com.dordeno.mobile.engine.project.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import host.AwaitKt;
import host.EditorWorkSpace;
import host.PreviewView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreviewPlayerTest {

    @Test
    public void theWorkSpacePlayerPlaysPausesAndSeeksTheProjectOnAnAttachedView() throws Exception {
        EditorWorkSpace editor = new EditorWorkSpace();
        editor.addPictures("a.jpg", "b.jpg");
        PlayerAPI player = editor.workSpace.getPlayerApi();
        PlayerAPI.Control control = player.getControl();
        // Read by await while the player may still be adding positions.
        List<Integer> positions = new CopyOnWriteArrayList<>();
        player.getPositionListeners().register(new PlayerPositionListener() {
            @Override
            public void onPositionChanged(int pos) {
                positions.add(pos);
            }
        });

        // The preview view is attached before the duration and playback are checked.
        PreviewView.attach(editor);
        assertEquals(6000, control.getTotalDuration());

        control.play();
        // Running the main looper's posted tasks for 400 ms of fake time is what moves playback
        // forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(control.isPlaying());
        assertEquals(Integer.valueOf(400), positions.get(positions.size() - 1));

        // pause returns true because playback was running.
        assertTrue(control.pause());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(control.isPlaying());
        // 400 ms of idle time after the pause leave the position at 400.
        assertEquals(400, control.getCurrentPlayerTime());

        control.seekWithWorkSpace(4500, PlayerAPI.Control.SeekBoy.TIME_LINE, 1, false, editor.workSpace);
        AwaitKt.await("the seek", 10_000, () -> positions.get(positions.size() - 1) == 4500);
        assertEquals(4500, control.getCurrentPlayerTime());
        // Releases the workspace so that no player work outlives the test.
        editor.close();
    }
}
