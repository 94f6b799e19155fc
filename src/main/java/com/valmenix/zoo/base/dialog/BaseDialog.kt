/*
 * Base for bottom-anchored dialogs that gather title, message, icon, button texts and listeners
 * into a DialogConfig through chainable with* calls. Subclasses supply the layout and initViews.
 * They may override the open getters to change gravity, height, margins, background and cancel
 * behaviour. onCreate reads all of these once, when the dialog is first created, so their values
 * must be settled by then.
 */
package com.valmenix.zoo.base.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatDialog
import com.valmenix.module_utils.R
import com.jallarix.support.ktx.DensityUtils
import config.DialogConfig

abstract class BaseDialog(context: Context, themeResId: Int = 0) : AppCompatDialog(context, themeResId) {
    private val config: DialogConfig = DialogConfig()
    /**
     * Can be set either by withCallBack or by setCallBack, and is read only in onCreate.
     */
    private var callBack: DialogCallBack? = null

    interface DialogCallBack {
        fun onShow()
    }

    @Suppress("unused", "MemberVisibilityCanBePrivate")
    open fun isTouchOutsideCancelable(): Boolean {
        return false
    }

    @Suppress("unused", "MemberVisibilityCanBePrivate")
    open fun isBackCancelable(): Boolean {
        return false
    }

    /**
     * Each with* setter stores its value in config and returns this so calls can chain. Only
     * getConfig exposes these values, so subclasses must read them there to show anything.
     */
    fun withTitle(title: String): BaseDialog {
        config.title = title
        return this
    }

    fun withMessage(message: String): BaseDialog {
        config.message = message
        return this
    }

    fun withIconRes(iconRes: Int): BaseDialog {
        config.iconRes = iconRes
        return this
    }

    fun withRightText(rightText: String): BaseDialog {
        config.rightText = rightText
        return this
    }

    fun withRightListener(listener: View.OnClickListener): BaseDialog {
        config.rightListener = listener
        return this
    }

    fun withSubMessage(message: String): BaseDialog {
        config.subMessage = message
        return this
    }

    fun withNeutralText(text: String): BaseDialog {
        config.neutralText = text
        return this
    }

    fun withNeutralListener(listener: View.OnClickListener): BaseDialog {
        config.neutralListener = listener
        return this
    }

    @Suppress("unused")
    fun withLeftText(leftText: String): BaseDialog {
        config.leftText = leftText
        return this
    }

    fun withLeftListener(listener: View.OnClickListener): BaseDialog {
        config.leftListener = listener
        return this
    }

    @Suppress("unused")
    open fun getMarginStart(): Int {
        return 0
    }

    @Suppress("unused")
    open fun getMarginEnd(): Int {
        return 0
    }

    fun withCallBack(callBack: DialogCallBack): BaseDialog {
        this.callBack = callBack
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutRes())
        // Both cancel options default to false, so the dialog stays up until code dismisses it.
        setCancelable(isBackCancelable())
        setCanceledOnTouchOutside(isTouchOutsideCancelable())
        window?.apply {
            setBackgroundDrawableResource(getBackgroundRes())
            attributes?.apply {
                // Zero margins on both sides give full width. Otherwise the width is the screen
                // width minus both margins, e.g. 1080 - 63 - 63 = 954.
                width = if (getMarginStart() == 0 && getMarginEnd() == 0) {
                    WindowManager.LayoutParams.MATCH_PARENT
                } else {
                    DensityUtils.getScreenWidth() - getMarginStart() - getMarginEnd()
                }
                height = getHeight()
                gravity = getGravity()
                y = getY()
            }
        }
        // onShow runs only when onCreate runs, before initViews, so subclass views are not looked
        // up yet when it fires.
        callBack?.onShow()
        initViews()
    }

    abstract fun getLayoutRes(): Int

    open fun getHeight(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    @Suppress("unused", "MemberVisibilityCanBePrivate")
    open fun getY(): Int {
        return 0
    }

    @Suppress("unused", "MemberVisibilityCanBePrivate")
    open fun getGravity(): Int {
        return Gravity.BOTTOM
    }


    /**
     * Defaults to transparent. It is applied only in onCreate, so setBackgroundRes must be called
     * before the dialog is first shown.
     */
    private var backgroundRes = R.color.transparent

    open fun getBackgroundRes(): Int {
        return backgroundRes
    }

    open fun setBackgroundRes(res: Int) {
        backgroundRes = res
    }

    /**
     * Writes straight into the window attributes. It does nothing when the window is null.
     */
    fun setWindowAnimations(@StyleRes res: Int) {
        window?.attributes?.apply {
            windowAnimations = res
        }
    }

    fun getConfig(): DialogConfig {
        return config
    }

    fun getCallBack(): DialogCallBack? {
        return callBack
    }

    fun setCallBack(callBack: DialogCallBack?) {
        this.callBack = callBack
    }

    abstract fun initViews()
}
