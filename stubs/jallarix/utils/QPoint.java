// Stand-in for the native video engine's jallarix.utils.QPoint (the engine library is not available here): plain data
package jallarix.utils;

import java.io.Serializable;

public class QPoint implements Serializable {
    public int x;
    public int y;

    public QPoint() {
    }

    public QPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
