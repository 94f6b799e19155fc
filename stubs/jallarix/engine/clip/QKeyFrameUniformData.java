// Stand-in for the native video engine's jallarix.engine.clip.QKeyFrameUniformData (the engine library is not available here): uniform keyframes
package jallarix.engine.clip;

import java.io.Serializable;

public class QKeyFrameUniformData implements Serializable {
    public String name;
    public Value[] values;

    public static class Value implements Serializable {
        public int ts;
        public int method;
        public float floatValue;
        public int offsetOpcodeType;
        public QKeyFrameTransformData.EasingInfo easingInfo;
    }
}
