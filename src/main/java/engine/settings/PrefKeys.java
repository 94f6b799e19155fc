/*
 * String constants used as keys for stored preference entries.
 */
package engine.settings;

public class PrefKeys {

    public static final String preferPropExpSingleHwKey = "KEY_AND_PREFER_PROP_EXP_SINGLE_HW";

    public static final String needCopyAssertKey = "KEY_AND_NEED_COPY_ASSERT";
}
