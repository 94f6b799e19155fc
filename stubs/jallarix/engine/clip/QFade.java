// Stand-in for the native video engine's jallarix.engine.clip.QFade (the engine library is not available here): duration, start and end level
package jallarix.engine.clip;

import java.io.Serializable;

public class QFade implements Serializable {
    private final int[] values = new int[3];

    public QFade() {
    }

    public QFade(int duration, int startPercent, int endPercent) {
        values[0] = duration;
        values[1] = startPercent;
        values[2] = endPercent;
    }

    public int get(int index) {
        return values[index];
    }

    public void set(int index, int value) {
        values[index] = value;
    }

    public void set(int index, Integer value) {
        values[index] = value == null ? 0 : value;
    }
}
