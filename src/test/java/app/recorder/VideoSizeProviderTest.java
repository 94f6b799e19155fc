/*
 * Checks that VideoSizeProvider.getVideoSize picks the recording size from the static
 * cachedDecodeCap and swaps width and height when passed true. The test sets that field directly,
 * and the @After method resets it to null so no other test sees the value.
 */
package app.recorder;

import static org.junit.Assert.assertEquals;

import com.dordeno.mobile.engine.entity.VeMSize;

import org.junit.After;
import org.junit.Test;

public class VideoSizeProviderTest {

    @After
    public void forgetCapability() {
        VideoSizeProvider.cachedDecodeCap = null;
    }

    @Test
    public void recordingSizeFollowsDecodeCapabilityAndOrientation() {
        VideoSizeProvider.cachedDecodeCap = 3;
        assertSize(854, 480, VideoSizeProvider.getVideoSize(false));
        assertSize(480, 854, VideoSizeProvider.getVideoSize(true));

        VideoSizeProvider.cachedDecodeCap = 1;
        assertSize(640, 360, VideoSizeProvider.getVideoSize(false));
        assertSize(360, 640, VideoSizeProvider.getVideoSize(true));
    }

    private static void assertSize(int width, int height, VeMSize size) {
        assertEquals(width, size.width);
        assertEquals(height, size.height);
    }
}
