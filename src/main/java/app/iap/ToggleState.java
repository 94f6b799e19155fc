/*
 * Holds one mutable flag, true until changed through setEnabled or the public field.
 */
package app.iap;

public final class ToggleState {

    public boolean enabled = true;

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
