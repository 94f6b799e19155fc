/*
 * Inserts a new scene clip, built from a source path, at the head of the engine's storyboard.
 * executeSimple calls insertSceneClip, which first picks the canvas size from the flags, then
 * builds the scene, tags it with a generated clip id and inserts it at index 0. The returned
 * modifies and the rebuild refresh event ask the engine to reload clips and effects after the
 * insert.
 */
package engine.clip.operate;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.clip.QSceneClip;

import app.effect4.IdGenerator;
import app.effect4.PipClipUtils;
import app.media3.SizeUtil;

public class AddSceneClipOperate extends BaseClipOperate {
    public long timeOffset = 0;

    /**
     * 画布大小
     */
    public VeMSize canvasSize = new VeMSize(480, 480);

    /**
     * Set by each insertSceneClip call; it stays null when building the scene fails.
     */
    public QSceneClip sceneClip = null;
    public int flags;
    public String sourcePath;

    /**
     * removableAbsolutePath is kept as sourcePath and is only read when insertSceneClip builds the
     * scene.
     */
    public AddSceneClipOperate(int flags, long timeOffset, String removableAbsolutePath) {
        this.flags = flags;
        this.timeOffset = timeOffset;
        this.sourcePath = removableAbsolutePath;
    }

    /**
     * Returns false when the scene cannot be built; otherwise success means insertClip returned 0.
     */
    public final boolean insertSceneClip(IEngine iEngine) {
        // Must run before createSceneFromStyle, which reads canvasSize; both branches overwrite
        // the 480x480 default.
        updateCanvasSize();
        sceneClip = PipClipUtils.createSceneFromStyle(canvasSize, timeOffset, sourcePath);
        if(sceneClip == null) return false;
        String clipId = IdGenerator.generateClipId();
        sceneClip.setProperty(12348, clipId);
        int ret = iEngine.getStoryboard().insertClip(sceneClip, 0);
        return ret == 0;
    }

    public final void updateCanvasSize() {
        // Tests the bit with value 8: flags 9 (binary 1001) takes the stream-size branch, while
        // flags 4 takes the device-fit branch.
        if ((flags & 8) == 8) {
            canvasSize = SizeUtil.getMvStreamSize(8);
        } else {
            canvasSize = SizeUtil.getDeviceFitVerticalSize();
        }
    }

    @Override
    public List<Modify> createModifies() {
        List<Modify> list = new ArrayList<>();
        list.add(new ClipModify(ModifyType.MODIFY_TYPE_NEED_RELOAD, null));
        list.add(new EffectModify());
        return list;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD;
        return event;
    }

    @Override
    public int getWorkType() {
        return 0;
    }

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        return insertSceneClip(engine);
    }

    @Override
    public boolean executeComplex(IEngine iEngine) {
        return false;
    }
}
