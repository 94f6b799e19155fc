// Stand-in for the native video engine's jallarix.engine.base.QTransformInfo (the engine library is not available here): plain data
package jallarix.engine.base;

import java.io.Serializable;

public class QTransformInfo implements Serializable {
    public float mScaleX = 1f;
    public float mScaleY = 1f;
    public float mScaleZ = 1f;
    public float mShiftX;
    public float mShiftY;
    public float mShiftZ;
    public float mAngleX;
    public float mAngleY;
    public float mAngleZ;
    public float mAnchorX = 0.5f;
    public float mAnchorY = 0.5f;
    public float mAnchorZ;
}
