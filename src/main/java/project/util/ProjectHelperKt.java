/*
 * Singleton holder whose static warmUp method has an empty body and does nothing.
 */
package project.util;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;

public final class ProjectHelperKt {

    @NotNull
    public static final ProjectHelperKt INSTANCE = new ProjectHelperKt();

    @JvmStatic
    public static final void warmUp() {
    }

}
