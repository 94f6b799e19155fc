/*
 * Labelled segment placed at posX and posY, with a start and end time, a length and value bounds.
 * Identity rests on position alone: equals and hashCode read only posX and posY, so segments that
 * differ only in label, times or bounds are equal and collapse to one entry in a hash set.
 */
package app.effect.model;

import androidx.annotation.NonNull;

public class EffectSegment implements Cloneable {
    public String label;
    public int startTime;
    public int endTime;
    public int posX;
    public int posY;
    public int length;
    public int defaultValue;
    public int minValue;
    public int maxValue;

    public EffectSegment() {
    }

    public EffectSegment(int posX, int posY, int length, String label, int startTime, int endTime) {
        this.posX = posX;
        this.posY = posY;
        this.length = length;
        this.label = label;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public EffectSegment(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public EffectSegment(int posX, int posY, String label) {
        this.posX = posX;
        this.posY = posY;
        this.label = label;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EffectSegment)) {
            return false;
        }
        return ((EffectSegment) o).posX == posX && ((EffectSegment) o).posY == posY;
    }

    @Override
    public int hashCode() {
        // Example: posX 2 and posY 3 give 31*2+3 = 65; equal segments always share a hash.
        return 31 * posX + posY;
    }

    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
