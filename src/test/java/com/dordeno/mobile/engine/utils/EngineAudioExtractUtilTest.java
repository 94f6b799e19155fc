package com.dordeno.mobile.engine.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.EngineConfig;
import app.EngineFacade;
import host.AwaitKt;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineAudioExtractUtilTest {
    private final List<Float[]> waves = new ArrayList<>();
    private final List<Boolean> finished = new ArrayList<>();
    private final EngineAudioExtractUtil.AudioDataListener listener = (path, index, waveData, finish) -> {
        waves.add(waveData);
        finished.add(finish);
    };

    /**
     * The engine can't decode the audio (its extractor ends with an error): the listener gets
     * the requested span as a silent wave, 40 values a second, finished; the next load of the
     * same file is served from the cache.
     */
    @Test
    public void audioTheEngineCannotDecodeGivesASilentWaveThenComesFromTheCache() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        EngineFacade.init(app, new EngineConfig.EngineConfigBuilder("rythmix").withExportEnabled(false).build());
        File song = new File(app.getCacheDir(), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[2048]);
        }
        assertEquals(-1, EngineAudioExtractUtil.getSampleCount(new File(app.getCacheDir(), "none.mp3").getPath()));

        EngineAudioExtractUtil.loadAudioData(0, 5000, song.getPath(), new WeakReference<>(listener));
        AwaitKt.await("the finished wave", 10_000, () -> finished.contains(true));
        Float[] wave = waves.get(finished.indexOf(true));
        assertEquals(200, wave.length);
        assertTrue(Arrays.stream(wave).allMatch(value -> value == 0f));

        waves.clear();
        finished.clear();
        EngineAudioExtractUtil.loadAudioData(0, 5000, song.getPath(), new WeakReference<>(listener));
        AwaitKt.await("the cached wave", 10_000, () -> !finished.isEmpty());
        assertEquals(Arrays.asList(true), finished);
        assertEquals(200, waves.get(0).length);
    }

    /**
     * A wave that covers the song's first 5 s in 200 values (so 400 for its 10 s): the segment
     * from 2 s to 5 s is values 80 to 199, in both copies of the cut. A wave said to be longer
     * than the song is refused, except for category 141.
     */
    @Test
    public void aSegmentIsCutFromItsStartToItsEnd() {
        Float[] source = new Float[200];
        for (int i = 0; i < source.length; i++) {
            source[i] = (float) i;
        }
        Float[] expected = Arrays.copyOfRange(source, 80, 200);
        List<Float[]> cut = new ArrayList<>();
        EngineAudioExtractUtil.cutWaveSegment(5000, 2000, 3000, 10000, source, (waveList, size) -> cut.add(waveList), 0, 1f);
        com.priretro.ailab.utils.EngineAudioExtractUtil.cropWaveData(5000, 2000, 3000, 10000, source, (ints, size) -> cut.add(ints), 0, 1f);
        assertEquals(2, cut.size());
        assertArrayEquals(expected, cut.get(0));
        assertArrayEquals(expected, cut.get(1));

        cut.clear();
        EngineAudioExtractUtil.cutWaveSegment(12000, 2000, 3000, 10000, source, (waveList, size) -> cut.add(waveList), 0, 1f);
        assertTrue(cut.isEmpty());
        EngineAudioExtractUtil.cutWaveSegment(12000, 2000, 3000, 10000, source, (waveList, size) -> cut.add(waveList), 141, 1f);
        assertEquals(1, cut.size());
        // 200 values for 12 s: 166 for the song, of which the 3 s from 2 s are values 33 to 82.
        assertArrayEquals(Arrays.copyOfRange(source, 33, 83), cut.get(0));
    }
}
