/*
 * Serializable custom voice result whose fields all have defaults, so it can be built with no
 * arguments.
 */
package com.valmenix.zoo.base.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class CustomVoiceResultData(
    val isNewAdd: Boolean = true,
    val fileId : Long = 0L,
    val title : String = "",
    val cover : String = ""
) : Serializable
