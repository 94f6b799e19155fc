package app.effect.model;

/**
 * A mutable holder whose value and flags callers read and write directly.
 */
public class IndexHolder {

    public int value;
    public int flags;

    public IndexHolder() {
    }

    public IndexHolder(int v) {
        this.value = v;
    }

    public IndexHolder(int v, int f) {
        this.value = v;
        this.flags = f;
    }
}
