/*
 * Generic helper that forwards calls to a LifecycleDelegate that a subclass creates later. Until
 * field a is set, calls that need the delegate are wrapped as actions and queued in c. Each such
 * call also asks the subclass's a(listener) to create the delegate and merges any given Bundle
 * into b. Other calls either trim the queue or do nothing, and e draws a service-availability
 * message into its frame while no delegate exists.
 */
package com.google.android.gms.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import availability.ServicesAvailability;
import errors.ErrorStrings;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

import java.util.LinkedList;

@KeepForSdk
public abstract class a_2<T extends LifecycleDelegate> {
    /**
     * Null until set through r; every forwarding method checks it first.
     */
    public LifecycleDelegate a;
    /**
     * Saved state merged from the bundles given to u while no delegate exists; l copies it out.
     */
    @Nullable
    public Bundle b;
    /**
     * Created lazily by u, so it stays null until the first action is queued.
     */
    public LinkedList c;
    public final OnDelegateCreatedListener d = new e_2(this);

    @KeepForSdk
    public a_2() {
    }

    // Static accessors for the helper's state.
    public static LifecycleDelegate p(a_2 helper) {
        return helper.a;
    }

    public static LinkedList q(a_2 helper) {
        return helper.c;
    }

    public static void r(a_2 helper, LifecycleDelegate delegate) {
        helper.a = delegate;
    }

    public static void s(a_2 helper, Bundle bundle) {
        helper.b = null;
    }

    @KeepForSdk
    public static void o(@NonNull FrameLayout layout) {
        // Builds a vertical LinearLayout (orientation 1, sizes -2 meaning WRAP_CONTENT) holding
        // the status message. A button is added only when a resolution intent exists, and its i_2
        // click listener gets the same context and intent.
        ServicesAvailability availability = ServicesAvailability.getInstance();
        Context context = layout.getContext();
        int status = availability.getAvailabilityStatus(context);
        CharSequence message = ErrorStrings.getErrorMessage(context, status);
        CharSequence buttonText = ErrorStrings.getErrorButtonText(context, status);
        LinearLayout linearLayout = new LinearLayout(layout.getContext());
        linearLayout.setOrientation(1);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        layout.addView(linearLayout);
        TextView textView = new TextView(layout.getContext());
        textView.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        textView.setText(message);
        linearLayout.addView(textView);
        Intent intent = availability.getResolutionIntent(context, status, null);
        if (intent == null) return;
        Button button = new Button(context);
        button.setId(android.R.id.button1);
        button.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        button.setText(buttonText);
        linearLayout.addView(button);
        button.setOnClickListener(new i_2(context, intent));
    }

    // Drops queued actions whose state is at or past the given one.
    public final void t(int state) {
        // Removes entries only from the tail and stops at the first action below state; with
        // queued states 1, 2, 5, t(2) removes 5 and 2 and keeps 1.
        while (!this.c.isEmpty() && ((zah)this.c.getLast()).c() >= state) {
            this.c.removeLast();
        }
    }

    // Runs the action now if the delegate exists, otherwise queues it and requests the delegate.
    public final void u(@Nullable Bundle bundle, zah action) {
        // Every call made while a is null queues the action and calls a(d) again, so a subclass
        // may get several creation requests before the delegate arrives. The first bundle is
        // cloned into b, and later ones overwrite equal keys through putAll.
        LifecycleDelegate lifecycleDelegate = this.a;
        if (lifecycleDelegate != null) {
            action.a(lifecycleDelegate);
            return;
        }
        if (this.c == null) {
            this.c = new LinkedList();
        }
        this.c.add(action);
        if (bundle != null) {
            Bundle bundle2 = this.b;
            if (bundle2 == null) {
                this.b = (Bundle)bundle.clone();
            } else {
                bundle2.putAll(bundle);
            }
        }
        this.a(this.d);
    }

    @ResultIgnorabilityUnspecified
    @NonNull
    @KeepForSdk
    public View e(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // The frame is returned at once and h_2 receives it; if a is still null after u returns,
        // the availability fallback is drawn into it.
        FrameLayout frameLayout = new FrameLayout(layoutInflater.getContext());
        this.u(bundle, new h_2(this, frameLayout, layoutInflater, viewGroup, bundle));
        if (this.a == null) {
            this.c(frameLayout);
        }
        return frameLayout;
    }

    @KeepForSdk
    public abstract void a(@NonNull OnDelegateCreatedListener<T> listener);

    @NonNull
    @KeepForSdk
    public T b() {
        // Unchecked cast of a; returns null before the delegate exists.
        return (T) this.a;
    }

    @KeepForSdk
    public void c(@NonNull FrameLayout frameLayout) {
        a_2.o(frameLayout);
    }

    @KeepForSdk
    public void d(@Nullable Bundle bundle) {
        this.u(bundle, new g_2(this, bundle));
    }

    @KeepForSdk
    public void g() {
        LifecycleDelegate lifecycleDelegate = this.a;
        if (lifecycleDelegate != null) {
            lifecycleDelegate.e();
            return;
        }
        // Not queued: without a delegate this only drops queued actions with state 2 or higher.
        this.t(2);
    }

    @KeepForSdk
    public void j() {
        LifecycleDelegate lifecycleDelegate = this.a;
        if (lifecycleDelegate != null) {
            lifecycleDelegate.i();
            return;
        }
        // Same pattern, trimming actions with state 5 or higher.
        this.t(5);
    }

    @KeepForSdk
    public void h(@NonNull Activity activity, @NonNull Bundle bundle, @Nullable Bundle bundle2) {
        this.u(bundle2, new f_2(this, activity, bundle, bundle2));
    }

    @KeepForSdk
    public void i() {
        LifecycleDelegate lifecycleDelegate = this.a;
        // Skipped entirely without a delegate; nothing is queued or trimmed.
        if (lifecycleDelegate != null) {
            lifecycleDelegate.onLowMemory();
        }
    }

    @KeepForSdk
    public void k() {
        this.u(null, new k_2(this));
    }

    @KeepForSdk
    public void m() {
        this.u(null, new j_2(this));
    }

    @KeepForSdk
    public void l(@NonNull Bundle bundle) {
        LifecycleDelegate lifecycleDelegate = this.a;
        if (lifecycleDelegate != null) {
            lifecycleDelegate.j(bundle);
            return;
        }
        // Without a delegate, the pending state in b is copied into the outgoing bundle so it is
        // not lost.
        Bundle bundle2 = this.b;
        if (bundle2 != null) {
            bundle.putAll(bundle2);
        }
    }

    @KeepForSdk
    public void f() {
        LifecycleDelegate lifecycleDelegate = this.a;
        if (lifecycleDelegate != null) {
            lifecycleDelegate.a();
            return;
        }
        // Trims every queued action whose c() is 1 or more.
        this.t(1);
    }

    @KeepForSdk
    public void n() {
        LifecycleDelegate lifecycleDelegate = this.a;
        if (lifecycleDelegate != null) {
            lifecycleDelegate.d();
            return;
        }
        // Trims queued actions with state 4 or higher.
        this.t(4);
    }
}
