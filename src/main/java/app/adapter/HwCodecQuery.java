package app.adapter;

import jallarix.engine.base.IQHWCodecQuery;

/**
 * Handed to the engine as its hardware codec query (engine property 31). Hardware codecs are used
 * only while enabled.
 */
public class HwCodecQuery implements IQHWCodecQuery {
    public static volatile boolean enabled;

    /**
     * Returns the setting now in force.
     */
    public static boolean setEnabled(boolean enable) {
        enabled = enable;
        return enabled;
    }

    public static String getCodecInfo() {
        return "hwCodec=" + (enabled ? "on" : "off");
    }
}
