/*
 * Applies editor operations to a project that the EditorWorkSpace rule ws builds with two
 * pictures. It checks the engine's storyboard, and where it matters the engine's effect list,
 * after each operation is run, undone and redone. model() builds the effects and add() places
 * them. effect(), count(), listed() and small readers of ranges, keyframes, sub-items and
 * properties read them back. The clip operations check that a sticker's start moves with the
 * timeline. Queries that answer through callbacks are awaited, and recordPlayerEvents wraps the
 * worker's PlayerRefreshListener to capture what reaches the player.
 */
package effect.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Point;
import android.graphics.Rect;

import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.model.effect.EffectTrackData;
import com.dordeno.mobile.engine.model.effect.EffectTrackInfo;
import com.dordeno.mobile.engine.project.effect.EffectInfoResult;
import com.dordeno.mobile.engine.project.player.IPlayer;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.effect.EffectAiDubBindAudioInfo;
import com.dordeno.mobile.engine.model.effect.EffectAiDubBindSubtitleInfo;
import com.dordeno.mobile.engine.model.effect.EffectAudioInfo;
import com.dordeno.mobile.engine.model.effect.EffectMaskInfo;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.model.effect.ScaleRotateViewState;
import com.dordeno.mobile.engine.model.effect.TextBubbleInfo;
import com.dordeno.mobile.engine.model.keyframe.SubPluginAttriItem;
import com.dordeno.mobile.engine.model.keyframe.SubPluginInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyAttributeInfo;

import com.dordeno.engine.component.template.XytManager;
import com.dordeno.jallarix.sdk.operation.MaskOpType;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.asset.AssetPaths;
import app.clip.TrackGroup;
import app.clip.operate.ClipBatchOperate;
import app.clip.operate.ClipEffectOperate;
import app.clip.operate.ClipRebuildOperate;
import app.clip.operate.ClipRemoveOperate;
import app.clip.operate.ClipReorderOperate;
import app.clip.operate.InsertClipOperate;
import app.effect.model.KeyFrameRange;
import app.effect3.EffectDao;
import app.effect4.ClipUtilsKt;
import app.effect4.EffectKeyFrameBuildUtils;
import app.effect4.EffectLookupUtils;
import app.effect4.EffectModelBuildUtils;
import app.effect4.EffectPositionUtils;
import app.effect4.EffectPropertyUtils;
import app.effect4.EffectUtils;
import app.effect4.EffectValueUtils;
import app.effect4.StoryboardUtils;
import app.keyframe.util.EffectKeyFrameUtils;
import app.util.item.EffectTimelineUtils;
import editmodel.ClipBounds;
import host.AwaitKt;
import host.EditorWorkSpace;
import jallarix.engine.base.QAudioGain;
import jallarix.engine.base.QRange;
import jallarix.engine.base.QStyle;
import jallarix.engine.clip.QEffect;
import jallarix.engine.clip.QKeyFrameCommonData;
import jallarix.engine.clip.QMediaSource;
import project.util.TimeHolder;

/**
 * Effect operations as the editor submits them to a new project's workspace and its engine
 * worker, with undo and redo, the effects read back from the storyboard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectOperatesTest {
    /**
     * Group ids, set as groupId on the models and passed to the storyboard and effect-list
     * lookups. In model() the group also decides whether a model gets audio info or a placement
     * state.
     */
    private static final int MUSIC = 1;
    private static final int STICKER = 20;
    private static final int SUBTITLE = 3;
    private static final int DUB = 62;
    /**
     * A rule, so each test gets its own EditorWorkSpace. The tests submit operations through its
     * run, runUndoRedo, undo and redo, and read its storyboard, clips, engine and worker.
     */
    @Rule
    public final EditorWorkSpace ws = new EditorWorkSpace();

    @Before
    public void setUp() throws Exception {
        // Two pictures make the two clips the clip tests use. The first lasts 3000 ms, so a
        // sticker at 3500 starts 500 ms into the second picture.
        ws.addPictures("a.png", "b.png");
    }

    /**
     * Builds a model whose destination range is start and length and whose source range starts at
     * 0 with the same length. For example, start 500 and length 1000 give destination (500, 1000)
     * and source (0, 1000).
     */
    private EffectDataModel model(int group, String file, int start, int length) throws Exception {
        EffectDataModel model = new EffectDataModel();
        model.groupId = group;
        model.setEffectPath(ws.file(file).getPath());
        model.setDestVeRange(new VeRange(start, length));
        model.setSrcVeRange(new VeRange(0, length));
        // Only MUSIC gets an EffectAudioInfo here. Every other group, DUB and SUBTITLE included,
        // gets a placement state centered at 100,100 and 200 by 200 in size, which is why the dub
        // tests set audioInfo themselves.
        if (group == MUSIC) {
            model.audioInfo = new EffectAudioInfo();
        } else {
            ScaleRotateViewState state = new ScaleRotateViewState();
            state.mStylePath = model.getEffectPath();
            state.mEffectPosInfo = new EffectPosInfo();
            state.mEffectPosInfo.center.x = 100;
            state.mEffectPosInfo.center.y = 100;
            state.mEffectPosInfo.size.x = 200;
            state.mEffectPosInfo.size.y = 200;
            model.setScaleRotateViewState(state);
        }
        return model;
    }

    /** Adds the model through the worker; the operation gives it its id. */
    private EffectDataModel add(EffectDataModel model) {
        // ws.run hands back the operation it ran, and the tests pass the model read from it, not
        // their own, to later operations.
        EffectAddOperate add = ws.run(new EffectAddOperate(0, model, true));
        return add.effectDataModel;
    }

    private int count(int group) {
        return EffectValueUtils.getStoryboardEffectCount(ws.storyboard(), group);
    }

    private QEffect effect(int group, int index) {
        return EffectModelBuildUtils.getStoryboardEffect(ws.storyboard(), group, index);
    }

    @Test
    public void opacityIsUndoneAndRedone() throws Exception {
        EffectDataModel sticker = add(model(STICKER, "s.png", 0, 2000));
        // The new opacity 0.5 is passed with the old 1, and 1 is what undo goes back to.
        ws.run(new EffectValueOperate(0, sticker, 0.5f, 1f));
        assertEquals(0.5f, EffectLookupUtils.getEffectOpacity(effect(STICKER, 0)), 0f);

        ws.undo();
        assertEquals(1f, EffectLookupUtils.getEffectOpacity(effect(STICKER, 0)), 0f);
        ws.redo();
        assertEquals(0.5f, EffectLookupUtils.getEffectOpacity(effect(STICKER, 0)), 0f);
    }

    @Test
    public void fadeInIsUndoneAndRedone() throws Exception {
        EffectDataModel music = add(model(MUSIC, "a.mp3", 0, 3000));
        // A 1.5 s fade, with the same true flag that getFadeDuration is read with. After undo the
        // fade reads 0.
        ws.run(new EffectFadeOperate(0, true, 1.5f, music));
        assertEquals(1.5f, EffectValueUtils.getFadeDuration(effect(MUSIC, 0), true), 0.01f);

        ws.undo();
        assertEquals(0f, EffectValueUtils.getFadeDuration(effect(MUSIC, 0), true), 0.01f);
        ws.redo();
        assertEquals(1.5f, EffectValueUtils.getFadeDuration(effect(MUSIC, 0), true), 0.01f);
    }

    @Test
    public void mutedEffectIsUndoneAndRedone() throws Exception {
        EffectDataModel music = add(model(MUSIC, "a.mp3", 0, 3000));
        // runUndoRedo gets a reader, the value expected with the operation applied and the value
        // after undo. Here the flag is set after muting and clear after undo.
        ws.runUndoRedo(new EffectFlagOperate(music, true), () -> EffectUtils.isFlagSet(effect(MUSIC, 0)), true, false);
    }

    @Test
    public void movedStickerIsUndoneAndRedone() throws Exception {
        EffectDataModel sticker = add(model(STICKER, "s.png", 0, 2000));
        // A clone moved to center x 300 is passed together with the original sticker, so undo has
        // the 100 to return to.
        EffectDataModel moved = sticker.clone();
        moved.getScaleRotateViewState().mEffectPosInfo.center.x = 300;
        ws.run(new EffectPosInfoOperate(moved, sticker));
        assertEquals(300f, centerX(), 1f);

        ws.undo();
        assertEquals(100f, centerX(), 1f);
        ws.redo();
        assertEquals(300f, centerX(), 1f);
    }

    private float centerX() {
        // Reads the center from the storyboard effect with the storyboard's preview size. The
        // asserts allow 1 either side.
        return EffectPositionUtils.getEffectPosInfo(effect(STICKER, 0), StoryboardUtils.getPreviewSize(ws.storyboard())).center.x;
    }

    @Test
    public void shortenedStickerIsUndoneAndRedone() throws Exception {
        EffectDataModel sticker = add(model(STICKER, "s.png", 0, 2000));
        EffectDataModel shorter = sticker.clone();
        shorter.setDestVeRange(new VeRange(0, 1000));
        ws.runUndoRedo(new EffectTimeRangeOperate(0, shorter, sticker), () -> length(), 1000, 2000);
    }

    private int length() {
        // The length of the QRange in property 4315. It follows the destination range set on the
        // model: 2000 for a fresh sticker and 1000 once shortened. start() reads the position from
        // the same property.
        return ((QRange) effect(STICKER, 0).getProperty(4315)).get(QRange.RANGE_LEN);
    }

    @Test
    public void maskIsUndoneAndRedone() throws Exception {
        // The mask and overlay templates, as the start registers them
        XytManager.installAsset(AssetPaths.ASSET_PATHS, null);
        EffectDataModel sticker = add(model(STICKER, "s.png", 0, 2000));
        EffectMaskInfo mask = new EffectMaskInfo();
        mask.maskType = EffectMaskInfo.MaskType.MASK_RADIAL;
        // A TYPE operation from an empty mask to a radial one. After undo, getMaskInfo returns
        // null rather than an empty mask.
        ws.run(new EffectMaskOperate(sticker, mask, new EffectMaskInfo(), MaskOpType.TYPE, true));
        assertEquals(EffectMaskInfo.MaskType.MASK_RADIAL, EffectDao.getMaskInfo(ws.storyboard(), STICKER, 0, false).maskType);

        ws.undo();
        assertNull(EffectDao.getMaskInfo(ws.storyboard(), STICKER, 0, false));
        ws.redo();
        assertEquals(EffectMaskInfo.MaskType.MASK_RADIAL, EffectDao.getMaskInfo(ws.storyboard(), STICKER, 0, false).maskType);
    }

    @Test
    public void deletedStickersAreUndoneAndRedone() throws Exception {
        add(model(STICKER, "s.png", 0, 2000));
        // A second sticker at 500..1500, so the delete covers more than one effect and the count
        // goes from 2 to 0.
        add(model(STICKER, "s.png", 500, 1000));
        // In the group's order, as the callers take them from the effect list
        ws.runUndoRedo(new EffectDeleteMultiOperate(ws.engine.getEffectApi().getEffectsByGroup(STICKER), STICKER), () -> count(STICKER), 0, 2);
    }

    @Test
    public void stickerFollowsRemovedClip() throws Exception {
        add(model(STICKER, "s.png", 3500, 1000));
        // Removing the 3000 ms first picture moves the sticker from 3500 to 500, and undo puts it
        // back at 3500.
        ws.runUndoRedo(new ClipRemoveOperate(0, ws.clips().get(0)), () -> start(), 500, 3500);
    }

    private int start() {
        return ((QRange) effect(STICKER, 0).getProperty(4315)).get(QRange.RANGE_POS);
    }

    /**
     * Reads the engine's effect list rather than the storyboard, so the tests can check that an
     * operation updates both.
     */
    private EffectDataModel listed(int group, int index) {
        return ws.engine.getEffectApi().getEffectsByGroup(group).get(index);
    }

    private float listedCenterX() {
        // Center x as the effect list holds it, checked next to centerX() to see that both agree.
        return listed(STICKER, 0).getScaleRotateViewState().mEffectPosInfo.center.x;
    }

    /**
     * A clone at center x 300, against the 100 that model() set.
     */
    private EffectDataModel moved(EffectDataModel sticker) throws Exception {
        EffectDataModel moved = sticker.clone();
        moved.getScaleRotateViewState().mEffectPosInfo.center.x = 300;
        return moved;
    }

    @Test
    public void swappedMusicIsUndoneAndRedoneInTheEffectList() throws Exception {
        EffectDataModel music = add(model(MUSIC, "a.mp3", 0, 3000));
        EffectDataModel other = music.clone();
        other.setEffectPath(ws.file("b.mp3").getPath());
        // The swap puts b.mp3's path in place of a.mp3's at index 0 of the music list, and undo
        // brings a.mp3 back.
        ws.runUndoRedo(new SwapEffectOperate(other, 0, music, true), () -> listed(MUSIC, 0).getEffectPath(), other.getEffectPath(), music.getEffectPath());
    }

    @Test
    public void modifiedStickerIsListedAsApplied() throws Exception {
        EffectDataModel sticker = add(model(STICKER, "s.png", 0, 2000));
        // The model to apply first, the one it replaces second, as AiDubBindOperate passes them
        ws.run(new EffectModifyOperate(0, moved(sticker), sticker));
        assertEquals(300f, centerX(), 1f);
        assertEquals(300f, listedCenterX(), 1f);
    }

    @Test
    public void rebuiltStickerIsUndoneAndRedone() throws Exception {
        EffectDataModel sticker = add(model(STICKER, "s.png", 0, 2000));
        // The rebuild is checked in both the storyboard and the effect list: 300 when applied, 100
        // after undo and 300 again after redo.
        ws.run(new EffectRebuildOperate(0, moved(sticker), sticker));
        assertEquals(300f, centerX(), 1f);
        assertEquals(300f, listedCenterX(), 1f);

        ws.undo();
        assertEquals(100f, centerX(), 1f);
        assertEquals(100f, listedCenterX(), 1f);
        ws.redo();
        assertEquals(300f, centerX(), 1f);
        assertEquals(300f, listedCenterX(), 1f);
    }

    @Test
    public void updatedCurveIsUndoneAndRedone() throws Exception {
        EffectDataModel sticker = add(model(STICKER, "s.png", 0, 2000));
        EffectDataModel before = sticker.clone();
        // before and after differ only in the TrackGroup path given to setCurveInfoAlt. curve()
        // reads the source of sub-item 1000 to tell them apart.
        before.setCurveInfoAlt(new TrackGroup(ws.file("before.png").getPath(), 1));
        EffectDataModel after = sticker.clone();
        after.setCurveInfoAlt(new TrackGroup(ws.file("after.png").getPath(), 1));
        ws.runUndoRedo(new UpdateEffectOperate(0, after, before), () -> curve(), ws.file("after.png").getPath(), ws.file("before.png").getPath());
    }

    private String curve() {
        return (String) effect(STICKER, 0).getSubItemSource(1000, 0f).m_mediaSource.getSource();
    }

    @Test
    public void replacedVolumeIsUndoneAndRedone() throws Exception {
        EffectDataModel sticker = add(model(STICKER, "s.png", 0, 2000));
        EffectDataModel louder = sticker.clone();
        // The replacing model has volume 80 and the replaced one 30, so the value after undo is
        // 30.
        louder.mainAudioVolume = 80;
        sticker.mainAudioVolume = 30;
        ws.runUndoRedo(new EffectReplaceOperate(louder, 0, sticker), () -> volume(), 80, 30);
    }

    private int volume() {
        return ((QStyle.QEffectPropertyData) effect(STICKER, 0).getSubItemEffect(15, 0f).getProperty(4129)).mValue;
    }

    @Test
    public void severalMusicsAreAddedUndoneAndRedone() throws Exception {
        // Two musics back to back, at 0..1000 and 1000..2000, added in one operation. The count is
        // 2 applied and 0 after undo.
        List<EffectDataModel> musics = Arrays.asList(model(MUSIC, "a.mp3", 0, 1000), model(MUSIC, "b.mp3", 1000, 1000));
        ws.runUndoRedo(new EffectBatchAddOperate(musics), () -> count(MUSIC), 2, 0);
    }

    @Test
    public void splitStickerIsUndoneAndRedone() throws Exception {
        EffectDataModel sticker = add(model(STICKER, "s.png", 0, 2000));
        // Splits 0..2000 at 1000 into ranges (0, 1000) and (1000, 1000). The first sticker keeps
        // length 1000, and the second starts at 1000.
        ws.run(new EffectSplitOperate(sticker, new ArrayList<>(Arrays.asList(new VeRange(0, 1000), new VeRange(1000, 1000))), 1000));
        assertEquals(2, count(STICKER));
        assertEquals(1000, length());
        assertEquals(1000, range(1).get(QRange.RANGE_POS));

        ws.undo();
        assertEquals(1, count(STICKER));
        assertEquals(2000, length());
        ws.redo();
        assertEquals(2, count(STICKER));
    }

    @Test
    public void trimmedStickerIsUndoneAndRedone() throws Exception {
        EffectDataModel sticker = add(model(STICKER, "s.png", 0, 2000));
        // A single range keeps only 500..1500, so one sticker remains with length 1000. Undo
        // brings back 2000.
        ws.runUndoRedo(new EffectSplitOperate(sticker, new ArrayList<>(Arrays.asList(new VeRange(500, 1000))), 0), () -> length(), 1000, 2000);
    }

    private QRange range(int index) {
        return (QRange) effect(STICKER, index).getProperty(4315);
    }

    @Test
    public void stickerLayerIsUndoneAndRedone() throws Exception {
        add(model(STICKER, "s.png", 0, 2000));
        TrackGroup upper = new TrackGroup();
        upper.layerIndex = 3;
        ws.runUndoRedo(new EffectLayerMoveOperate(0, upper, new TrackGroup()), () -> effect(STICKER, 0).getProperty(4100), 3f, 1f);
    }

    @Test
    public void musicSpeedIsUndoneAndRedone() throws Exception {
        EffectDataModel music = add(model(MUSIC, "a.mp3", 0, 2000));
        ws.runUndoRedo(new EffectDurationOperate(music, 2f, false, 1f), () -> effect(MUSIC, 0).getProperty(4334), 2f, 1f);
    }

    @Test
    public void stickerSpeedIsUndoneWithItsLengthAndKeyframes() throws Exception {
        EffectDataModel sticker = model(STICKER, "s.png", 0, 2000);
        // Keyframes at 0 and 1000 ms. Doubling the length to 4000 moves the second key to 2000,
        // and undo returns the length to 2000 and the key to 1000.
        sticker.keyFrames.add(new KeyFrameRange(0, 100, 100, 1f, 1f, 0, 0));
        sticker.keyFrames.add(new KeyFrameRange(1000, 300, 100, 1f, 1f, 0, 1000));
        sticker = add(sticker);
        // Twice the length, the keyframes stretched with it
        ws.run(new EffectDurationOperate(sticker, 2f, false, 1f));
        assertEquals(4000, length());
        assertEquals(2000, positionKeys()[1].ts);

        ws.undo();
        assertEquals(2000, length());
        assertEquals(1000, positionKeys()[1].ts);
    }

    @Test
    public void textAnimationIsUndoneAndRedone() throws Exception {
        EffectDataModel text = model(STICKER, "t.png", 0, 2000);
        text.getScaleRotateViewState().mTextBubbleInfo = new TextBubbleInfo();
        text = add(text);
        ws.runUndoRedo(new EffectAnimOperate(0, text, true), () -> EffectUtils.isFlagSet(effect(STICKER, 0)), true, false);
    }

    @Test
    public void addedPositionKeyframeIsUndoneAndRedone() throws Exception {
        EffectDataModel sticker = model(STICKER, "s.png", 0, 2000);
        sticker.keyFrames.add(new KeyFrameRange(0, 100, 100, 1f, 1f, 0, 0));
        sticker = add(sticker);
        EffectDataModel keyed = sticker.clone();
        // The clone gains a second keyframe at 1000, so the storyboard goes from 1 key to 2 and
        // back.
        keyed.keyFrames.add(new KeyFrameRange(1000, 300, 100, 1f, 1f, 0, 1000));
        ws.run(new EffectKeyFrameOperate(0, keyed, sticker));
        assertEquals(2, positionKeys().length);
        assertEquals(1000, positionKeys()[1].ts);

        ws.undo();
        assertEquals(1, positionKeys().length);
        ws.redo();
        assertEquals(2, positionKeys().length);
    }

    private QKeyFrameCommonData.Value[] positionKeys() {
        // The storyboard's keyframes of type 3, read as the position keys in these tests. ts is
        // each key's time.
        return effect(STICKER, 0).getKeyFrameCommonData(3).values;
    }

    @Test
    public void cameraTrackWritesShiftKeyframes() throws Exception {
        EffectDataModel sticker = add(model(STICKER, "s.png", 0, 2000));
        // Tracks the sticker through frames(). Sub-item 1001 gets one u_shiftX key per frame: 2
        // keys, the second at relative time 1000, the second frame's index.
        ws.run(new CameraTrackOperate(0, 0, sticker, frames()));
        QEffect track = effect(STICKER, 0).getSubItemEffect(1001, 0f);
        List<KeyAttributeInfo> shiftX = EffectKeyFrameUtils.getKeyframeList(track, "u_shiftX");
        assertEquals(2, shiftX.size());
        assertEquals(1000, shiftX.get(1).relativeTime);
    }


    @Test
    public void stickerFollowsInsertedClip() throws Exception {
        add(model(STICKER, "s.png", 3500, 1000));
        ClipModelV2 clip = new ClipModelV2();
        // A 3000 ms picture inserted at the front pushes the sticker from 3500 to 6500.
        clip.setFilePath(ws.file("c.png").getPath());
        clip.setTimelineLength(3000);
        ws.runUndoRedo(new InsertClipOperate(0, Arrays.asList(clip), false, true, false), () -> start(), 6500, 3500);
    }

    @Test
    public void stickerFollowsMovedClip() throws Exception {
        add(model(STICKER, "s.png", 3500, 1000));
        // Moving clip 1 to index 0 puts the second picture first. The sticker, 500 ms into that
        // picture, follows it to 500.
        ws.runUndoRedo(new ClipReorderOperate(ws.clips(), 1, 0, false, "", 0), () -> start(), 500, 3500);
    }

    @Test
    public void opacityKeyframesAreTrimmedWithTheRangeUndoneAndRedone() throws Exception {
        EffectDataModel sticker = model(STICKER, "s.png", 0, 2000);
        SubPluginInfo opacity = new SubPluginInfo("assets_android://jallarix/collage/0x4B000000000F000B.xyt");
        SubPluginAttriItem alpha = new SubPluginAttriItem();
        alpha.id = 1;
        alpha.name = "alpha";
        // Alpha keys at 0, 500 and 1800 ms. Cutting the sticker to 1000 drops the key at 1800 and
        // leaves 2, and undo brings back 3.
        alpha.keyAttriList = new ArrayList<>(Arrays.asList(
                new KeyAttributeInfo(0, 100), new KeyAttributeInfo(500, 50), new KeyAttributeInfo(1800, 0)));
        opacity.attributeList.add(alpha);
        sticker.subPlugins.add(opacity);
        sticker = add(sticker);
        // The opacity sub-item, as a volume change on the sticker makes it
        ws.run(new EffectReplaceOperate(sticker, 0, sticker));
        EffectDataModel shorter = sticker.clone();
        shorter.setDestVeRange(new VeRange(0, 1000));
        ws.runUndoRedo(new EffectTimeRangeOperate(0, shorter, sticker), () -> opacityKeys(), 2, 3);
    }

    private int opacityKeys() {
        return EffectKeyFrameUtils.getKeyframeList(effect(STICKER, 0).getSubItemEffect(15, 0f), "alpha").size();
    }

    @Test
    public void positionKeyframesFollowTheTrimmedStart() throws Exception {
        // The sticker plays 1000..3000, with keys at 1000, 1600 and 2400 on the timeline.
        EffectDataModel sticker = model(STICKER, "s.png", 1000, 2000);
        sticker.keyFrames.add(new KeyFrameRange(1000, 100, 100, 1f, 1f, 0, 0));
        sticker.keyFrames.add(new KeyFrameRange(1600, 200, 100, 1f, 1f, 0, 600));
        sticker.keyFrames.add(new KeyFrameRange(2400, 300, 100, 1f, 1f, 0, 1400));
        sticker = add(sticker);
        // The head is cut by 500 ms: the key at 1000 falls out, the keys at 1600 and 2400 stay,
        // counted from the new start at 1500
        EffectDataModel shorter = sticker.clone();
        shorter.setDestVeRange(new VeRange(1500, 1500));
        ws.run(new EffectTimeRangeOperate(0, shorter, sticker));
        assertEquals(2, positionKeys().length);
        // Counted from 1500: 1600 - 1500 = 100 and 2400 - 1500 = 900.
        assertEquals(100, positionKeys()[0].ts);
        assertEquals(900, positionKeys()[1].ts);
    }

    @Test
    public void stickerFollowsShortenedClipUndone() throws Exception {
        add(model(STICKER, "s.png", 3500, 1000));
        // The first picture shown for 1 s instead of 3 s, its animations rebuilt
        List<ClipModelV2> clips = ClipModelV2.cloneList(ws.clips());
        clips.get(0).setLooped(false);
        // The first picture goes from 3000 to 1000 ms, so the sticker at 3500 moves 2000 earlier,
        // to 1500.
        ws.run(new ClipRebuildOperate(0, clips, 1000, false, 0, true));
        assertEquals(1500, start());

        ws.undo();
        assertEquals(3500, start());
    }

    @Test
    public void stickerFollowsStretchedClipUndone() throws Exception {
        add(model(STICKER, "s.png", 1000, 500));
        // Here the sticker lies inside the first picture, at 1000..1500, when that picture's speed
        // changes.
        ws.run(new ClipBatchOperate(ws.clips(), 0, 2f, false, true, true));
        assertEquals(2000, start());

        ws.undo();
        assertEquals(1000, start());
    }

    @Test
    public void stickerOnNextClipFollowsFasterClipUndone() throws Exception {
        add(model(STICKER, "s.png", 3500, 1000));
        // The first picture at speed 2 takes 1.5 s: the second starts at 1500
        ws.run(new ClipBatchOperate(ws.clips(), 0, 2f, false, true, true));
        assertEquals(1500, ws.clips().get(0).getTimelineLength());
        // 1500 ms for the first picture plus the sticker's 500 ms into the second gives 2000.
        assertEquals(2000, start());

        ws.undo();
        assertEquals(3500, start());
    }

    /** The crop frames of a tracked object, a second apart. */
    private List<ClipBounds> frames() {
        List<ClipBounds> frames = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            ClipBounds frame = new ClipBounds();
            // Frame times 0 and 1000. Each box is 4000 square, and the second is shifted 2000 to
            // the right.
            frame.index = i * 1000;
            frame.bounds = new Rect(2000 * i, 0, 2000 * i + 4000, 4000);
            frames.add(frame);
        }
        return frames;
    }

    @Test
    public void trackedStickerStyleSwitchesItsTemplate() throws Exception {
        EffectDataModel sticker = add(model(STICKER, "s.png", 0, 2000));
        ws.run(new CameraTrackOperate(0, 0, sticker, frames()));
        ws.run(new EffectStyleOperate(0, sticker, null, null, false));
        assertEquals("assets_android://jallarix/imageeffect/0x4B00000000001255.xyt",
                effect(STICKER, 0).getSubItemEffect(1001, 0f).getProperty(4103));
    }

    @Test
    public void removedSubtitleUnbindsItsDubUndoneAndRedone() throws Exception {
        EffectDataModel dub = model(DUB, "dub.mp3", 0, 2000);
        // The dub and the subtitle name each other's unique id, "dub" and "subtitle".
        dub.setUniqueId("dub");
        dub.audioInfo = new EffectAudioInfo();
        dub.audioInfo.mEffectAiDubBindSubtitleInfo = new EffectAiDubBindSubtitleInfo("subtitle", "hello", 1f, "", "", null);
        // The dub goes in through the other EffectAddOperate constructor. Only the subtitle's
        // returned model is kept, since it is the one AiDubBindOperate is given.
        ws.run(new EffectAddOperate(false, 0, dub));
        EffectDataModel subtitle = subtitle("hello", 0);
        subtitle.setUniqueId("subtitle");
        subtitle.getScaleRotateViewState().mEffectAiDubBindAudioInfo = new EffectAiDubBindAudioInfo("dub", "hello", 1f, "", "", null);
        subtitle = ws.run(new EffectAddOperate(false, 0, subtitle)).effectDataModel;
        assertEquals(1, count(SUBTITLE));

        // Run on the subtitle, the operation removes it and sets the dub's bound id to an empty
        // string. Undo and redo switch both back and forth.
        ws.run(new AiDubBindOperate(0, subtitle));
        assertEquals(0, count(SUBTITLE));
        assertEquals("", dubBinding());

        ws.undo();
        assertEquals(1, count(SUBTITLE));
        assertEquals("subtitle", dubBinding());
        ws.redo();
        assertEquals(0, count(SUBTITLE));
        assertEquals("", dubBinding());
    }

    private String dubBinding() {
        return listed(DUB, 0).audioInfo.mEffectAiDubBindSubtitleInfo.getBindEffectEngineId();
    }

    @Test
    public void deletedUnboundDubIsUndoneAndRedone() throws Exception {
        EffectDataModel dub = model(DUB, "dub.mp3", 0, 2000);
        // A dub that no subtitle is bound to
        dub.audioInfo = new EffectAudioInfo();
        dub = add(dub);
        // Run on a dub with no binding, the same operation deletes the dub: 0 applied, 1 after
        // undo.
        ws.runUndoRedo(new AiDubBindOperate(0, dub), () -> count(DUB), 0, 1);
    }

    private EffectDataModel subtitle(String text, int start) throws Exception {
        // A SUBTITLE model, 2000 ms long from start, with one text bubble line holding the text.
        EffectDataModel subtitle = model(SUBTITLE, "t.png", start, 2000);
        TextBubbleInfo.TextBubbleItem line = new TextBubbleInfo.TextBubbleItem();
        line.text = text;
        subtitle.getScaleRotateViewState().mTextBubbleInfo = new TextBubbleInfo();
        subtitle.getScaleRotateViewState().mTextBubbleInfo.mTextBubbleList.add(line);
        return subtitle;
    }

    @Test
    public void refreshedSubtitlesAreUndoneAndRedone() throws Exception {
        ws.runUndoRedo(new SubtitleRefreshOperate(Arrays.asList(subtitle("one", 0), subtitle("two", 2000)), false, false), () -> count(SUBTITLE), 2, 0);
    }

    @Test
    public void removedTextAnimationIsUndoneAndRedone() throws Exception {
        EffectDataModel text = add(subtitle("hello", 0));
        // An enter animation the text already has
        effect(SUBTITLE, 0).setTextAttachID(2, 77L);
        // With null passed for the attachment, slot 2 reads 0 afterwards and 77 after undo.
        ws.runUndoRedo(new TextAttachOperate(text, 0, 0, 2, null, -1, true, false), () -> effect(SUBTITLE, 0).getTextAttachID(2), 0L, 77L);
    }

    @Test
    public void subtitlesReplacedInABatchAreUndoneAndRedone() throws Exception {
        // One old subtitle is placed first, so the batch that replaces it with two counts 2, and
        // undo goes back to 1.
        ws.run(new SubtitleRefreshOperate(Arrays.asList(subtitle("old", 0)), false, false));
        ws.runUndoRedo(new EffectBatchOperate(Arrays.asList(subtitle("one", 0), subtitle("two", 2000)), true, -1, false), () -> count(SUBTITLE), 2, 1);
    }

    @Test
    public void subtitlesReplacedAlongAMusicLeaveTheOneAfterIt() throws Exception {
        // The music plays from 1 s to 3 s: its subtitle is replaced, the one at 3.5 s stays
        add(model(MUSIC, "a.mp3", 1000, 2000));
        add(subtitle("old", 1000));
        add(subtitle("after", 3500));
        ws.run(new EffectBatchOperate(Arrays.asList(subtitle("new", 1000)), false, 0, false));
        assertEquals(2, count(SUBTITLE));
    }

    @Test
    public void musicToneIsUndoneAndRedone() throws Exception {
        add(model(MUSIC, "a.mp3", 0, 3000));
        // Tone 3 against an old tone 0 on music 0, checked both in property 4314 and in the listed
        // soundTone.
        ws.run(new EffectSoundToneOperate(0, MUSIC, 3f, 0f, false, true));
        assertEquals(3f, effect(MUSIC, 0).getProperty(4314));
        assertEquals(3f, listed(MUSIC, 0).audioInfo.soundTone, 0f);

        ws.undo();
        assertEquals(0f, effect(MUSIC, 0).getProperty(4314));
        ws.redo();
        assertEquals(3f, effect(MUSIC, 0).getProperty(4314));
    }

    @Test
    public void musicNoiseRemovalIsUndoneAndRedone() throws Exception {
        EffectDataModel music = add(model(MUSIC, "a.mp3", 0, 3000));
        ws.run(new AudioFlagOperate(music, true));
        // Noise removal shows on the storyboard through isEnabled and in the list through
        // isRemoveNoise.
        assertEquals(true, EffectPositionUtils.isEnabled(effect(MUSIC, 0)));
        assertEquals(true, listed(MUSIC, 0).audioInfo.isRemoveNoise);

        ws.undo();
        assertEquals(false, EffectPositionUtils.isEnabled(effect(MUSIC, 0)));
        assertEquals(false, listed(MUSIC, 0).audioInfo.isRemoveNoise);
        ws.redo();
        assertEquals(true, EffectPositionUtils.isEnabled(effect(MUSIC, 0)));
    }

    @Test
    public void musicAudioPathIsUndoneAndRedone() throws Exception {
        EffectDataModel music = add(model(MUSIC, "a.mp3", 0, 3000));
        String extracted = ws.file("voice.m4a").getPath();
        // Sets the extracted path with a 3000 ms duration. The path shows in property 4401 and in
        // the listed model's note, and 4402 holds the duration.
        ws.run(new AudioPathOperate(music, 0, "", extracted, false, 3000));
        assertEquals(extracted, effect(MUSIC, 0).getProperty(4401));
        assertEquals(extracted, listed(MUSIC, 0).note);

        ws.undo();
        assertEquals("", effect(MUSIC, 0).getProperty(4401));
        ws.redo();
        assertEquals(extracted, effect(MUSIC, 0).getProperty(4401));
        assertEquals(3000, effect(MUSIC, 0).getProperty(4402));
    }

    @Test
    public void musicAudioPathWithoutADurationTakesTheSourceLength() throws Exception {
        EffectDataModel music = add(model(MUSIC, "a.mp3", 1000, 3000));
        ws.run(new AudioPathOperate(music, 0, "", ws.file("voice.m4a").getPath(), false));
        // With no duration passed, 4402 gets 3000, the length model() gave the music's source
        // range, not its 1000 start.
        assertEquals(3000, effect(MUSIC, 0).getProperty(4402));
    }

    @Test
    public void clipAudioOfAMissingFileLeavesTheClipEnabled() throws Exception {
        ClipModelV2 clip = ws.clips().get(0);
        // The clip's file is deleted first, so the audio is added for a file that is gone. The
        // clip must still not be marked no-compose.
        new File(clip.getFilePath()).delete();
        ws.run(new AddClipAudioOperate(clip, "voice"));
        assertEquals(false, ClipUtilsKt.isNoCompose(ws.storyboard().getClip(0)));
    }

    @Test
    public void reversedMusicIsUndoneAndRedone() throws Exception {
        EffectDataModel music = add(model(MUSIC, "a.mp3", 0, 3000));
        ws.run(new ReverseAudioEffectOperate(music, true));
        assertEquals(true, EffectKeyFrameBuildUtils.isFlagSet2(effect(MUSIC, 0)));
        assertEquals(true, listed(MUSIC, 0).audioInfo.isReverse);

        ws.undo();
        assertEquals(false, EffectKeyFrameBuildUtils.isFlagSet2(effect(MUSIC, 0)));
        ws.redo();
        assertEquals(true, EffectKeyFrameBuildUtils.isFlagSet2(effect(MUSIC, 0)));
    }

    @Test
    public void reversedOverlayPlaysItsReversedFileUndoneAndRedone() throws Exception {
        EffectDataModel overlay = model(STICKER, "v.mp4", 0, 2000);
        // The whole video, as the overlay is added with it
        overlay.setRawDestVeRange(new VeRange(0, 2000));
        overlay = add(overlay);
        String reversed = ws.file("v_reversed.mp4").getPath();
        // The source switches to the reversed file when applied and back to the overlay's own path
        // on undo.
        ws.runUndoRedo(new ReverseEffectOperate(overlay, true, reversed), () -> source(effect(STICKER, 0)), reversed, overlay.getEffectPath());
    }

    private static String source(QEffect effect) {
        return (String) ((QMediaSource) effect.getProperty(4104)).getSource();
    }

    @Test
    public void stickerTrackingIsUndoneAndRedone() throws Exception {
        EffectDataModel sticker = add(model(STICKER, "s.png", 0, 2000));
        String track = ws.file("track.json").getPath();
        // The state before tracking, which undo goes back to
        EffectTrackInfo untracked = new EffectTrackInfo();
        ws.run(new EffectTrackOperate(track, sticker, ws.clips().get(0), true, untracked, new EffectTrackData(), true, false));
        assertEquals(true, EffectPropertyUtils.isFlagEnabled2(effect(STICKER, 0)));
        assertEquals(track, effect(STICKER, 0).getProperty(4367));

        ws.undo();
        assertEquals(false, EffectPropertyUtils.isFlagEnabled2(effect(STICKER, 0)));
        ws.redo();
        assertEquals(true, EffectPropertyUtils.isFlagEnabled2(effect(STICKER, 0)));
        assertEquals(track, effect(STICKER, 0).getProperty(4367));
    }

    @Test
    public void stickerTrackingIsSwitchedOff() throws Exception {
        EffectDataModel sticker = add(model(STICKER, "s.png", 0, 2000));
        ws.run(new EffectTrackOperate(ws.file("track.json").getPath(), sticker, ws.clips().get(0), true,
                new EffectTrackInfo(), new EffectTrackData(), true, false));
        // Toggling a tracked sticker off clears the same flag that the tracking test checks.
        ws.run(new EffectToggleOperate(0, sticker, false));
        assertEquals(false, EffectPropertyUtils.isFlagEnabled2(effect(STICKER, 0)));
    }

    @Test
    public void stickerPlaceIsQueriedThroughTheWorker() throws Exception {
        EffectDataModel sticker = add(model(STICKER, "s.png", 0, 2000));
        // The region query runs through the worker and reports success, with the center of 100
        // that model() set.
        EffectRegionOperate region = ws.run(new EffectRegionOperate(listed(STICKER, 0), true, 1000));
        assertEquals(true, region.isSucceeded());
        assertEquals(100f, region.getPosInfo().center.x, 1f);

        EffectInfoResult[] found = {null};
        // The position query answers through a callback, so the result is held in an array and
        // awaited.
        ws.engine.getEffectApi().getEffectPosInfo(0, 1000, listed(STICKER, 0), 0, result -> found[0] = result);
        AwaitKt.await("the effect's position", 10_000, () -> found[0] != null);
        assertEquals(100f, found[0].getPosPair().getEndPos().center.x, 1f);
    }

    @Test
    public void keyframedStickerUnderTheTapIsPicked() throws Exception {
        String id = keyframedSticker();
        EffectDataModel[] picked = {null};
        // answered is kept apart from picked because the callback may hand back null. The wait
        // ends either way, and the assert then reports what was picked.
        boolean[] answered = {false};
        ws.engine.getEffectApi().addEffectAtPoint(new Point(100, 100), 500, new VeMSize(10000, 10000), model -> {
            picked[0] = model;
            answered[0] = true;
        });
        AwaitKt.await("the picked effect", 10_000, () -> answered[0]);
        assertEquals(id, picked[0] == null ? null : picked[0].getUniqueId());
    }

    @Test
    public void keyframedStickerIsPickedOnTheMainThread() throws Exception {
        String id = keyframedSticker();
        EffectDataModel[] picked = {null};
        // With TimeHolder set to this thread's id, the pick must answer before addEffectAtPoint
        // returns, so picked is read with no wait. The finally block sets it back to 0 whatever
        // happens.
        TimeHolder.INSTANCE.setLastTime(Thread.currentThread().getId());
        try {
            ws.engine.getEffectApi().addEffectAtPoint(new Point(100, 100), 500, new VeMSize(10000, 10000), model -> picked[0] = model);
        } finally {
            TimeHolder.INSTANCE.setLastTime(0);
        }
        assertEquals(id, picked[0] == null ? null : picked[0].getUniqueId());
    }

    private String keyframedSticker() throws Exception {
        EffectDataModel sticker = model(STICKER, "s.png", 0, 2000);
        sticker.keyFrames.add(new KeyFrameRange(0, 100, 100, 1f, 1f, 0, 0));
        // On a timeline layer, as the editor places an effect
        sticker.effectLayerId = EffectTimelineUtils.baseIndex + 1;
        add(sticker);
        // The id is read from the listed model, which holds the id that the add assigned.
        return listed(STICKER, 0).getUniqueId();
    }

    @Test
    public void lockedEffectsAreHandedToThePlayer() throws Exception {
        add(model(STICKER, "s.png", 0, 2000));
        // A clip effect is placed on the first picture, so the later ClipEffectLockOperate on
        // group 2 has an effect to lock.
        ws.run(new ClipEffectOperate(0, false, new TrackGroup("assets_android://jallarix/imageeffect/0x4B00000000000001.xyt", 100),
                new TrackGroup(), false));
        List<PlayerRefreshListener.RefreshEvent> events = recordPlayerEvents();
        ws.run(new EffectStoryboardLockOperate(listed(STICKER, 0), 0, true));
        assertEquals(PlayerRefreshListener.OperaRefreshType.TYPE_LOCK_EFFECT, last(events).refreshType);
        // The event carries the storyboard's own effect object for the sticker.
        assertEquals(effect(STICKER, 0), last(events).effect);
        ws.run(new EffectStoryboardLockOperate(listed(STICKER, 0), 0, false));
        assertEquals(PlayerRefreshListener.OperaRefreshType.TYPE_UNLOCK_EFFECT, last(events).refreshType);

        // The clip's own effect (group 2)
        ws.run(new ClipEffectLockOperate(0, 0, 2, true));
        assertEquals(PlayerRefreshListener.OperaRefreshType.TYPE_LOCK_EFFECT, last(events).refreshType);
        assertEquals(EffectPropertyUtils.getClipEffectByGroup(ws.storyboard().getClip(0), 2, 0), last(events).effect);
    }

    private static PlayerRefreshListener.RefreshEvent last(List<PlayerRefreshListener.RefreshEvent> events) {
        // Throws if no event has been recorded yet.
        return events.get(events.size() - 1);
    }

    /** The refresh events the worker hands to the player from now on. */
    private List<PlayerRefreshListener.RefreshEvent> recordPlayerEvents() {
        // A CopyOnWriteArrayList, since events may be added on the worker's thread while the test
        // reads the list.
        List<PlayerRefreshListener.RefreshEvent> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        PlayerRefreshListener player = ws.worker.playerRefreshListener;
        ws.worker.setPlayerRefreshListener(new PlayerRefreshListener() {
            public void onRefresh(RefreshEvent event) {
                events.add(event);
                // Every call goes on to the listener it replaced, so the player keeps getting its
                // refreshes.
                player.onRefresh(event);
            }

            public VeMSize getScreenSize() {
                return player.getScreenSize();
            }

            public IPlayer getPlayer() {
                return player.getPlayer();
            }

            public VeMSize calcScreenSize(VeMSize sourceScreen) {
                return player.calcScreenSize(sourceScreen);
            }
        });
        return events;
    }

    @Test
    public void stickerSubItemsAreAddedQueriedAndRemoved() throws Exception {
        EffectDataModel sticker = add(model(STICKER, "s.png", 0, 2000));
        String glow = ws.file("glow.png").getPath();
        ws.run(new EffectSubItemOperate(0, sticker, new EffectSubItemOperate.SubItemSource(0x4B00000000050001L, glow)));
        assertEquals(glow, source(effect(STICKER, 0).getSubItemEffect(5, 0f)));

        // The tracked sticker's camera sub-item is among its sub-effects
        assertEquals(false, ws.run(new EffectExistsOperate(0, 0, sticker)).isSucceeded());
        ws.run(new CameraTrackOperate(0, 0, sticker, frames()));
        assertEquals(true, ws.run(new EffectExistsOperate(0, 0, sticker)).isSucceeded());

        // Removing sub-items takes away the camera one at 1001 but leaves the glow at 5.
        ws.run(new EffectSubItemRemoveOperate(0, sticker));
        assertNull(effect(STICKER, 0).getSubItemEffect(1001, 0f));
        assertEquals(glow, source(effect(STICKER, 0).getSubItemEffect(5, 0f)));
    }

    @Test
    public void stickerOverlayParameterIsUndoneAndRedone() throws Exception {
        EffectDataModel sticker = add(model(STICKER, "s.png", 0, 2000));
        EffectDataModel before = sticker.clone();
        before.setCurveInfo(new TrackGroup(ws.file("before.png").getPath(), 1));
        EffectDataModel after = sticker.clone();
        after.setCurveInfo(new TrackGroup(ws.file("after.png").getPath(), 1));
        // setCurveInfo, unlike setCurveInfoAlt in updatedCurveIsUndoneAndRedone, shows up on
        // sub-item 2.
        ws.runUndoRedo(new EffectParamOperate(0, after, before), () -> source(effect(STICKER, 0).getSubItemEffect(2, 0f)), ws.file("after.png").getPath(), ws.file("before.png").getPath());
    }

    @Test
    public void stickerPrecisionIsUndoneAndRedone() throws Exception {
        EffectDataModel sticker = add(model(STICKER, "s.png", 0, 2000));
        EffectDataModel precise = precise(sticker);
        // The model to apply first, the one it replaces (with no points) second
        ws.run(new PrecisionOperate(0, precise, sticker, 0));
        assertEquals(0x33, precision().getEffectPropData(1).mValue);
        assertEquals(120, precision().getEffectPropData(4).mValue);

        ws.undo();
        // Undo removes the precision sub-item altogether, so precision() returns null.
        assertNull(precision());
        ws.redo();
        assertEquals(0x33, precision().getEffectPropData(1).mValue);
    }

    private EffectDataModel precise(EffectDataModel sticker) throws Exception {
        EffectDataModel precise = sticker.clone();
        precise.getEffectAttribute().getPrecisionModel().points = new int[]{0xFF336699};
        precise.getEffectAttribute().getPrecisionModel().sampleCount = 3;
        return precise;
    }

    private QEffect precision() {
        return effect(STICKER, 0).getSubItemEffect(QEffect.getSubItemType(0x4B00000000010001L), 0f);
    }

    @Test
    public void stickerPrecisionWithNoModelReplacedIsUndone() throws Exception {
        // With null as the replaced model, undo still removes the precision sub-item.
        ws.run(new PrecisionOperate(0, precise(add(model(STICKER, "s.png", 0, 2000))), null, 0));
        assertEquals(0x33, precision().getEffectPropData(1).mValue);

        ws.undo();
        assertNull(precision());
    }

    @Test
    public void movedStickersAreReloadedFromTheirModels() throws Exception {
        add(model(STICKER, "s.png", 0, 2000));
        EffectDataModel moved = moved(listed(STICKER, 0));
        // The moved model from the list is applied to the storyboard, and the sticker's center
        // goes to 300.
        ws.run(new ReloadEffectsOperate(Arrays.asList(moved)));
        assertEquals(300f, centerX(), 1f);
    }

    @Test
    public void trackedStickerIsReloadedIntoTheEffectList() throws Exception {
        EffectDataModel sticker = add(model(STICKER, "s.png", 0, 2000));
        ws.run(new CameraTrackOperate(0, 0, sticker, frames()));
        // Moved on the storyboard alone, behind the effect list
        EffectDataModel moved = moved(listed(STICKER, 0));
        EffectValueUtils.applyPosInfo(effect(STICKER, 0), moved.getScaleRotateViewState().mEffectPosInfo, false, moved,
                StoryboardUtils.getPreviewSize(ws.storyboard()), false);
        assertEquals(300f, centerX(), 1f);
        assertEquals(100f, listedCenterX(), 1f);
        // The reload brings the storyboard's 300 back into the effect list.
        ws.run(new EffectReloadOperate(0, 0, listed(STICKER, 0), null));
        assertEquals(300f, listedCenterX(), 1f);
    }

    @Test
    public void soloMusicMutesTheOtherSounds() throws Exception {
        add(model(MUSIC, "a.mp3", 0, 3000));
        add(model(MUSIC, "b.mp3", 0, 3000));
        // The second music's gain before the reset; it must be unchanged afterwards.
        float volume = gain(1);
        // The second music alone, as a preview of it
        ws.run(new EffectResetOperate(1, MUSIC));
        assertEquals(0f, gain(0), 0f);
        assertEquals(volume, gain(1), 0f);
    }

    @Test
    public void listsDifferWhenAnEffectIsReplacedByANewId() throws Exception {
        EffectDataModel before = model(STICKER, "s.png", 0, 2000);
        before.setUniqueId("EffectID:1");
        EffectDataModel after = before.clone();
        after.setUniqueId("EffectID:2");
        // The two models are the same apart from the unique id, and isDifferent must still report
        // a change.
        assertTrue(EffectDataModel.isDifferent(Arrays.asList(before), Arrays.asList(after)));
    }

    private float gain(int music) {
        return ((QAudioGain) effect(MUSIC, music).getProperty(4209)).gain[0];
    }
}
