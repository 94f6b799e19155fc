package com.dordeno.mobile.engine.model.keyframe.key;

import java.io.Serializable;

import jallarix.utils.QPoint;

/**
 * The easing curve that leads to a keyframe: its id and the start, stop and two control points.
 */
public class KeyBezierCurve implements Serializable {
    public long id;
    public QPoint start;
    public QPoint stop;
    public QPoint c0;
    public QPoint c1;
}
