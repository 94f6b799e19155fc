package com.priretro.ailab.slide

import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import billing.isSubscribed
import com.priretro.ailab.module_billing.googlepaylib.activity.BasePaymentActivity
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.ActivityStack
import com.valmenix.zoo.base.support.AppStateModel
import com.valmenix.zoo.base.view.BaseActivity
import com.valmenix.zoo.base.view.BaseViewModel
import com.dordeno.jallarix.common.EnableConfig
import com.dordeno.jallarix.common.UserBehaviorLog
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import app.event.MediaSource
import app.kv.AppPrefs
import session.UserSession
import slideshow.SlideAdapter
import statusbar.StatusBarHelper

/**
 * The intro has three pages, indexes 0 to 2. That count is hard-coded in the next button, the
 * over-scroll check and startIndicator.
 */
@Route(path = "/editor/slide")
class SlideActivity : BaseActivity<BaseViewModel>() {

    private lateinit var viewPager2: ViewPager2
    private lateinit var tvNext: TextView
    private lateinit var layoutNext: ConstraintLayout
    private var isNext: Boolean = true
    lateinit var adapter: SlideAdapter
    private lateinit var motionLayout: MotionLayout

    /**
     * These hold the two most recently selected pages. onPageSelected fills them and the
     * idle-state check reads them.
     */
    var preIndex: Int = 0
    var index: Int = 0
    private var selectChange = false
    /**
     * Starts at -1 so the very first scroll callback can never match a page position.
     */
    private var scrollPreIndex = -1


    private fun handleAgreePrivacy() {
        UserSession.setAgreedPrivacy(true)
        MediaSource.setEnabled(true)
        val config = EnableConfig(true)
        config.enableAli = false
        UserBehaviorLog.setEnableConfig(config)
        UserBehaviorLog.setAllowCollectPrivacy(true)
    }


    private fun initView() {
        viewPager2 = findViewById(R.id.viewpager)
        tvNext = findViewById(R.id.tvNext)
        layoutNext = findViewById(R.id.layoutNext)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setupWindow(window)
        setContentView(R.layout.activity_slide)
        initView()
        adapter = SlideAdapter(this)
        motionLayout = findViewById(R.id.motion_layout)
        viewPager2.adapter = adapter
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // 0 is the idle state. A swipe_right is counted only when a selection happened
                // during this gesture, and selectChange is cleared afterwards.
                if (state == 0) {
                    if (preIndex > index && selectChange) {
                        recordClick(preIndex, "swipe_right")
                    } else if (index > preIndex) {
                        recordClick(preIndex, "swipe_left")
                    }
                    selectChange = false
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // swiping on past the last page continues like the next button
                if (position == 2) {
                    // When the last page is reached from page 1, scrollPreIndex is still 1, so
                    // doNext does not run. It fires only once a later zero-offset callback at
                    // position 2 follows an earlier one at the same position.
                    if (positionOffsetPixels == 0 && positionOffset == 0f && scrollPreIndex == position) {
                        doNext()
                    }
                }
                scrollPreIndex = position
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Copy the old index before overwriting it, or the swipe direction is lost.
                preIndex = index
                index = position
                selectChange = true
                recordShow(position)
                startIndicator(position)
            }
        })
        isNext = AppStateModel.isNewUser()
        layoutNext.setOnClickListener {

            recordClick(viewPager2.currentItem, "next")
            // 2 is the last page. Below it the button advances one page; on it the button leaves
            // the intro.
            if (viewPager2.currentItem < 2) {
                viewPager2.setCurrentItem(viewPager2.currentItem + 1, true)
            } else {
                doNext()
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(it);
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.releasePlayers()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back ends every activity and the whole process instead of returning to an earlier
            // screen.
            ActivityStack.getInstance().finishAllActivities()
            System.exit(0)
        }
        // Returning true for every key means no key event reaches default handling.
        return true
    }

    override fun onPause() {
        super.onPause()
    }

    fun recordClick(index: Int, choose: String) {
        val map = HashMap<String, String>()
        map["page"] = (index + 1).toString()
        map["choose"] = choose
    }

    fun recordShow(index: Int) {
        val map = HashMap<String, String>()
        // Page numbers in events are 1-based: index 0 is logged as "1".
        map["page"] = (index + 1).toString()
        UserBehaviorLog.onKVEvent("App_IntroductionPage_Enter", map)
    }


    /**
     * Indexes outside 0 to 2 leave the indicator as it is.
     */
    fun startIndicator(index: Int) {
        when (index) {
            0 -> motionLayout.transitionToState(R.id.select_one)
            1 -> motionLayout.transitionToState(R.id.select_two)
            2 -> motionLayout.transitionToState(R.id.select_three)
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doNext()
        }
        return true
    }

    fun doNext() {
        // doNext can be reached from the button, the over-scroll and the back key, so nothing
        // further runs once this activity is finishing.
        if (isFinishing)
            return
        ActivityStack.getInstance().finishActivity("com.priretro.ailab.boot.view.BootAct")
        if (!isSubscribed()) {
            // The flag is cleared on both branches so the intro is not shown again.
            AppPrefs.putBoolean("need_show_slide", false)
            // Unsubscribed users go to the subscription page. This activity is not finished on
            // that path.
            ARouter.getInstance()
                .build("/subscription/home")
                .withInt("from", BasePaymentActivity.getSourceFrom())
                .navigation(this, EmptyNavigationCallback())
        } else {
            AppPrefs.putBoolean("need_show_slide", false)
            ARouter.getInstance()
                .build("/editor/home")
                .navigation(this, object : NavigationCallback {
                    override fun onFound(postcard: Postcard?) {

                    }

                    override fun onLost(postcard: Postcard?) {

                    }

                    override fun onArrival(postcard: Postcard?) {
                        // Finishing only on arrival keeps the intro open if the home route is lost
                        // or interrupted.
                        finish()
                    }

                    override fun onInterrupt(postcard: Postcard?) {

                    }
                })
        }
    }

    private fun initTipsView() {

    }

}
