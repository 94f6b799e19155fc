/*
 * Acts as the launch screen. onCreate sets the layout and a transparent status bar, dispatches any
 * incoming app link, applies the saved locale, and then calls doNext. doNext reads two preference
 * flags and the purchase state to route either to the slide editor or to the home screen. This
 * activity finishes itself after routing.
 */
package com.priretro.ailab.boot.view

import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.view.BaseActivity
import com.valmenix.zoo.base.view.BaseViewModel
import com.dordeno.mobile.component.utils.runtime.AppRuntime

import app.kv.AppPrefs
import app.billing.BillingManager
import applink.AppLinkHandler
import app.locale.LocaleManager
import statusbar.StatusBarHelper

class BootAct : BaseActivity<BaseViewModel>() {
    fun doJumpToHome() {
        // Any launch extras are passed to home under "bundle_push". This activity finishes only in
        // onArrival, so if the route is lost or interrupted, it stays open.
        if (intent.extras == null || intent.extras!!.isEmpty) {
            ARouter.getInstance().build("/editor/home")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .navigation(this, object : NavigationCallback {
                    override fun onFound(postcard: Postcard?) {}
                    override fun onLost(postcard: Postcard?) {}
                    override fun onArrival(postcard: Postcard?) {
                        finish()
                    }

                    override fun onInterrupt(postcard: Postcard?) {}
                })
        } else {
            val bundle = intent.extras
            ARouter.getInstance().build("/editor/home").withBundle("bundle_push", bundle)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .navigation(this, object : NavigationCallback {
                    override fun onFound(postcard: Postcard?) {}
                    override fun onLost(postcard: Postcard?) {}
                    override fun onArrival(postcard: Postcard?) {
                        finish()
                    }

                    override fun onInterrupt(postcard: Postcard?) {}
                })
        }
    }

    fun doNext() {
        // showSlide makes the arming happen only once. For example, on a first run with runtime
        // flag 1 on and no purchase, both flags become true and the slide editor opens.
        val showSlide = AppPrefs.getBoolean("showSlide", false)
        if (
            (AppRuntime.isEnabled(1) || AppRuntime.isEnabled(2))
            && !BillingManager.isPurchased() && !showSlide
        ) {
            AppPrefs.putBoolean("need_show_slide", true)
            AppPrefs.putBoolean("showSlide", true)
        }
        // This activity never clears need_show_slide. While it stays true and nothing is
        // purchased, every launch goes to the slide editor, and after a purchase it goes home.
        if (
            AppPrefs.getBoolean("need_show_slide", false)
            && !BillingManager.isPurchased()
        ) {
            openSlideEditor()
        } else {
            doJumpToHome()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_boot_act)
        StatusBarHelper.setTransparentStatusBar(window)
        requestPermissions()
        LocaleManager.applySavedLocale(this)
        doNext()
    }

    /**
     * Only logs here, so a new intent delivered to this activity does not re-run routing.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.i("eeee", "onNewIntent: ")
    }

    fun requestPermissions() {
        // Despite the method name, no permission is requested. An API-host link goes to
        // handleAppLink and a custom-scheme link goes to handleReferrerLink, both with false.
        val appLinkHandler = AppLinkHandler
        if (appLinkHandler.isApiHostLink(this)) {
            appLinkHandler.handleAppLink(this, false)
        } else if (appLinkHandler.isCustomSchemeLink(this)) {
            appLinkHandler.handleReferrerLink(this, false)
        }
    }

    fun openSlideEditor() {
        ARouter.getInstance().build("/editor/slide")
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .navigation()
        // Finishes right after starting the navigation, without waiting for arrival as the home
        // route does.
        finish()
    }

    override fun onStart() {
        super.onStart()
    }
}
