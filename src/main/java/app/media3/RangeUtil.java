/*
 * Converts between the two range types, reading a QRange's element 0 as position and element 1 as
 * length, and mapping null to null in both directions.
 */
package app.media3;

import com.dordeno.mobile.engine.entity.VeRange;

import jallarix.engine.base.QRange;

public class RangeUtil {

    public static VeRange toVeRange(QRange range) {
        if (range != null) {
            return new VeRange(range.get(0), range.get(1));
        }
        return null;
    }

    public static QRange toQRange(VeRange range) {
        if (range != null) {
            return new QRange(range.getPosition(), range.getLength());
        }
        return null;
    }
}
