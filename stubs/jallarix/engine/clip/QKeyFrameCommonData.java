// Stand-in for the native video engine's jallarix.engine.clip.QKeyFrameCommonData (the engine library is not available here): common keyframes
package jallarix.engine.clip;

import java.io.Serializable;

public class QKeyFrameCommonData implements Serializable {
    /** Which value the keyframes drive (e.g. 9, 10, 11 for the anchor's x, y, z). */
    public int name;
    public Value[] values;

    public static class Value implements Serializable {
        public int ts;
        public int method;
        public float floatValue;
        public float offsetValue;
        public int offsetOpcodeType;
        public QKeyFrameTransformData.EasingInfo easingInfo;
    }
}
