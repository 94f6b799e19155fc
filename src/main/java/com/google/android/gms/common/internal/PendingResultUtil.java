/*
 * Turns a PendingResult into a Task. b builds a d_2 and registers an f_2 on the pending result
 * through c, giving the f_2 the pending result, the d_2, the converter and the shared a. It then
 * returns source.a(). The overloads a and c route through b with a g_2 around the target or an
 * h_2.
 */
package com.google.android.gms.common.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import b8.g0_2;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.tasks.Task;

@KeepForSdk
public class PendingResultUtil {
    /**
     * One shared instance, handed to every f_2 that b creates.
     */
    public static final zas a = new g0_2();

    @KeepForSdk
    public interface ResultConverter<R extends Result, T> {
        @KeepForSdk
        @Nullable
        T a(@NonNull R result);
    }

    @NonNull
    @KeepForSdk
    public static <R extends Result, T> Task<T> b(@NonNull PendingResult<R> pendingResult, @NonNull ResultConverter<R, T> resultConverter) {
        zas zasInstance = a;
        com.google.android.gms.tasks.d_2 source = new com.google.android.gms.tasks.d_2<>();
        // Registering the f_2 on the pending result is the only link between the result and the
        // returned task.
        pendingResult.c(new f_2(pendingResult, source, resultConverter, zasInstance));
        return source.a();
    }

    @NonNull
    @KeepForSdk
    public static <R extends Result, T extends com.google.android.gms.common.api.k_2<R>> Task<T> a(@NonNull PendingResult<R> pendingResult, @NonNull T target) {
        // The target is wrapped in g_2 to serve as the converter, so this is b with that
        // converter.
        return b(pendingResult, new g_2(target));
    }

    @NonNull
    @KeepForSdk
    public static <R extends Result> Task<Void> c(@NonNull PendingResult<R> pendingResult) {
        return b(pendingResult, new h_2());
    }
}
