/*
 * Mutable per-clip state: enabled starts true, name null, and both indices -1 until assigned.
 * Accessors touch the public fields directly, and nothing keeps startIndex at or below endIndex.
 */
package app.effect.model;

public class ClipState {

    public boolean enabled = true;
    public String name = null;
    public int startIndex = -1;
    public int endIndex = -1;

    public boolean isEnabled() {
        return enabled;
    }

    public String getName() {
        return name;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
