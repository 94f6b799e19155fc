/*
 * Holds the settings of one doodle brush: its kind from the PAINT_TYPE values, color, line style
 * from the LINE_TYPE values, thickness, dash spacing, glow switch with radius and color, and edge
 * feathering. Every field is a primitive, so the plain field copy done by clone is enough, and
 * toString prints each field.
 */
package com.dordeno.mobile.engine.model.effect;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class PaintItem implements Serializable, Cloneable {

    private static final long serialVersionUID = -11314209437762941L;
    // 涂鸦的相关配置

    // 线型
    public static final int LINE_TYPE_NORMAL = 0;
    public static final int LINE_TYPE_DOTTED = 1;

    // 画笔类型
    public static final int PAINT_TYPE_PENCIL = 0; // 铅笔
    public static final int PAINT_TYPE_PEN = 1; // 钢笔
    public static final int PAINT_TYPE_WATER_PEN = 2; // 水彩笔
    public static final int PAINT_TYPE_BRUSH = 3; // 毛笔
    public static final int PAINT_TYPE_MARK_PEN = 4; // 马克笔
    public static final int PAINT_TYPE_ERASURE = 5; //橡皮


    // 画笔种类
    public int nType;

    // 画笔颜色
    public int nLineColor;

    // 画笔线型 ，虚线、实线
    public int nLineType;

    // 线要粗细
    public int fLineThickness;

    // 虚线间隔
    public int fDottedLine;

    // 是否启用发光
    public boolean bEnableLight;

    // 发光半径
    public int fLightRadius;

    // 发光色
    public int nLightColor;

    // 边缘羽化
    public float fEdgeFeathering;


    /**
     * Fields keep Java defaults, so a new item has kind 0 (PAINT_TYPE_PENCIL), line type 0
     * (LINE_TYPE_NORMAL), glow off and zero thickness.
     */
    public PaintItem() {
    }

    @Override
    public PaintItem clone() throws CloneNotSupportedException {
        // Object.clone copies every primitive field by value, so changing the copy never alters
        // the original.
        return (PaintItem) super.clone();
    }

    @Override
    public String toString() {
        // Lists all nine instance fields in declaration order; a new field has to be added here by
        // hand to appear.
        return "PaintItem{" +
                "nType=" + nType +
                ", nLineColor=" + nLineColor +
                ", nLineType=" + nLineType +
                ", fLineThickness=" + fLineThickness +
                ", fDottedLine=" + fDottedLine +
                ", bEnableLight=" + bEnableLight +
                ", fLightRadius=" + fLightRadius +
                ", nLightColor=" + nLightColor +
                ", fEdgeFeathering=" + fEdgeFeathering +
                '}';
    }
}
