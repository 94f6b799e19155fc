package com.dordeno.mobile.engine.model.effect;

import android.graphics.Rect;
import android.graphics.RectF;

import com.dordeno.mobile.engine.entity.VeMSize;
import app.effect.model.EffectSegment;
import com.dordeno.mobile.engine.model.effect.newentity.Ve3DDataF;

import java.util.ArrayList;
import java.util.List;

/**
 * Where an effect sits on the stream, in units of 1/10000 of the stream width and height: its
 * center, size, rotation (degrees about x, y and z) and anchor offset, with its flips.
 */
public class EffectPosInfo implements Cloneable {
    public Ve3DDataF center = new Ve3DDataF();
    public Ve3DDataF size = new Ve3DDataF();
    public Ve3DDataF degree = new Ve3DDataF();
    public Ve3DDataF anchorOffset = new Ve3DDataF();
    public boolean isHorFlip;
    public boolean isVerFlip;
    public boolean hasParentId;
    public List<RectF> subRects = new ArrayList<>();
    /** The effect (unique id and group) that this position belongs to. */
    public String engineId;
    public int groupId;

    public EffectPosInfo() {
    }

    public EffectPosInfo(Ve3DDataF center, Ve3DDataF size, Ve3DDataF degree, Ve3DDataF anchorOffset) {
        this.center = center;
        this.size = size;
        this.degree = degree;
        this.anchorOffset = anchorOffset;
    }

    public Ve3DDataF getCenter() {
        return center;
    }

    public Ve3DDataF getSize() {
        return size;
    }

    public Ve3DDataF getDegree() {
        return degree;
    }

    public void setDegree(Ve3DDataF degree) {
        this.degree = degree;
    }

    public Ve3DDataF getAnchorOffset() {
        return anchorOffset;
    }

    public void setAnchorOffset(Ve3DDataF anchorOffset) {
        this.anchorOffset = anchorOffset;
    }

    public float getCenterX() {
        return center.x;
    }

    public void setCenterX(float x) {
        center.x = x;
    }

    public float getCenterY() {
        return center.y;
    }

    public void setCenterY(float y) {
        center.y = y;
    }

    public float getCenterZ() {
        return center.z;
    }

    public float getWidth() {
        return size.x;
    }

    public void setWidth(float width) {
        size.x = width;
    }

    public float getHeight() {
        return size.y;
    }

    public void setHeight(float height) {
        size.y = height;
    }

    public float getXDegree() {
        return degree.x;
    }

    public float getYDegree() {
        return degree.y;
    }

    public float getZDegree() {
        return degree.z;
    }

    public void setZDegree(float z) {
        degree.z = z;
    }

    public float getAnchorX() {
        return anchorOffset.x;
    }

    public float getAnchorY() {
        return anchorOffset.y;
    }

    public float getAnchorZ() {
        return anchorOffset.z;
    }

    public float getLeft() {
        return center.x - size.x / 2f;
    }

    public float getTop() {
        return center.y - size.y / 2f;
    }

    public boolean isHasParentId() {
        return hasParentId;
    }

    public void setHasParentId(boolean hasParentId) {
        this.hasParentId = hasParentId;
    }

    /**
     * The area as a rectangle in the same units.
     */
    public RectF getRectArea() {
        return new RectF(getLeft(), getTop(), getLeft() + size.x, getTop() + size.y);
    }

    /**
     * The area in pixels of a display of the given size.
     */
    public Rect getRectByDisplaySize(VeMSize displaySize) {
        RectF area = getRectArea();
        return new Rect(Math.round(area.left * displaySize.width / 10000f), Math.round(area.top * displaySize.height / 10000f),
                Math.round(area.right * displaySize.width / 10000f), Math.round(area.bottom * displaySize.height / 10000f));
    }

    /**
     * Sets center and size from an area in pixels of a display of the given size.
     */
    public void setRectByDisplaySize(RectF rect, VeMSize displaySize) {
        center.x = rect.centerX() * 10000f / displaySize.width;
        center.y = rect.centerY() * 10000f / displaySize.height;
        size.x = rect.width() * 10000f / displaySize.width;
        size.y = rect.height() * 10000f / displaySize.height;
    }

    /**
     * A clip's transform params: scale x and y, rotation about z, center x and y, the sizes and
     * centers in 1/100000 of the stream (so 50000 is the middle), the angle in degrees. Missing
     * entries leave their values unchanged.
     */
    public void readClip(EffectSegment[] params) {
        if (params == null) {
            return;
        }
        if (params.length > 0 && params[0] != null) size.x = params[0].posY / 10f;
        if (params.length > 1 && params[1] != null) size.y = params[1].posY / 10f;
        if (params.length > 2 && params[2] != null) degree.z = params[2].posY;
        if (params.length > 3 && params[3] != null) center.x = params[3].posY / 10f;
        if (params.length > 4 && params[4] != null) center.y = params[4].posY / 10f;
    }

    public void writeClip(EffectSegment[] params) {
        if (params == null) {
            return;
        }
        if (params.length > 0 && params[0] != null) params[0].posY = Math.round(size.x * 10);
        if (params.length > 1 && params[1] != null) params[1].posY = Math.round(size.y * 10);
        if (params.length > 2 && params[2] != null) params[2].posY = Math.round(degree.z);
        if (params.length > 3 && params[3] != null) params[3].posY = Math.round(center.x * 10);
        if (params.length > 4 && params[4] != null) params[4].posY = Math.round(center.y * 10);
    }

    /**
     * Sets a clip's scale params to the given scale of the full stream, 1 being full size.
     */
    public static void writeClipByScale(EffectSegment[] params, float scale) {
        EffectPosInfo info = new EffectPosInfo();
        info.readClip(params);
        info.size.x = 10000f * scale;
        info.size.y = 10000f * scale;
        info.writeClip(params);
    }

    /**
     * The scale that writeClipByScale wrote: the width param against the full stream.
     */
    public static float getScale(EffectSegment[] params) {
        EffectPosInfo info = new EffectPosInfo();
        info.readClip(params);
        return info.size.x / 10000f;
    }

    /**
     * Sets center and size from an area in the same units.
     */
    public void save(RectF rect) {
        center.x = rect.centerX();
        center.y = rect.centerY();
        size.x = rect.width();
        size.y = rect.height();
    }

    public void save(EffectPosInfo other) {
        center.save(other.center);
        size.save(other.size);
        degree.save(other.degree);
        anchorOffset.save(other.anchorOffset);
        isHorFlip = other.isHorFlip;
        isVerFlip = other.isVerFlip;
        hasParentId = other.hasParentId;
        subRects = new ArrayList<>();
        for (RectF rect : other.subRects) {
            subRects.add(new RectF(rect));
        }
    }

    @Override
    public EffectPosInfo clone() throws CloneNotSupportedException {
        EffectPosInfo copy = new EffectPosInfo();
        copy.save(this);
        copy.engineId = engineId;
        copy.groupId = groupId;
        return copy;
    }
}
