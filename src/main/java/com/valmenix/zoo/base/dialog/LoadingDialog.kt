/*
 * Displays a centred, non-cancelable loading indicator with an icon loaded through Glide and an
 * optional line of text. The message passed at construction is applied when initViews runs from
 * onCreate. setContent can change the text later, but it has no effect until initViews has found
 * the text view.
 */
package com.valmenix.zoo.base.dialog

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.valmenix.module_base.R
import statusbar.StatusBarHelper

class LoadingDialog(context: Context, var message: String? = null) :
    BaseDialog(context, 0) {
    var contentView: TextView? = null

    fun setContent(content:String){
        contentView?.text = content
    }


    override fun isTouchOutsideCancelable(): Boolean {
        return false
    }

    override fun isBackCancelable(): Boolean {
        return false
    }

    override fun getLayoutRes(): Int {
        return R.layout.base_simple_loading_dialog
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun initViews() {
        // Gives the dialog's own window a transparent status bar.
        this.window?.let { StatusBarHelper.setTransparentStatusBar(it) }
        val image: AppCompatImageView? = findViewById(R.id.ivLoading)
        image?.let { Glide.with(it.context).load(R.drawable.icon_loading).into(it) }
        contentView = findViewById(R.id.tvContent)
        // A null or empty message keeps the text already set in the layout.
        if (message?.isNotEmpty() == true) {
            contentView?.text = message
        }
    }
}
