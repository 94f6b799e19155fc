// Stand-in for the native video engine's jallarix.engine.clip.QKeyFrameMaskData (the engine library is not available here): mask keyframes
package jallarix.engine.clip;

import java.io.Serializable;

public class QKeyFrameMaskData implements Serializable {
    public Value[] values;

    public static class Value implements Serializable {
        public int ts;
        public int method;
        public int offsetOpcodeType;
        public QKeyFrameTransformData.EasingInfo easingInfo;
    }
}
