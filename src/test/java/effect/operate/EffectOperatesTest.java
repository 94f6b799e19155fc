package effect.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectAudioInfo;
import com.dordeno.mobile.engine.model.effect.EffectMaskInfo;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.model.effect.ScaleRotateViewState;

import com.dordeno.engine.component.template.XytManager;
import com.dordeno.jallarix.sdk.operation.MaskOpType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import app.asset.AssetPaths;
import app.clip.operate.ClipRemoveOperate;
import app.effect3.EffectDao;
import app.effect4.EffectUtils;
import app.effect4.StoryboardUtils;
import host.EditorWorkSpace;
import jallarix.engine.base.QRange;
import jallarix.engine.clip.QEffect;

/**
 * Effect operations as the editor submits them to a new project's workspace and its engine
 * worker, with undo and redo, the effects read back from the storyboard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectOperatesTest {
    private static final int MUSIC = 1;
    private static final int STICKER = 20;
    private EditorWorkSpace ws;

    @Before
    public void setUp() throws Exception {
        ws = new EditorWorkSpace();
        ws.addPictures("a.png", "b.png");
    }

    @After
    public void tearDown() {
        ws.close();
    }

    private EffectDataModel model(int group, String file, int start, int length) throws Exception {
        EffectDataModel model = new EffectDataModel();
        model.groupId = group;
        model.setEffectPath(ws.file(file).getPath());
        model.setDestVeRange(new VeRange(start, length));
        model.setSrcVeRange(new VeRange(0, length));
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
        EffectAddOperate add = ws.run(new EffectAddOperate(0, model, true));
        return add.effectDataModel;
    }

    private int count(int group) {
        return EffectUtils.getStoryboardEffectCount(ws.storyboard(), group);
    }

    private QEffect effect(int group, int index) {
        return EffectUtils.getStoryboardEffect(ws.storyboard(), group, index);
    }

    @Test
    public void opacityIsUndoneAndRedone() throws Exception {
        EffectDataModel sticker = add(model(STICKER, "s.png", 0, 2000));
        ws.run(new EffectValueOperate(0, sticker, 0.5f, 1f));
        assertEquals(0.5f, EffectUtils.getEffectOpacity(effect(STICKER, 0)), 0f);

        ws.undo();
        assertEquals(1f, EffectUtils.getEffectOpacity(effect(STICKER, 0)), 0f);
        ws.redo();
        assertEquals(0.5f, EffectUtils.getEffectOpacity(effect(STICKER, 0)), 0f);
    }

    @Test
    public void fadeInIsUndoneAndRedone() throws Exception {
        EffectDataModel music = add(model(MUSIC, "a.mp3", 0, 3000));
        ws.run(new EffectFadeOperate(0, true, 1.5f, music));
        assertEquals(1.5f, EffectUtils.getFadeDuration(effect(MUSIC, 0), true), 0.01f);

        ws.undo();
        assertEquals(0f, EffectUtils.getFadeDuration(effect(MUSIC, 0), true), 0.01f);
        ws.redo();
        assertEquals(1.5f, EffectUtils.getFadeDuration(effect(MUSIC, 0), true), 0.01f);
    }

    @Test
    public void mutedEffectIsUndoneAndRedone() throws Exception {
        EffectDataModel music = add(model(MUSIC, "a.mp3", 0, 3000));
        ws.run(new EffectFlagOperate(music, true));
        assertEquals(true, EffectUtils.isFlagSet(effect(MUSIC, 0)));

        ws.undo();
        assertEquals(false, EffectUtils.isFlagSet(effect(MUSIC, 0)));
        ws.redo();
        assertEquals(true, EffectUtils.isFlagSet(effect(MUSIC, 0)));
    }

    @Test
    public void movedStickerIsUndoneAndRedone() throws Exception {
        EffectDataModel sticker = add(model(STICKER, "s.png", 0, 2000));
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
        return EffectUtils.getEffectPosInfo(effect(STICKER, 0), StoryboardUtils.getPreviewSize(ws.storyboard())).center.x;
    }

    @Test
    public void shortenedStickerIsUndoneAndRedone() throws Exception {
        EffectDataModel sticker = add(model(STICKER, "s.png", 0, 2000));
        EffectDataModel shorter = sticker.clone();
        shorter.setDestVeRange(new VeRange(0, 1000));
        ws.run(new EffectRangeOperate2(0, shorter, sticker));
        assertEquals(1000, length());

        ws.undo();
        assertEquals(2000, length());
        ws.redo();
        assertEquals(1000, length());
    }

    private int length() {
        return ((QRange) effect(STICKER, 0).getProperty(4315)).get(QRange.RANGE_LEN);
    }

    @Test
    public void maskIsUndoneAndRedone() throws Exception {
        // The mask and overlay templates, as the start registers them
        XytManager.installAsset(AssetPaths.ASSET_PATHS, null);
        EffectDataModel sticker = add(model(STICKER, "s.png", 0, 2000));
        EffectMaskInfo mask = new EffectMaskInfo();
        mask.maskType = EffectMaskInfo.MaskType.MASK_RADIAL;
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
        add(model(STICKER, "s.png", 500, 1000));
        // In the group's order, as the callers take them from the effect list
        ws.run(new EffectDeleteMultiOperate(ws.engine.getEffectApi().getEffectsByGroup(STICKER), STICKER));
        assertEquals(0, count(STICKER));

        ws.undo();
        assertEquals(2, count(STICKER));
        ws.redo();
        assertEquals(0, count(STICKER));
    }

    @Test
    public void stickerFollowsRemovedClip() throws Exception {
        add(model(STICKER, "s.png", 3500, 1000));
        ws.run(new ClipRemoveOperate(0, ws.clips().get(0)));
        assertEquals(500, start());

        ws.undo();
        assertEquals(3500, start());
        ws.redo();
        assertEquals(500, start());
    }

    private int start() {
        return ((QRange) effect(STICKER, 0).getProperty(4315)).get(QRange.RANGE_POS);
    }
}
