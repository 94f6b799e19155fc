/*
 * Keeps a process-wide list of names in one static field that block, unblock, isBlocked and
 * clearBlocked all read or change. Each method that takes a name ignores null or blank input.
 */
package app.effect5;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.JvmStatic;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BlockedNames {

    @NotNull
    public static final BlockedNames INSTANCE = new BlockedNames();

    @NotNull
    public static final List<String> blockedNames = new ArrayList<>();

    @JvmStatic
    public static final boolean isBlocked(@Nullable String name) {
        if (name == null || StringsKt.isBlank(name)) {
            return false;
        }
        return blockedNames.contains(name);
    }

    @JvmStatic
    public static final void block(@Nullable String name) {
        if (name == null || StringsKt.isBlank(name)) {
            return;
        }
        // The contains check keeps duplicates out, so one unblock call removes a name fully;
        // matching uses String.equals, so case and spaces must match.
        if (!blockedNames.contains(name)) {
            blockedNames.add(name);
        }
    }

    @JvmStatic
    public static final void unblock(@Nullable String name) {
        if (name == null || StringsKt.isBlank(name)) {
            return;
        }

        blockedNames.remove(name);
    }


    @JvmStatic
    public static final void clearBlocked() {
        blockedNames.clear();
    }

}
