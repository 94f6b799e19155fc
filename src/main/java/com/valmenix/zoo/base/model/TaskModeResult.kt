/*
 * Wraps a single text value that may be null.
 */
package com.valmenix.zoo.base.model

import androidx.annotation.Keep

@Keep
data class TaskModeResult(
    val text: String?,
)
