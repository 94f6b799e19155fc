/*
 * Serves as a generic activity base that applies the saved locale, keeps the screen on, forces
 * left-to-right layout and optionally binds a view model chosen by the subclass. When a view model
 * exists, its visibility stream can drive a lazily created loading dialog, and any emission on its
 * update stream finishes the activity. Both subscriptions go into one CompositeDisposable that is
 * disposed in onDestroy. Subclasses customise behaviour through the open hooks, which onCreate
 * consults before the subclass's own onCreate body runs.
 */
package com.valmenix.zoo.base.view

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.annotation.AnyThread
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.valmenix.zoo.base.dialog.LoadingDialog
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import loading.ProgressDialog
import app.locale.LocaleManager

open class BaseActivity<VM : BaseViewModel> : AppCompatActivity() {
    /**
     * Assigned in onCreate; creating a dialog before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContext: FragmentActivity

    /**
     * Stays null unless getViewModelClass returns a class; requiredViewModel asserts it is
     * non-null.
     */
    var mViewModel: VM? = null
    /**
     * True only between onResume and onPause.
     */
    var active = false
    var activityTag = javaClass.simpleName
    val disposables = CompositeDisposable()
    private var loadingDialog: LoadingDialog? = null
    private var progressDialog: ProgressDialog? = null

    open fun needCheckDeepLink(): Boolean {
        return true
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LocaleManager.applySavedLocale(this)
        mContext = this
        getViewModelClass()?.let {
            // ViewModelProvider(this) scopes the instance to this activity, so the same view model
            // is returned after a configuration change.
            mViewModel = ViewModelProvider(this).get(it)
        }
        //防锁屏
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Forces left-to-right layout so that right-to-left locales do not mirror the views.
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR

        mViewModel?.let { vm ->
            if (isSubViewModelLoading()) {
                // Subscribed only when isSubViewModelLoading is true; emissions are moved to the
                // main thread because dialogs must be touched there. A true value shows the dialog
                // and anything else dismisses it.
                vm.observeVisibility()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { show ->
                        when (show) {
                            true -> {
                                showLoading()
                            }

                            else -> {
                                dismissLoading()
                            }
                        }
                    }
                    .addTo(disposables)
            }
            if (isSubViewModelTip()) {
            }
            // Any emission finishes the activity through onActivityFinishEvent, whatever the
            // value.
            vm.observeUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onActivityFinishEvent() }
                .addTo(disposables)
        }
    }

    /**
     * Returning null skips creating the view model and every subscription in onCreate.
     */
    open fun getViewModelClass(): Class<VM>? {
        return null
    }

    open fun isSubViewModelLoading() = false

    open fun isSubViewModelTip() = false

    open fun onActivityFinishEvent() {
        finish()
    }

    @AnyThread
    open fun showLoading() {
        // The dialog is created once and reused, so later calls only show it again.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(mContext)
        }
        loadingDialog?.show()
    }

    @AnyThread
    open fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(mContext)
        }
        progressDialog!!.show()
    }

    /**
     * The constructor text applies only on first creation; setContent updates an existing dialog
     * so the newest text is shown.
     */
    open fun showLoading(content: String) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(mContext, content)
        }
        loadingDialog?.setContent(content)
        loadingDialog?.show()
    }

    @AnyThread
    open fun dismissLoading() {
        // Skipped while finishing; onDestroy handles the loading dialog instead.
        if (!isFinishing) {
            if (loadingDialog != null && loadingDialog!!.isShowing) {
                loadingDialog!!.dismiss()
            }
        }
    }

    @AnyThread
    open fun dismissProgressDialog() {
        if (!isFinishing) {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
    }

    fun requiredViewModel(): VM {
        return mViewModel!!
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy so the dialog does not outlive the activity window;
        // disposing afterwards stops any further view model callbacks.
        if (loadingDialog?.isShowing == true) loadingDialog?.dismiss()
        super.onDestroy()
        disposables.dispose()
    }

    @SensorsDataInstrumented
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val result: Boolean
        // The toolbar home button finishes this activity rather than navigating to a parent.
        if (item.itemId == android.R.id.home) {
            finish()
            result = true
        } else {
            result = super.onOptionsItemSelected(item)
        }
        // Analytics tracking runs for every item, after the result has been decided.
        SensorsDataAutoTrackHelper.trackMenuItem(this, item)
        return result
    }

    override fun onPause() {
        super.onPause()
        active = false
    }

    override fun onResume() {
        super.onResume()
        active = true
        // Only logs the class name; nothing else happens here.
        if (needCheckDeepLink()) {
            Log.d("deeplink", "onResume:" + javaClass.simpleName)
        }
    }
}
