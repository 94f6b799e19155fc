/*
 * Forwards each IFragmentWrapper call to an androidx.fragment.app.Fragment held in j, giving the
 * support-library fragment the same surface that b_2 gives the platform one. Plain values come
 * back unchanged, Android objects are wrapped with c_2.t2, and incoming view wrappers are
 * unwrapped with c_2.x. Because d() and h() use this class's x, a parent or target fragment is
 * always wrapped as d_2, never as b_2.
 */
package com.google.android.gms.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import util.Preconditions;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public final class d_2 extends IFragmentWrapper.a_2 {

    /**
     * The androidx fragment that every call reads or modifies; it is fixed for the wrapper's
     * lifetime.
     */
    public final Fragment j;

    @Override
    @NonNull
    public final IObjectWrapper e() {
        return c_2.t2(this.j.getResources());
    }

    @Override
    @Nullable
    public final Bundle c() {
        return this.j.getArguments();
    }

    @Override
    public final int a() {
        return this.j.getId();
    }

    @Override
    @Nullable
    public final IFragmentWrapper d() {
        // A fragment with no parent returns null here, because x maps a null fragment to null.
        return x(this.j.getParentFragment());
    }

    @Override
    @NonNull
    public final IObjectWrapper g() {
        // This is null before the fragment's view is created or after it is destroyed, and it is
        // wrapped either way.
        return c_2.t2(this.j.getView());
    }

    @Override
    @Nullable
    public final String i() {
        return this.j.getTag();
    }

    @Override
    @Nullable
    public final IFragmentWrapper h() {
        return x(this.j.getTargetFragment());
    }

    @Override
    public final int b() {
        // Returns the code given when the target was set, and is meaningful only while h() is
        // non-null.
        return this.j.getTargetRequestCode();
    }

    @Override
    @NonNull
    public final IObjectWrapper f() {
        return c_2.t2(this.j.getActivity());
    }

    @Override
    public final boolean l() {
        return this.j.isRemoving();
    }

    @Override
    public final boolean t() {
        return this.j.isAdded();
    }

    @Override
    public final boolean y() {
        return this.j.getRetainInstance();
    }

    @Override
    public final boolean w() {
        return this.j.isDetached();
    }

    @Override
    public final boolean m() {
        return this.j.isResumed();
    }

    @Override
    public final boolean n() {
        return this.j.isHidden();
    }

    @Override
    public final boolean A() {
        return this.j.getUserVisibleHint();
    }

    @Override
    public final boolean z() {
        return this.j.isVisible();
    }

    @Override
    public final boolean p() {
        return this.j.isInLayout();
    }

    @Override
    public final void n1(boolean hasOptionsMenu) {
        this.j.setHasOptionsMenu(hasOptionsMenu);
    }

    @Override
    public final void R1(boolean retain) {
        this.j.setRetainInstance(retain);
    }

    @Override
    public final void b3(boolean isVisibleToUser) {
        this.j.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public final void C1(boolean menuVisible) {
        this.j.setMenuVisibility(menuVisible);
    }

    @Override
    public final void e2(@NonNull Intent intent) {
        this.j.startActivity(intent);
    }

    @Override
    public final void h2(@NonNull Intent intent, int requestCode) {
        this.j.startActivityForResult(intent, requestCode);
    }

    /**
     * Takes the fragment without checking it; x is the entry point that handles an absent
     * fragment.
     */
    public d_2(Fragment fragment) {
        this.j = fragment;
    }

    /**
     * Maps null to null and anything else to a fresh wrapper, so two calls with the same fragment
     * give two distinct d_2 objects.
     */
    @Nullable
    @KeepForSdk
    public static d_2 x(@Nullable Fragment fragment) {
        if (fragment != null) {
            return new d_2(fragment);
        }
        return null;
    }

    @Override
    public final void F0(@NonNull IObjectWrapper view) {
        // The cast requires the wrapper to hold a View, and the check below then rejects one that
        // held null.
        View unwrappedView = (View) c_2.x(view);
        Preconditions.checkNotNull(unwrappedView);
        this.j.unregisterForContextMenu(unwrappedView);
    }

    @Override
    public final void H2(@NonNull IObjectWrapper view) {
        View unwrappedView = (View) c_2.x(view);
        Preconditions.checkNotNull(unwrappedView);
        // Mirror of F0: it registers the view for the context menu.
        this.j.registerForContextMenu(unwrappedView);
    }
}
