/*
 * Reads the Kotlin runtime's version string, returning null instead of failing when the Kotlin
 * standard library is absent.
 */
package libversion;

import androidx.annotation.Nullable;

import kotlin.KotlinVersion;

public final class KotlinVersionLookup {
    @Nullable
    public static String getKotlinVersion() {
        // Returns null when KotlinVersion cannot be loaded.
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError err) {
            return null;
        }
    }
}
