/*
 * Mutable int value with a companion flags word, both 0 unless given to a constructor.
 */
package app.effect.model;

public class IndexHolder {

    public int value;
    public int flags;

    public IndexHolder() {
    }

    public IndexHolder(int value) {
        this.value = value;
    }

    public IndexHolder(int value, int flags) {
        this.value = value;
        this.flags = flags;
    }
}
