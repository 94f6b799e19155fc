/*
 * Creates ViewBinding objects by reflection. The reified VB supplies the class at runtime, and the
 * code calls its public static bind(View) or inflate(LayoutInflater) method. Each viewBindings
 * extension wraps this in lazy, so the binding is built on first access and then reused. All of
 * them inflate without a parent, except that Fragment can instead bind to its existing view
 * through Mode.Bind.
 */
package com.jallarix.support.ktx

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * 根据View绑定生成[ViewBinding]
 */
@MainThread
inline fun <reified VB : ViewBinding> bindBinding(view: View): VB {
    val cls = VB::class.java
    // getMethod throws NoSuchMethodException if VB has no public bind(View) method.
    val method = cls.getMethod("bind", View::class.java)
    // The receiver is null because bind is static.
    return method.invoke(null, view) as VB
}

/**
 * 根据[LayoutInflater]目标布局生成[ViewBinding]
 *
 * 反射性能更优的方式是自己创建binding的工具方法,或者直接用inflate()
 */
@MainThread
inline fun <reified VB : ViewBinding> inflateBinding(inflater: LayoutInflater): VB {
    val cls = VB::class.java
    val method = cls.getMethod("inflate", LayoutInflater::class.java)
    // The layout is inflated with no parent and is not attached to any view.
    return method.invoke(null, inflater) as VB
}

@MainThread
inline fun <reified VB : ViewBinding> Activity.viewBindings(): Lazy<VB> = lazy {
    // 可以自行选择性能更优的方式进行优化
    // 使用Context的扩展属性,而不是Activity自身的getLayoutInflater()
    inflateBinding((this as Context).layoutInflater)
}

@MainThread
inline fun <reified VB : ViewBinding> Dialog.viewBindings(): Lazy<VB> = lazy {
    // 可以自行选择性能更优的方式进行优化
    inflateBinding(context.layoutInflater)
}

@MainThread
inline fun <reified VB : ViewBinding> Context.viewBindings(): Lazy<VB> = lazy {
    // 可以自行选择性能更优的方式进行优化
    inflateBinding(layoutInflater)
}

@MainThread
inline fun <reified VB : ViewBinding> View.viewBindings(): Lazy<VB> = lazy {
    // 可以自行选择性能更优的方式进行优化
    inflateBinding(context.layoutInflater)
}

@MainThread
inline fun <reified VB : ViewBinding> Fragment.viewBindings(
    mode: Mode = Mode.Inflate,
): Lazy<VB> = lazy {
    when (mode) {
        // requireContext throws if the fragment is not attached when the value is first read.
        Mode.Inflate -> inflateBinding(requireContext().layoutInflater)
        // requireView throws unless the fragment's view exists, so the first read must come after
        // onCreateView has returned.
        Mode.Bind -> bindBinding(requireView())
    }
}
