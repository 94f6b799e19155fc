/*
 * Checks that MediaFileUtils classifies a path by the text after its last dot, ignoring letter
 * case, and keeps GIF apart from other images. It also checks that TYPE_NONE is returned when the
 * only dot is in a directory name or nothing follows the dot.
 */
package app.media3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaFileUtilsTest {

    @Test
    public void classifiesByLastExtension() {
        assertTrue(MediaFileUtils.isVideoType(MediaFileUtils.getFormatType("/sdcard/a.Mp4")));
        assertTrue(MediaFileUtils.isNonGifImageType(MediaFileUtils.getFormatType("/x/photo.JPG")));
        assertTrue(MediaFileUtils.isGifPath("/x/anim.gif"));
        assertFalse(MediaFileUtils.isNonGifImageType(MediaFileUtils.TYPE_GIF));
        // The only dot is in the directory "a.b", so the file "c" has no extension.
        assertEquals(MediaFileUtils.TYPE_NONE, MediaFileUtils.getFormatType("/a.b/c"));
        assertEquals(MediaFileUtils.TYPE_NONE, MediaFileUtils.getFormatType("a."));
    }
}
