// Stand-in for the native video engine's jallarix.utils.QBezierCurve (the engine library is not available here): plain data
package jallarix.utils;

import java.io.Serializable;

public class QBezierCurve implements Serializable {
    public QPoint start = new QPoint();
    public QPoint c0 = new QPoint();
    public QPoint c1 = new QPoint();
    public QPoint stop = new QPoint();
}
