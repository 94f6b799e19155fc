/*
 * Renders one thumbnail bitmap of the current storyboard at a given time without changing it.
 * executeSimple copies the storyboard, takes a frame of the requested size at time from the copy,
 * uninitialises the copy, and keeps the bitmap in cover for getCover. Nothing is modified or
 * refreshed, so both createModifies and createRefreshEvent return null.
 */
package app.clip.operate;

import android.graphics.Bitmap;
import android.util.Log;

import app.effect4.ThumbnailUtil;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.List;

import jallarix.engine.storyboard.QStoryboard;

public class CoverOperate extends BaseClipOperate {

    public VeMSize size;
    public String path;
    public long time;
    public boolean exact;
    public Bitmap cover;

    public CoverOperate(VeMSize size, String path, long time, boolean exact) {
        this.size = size;
        this.path = path;
        this.time = time;
        this.exact = exact;
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        // A null size or negative time is rejected before any copy is made.
        if (size == null || time < 0) return false;
        // Working on a copy keeps the engine's storyboard untouched; the copy is uninitialised
        // right after the thumbnail call.
        QStoryboard tempStoryboard = copyStoryboard(engine.getStoryboard());
        if (tempStoryboard == null) {
            return false;
        }
        Object thumbnail = ThumbnailUtil.getThumbnailBitmap(
                tempStoryboard.getDataClip(),
                (int) time, size.width, size.height, true, false, 65538, false, false);
        tempStoryboard.unInit();
        // A null or non-bitmap result returns false and leaves cover at its previous value.
        if (!(thumbnail instanceof Bitmap)) {
            Log.e("TestCover: ", "null 3");
            return false;
        }
        cover = (Bitmap) thumbnail;
        return true;
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        return false;
    }

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        return null;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        return null;
    }

    @Override
    public int getOperateType() {
        return 46;
    }

    public Bitmap getCover() {
        return cover;
    }
}
