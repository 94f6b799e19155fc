/*
 * Holds an enabled flag and a mutable map of string extras. Builder sets only the flag, so extras
 * are added after build through putExtra. Both fields are public and can also be changed directly.
 */
package com.dordeno.mobile.engine.kit;

import java.util.HashMap;
import java.util.Map;

public class KitConfig {
    public boolean enabled;

    /**
     * Each instance starts with its own empty map, and getExtra returns null for a key never put.
     */
    public Map<String, String> extras = new HashMap<>();

    private KitConfig(Builder builder) {
        enabled = builder.enabled;
    }

    public String getExtra(String key) {
        return extras.get(key);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static final class Builder {
        private boolean enabled;

        public Builder() {

        }

        public KitConfig build() {
            return new KitConfig(this);
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }
    }
}
