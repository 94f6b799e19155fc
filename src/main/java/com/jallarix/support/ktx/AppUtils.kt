package com.jallarix.support.ktx

import android.app.Application
import app.global.AppEnv
import java.util.UUID

/**
 * 获得当前应用的Application
 */
fun getApplication(): Application = AppEnv.getRequiredApplication()

/**
 * 获得一个UUID
 */
val randomUuid: String get() = UUID.randomUUID().toString()
