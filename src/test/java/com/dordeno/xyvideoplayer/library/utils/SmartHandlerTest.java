/*
 * Checks that clearCallbacks on a handler bound to the main looper drops both a posted runnable
 * and a message delayed by 100 ms, so neither reaches the list.
 */
package com.dordeno.xyvideoplayer.library.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmartHandlerTest {
    @Test
    public void clearedCallbacksAndMessagesDoNotRun() {
        List<String> ran = new ArrayList<>();
        SmartHandler handler = new SmartHandler(Looper.getMainLooper());
        handler.setListener(msg -> ran.add("message " + msg.what));
        handler.post(() -> ran.add("runnable"));
        handler.sendEmptyMessageDelayed(1, 100);
        handler.clearCallbacks();
        // Idling one second takes Robolectric's main looper past the 100 ms delay, so anything
        // still queued would run here and add to the list.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(List.of(), ran);
    }
}
