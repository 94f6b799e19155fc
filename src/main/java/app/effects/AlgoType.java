/*
 * Derives a combined algorithm type from a raw value. The extracted AI type is remapped, and if
 * the subtype is positive it is added after the mapped type is scaled by 10000.
 */
package app.effects;

import jallarix.engine.base.QStyle;

public final class AlgoType {
    public final int rawType;
    public final int type;
    public final int subtype;

    public AlgoType(int type) {
        rawType = type;
        subtype = QStyle.QTemplateContentInfo.getAlgoAISubType(type);
        int aiType = QStyle.QTemplateContentInfo.getAlgoAIType(type);
        int mappedType = mapType(aiType);
        // subtype must be assigned first because hasSubtype reads it. A mapped type of 21 with
        // subtype 3 gives 210003.
        this.type = hasSubtype() ? (mappedType * 10000) + subtype : mappedType;
    }

    public boolean hasSubtype() {
        return subtype > 0;
    }

    public final int mapType(int type) {
        switch (type) {
            case 18:
                return 21;
            default:
                return type;
        }
    }

    @Override
    public String toString() {
        return "AlgoType{" +
                "rawType=" + rawType +
                ", type=" + type +
                ", subtype=" + subtype +
                '}';
    }
}
