/*
 * Runs each clip operation through the workspace rule and checks the storyboard that the engine
 * holds afterwards. A test adds pictures, submits an operation with run, and often undoes and
 * redoes it. The helpers clip, range and files read the engine's storyboard back, so the
 * assertions see what the engine actually applied. runUndoRedo takes an operation, a reader, the
 * value expected after the operation and the value expected after undo, so a whole undo and redo
 * check fits on one line. Tests share state only through the ws field.
 */
package app.clip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Pair;

import androidx.test.core.app.ApplicationProvider;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.project.player.PlayerAPI;
import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.EffectDataModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.clip.operate.AudioPathChangeOperate;
import app.clip.operate.ClipAddEndOperate;
import app.clip.operate.ClipAddOperate;
import app.clip.operate.ClipBitmapOperate;
import app.clip.operate.ClipEndEffectOperate;
import app.clip.operate.ClipRefreshOperate;
import app.clip.operate.ClipTemplateOperate;
import app.clip.operate.CoverOperate;
import app.clip.operate.ClipAdjustOperate;
import app.clip.operate.ClipBatchOperate;
import app.clip.operate.ClipBatchRegionOperate;
import app.clip.operate.ClipCopyOperate;
import app.clip.operate.ClipPathReplaceOperate;
import app.clip.operate.ClipPropertyOperate;
import app.clip.operate.ClipReapplyOperate;
import app.clip.operate.ClipRebuildOperate;
import app.clip.operate.ClipReopenOperate;
import app.clip.operate.ThemeTransitionOperate;
import app.clip.operate.ThemeUpdateOperate;
import app.clip.operate.ClipRotationOperate;
import app.clip.operate.ClipFlagOperate;
import app.clip.operate.ClipListReplaceOperate;
import app.clip.operate.ClipNameOperate;
import app.clip.operate.ClipReorderOperate;
import app.clip.operate.ClipToggleOperate;
import app.clip.operate.SubtitleRangeSplitOperate;
import app.clip.operate.ClipCurveSpeedOperate;
import app.clip.operate.ClipFilterOperate;
import app.clip.operate.ClipRemoveOperate;
import app.clip.operate.ClipResetOperate;
import app.clip.operate.ClipSplitOperate;
import app.clip.operate.ClipStateOperate;
import app.clip.operate.ClipTransformOperate;
import app.clip.operate.ClipTrimRangeOperate;
import app.clip.operate.ClipVisibilityOperate;
import app.clip.operate.InsertClipOperate;
import app.clip.operate.SwapClipOperate;
import app.assets.AssetPaths;
import app.effect4.ClipUtilsKt;
import app.effect4.EffectModelBuildUtils;
import app.effect4.EffectPositionUtils;
import app.effect4.EffectPropertyUtils;
import app.effect4.EffectTransformUtils;
import host.EditorWorkSpace;
import host.Routes;
import host.PreviewView;
import jallarix.engine.base.QRange;
import jallarix.utils.QRect;
import jallarix.engine.base.QTransformInfo;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;
import jallarix.engine.clip.QTransition;
import jallarix.utils.QPoint;

/**
 * Clip operations as the editor submits them: to a new project's workspace and its engine worker,
 * with undo and redo, the storyboard read back from the engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClipOperatesTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own workspace
     * through this rule field.
     */
    @Rule
    public final EditorWorkSpace ws = new EditorWorkSpace();

    /**
     * Reads from the engine's storyboard rather than from the workspace's model list, ws.clips(),
     * which is the list that operations are built from.
     */
    private QClip clip(int index) {
        return ws.storyboard().getClip(index);
    }

    /**
     * Casts to QRange, so a property of another type throws ClassCastException and a null one
     * throws NullPointerException. The pair is start then length: splitting a 3000 ms picture at
     * 1000 reads back as [0, 1000] and [1000, 2000].
     */
    private static List<Integer> range(Object range) {
        return Arrays.asList(((QRange) range).get(0), ((QRange) range).get(1));
    }

    /** The file each storyboard clip plays, in order. */
    private List<String> files() {
        // Keeps only the file name, so tests can compare against "a.png" whatever folder the
        // workspace writes its files to.
        List<String> files = new ArrayList<>();
        for (int i = 0; i < ws.storyboard().getClipCount(); i++) {
            files.add(new File((String) clip(i).getSource().getSource()).getName());
        }
        return files;
    }

    @Test
    public void addedClipIsUndoneAndRedone() throws Exception {
        // addPictures inserts one clip for each name given and records the insertion as an undo
        // step.
        ws.addPictures("cover.png");
        // A picture gets the image duration as its trim length.
        assertEquals(3000, ((QRange) clip(0).getProperty(12292)).get(1));

        // Undoing the add leaves an empty storyboard, and redoing it puts the single clip back.
        ws.undo();
        assertEquals(0, ws.storyboard().getClipCount());
        ws.redo();
        assertEquals(1, ws.storyboard().getClipCount());
    }

    @Test
    public void missingFileIsNotAdded() throws Exception {
        // The path points into the same folder as cover.png, but names a file that is never
        // written.
        ClipModelV2 clip = new ClipModelV2();
        clip.setFilePath(new File(ws.file("cover.png").getParent(), "gone.png").getPath());
        // The operation is submitted normally, and the clip count below shows that nothing was
        // inserted.
        ws.run(new InsertClipOperate(0, new ArrayList<>(Arrays.asList(clip)), false, false, false));
        assertEquals(0, ws.storyboard().getClipCount());
        // Calling the utility directly gives result code 2 for the same missing file, rather than
        // adding a clip.
        assertEquals(2, ClipUtilsKt.insertClip(ws.storyboard(), clip, 0).code);
    }

    @Test
    public void splitClipIsUndoneAndRedone() throws Exception {
        ws.addPictures("a.png");
        // Splits the 3000 ms picture at 1000 ms.
        ws.run(new ClipSplitOperate(0, 1000, 0, 3000));
        assertEquals(2, ws.storyboard().getClipCount());
        // The two halves together last 1000 + 2000 = 3000 ms, so the storyboard's duration stays
        // at 3000.
        assertEquals(Arrays.asList(0, 1000), range(clip(0).getProperty(12292)));
        assertEquals(Arrays.asList(1000, 2000), range(clip(1).getProperty(12292)));
        assertEquals(3000, ws.storyboard().getDuration());

        // Undo merges the halves back into one clip with its full [0, 3000] range.
        ws.undo();
        assertEquals(1, ws.storyboard().getClipCount());
        assertEquals(Arrays.asList(0, 3000), range(clip(0).getProperty(12292)));
        ws.redo();
        assertEquals(2, ws.storyboard().getClipCount());
    }

    @Test
    public void removedClipIsUndoneAndRedone() throws Exception {
        ws.addPictures("a.png", "b.png");
        // After the remove only b.png is played, and undo brings back the original order a.png,
        // b.png.
        ws.runUndoRedo(new ClipRemoveOperate(0, ws.clips().get(0)), () -> files(), Arrays.asList("b.png"), Arrays.asList("a.png", "b.png"));
    }

    @Test
    public void clipsAreSwapped() throws Exception {
        ws.addPictures("a.png", "b.png");
        assertEquals(Arrays.asList("a.png", "b.png"), files());
        // The swap is given the two workspace models, not indices.
        ws.run(new SwapClipOperate(ws.clips().get(0), ws.clips().get(1)));
        assertEquals(Arrays.asList("b.png", "a.png"), files());
    }

    @Test
    public void curveSpeedIsUndoneAndRedone() throws Exception {
        ws.addPictures("a.png");
        // Two points: x 0 at value 50 and x 10000 at value 100.
        List<QPoint> points = new ArrayList<>(Arrays.asList(new QPoint(0, 50), new QPoint(10000, 100)));
        ws.run(new ClipCurveSpeedOperate(ws.clips(), 0, ClipModelV2.CurveSpeedType.SPEED_CUSTOMIZE, points, false, false, true, false));
        assertEquals(2, ClipUtilsKt.getCurveSpeedPoints(clip(0)).length);

        ws.undo();
        // Undo removes the curve altogether: the utility returns null, not an empty array.
        assertNull(ClipUtilsKt.getCurveSpeedPoints(clip(0)));
        ws.redo();
        // Redo restores both points, checked here by the second point's x of 10000.
        assertEquals(10000, ClipUtilsKt.getCurveSpeedPoints(clip(0))[1].x);
    }

    @Test
    public void transformIsUndoneAndRedone() throws Exception {
        ws.addPictures("a.png");
        // Crop rectangle with its right edge at 5000. It is read back through property 12380.
        QRect crop = new QRect(0, 0, 5000, 5000);
        QTransformInfo transform = new QTransformInfo();
        ws.run(new ClipTransformOperate(0, crop, transform, ws.clips().get(0), -1));
        assertEquals(5000, ((QRect) clip(0).getProperty(12380)).right);

        ws.undo();
        // Before the transform the clip has no 12380 property at all, so undo must clear it rather
        // than write a default value.
        assertNull(clip(0).getProperty(12380));
        ws.redo();
        assertEquals(5000, ((QRect) clip(0).getProperty(12380)).right);
    }

    private String filterPath() {
        // Reads the path (property 4103) of the first effect in group 16. If the clip has no such
        // effect, this throws NullPointerException.
        return (String) EffectPropertyUtils.getClipEffectByGroup(clip(0), 16, 0).getProperty(4103);
    }

    @Test
    public void replacedClipFilterIsUndoneAndRedone() throws Exception {
        ws.addPictures("a.png");
        // Two filter tracks that differ only in their template path, each at level 100.
        TrackGroup first = new TrackGroup("assets_android://jallarix/filter/0400000000000001.xyt", 100);
        TrackGroup second = new TrackGroup("assets_android://jallarix/filter/0400000000000002.xyt", 100);
        // The first filter replaces an empty track and becomes the state that the next operation's
        // undo must restore.
        ws.run(new ClipFilterOperate(0, first, new TrackGroup()));
        // The operation carries both the new track and the one it replaces. After undo, the filter
        // path is first.key again.
        ws.runUndoRedo(new ClipFilterOperate(0, second, first), () -> filterPath(), second.key, first.key);
    }

    @Test
    public void hiddenClipIsUndoneAndRedone() throws Exception {
        ws.addPictures("a.png");
        // Property 12300 reads TRUE after hiding and FALSE after undo.
        ws.runUndoRedo(new ClipVisibilityOperate(0, true, false, true), () -> clip(0).getProperty(12300), Boolean.TRUE, Boolean.FALSE);
    }

    @Test
    public void twoOperationsAreUndoneInReverseOrder() throws Exception {
        ws.addPictures("a.png");
        // This gives two undo steps in the history: the add, then the visibility change.
        ws.run(new ClipVisibilityOperate(0, true, false, true));

        // The first undo reverts only the later step, so the clip is still there but no longer
        // hidden. The second undo removes the add.
        ws.undo();
        assertEquals(1, ws.storyboard().getClipCount());
        assertEquals(Boolean.FALSE, clip(0).getProperty(12300));
        ws.undo();
        assertEquals(0, ws.storyboard().getClipCount());
    }

    @Test
    public void trimWritesTheRangeWithItsStartClampedAtZero() throws Exception {
        ws.addPictures("a.png");
        // The start of -500 is clamped to 0 while the length stays 2000, giving [0, 2000].
        ws.run(new ClipTrimRangeOperate(0, ws.clips().get(0), -500, 2000));
        assertEquals(Arrays.asList(0, 2000), range(clip(0).getProperty(12292)));
    }

    @Test
    public void constantSpeedIsUndone() throws Exception {
        ws.addPictures("a.png");
        // Sets a constant speed of 2 on the clips, starting from index 0.
        ws.run(new ClipBatchOperate(ws.clips(), 0, 2f, false, true, false));
        assertEquals(2f, (Float) clip(0).getProperty(12293), 0f);

        ws.undo();
        // Undo restores the default speed of 1.
        assertEquals(1f, (Float) clip(0).getProperty(12293), 0f);
    }

    @Test
    public void mutedClipIsUndoneAndRedone() throws Exception {
        ws.addPictures("a.png");
        // Volume goes from 100 to 0, and undo reads 100 again.
        ws.runUndoRedo(new ClipStateOperate(0, ws.clips().get(0), 100, 0, false, false), () -> ClipUtilsKt.getVolumePercent(clip(0)), 0, 100);
    }
    @Test
    public void reorderedClipIsUndoneAndRedone() throws Exception {
        ws.addPictures("a.png", "b.png", "c.png");
        // Moves the clip at index 0 to index 2, so the others shift forward: b, c, a.
        ws.runUndoRedo(new ClipReorderOperate(ws.clips(), 0, 2, false, "", 0), () -> files(), Arrays.asList("b.png", "c.png", "a.png"), Arrays.asList("a.png", "b.png", "c.png"));
    }

    @Test
    public void copiedClipIsUndoneAndRedone() throws Exception {
        ws.addPictures("a.png", "b.png");
        // The editor copies a clip by inserting it in replace mode after the clip it duplicates.
        ClipModelV2 copy = ws.clips().get(0).clone();
        // The clone gets its own id, "copy".
        copy.setUniqueId("copy");
        // The final true argument selects replace mode, and index 1 places the copy right after
        // the clip it came from.
        ws.run(new InsertClipOperate(1, new ArrayList<>(Arrays.asList(copy)), true, false, false));
        assertEquals(Arrays.asList("a.png", "a.png", "b.png"), files());

        ws.undo();
        assertEquals(Arrays.asList("a.png", "b.png"), files());
        ws.redo();
        assertEquals(Arrays.asList("a.png", "a.png", "b.png"), files());
    }

    @Test
    public void replacedClipListIsUndoneAndRedone() throws Exception {
        ws.addPictures("a.png");
        // The edited model is a clone trimmed to 0–1500, passed as the new list for index 0.
        ClipModelV2 trimmed = ws.clips().get(0).clone();
        trimmed.setTrimStart(0);
        trimmed.setTrimEnd(1500);
        // With a trim start of 0 and a trim end of 1500, the range reads [0, 1500]. Undo restores
        // the picture's [0, 3000].
        ws.runUndoRedo(new ClipListReplaceOperate(ws.clips(), Arrays.asList(trimmed), 0), () -> range(clip(0).getProperty(12292)), Arrays.asList(0, 1500), Arrays.asList(0, 3000));
    }

    @Test
    public void subtitleRangeSplitsTheClipAtItsEdges() throws Exception {
        ws.addPictures("a.png");
        Map<String, List<VeRange>> ranges = new HashMap<>();
        // The map is keyed by the clip's unique id and holds one range: start 1000, length 1000.
        ranges.put(ws.clips().get(0).getUniqueId(), Arrays.asList(new VeRange(1000, 1000)));
        ws.run(new SubtitleRangeSplitOperate(new HashMap<>(ranges)));
        // The range's two edges cut the clip into 0–1000, 1000–2000 and 2000–3000, so the middle
        // clip is exactly the subtitle range.
        assertEquals(3, ws.storyboard().getClipCount());
        assertEquals(Arrays.asList(1000, 1000), range(clip(1).getProperty(12292)));
        assertEquals(Arrays.asList(2000, 1000), range(clip(2).getProperty(12292)));

        ws.undo();
        assertEquals(1, ws.storyboard().getClipCount());
        ws.redo();
        assertEquals(3, ws.storyboard().getClipCount());
    }

    @Test
    public void toggledClipIsUndone() throws Exception {
        ws.addPictures("a.png");
        ws.run(new ClipToggleOperate(0, true, 0));
        assertEquals(Boolean.TRUE, clip(0).getProperty(12349));

        ws.undo();
        assertEquals(Boolean.FALSE, clip(0).getProperty(12349));
    }

    @Test
    public void clipFlagBitIsUndoneAndRedone() throws Exception {
        ws.addPictures("a.png");
        // The flag property 12342 holds the integer 1 after the operation and 0 after undo.
        ws.runUndoRedo(new ClipFlagOperate(0, true), () -> clip(0).getProperty(12342), 1, 0);
    }

    /** The value of the clip's transform (group -10) property with the given id. */
    private int transform(int id) {
        // Reads an int slot of the first effect in group -10. The test expects such an effect on
        // every added picture.
        return EffectPropertyUtils.getClipEffectByGroup(clip(0), -10, 0).getEffectPropData(id).mValue;
    }

    @Test
    public void resetClipTransformIsUndoneAndRedone() throws Exception {
        ws.addPictures("a.png");
        ws.run(new ClipFlagOperate(0, true));
        // Slot 0 is saved after the flag is set, so undoing the reset can be checked against it.
        int width = transform(0);
        // Reset clears the flag set just above and writes 55000 and 50000 to transform slots 0 and
        // 4.
        ws.run(new ClipResetOperate(0));
        assertEquals(0, clip(0).getProperty(12342));
        assertEquals(55000, transform(0));
        assertEquals(50000, transform(4));

        // Undo restores both the flag and slot 0. Redo writes the reset values again.
        ws.undo();
        assertEquals(1, clip(0).getProperty(12342));
        assertEquals(width, transform(0));
        ws.redo();
        assertEquals(55000, transform(0));
    }

    @Test
    public void renamedClipPlaysTheNewFile() throws Exception {
        ws.addPictures("a.png");
        // Takes an array of file paths. The one path given here replaces the file that clip 0
        // plays.
        ws.run(new ClipNameOperate(new String[]{ws.file("b.png").getPath()}));
        assertEquals(Arrays.asList("b.png"), files());
    }
    @Test
    public void clipPropertyIsUndone() throws Exception {
        ws.addPictures("a.png");
        // Sets property 12325 to TRUE and stores the path in property 12327.
        ws.run(new ClipPropertyOperate(0, true, "/music/song.mp3", 0));
        assertEquals(Boolean.TRUE, clip(0).getProperty(12325));
        assertEquals("/music/song.mp3", clip(0).getProperty(12327));

        ws.undo();
        // Undo clears the path back to null, and redo writes it again.
        assertNull(clip(0).getProperty(12327));
        ws.redo();
        assertEquals("/music/song.mp3", clip(0).getProperty(12327));
    }

    @Test
    public void clipRegionWithEffectsIsUndone() throws Exception {
        ws.addPictures("a.png");
        QRect region = new QRect(0, 0, 5000, 5000);
        // Each pair is a clip index and its region. Here, clip 0 gets a rectangle whose right edge
        // is 5000.
        ws.run(new ClipBatchRegionOperate(true, new ArrayList<>(Arrays.asList(new Pair<>(0, (Object) region))), 0));
        assertEquals(5000, ((QRect) clip(0).getProperty(12314)).right);
        // Along with the region, property 12382 reads 1.
        assertEquals(1, clip(0).getProperty(12382));

        ws.undo();
        // Undo removes the region property entirely.
        assertNull(clip(0).getProperty(12314));
    }

    @Test
    public void rotationIsUndoneAndRedone() throws Exception {
        ws.addPictures("a.png");
        // Rotation reads 90 after the operation and 0 after undo.
        ws.runUndoRedo(new ClipRotationOperate(0, 90, 0), () -> clip(0).getProperty(12315), 90, 0);
    }

    @Test
    public void replacedPathAddsTheNewSourceAfterTheClip() throws Exception {
        ws.addPictures("a.png");
        // The original clip stays at index 0. The new source is added as a second clip, with the
        // path in 12327 and 12325 set to TRUE.
        ws.run(new ClipPathReplaceOperate(0, "/videos/dubbed.mp4", 0));
        assertEquals(2, ws.storyboard().getClipCount());
        assertEquals("/videos/dubbed.mp4", clip(1).getProperty(12327));
        assertEquals(Boolean.TRUE, clip(1).getProperty(12325));

        // Undo removes the added clip and leaves only the original.
        ws.undo();
        assertEquals(1, ws.storyboard().getClipCount());
    }

    @Test
    public void replacedPathOfALaterClipAddsTheNewSourceRightAfterIt() throws Exception {
        ws.addPictures("a.png", "b.png");
        // The target is index 1, so the new source lands at index 2, right after it and not at the
        // end of some other clip.
        ws.run(new ClipPathReplaceOperate(1, "/videos/dubbed.mp4", 0));
        assertEquals(3, ws.storyboard().getClipCount());
        assertEquals("/videos/dubbed.mp4", clip(2).getProperty(12327));
        assertEquals(Boolean.TRUE, clip(2).getProperty(12325));
    }

    @Test
    public void audioPathIsUndoneAndRedone() throws Exception {
        ws.addPictures("a.png");
        // The old path "" is replaced by the song's path, and undo writes "" back.
        ws.runUndoRedo(new AudioPathChangeOperate(ws.clips().get(0), 0, "", "/music/song.mp3", false), () -> clip(0).getProperty(12394), "/music/song.mp3", "");
    }

    @Test
    public void audioPathWithoutADurationTakesTheClipLength() throws Exception {
        ws.addPictures("a.png");
        // The final false argument and the absence of any duration leave property 12395 to be
        // filled from the clip itself.
        ws.run(new AudioPathChangeOperate(ws.clips().get(0), 0, "", "/music/song.mp3", false));
        // A picture lasts 3000 ms on the storyboard.
        assertEquals(Integer.valueOf(3000), clip(0).getProperty(12395));
    }

    @Test
    public void adjustedAlphaIsUndone() throws Exception {
        ws.addPictures("a.png");
        // Sets the alpha to 0.5. Undo reads the default of 1 again.
        ws.run(new ClipAdjustOperate(0, 0.5f, 1f, false));
        assertEquals(0.5f, (Float) clip(0).getProperty(12331), 0f);

        ws.undo();
        assertEquals(1f, (Float) clip(0).getProperty(12331), 0f);
    }

    @Test
    public void reopenedClipKeepsItsRange() throws Exception {
        ws.addPictures("a.png");
        // After the reopen, property 12383 holds the clip's full [0, 3000] range. Undo sets it
        // back to [0, 0].
        ws.run(new ClipReopenOperate(ws.clips(), 0, true));
        assertEquals(Arrays.asList(0, 3000), range(clip(0).getProperty(12383)));

        ws.undo();
        assertEquals(Arrays.asList(0, 0), range(clip(0).getProperty(12383)));
    }
    @Test
    public void copyDuplicatesTheClip() throws Exception {
        ws.addPictures("a.png");
        // run returns the operation it was given, so a result such as the duplicated clip can be
        // read afterwards.
        ClipCopyOperate copy = ws.run(new ClipCopyOperate(0, true));
        assertEquals(clip(0).getSource().getSource(), copy.getDuplicatedClip().getSource().getSource());
    }
    @Test
    public void reappliedModelsPlayTheirFiles() throws Exception {
        ws.addPictures("a.png", "b.png");
        // The edits go into the list passed to the operation, not into ws.clips().
        List<ClipModelV2> models = ClipModelV2.cloneList(ws.clips());
        // Only the second model's file changes, so the first clip must still play a.png.
        models.get(1).setFilePath(ws.file("c.png").getPath());
        ws.run(new ClipReapplyOperate(models));
        assertEquals(Arrays.asList("a.png", "c.png"), files());
    }

    @Test
    public void rebuiltPicturesTakeTheNewDurationUntilUndone() throws Exception {
        ws.addPictures("a.png", "b.png");
        // Looped clips keep their timing; these two are not.
        List<ClipModelV2> models = ClipModelV2.cloneList(ws.clips());
        for (ClipModelV2 model : models) {
            model.setLooped(false);
        }
        // Each of the two clips is rebuilt at 2000 ms, so the storyboard lasts 2 × 2000 = 4000 ms.
        ws.run(new ClipRebuildOperate(0, models, 2000, true, 0, false));
        assertEquals(Arrays.asList(0, 2000), range(clip(1).getProperty(12292)));
        assertEquals(4000, ws.storyboard().getDuration());

        // Undo returns both clips to 3000 ms each, which is 6000 ms in all.
        ws.undo();
        assertEquals(6000, ws.storyboard().getDuration());
    }

    private String transition(int index) {
        // Property 12294 holds the clip's transition. When it is absent, the helper returns null
        // instead of throwing.
        QTransition transition = (QTransition) clip(index).getProperty(12294);
        return transition == null ? null : transition.getTemplate();
    }

    @Test
    public void themeTransitionIsUndoneAndRedone() throws Exception {
        ws.addPictures("a.png", "b.png");
        // The transition in place before the operation is whatever the add produced. Undo must
        // return exactly that.
        String before = transition(0);
        String path = "assets_android://jallarix/transition/0300000000000005.xyt";
        // The LayerInfo with the path is the new transition, and the empty LayerInfo is passed
        // alongside it.
        ws.runUndoRedo(new ThemeTransitionOperate(ws.clips().get(0).getUniqueId(), new LayerInfo(path, 1000, 0, 1f), new LayerInfo(), false), () -> transition(0), path, before);
    }
    @Test
    public void themeUpdateCutsTheTransitionOfAShortClip() throws Exception {
        ws.addPictures("a.png", "b.png");
        String path = "assets_android://jallarix/transition/0300000000000005.xyt";
        ws.run(new ThemeTransitionOperate(ws.clips().get(0).getUniqueId(), new LayerInfo(path, 1000, 0, 1f), new LayerInfo(), false));
        // Trims clip 0 down to a length of 200 ms.
        ws.run(new ClipTrimRangeOperate(0, ws.clips().get(0), 0, 200));
        // A theme update goes over the transitions again and applies the 300 ms limit to the
        // trimmed clip.
        ws.run(new ThemeUpdateOperate());
        // Under 300 ms a clip is too short for a transition: the default one, with no length.
        assertEquals("assets_android://jallarix/transition/0300000000000000.xyt", transition(0));
        assertEquals(0, ((QTransition) clip(0).getProperty(12294)).getDuration());
    }

    @Test
    public void clipAddedAtASplitIsUndoneAndRedone() throws Exception {
        ws.addPictures("a.png");
        // A new model for b.png with a timeline length of 3000.
        ClipModelV2 added = new ClipModelV2();
        added.setFilePath(ws.file("b.png").getPath());
        added.setTimelineLength(3000);
        // The editor splits the clip under the playhead (1 s) and adds the picked file between the halves.
        ws.run(new ClipAddOperate(0, 1000, 0, 3000, new ArrayList<>(Arrays.asList(added)), false, true));
        assertEquals(Arrays.asList("a.png", "b.png", "a.png"), files());
        // The second half of a.png starts at 1000 and lasts 2000, the same as a plain split at
        // that point.
        assertEquals(Arrays.asList(1000, 2000), range(clip(2).getProperty(12292)));

        ws.undo();
        assertEquals(Arrays.asList("a.png"), files());
        // Undo removes the inserted clip and rejoins the halves in one step, leaving the unsplit
        // [0, 3000] clip.
        assertEquals(Arrays.asList(0, 3000), range(clip(0).getProperty(12292)));
        ws.redo();
        assertEquals(Arrays.asList("a.png", "b.png", "a.png"), files());
    }

    /** A small picture in the app's files folder, where the engine's default files are read. */
    private static void engineFile(String name) throws Exception {
        // The name is appended straight to the files path. mkdirs creates any folders the name
        // includes.
        File file = new File(AssetPaths.getFilesPath() + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a 40 × 20 PNG so that the end card has a real image to read.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Adds the end card after the first clip, with its logo and line pictures in place. */
    private void addEndCard(String text) throws Exception {
        // The program has set up its routes at its start (the clip attributes are handed to a service).
        Routes.restart(ApplicationProvider.getApplicationContext());
        // The logo and line pictures have to exist before the end card is added, because the end
        // card takes them as sources.
        engineFile(AssetPaths.CLIP_END_FILM_LOGO_EN_FILE);
        engineFile(AssetPaths.CLIP_END_FILM_LOGO_LINE_FILE);
        ClipModelV2 end = new ClipModelV2();
        end.setFilePath(ws.file("end.png").getPath());
        // Inserted at index 1, right after the single test clip. "Made with" is the default text,
        // and text is the card's own, which may be null.
        ws.run(new ClipAddEndOperate(1, new ArrayList<>(Arrays.asList(end)), "Made with", text, false, false, false));
    }

    /** The text of the end card's bubble, as the editor reads it back. */
    private String endText() {
        // The bubble is the first effect in group 3 of clip 1. getBubbleInfo also needs the engine
        // size to read its text.
        QEffect bubble = EffectPropertyUtils.getClipEffectByGroup(clip(1), 3, 0);
        return EffectTransformUtils.getBubbleInfo(bubble, ws.engine.getEngineSize()).getText();
    }

    @Test
    public void endCardCarriesLogoLineAndBubbleUntilUndone() throws Exception {
        ws.addPictures("a.png");
        addEndCard(null);
        assertEquals(Arrays.asList("a.png", "end.png"), files());
        // Group 8 holds two effects: index 0 shows the logo file and index 1 the line file.
        assertEquals(AssetPaths.getFilesPath() + AssetPaths.CLIP_END_FILM_LOGO_EN_FILE, EffectPositionUtils.getBubbleSourcePath(EffectPropertyUtils.getClipEffectByGroup(clip(1), 8, 0)));
        assertEquals(AssetPaths.getFilesPath() + AssetPaths.CLIP_END_FILM_LOGO_LINE_FILE, EffectPositionUtils.getBubbleSourcePath(EffectPropertyUtils.getClipEffectByGroup(clip(1), 8, 1)));
        // With no text of its own the bubble shows the default one.
        assertEquals("Made with", endText());

        ws.undo();
        assertEquals(Arrays.asList("a.png"), files());
        ws.redo();
        assertEquals(Arrays.asList("a.png", "end.png"), files());
        // After redo the bubble shows the default text again, so the default is restored along
        // with the clip.
        assertEquals("Made with", endText());
    }

    @Test
    public void endBubbleTextIsUndone() throws Exception {
        ws.addPictures("a.png");
        addEndCard("Made with love");
        // The end card's bubble as the editor holds it: its template, text state and group.
        String path = "assets_android://jallarix/bubbleframe/0x0900000000000001.xyt";
        // Group 3 matches the group that endText reads, and the text state is built from the same
        // template at the engine's size.
        EffectDataModel bubble = new EffectDataModel();
        bubble.setEffectPath(path);
        bubble.groupId = 3;
        bubble.setScaleRotateViewState(EffectModelBuildUtils.buildTextMulState(path, ws.engine.getEngineSize()));
        // Carries the new text "The end" and the current text "Made with love", so undo writes the
        // latter back.
        ws.run(new ClipEndEffectOperate(1, 3, bubble, "The end", "Made with love"));
        assertEquals("The end", endText());

        ws.undo();
        assertEquals("Made with love", endText());
    }

    /** The clip's background template and its slots 5 to 7 (blur level twice and blur switch, or a colour). */
    private List<Object> background(int index) {
        // Collects the template path and the int values in slots 5, 6 and 7 of the group -10
        // effect, so that a before and after state compare as one list.
        QEffect effect = EffectPropertyUtils.getClipEffectByGroup(clip(index), -10, 0);
        List<Object> state = new ArrayList<>(Arrays.asList(effect.getProperty(4103)));
        for (int slot = 5; slot <= 7; slot++) {
            state.add(effect.getEffectPropData(slot).mValue);
        }
        return state;
    }

    @Test
    public void colourBackgroundIsUndone() throws Exception {
        ws.addPictures("a.png");
        List<Object> before = background(0);
        ClipModelV2 model = ws.clips().get(0);
        // Colour 0x336699, passed as the only entry of the colour array.
        BackgroundInfo colour = new BackgroundInfo(true, new int[]{0x336699}, 0, 0, false, "");
        ws.run(new ClipTemplateOperate(0, false, colour, model.buildInfo(), model.getParams(), "", false));
        assertEquals("assets_android://jallarix/imageeffect/0x4B0000000000000C.xyt", background(0).get(0));
        // The colour is split into its bytes: 0x33 = 51, 0x66 = 102 and 0x99 = 153, stored in
        // slots 5 to 7.
        assertEquals(Arrays.asList(51, 102, 153), background(0).subList(1, 4));

        ws.undo();
        // Undo returns the template and all three slots to the values read before the operation.
        assertEquals(before, background(0));
    }

    @Test
    public void blurredPictureBackgroundOnEveryClipIsUndone() throws Exception {
        ws.addPictures("a.png", "b.png");
        List<Object> before = background(1);
        String picture = ws.file("bg.png").getPath();
        BackgroundInfo blurred = new BackgroundInfo(false, null, 0, 20, true, picture);
        // The true argument applies the background to every clip, with blur level 20 and the
        // picture written by ws.file.
        ws.run(new ClipTemplateOperate(0, true, blurred, null, ws.clips().get(0).getParams(), "bg", false));
        for (int i = 0; i < 2; i++) {
            // Blur levels from 10 pick the strong blur template; each clip keeps its own blur switch (slot 7).
            assertEquals(Arrays.asList("assets_android://jallarix/imageeffect/0x4B0000000000000E.xyt", 20, 20, 0), background(i));
            // Both clips also take the picture as their transform source.
            assertEquals(picture, ClipUtilsKt.getTransformSource(clip(i)));
        }

        ws.undo();
        assertEquals(before, background(1));
    }

    @Test
    public void refreshBlursTheBackgroundOfClipsThatAreNotLooped() throws Exception {
        ws.addPictures("a.png", "b.png");
        // Turns the loop property 12349 off for clip 1 only.
        ws.run(new ClipToggleOperate(1, false, 0));
        // With true, the refresh sets slot 7 to 100 on clip 1, which is not looped, and leaves
        // clip 0 at 0.
        ws.run(new ClipRefreshOperate(0, ws.clips().get(0), true, false, false));
        assertEquals(0, background(0).get(3));
        assertEquals(100, background(1).get(3));

        // With false, the same refresh sets clip 1's slot 7 back to 0.
        ws.run(new ClipRefreshOperate(0, ws.clips().get(0), false, false, false));
        assertEquals(0, background(1).get(3));
        // A refresh is not recorded: undo takes back the loop switch.
        ws.undo();
        // The loop switch reads TRUE again, so the last recorded step was the toggle.
        assertEquals(Boolean.TRUE, clip(1).getProperty(12349));
    }

    @Test
    public void clipBitmapRequestGivesAFrameOfThePictureSize() throws Exception {
        // The picture is written at 64 × 48 so that the frame size can be checked against it.
        File photo = ws.file("photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ClipModelV2 clip = new ClipModelV2();
        clip.setFilePath(photo.getPath());
        ws.run(new InsertClipOperate(0, new ArrayList<>(Arrays.asList(clip)), false, false, false));
        // Attaches a preview player to the workspace. The bitmap operation reports its frame
        // through this player.
        PlayerAPI player = PreviewView.attach(ws);

        ws.run(new ClipBitmapOperate(0));
        // The stand-in renders no frames: the player hands on a blank one of the clip's own size.
        assertEquals(Arrays.asList(64, 48), Arrays.asList(player.getCurrentFrame().getWidth(), player.getCurrentFrame().getHeight()));
    }

    @Test
    public void coverWithoutARenderedFrameLeavesNothingToUndo() throws Exception {
        ws.addPictures("a.png");
        // run returns the operation so that its success flag and cover can be read after it
        // finishes.
        CoverOperate cover = ws.run(new CoverOperate(new VeMSize(320, 180), "", 1000, true));
        // The engine stand-in renders no thumbnails: the request fails and gives no cover.
        assertFalse(cover.isSucceeded());
        assertNull(cover.getCover());
        // The failed request leaves the storyboard's duration at the picture's 3000 ms.
        assertEquals(3000, ws.storyboard().getDuration());
        // The single undo removes the add, so the cover request recorded no step of its own.
        ws.undo();
        assertEquals(0, ws.storyboard().getClipCount());
    }
}
