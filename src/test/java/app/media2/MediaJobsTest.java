/*
 * Checks WavWriter's PCM-to-WAV conversion byte by byte, and MediaPathResolver's mapping of a
 * picked file's MIME type and path to a type code. The WAV case writes eight raw bytes and
 * converts them with a 44100 Hz, 2-channel, 16-bit writer. It then reads the little-endian header
 * fields back at their fixed offsets.
 */
package app.media2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void wavWrapsPcmWithHeader() throws Exception {
        File pcm = tmp.newFile("a.pcm");
        byte[] samples = {1, 2, 3, 4, 5, 6, 7, 8};
        Files.write(pcm.toPath(), samples);
        File wav = new File(tmp.getRoot(), "a.wav");

        new WavWriter(44100, 2, 16).convert(pcm.getAbsolutePath(), wav.getAbsolutePath());

        byte[] out = Files.readAllBytes(wav.toPath());
        ByteBuffer header = ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte header followed by the unchanged samples: 44 + 8 = 52 bytes.
        assertEquals(44 + samples.length, out.length);
        assertEquals("RIFF", new String(out, 0, 4, "US-ASCII"));
        // The RIFF size leaves out the 8 bytes of tag and size field: 52 - 8 = 44, which is 36 +
        // 8.
        assertEquals(36 + samples.length, header.getInt(4));
        assertEquals(2, header.getShort(22));
        assertEquals(44100, header.getInt(24));
        // Byte rate = sample rate × channels × bytes per sample: 44100 × 2 × 2 = 176400.
        assertEquals(44100 * 2 * 2, header.getInt(28));
        assertEquals(samples.length, header.getInt(40));
        byte[] data = new byte[samples.length];
        System.arraycopy(out, 44, data, 0, data.length);
        assertArrayEquals(samples, data);
    }

    @Test
    public void pickedFilesAreTypedByMime() {
        assertEquals(5, MediaPathResolver.INSTANCE.resolveTypeCode("audio/mpeg", "/a.mp3"));
        assertEquals(2, MediaPathResolver.INSTANCE.resolveTypeCode("video/mp4", "/a.mp4"));
        // An empty MIME type with a font path maps to -1.
        assertEquals(-1, MediaPathResolver.INSTANCE.resolveTypeCode("", "/a.ttf"));
    }
}
