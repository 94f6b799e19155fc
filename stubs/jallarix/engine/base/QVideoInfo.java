// Stand-in for the native video engine's jallarix.engine.base.QVideoInfo (the engine library is not available here): int-keyed media info fields
package jallarix.engine.base;

import java.io.Serializable;

public class QVideoInfo implements Serializable {
    public static final int FIELD_FORMAT = 1;
    public static final int FIELD_WIDTH = 3;
    public static final int FIELD_HEIGHT = 4;
    public static final int FIELD_DURATION = 5;
    private final int[] fields = new int[16];

    public int get(int field) {
        return field >= 0 && field < fields.length ? fields[field] : 0;
    }

    public void set(int field, int value) {
        fields[field] = value;
    }
}
