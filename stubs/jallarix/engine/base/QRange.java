// Stand-in for the native video engine's jallarix.engine.base.QRange (the engine library is not available here): a position and a length
package jallarix.engine.base;

import java.io.Serializable;

public class QRange implements Serializable {
    public static final int RANGE_POS = 0;
    public static final int RANGE_LEN = 1;
    private final int[] values = new int[2];

    public QRange() {
    }

    public QRange(QRange other) {
        this(other.get(0), other.get(1));
    }

    public QRange(int position, int length) {
        values[0] = position;
        values[1] = length;
    }

    public int get(int index) {
        return values[index];
    }

    public void set(int index, int value) {
        values[index] = value;
    }
}
