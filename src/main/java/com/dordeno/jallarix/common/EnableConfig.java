package com.dordeno.jallarix.common;

/**
 * Which behaviour logs are on: all of them (enabled), and the Ali log among them.
 */
public class EnableConfig {
    public boolean enabled;
    public boolean enableAli = true;

    public EnableConfig(boolean enabled) {
        this.enabled = enabled;
    }
}
