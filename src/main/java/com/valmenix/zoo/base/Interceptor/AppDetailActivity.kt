/*
 * Registers the "/system/appDetail" route target, which AppDetailInterceptor intercepts before it
 * opens.
 */
package com.valmenix.zoo.base.Interceptor

import com.alibaba.android.arouter.facade.annotation.Route
import com.valmenix.zoo.base.view.BaseActivity
import com.valmenix.zoo.base.view.BaseViewModel

@Route(path = "/system/appDetail")
class AppDetailActivity : BaseActivity<BaseViewModel>()
