// Stand-in for the native video engine's jallarix.engine.base.QAudioGain (the engine library is not available here): plain data
package jallarix.engine.base;

import java.io.Serializable;

public class QAudioGain implements Serializable {
    public int[] timePos;
    public float[] gain;
}
