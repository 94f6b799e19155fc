package libversion;

import androidx.annotation.Nullable;

import kotlin.l_2;

public final class KotlinVersionLookup {
    @Nullable
    public static String getKotlinVersion() {
        // Returns null when l_2 cannot be loaded.
        try {
            return l_2.n.toString();
        } catch (NoClassDefFoundError err) {
            return null;
        }
    }
}
