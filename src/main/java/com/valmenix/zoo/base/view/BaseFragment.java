/*
 * Base fragment that creates an optional view model when the view is created and, if asked, shows
 * or hides a loading dialog from the view model's visibility stream. View-scoped subscriptions are
 * cleared in onDestroyView and fragment-scoped ones in onDestroy, while both dialogs are created
 * lazily and dismissed on destroy. Subclasses choose behaviour by overriding createViewModel,
 * shouldObserveViewModel and initView, and the lifecycle overrides also report to the analytics
 * tracker.
 */
package com.valmenix.zoo.base.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valmenix.zoo.base.dialog.LoadingDialog;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import loading.ProgressDialog;

/**
 * 全局弹窗相关
 *
 */
public class BaseFragment<VM extends BaseViewModel> extends Fragment {

    /**
     * Subscriptions for the fragment's whole lifetime; clear() in onDestroy disposes them but
     * leaves the container usable.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Subscriptions tied to the current view, cleared in onDestroyView so a re-created view
     * subscribes afresh.
     */
    private final CompositeDisposable viewDisposables = new CompositeDisposable();
    public @Nullable VM viewModel;
    public LoadingDialog loadingDialog = null;
    public @Nullable FragmentActivity activity = null;
    public @Nullable View rootView = null;
    public  ProgressDialog waitDialog;

    /**
     * The view made by onCreateView (rootView), as the fragments read it.
     */
    public @Nullable View getMContentView() {
        return rootView;
    }

    /**
     * The activity this fragment was attached to (activity), as the fragments read it.
     */
    public @Nullable FragmentActivity getMActivity() {
        return activity;
    }

    public BaseFragment() {
        waitDialog = null;
    }

    public BaseFragment(int idContentLayout) {
        super(idContentLayout);
        waitDialog = null;
    }

    public boolean shouldObserveViewModel() {
        return false;
    }

    public boolean isDataBindingEnabled() {
        return false;
    }

    public @Nullable VM createViewModel() {
        return null;
    }

    public @CallSuper void initView() {
    }

    /**
     * Throws NullPointerException before onViewCreated or when createViewModel returned null.
     */
    public @NonNull
    VM getViewModel() {
        return Objects.requireNonNull(viewModel);
    }

    /**
     * The Boolean is unboxed, so a null value from the stream would throw.
     */
    private void handleLoadingState(Boolean show) throws Exception {
        if (show) {
            showLoading();
        } else {
            hideLoading();
        }
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView survives onDestroyView, so a re-created view reuses the first instance; super
        // inflates the constructor's layout id, or returns null for the no-arg constructor.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so view subscriptions stop while the view still exists.
        viewDisposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Dialogs are dismissed while the fragment is still alive, and the lifetime subscriptions
        // are cleared only after super.onDestroy.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        if (waitDialog != null && waitDialog.isShowing()) waitDialog.dismiss();
        super.onDestroy();
        disposables.clear();
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is recreated every time a view is created, replacing any earlier one.
        viewModel = createViewModel();
        // Observation needs both a view model and the opt-in, and results move to the main thread
        // because the dialog is shown and dismissed there.
        if (viewModel != null && shouldObserveViewModel()) {
            viewDisposables.add(
                    getViewModel().observeVisibility().observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::handleLoadingState)
            );
        }
        // initView runs after viewModel is assigned, so subclasses can call getViewModel in it.
        initView();
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * 取消加载框
     */
    public void hideLoading() {
        // Dismisses only while the fragment is added and its activity is neither finishing nor
        // destroyed; otherwise the call does nothing.
        if (loadingDialog != null && loadingDialog.isShowing() && isAdded() && getActivity() != null && !getActivity().isFinishing()
                && !getActivity().isDestroyed()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 显示加载框
     */
    public void showLoading() {
        // requireContext throws if the fragment is not attached when the dialog is first needed.
        if (loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(requireContext(), null);
        }
        loadingDialog.show();
    }

    /**
     * The text is used only when the dialog is first created; if showLoading already created it,
     * the given text is ignored.
     */
    public void showLoadingWithText(@Nullable String progressText) {
        if (loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(requireContext(),progressText);
        }
        loadingDialog.show();
    }

    /**
     * 显示等待框
     */
    public void showWaitDialog() {
        // Nothing is shown while the fragment is not visible, and repeat calls while the dialog is
        // showing do nothing.
        if (!isVisible()) {
            return;
        }
        if (waitDialog != null && waitDialog.isShowing()) {
            return;
        }
        if (waitDialog == null) {
            waitDialog = new ProgressDialog(requireContext());
        }
        waitDialog.show();
    }

    /**
     * 隐藏等待框
     */
    public void hideWaitDialog() {
        // Same guard as hideLoading, applied to the wait dialog.
        if (waitDialog != null && waitDialog.isShowing() && isAdded() && getActivity() != null && !getActivity().isFinishing()
                && !getActivity().isDestroyed()) {
            waitDialog.dismiss();
        }
    }
}
