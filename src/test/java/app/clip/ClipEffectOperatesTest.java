/*
 * Runs each clip operation through the EditorWorkSpace rule, then reads the outcome back from the
 * engine's storyboard or the workspace's clip models. A test first adds pictures, then submits an
 * operation with ws.run. For undoable operations it also calls ws.undo and ws.redo, or
 * ws.runUndoRedo, and checks the clip after each step. Effects are found by clip index and group
 * number through EffectPropertyUtils and ClipUtilsKt. The helpers build prepared effects, and clip
 * models with keyframes, for the operations to apply.
 */
package app.clip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.dordeno.jallarix.sdk.operation.MaskOpType;
import com.dordeno.mobile.engine.model.effect.EffectMaskInfo;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.clip.ClipChromaInfo;
import com.dordeno.mobile.engine.model.keyframe.SubPluginAttriItem;
import com.dordeno.mobile.engine.model.keyframe.SubPluginInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyAttributeInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.clip.operate.ClipAnimationOperate;
import app.clip.operate.ClipChromaOperate;
import app.clip.operate.ClipEffectOperate;
import app.clip.operate.ClipBatchOperate;
import app.clip.operate.ClipKeyframeOperate;
import app.clip.operate.ClipVisibilityOperate;
import app.clip.operate.ClipEffectOperate2;
import app.clip.operate.ClipEffectSetOperate;
import app.clip.operate.ClipEffectUpdateOperate;
import app.clip.operate.GalbeRioOperate;
import app.clip.operate.MaskOperate;
import app.clip.operate.EffectInsertOperate;
import app.clip.operate.EffectParamOperate;
import app.clip.operate.EffectRemoveOperate;
import app.clip.operate.EffectStyleOperate;
import app.EngineFacade;
import app.effect3.StoryboardClips;
import app.effect4.ClipUtilsKt;
import app.effect4.EffectPropertyUtils;
import app.keyframe.util.EffectKeyFrameUtils;
import editmodel.ClipAnimation;
import app.effects.EffectConstants;
import host.EditorWorkSpace;
import jallarix.engine.base.QRange;
import jallarix.engine.clip.QEffect;

/**
 * Clip effects as the editor submits them to a new project's workspace and its engine worker, with
 * undo and redo, each effect read back from the storyboard's clip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClipEffectOperatesTest {
    /**
     * Two distinct templates give update and set operations different before and after values to
     * tell apart.
     */
    private static final String STICKER = "assets_android://jallarix/imageeffect/0x4B00000000000001.xyt";
    private static final String OTHER = "assets_android://jallarix/imageeffect/0x4B00000000000002.xyt";

    /**
     * JUnit needs rule fields to be public, and it sets up the workspace around each test.
     */
    @Rule
    public final EditorWorkSpace ws = new EditorWorkSpace();

    /** The template of the clip's first effect in the group, or null when it has none. */
    private String effectPath(int clipIndex, int group) {
        // Looks up index 0 of the group on the storyboard's clip; the lookup comes back null when
        // the group holds no effect.
        QEffect effect = EffectPropertyUtils.getClipEffectByGroup(ws.storyboard().getClip(clipIndex), group, 0);
        // Property 4103 is cast to String and compared against template paths throughout the
        // tests.
        return effect == null ? null : (String) effect.getProperty(4103);
    }

    @Test
    public void mainEffectIsUndoneAndRedone() throws Exception {
        ws.addPictures("a.png");
        // The effect lands in group 2 of clip 0, which is where effectPath reads it.
        ws.run(new ClipEffectOperate(0, false, new TrackGroup(STICKER, 100), new TrackGroup(), false));
        assertEquals(STICKER, effectPath(0, 2));

        ws.undo();
        // Undo removes the effect entirely, so the lookup finds nothing rather than an empty
        // template.
        assertNull(effectPath(0, 2));
        ws.redo();
        assertEquals(STICKER, effectPath(0, 2));
    }

    @Test
    public void stickerOnEveryClipIsUndoneAndRedone() throws Exception {
        ws.addPictures("a.png", "b.png");
        // The last argument true applies the sticker to every clip, so both clips must show it in
        // group 61.
        ws.run(new ClipEffectOperate2(0, new TrackGroup(STICKER, 100), null, true));
        assertEquals(STICKER, effectPath(0, 61));
        assertEquals(STICKER, effectPath(1, 61));

        ws.undo();
        assertNull(effectPath(0, 61));
        assertNull(effectPath(1, 61));
        ws.redo();
        // Redo is checked on clip 1, so the operation has to restore every clip, not just the
        // first.
        assertEquals(STICKER, effectPath(1, 61));
    }

    @Test
    public void updatedEffectIsUndoneAndRedone() throws Exception {
        ws.addPictures("a.png");
        // STICKER and OTHER go to runUndoRedo in the same order as the operation's first two
        // arguments. The check reads group 163 of clip 0.
        ws.runUndoRedo(new ClipEffectUpdateOperate(new TrackGroup(STICKER, 100), new TrackGroup(OTHER, 100), 0, ws.clips().get(0), true), () -> effectPath(0, 163), STICKER, OTHER);
    }

    @Test
    public void maskIsUndoneAndRedone() throws Exception {
        ws.addPictures("a.png");
        EffectMaskInfo linear = new EffectMaskInfo();
        linear.maskType = EffectMaskInfo.MaskType.MASK_LINEAR;
        EffectMaskInfo radial = new EffectMaskInfo();
        radial.maskType = EffectMaskInfo.MaskType.MASK_RADIAL;
        // The mask type picks the template, so the linear and radial masks read back as the two
        // mask paths in EffectConstants.
        ws.runUndoRedo(new MaskOperate(ws.clips().get(0), linear, radial, MaskOpType.TYPE, true, null), () -> effectPath(0, 51), EffectConstants.maskLinearPath, EffectConstants.maskRadialPath);
    }
    @Test
    public void chromaKeyColourIsReadBackFromTheClip() throws Exception {
        ws.addPictures("a.png");
        ClipChromaInfo chroma = new ClipChromaInfo();
        // The single packed value 0x00ff00 comes back split into four components, with its 0xff as
        // the third entry.
        chroma.setArgb(new int[]{0x00ff00, 0, 0, 0});
        chroma.setPrecision(3);
        ws.run(new ClipChromaOperate(ws.clips().get(0), chroma, null));
        ClipChromaInfo read = ClipUtilsKt.getChromaInfo(ws.storyboard().getClip(0));
        assertArrayEquals(new int[]{0, 0, 255, 0}, read.getArgb());
        assertEquals(3, read.getPrecision());
    }

    /** An effect of group -11 prepared by the caller, as the clip copy and region steps hand it on. */
    private QEffect preparedEffect() {
        // A bare effect for group -11 on the facade's engine, with property 4098 set to QRange(0,
        // 0) until the insert sets it.
        QEffect effect = new QEffect();
        effect.create(EngineFacade.getQEngine(), 2, 2, -11, 1f);
        effect.setProperty(4098, new QRange(0, 0));
        return effect;
    }

    @Test
    public void preparedEffectIsInsertedOverItsRange() throws Exception {
        ws.addPictures("a.png");
        QEffect effect = preparedEffect();
        ws.run(new EffectInsertOperate(0, effect, ws.clips().get(0), 500, 1000));
        // assertSame shows the operation inserts the very object it was handed. That is why the
        // range can be read from effect itself below.
        assertSame(effect, EffectPropertyUtils.getClipEffectByGroup(ws.storyboard().getClip(0), -11, 0));
        QRange range = (QRange) effect.getProperty(4098);
        // Insert arguments 500 and 1000 come back as entries 0 and 1 of the range.
        assertEquals(500, range.get(0));
        assertEquals(1000, range.get(1));
    }

    @Test
    public void effectStyleSwitchesTheTemplate() throws Exception {
        ws.addPictures("a.png");
        ws.run(new EffectInsertOperate(0, preparedEffect(), ws.clips().get(0), 0, 1000));
        // The boolean picks between two templates of group -11, which the two assertions pin; the
        // same effect is switched each time.
        ws.run(new EffectStyleOperate(0, null, null, true));
        assertEquals("assets_android://jallarix/imageeffect/0x4B0000000000000E.xyt", effectPath(0, -11));
        ws.run(new EffectStyleOperate(0, null, null, false));
        assertEquals("assets_android://jallarix/imageeffect/0x4B00000000001255.xyt", effectPath(0, -11));
    }

    @Test
    public void clipEffectsAreRemoved() throws Exception {
        ws.addPictures("a.png");
        ws.run(new EffectInsertOperate(0, preparedEffect(), ws.clips().get(0), 0, 1000));
        ws.run(new EffectInsertOperate(0, preparedEffect(), ws.clips().get(0), 1000, 1000));
        // One remove on clip 0 takes out both inserted effects, leaving none in group -11.
        ws.run(new EffectRemoveOperate(0));
        assertEquals(0, EffectPropertyUtils.getEffectCountByGroup(ws.storyboard().getClip(0), -11));
    }
    @Test
    public void inAnimationIsUndoneAndRedone() throws Exception {
        ws.addPictures("a.png");
        String path = "assets_android://jallarix/animation/0x4B00000000000101.xyt";
        ClipAnimation animation = new ClipAnimation();
        animation.setInAnimation(path);
        animation.setOutDuration(500);
        // An empty ClipAnimation is the before state and the filled one the after state. The
        // in-animation ends up in group 201.
        ws.run(new ClipAnimationOperate(false, false, 0, ws.clips().get(0), new ClipAnimation(), animation));
        assertEquals(path, ClipUtilsKt.getEffectByGroup(ws.storyboard().getClip(0), 201, 0).getProperty(4103));

        ws.undo();
        assertNull(ClipUtilsKt.getEffectByGroup(ws.storyboard().getClip(0), 201, 0));
        ws.redo();
        assertEquals(path, ClipUtilsKt.getEffectByGroup(ws.storyboard().getClip(0), 201, 0).getProperty(4103));
    }

    @Test
    public void animationRebuildSeeksIntoItsClip() throws Exception {
        ws.addPictures("a.png", "b.png");
        ClipAnimation animation = new ClipAnimation();
        animation.setInAnimation("assets_android://jallarix/animation/0x4B00000000000101.xyt");
        ClipAnimationOperate operate = ws.run(new ClipAnimationOperate(false, false, 0, ws.clips().get(0), new ClipAnimation(), animation));
        // The refresh event's seek time, mapped back through the storyboard, must fall inside clip
        // 0, the clip that changed, and not inside clip 1.
        assertEquals(0, ws.storyboard().GetClipPositionByTime(operate.createRefreshEvent(ws.engine).seekTime).clipID);
    }

    /** A sub-plugin of the template with one attribute keyed at the given times. */
    private static SubPluginInfo plugin(String template, String attribute, int... times) {
        SubPluginAttriItem item = new SubPluginAttriItem();
        item.name = attribute;
        item.keyAttriList = new ArrayList<>();
        for (int time : times) {
            // Each key holds 5,000 plus its time, so keys at 0 and 1,500 hold 5,000 and 6,500.
            item.keyAttriList.add(new KeyAttributeInfo(time, 5000 + time));
        }
        SubPluginInfo plugin = new SubPluginInfo(template);
        plugin.attributeList.add(item);
        return plugin;
    }

    /** The clip model with transform and opacity keyframes at the given times. */
    private ClipModelV2 keyed(int... times) throws Exception {
        // Called with no times, both attributes get empty key lists, which the tests use as the
        // state before keyframing.
        return keyedAt(0, times);
    }

    /** The model of the clip at clipIndex with transform and opacity keyframes at the given times. */
    private ClipModelV2 keyedAt(int clipIndex, int... times) throws Exception {
        // The clone is what the operation receives, with sub-plugins for the shift attribute and
        // the opacity attribute.
        ClipModelV2 model = ws.clips().get(clipIndex).clone();
        model.setSubPlugins(new ArrayList<>(Arrays.asList(
                plugin("assets_android://jallarix/imageeffect/0x4B0000000000000D.xyt", "u_shiftX", times),
                plugin("assets_android://jallarix/filter/0x4B00000000080019.xyt", "u_opacity", times))));
        return model;
    }

    private List<KeyAttributeInfo> shiftKeys() {
        // Reads the u_shiftX keyframes from index 0 of group -10 on clip 0.
        return EffectKeyFrameUtils.getKeyframeList(EffectPropertyUtils.getClipEffectByGroup(ws.storyboard().getClip(0), -10, 0), "u_shiftX");
    }

    @Test
    public void clipKeyframesAreUndoneAndRedone() throws Exception {
        ws.addPictures("a.png");
        // A loaded project's clips carry their transform effect.
        ClipUtilsKt.ensureTransformEffects(ws.storyboard());
        ClipModelV2 before = keyed();
        // The after model has keys at 0 and 1,500, while the before model has none, so undo must
        // leave zero keys.
        ws.run(new ClipKeyframeOperate(Arrays.asList(keyed(0, 1500)), Arrays.asList(before)));
        assertEquals(2, shiftKeys().size());
        assertEquals(1500, shiftKeys().get(1).relativeTime);

        ws.undo();
        assertEquals(0, shiftKeys().size());
        ws.redo();
        assertEquals(2, shiftKeys().size());
    }
    @Test
    public void clipKeyframesFollowFasterClip() throws Exception {
        ws.addPictures("a.png");
        ClipUtilsKt.ensureTransformEffects(ws.storyboard());
        ws.run(new ClipKeyframeOperate(Arrays.asList(keyed(0, 1500)), Arrays.asList(keyed())));
        // At speed 2 the 3 s picture takes 1.5 s: its keyframes come twice as fast
        ws.run(new ClipBatchOperate(ws.clips(), 0, 2f, false, true, false));
        // 1,500 ms at speed 2 becomes 750 ms.
        assertEquals(750, shiftKeys().get(1).relativeTime);
    }

    @Test
    public void undoneKeyframesOfTheSecondClipLeaveTheFirstClipHidden() throws Exception {
        ws.addPictures("a.png", "b.png");
        // Clip 0 is changed first, so the undo below has an earlier state that it must leave
        // alone.
        ws.run(new ClipVisibilityOperate(0, true, false, true));
        ClipUtilsKt.ensureTransformEffects(ws.storyboard());
        // This overload takes the after model, the before model and the index of the clip they
        // belong to.
        ws.run(new ClipKeyframeOperate(keyedAt(1, 0, 1500), keyedAt(1), 1));

        ws.undo();
        // Undoing the keyframes on clip 1 must leave property 12300 true on clip 0 and false on
        // clip 1.
        assertEquals(Boolean.TRUE, ws.storyboard().getClip(0).getProperty(12300));
        assertEquals(Boolean.FALSE, ws.storyboard().getClip(1).getProperty(12300));
    }

    @Test
    public void faceSwapIsUndoneAndRedone() throws Exception {
        ws.addPictures("a.png");
        QEffect.QGalbeRioInfo face = new QEffect.QGalbeRioInfo();
        face.faceId = 7;
        QEffect.QGalbeRioParam swap = new QEffect.QGalbeRioParam();
        swap.faceCount = 1;
        swap.galbeRioInfo = new QEffect.QGalbeRioInfo[]{face};
        // The parameter carries one face, with id 7, for clip 0.
        ws.run(new GalbeRioOperate(swap, 0, 0, true, false, new ArrayList<>(), false, null));
        assertEquals(7, StoryboardClips.getGalbeRioParam(ws.storyboard(), 0).galbeRioInfo[0].faceId);

        ws.undo();
        // Undo removes the whole parameter, so the lookup returns null.
        assertNull(StoryboardClips.getGalbeRioParam(ws.storyboard(), 0));
        ws.redo();
        assertEquals(7, StoryboardClips.getGalbeRioParam(ws.storyboard(), 0).galbeRioInfo[0].faceId);
    }
    @Test
    public void stickerSetOnTheClipModelIsUndone() throws Exception {
        ws.addPictures("a.png");
        ws.run(new ClipEffectOperate2(0, new TrackGroup(STICKER, 100), null, false));
        // OTHER is the new sticker and STICKER the previous one, which undo brings back on the
        // clip model.
        ws.run(new ClipEffectSetOperate(0, new TrackGroup(OTHER, 100), new TrackGroup(STICKER, 100)));
        assertEquals(OTHER, ws.clips().get(0).getStickerEffect().key);

        ws.undo();
        assertEquals(STICKER, ws.clips().get(0).getStickerEffect().key);
    }

    /** The clip's adjust (group 105) values, as the clip list reads them back. */
    private int[] adjust(int clipIndex) {
        return ws.clips().get(clipIndex).getTrackValues();
    }

    @Test
    public void adjustValuesOnEveryClipAreUndone() throws Exception {
        ws.addPictures("a.png", "b.png");
        int[] before = adjust(0);
        // A clone, so before keeps the original values that undo must restore.
        int[] brighter = before.clone();
        brighter[0] = 40;
        // true applies the change to every clip, so clip 1 must change along with clip 0.
        ws.run(new EffectParamOperate(0, brighter, before, true));
        assertEquals(40, adjust(0)[0]);
        assertEquals(40, adjust(1)[0]);

        ws.undo();
        assertArrayEquals(before, adjust(0));
        assertArrayEquals(before, adjust(1));
    }
}
