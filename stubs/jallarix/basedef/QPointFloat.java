// Stand-in for the native video engine's jallarix.basedef.QPointFloat (the engine library is not available here): plain data
package jallarix.basedef;

import java.io.Serializable;

public class QPointFloat implements Serializable {
    public float x;
    public float y;

    public QPointFloat() {
    }

    public QPointFloat(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
