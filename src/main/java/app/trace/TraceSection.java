/*
 * Thin static wrappers over android.os.Trace section calls; each beginTrace must be matched by an
 * endTrace on the same thread.
 */
package app.trace;

import android.os.Trace;

public final class TraceSection {
    public static void endTrace() {
        Trace.endSection();
    }

    public static void beginTrace(String str) {
        Trace.beginSection(str);
    }
}
