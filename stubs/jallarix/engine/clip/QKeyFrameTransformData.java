// Stand-in for the native video engine's jallarix.engine.clip.QKeyFrameTransformData (the engine library is not available here): transform keyframes
package jallarix.engine.clip;

import java.io.Serializable;

public class QKeyFrameTransformData implements Serializable {
    /** The effect property that holds the transform keyframes. */
    public static final int PROP_ID = 4230;
    public Value[] values;

    public static class Value implements Serializable {
        public int ts;
        public int method;
        public int x;
        public int y;
        public float widthRatio = 1f;
        public float heightRatio = 1f;
        public float rotation;
        public float anchorX;
        public float anchorY;
        public int offsetOpcodeType;
        public EasingInfo easingInfo;
    }

    public static class EasingInfo implements Serializable {
        public long id;
        public jallarix.utils.QPoint[] points;
        public jallarix.utils.QBezierCurve[] curves;
    }
}
