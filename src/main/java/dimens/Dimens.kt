/*
 * Kotlin shorthands that turn dp values into pixels through DensityUtils.
 */
package dimens

import com.jallarix.support.ktx.DensityUtils

fun Float.dp(): Int = DensityUtils.dp(this)

fun dp2px(value: Int): Int = DensityUtils.dp(value)
