/*
 * Exposes two fixed static values through a shared singleton INSTANCE: isEnabled always returns
 * false, and getTag always returns the same constant string.
 */
package flags;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FlagsKt {

    @NotNull
    public static final FlagsKt INSTANCE = new FlagsKt();

    @JvmStatic
    public static final boolean isEnabled() {
        return false;
    }

    @JvmStatic
    @Nullable
    public static final String getTag() {
        return "sss";
    }
}
