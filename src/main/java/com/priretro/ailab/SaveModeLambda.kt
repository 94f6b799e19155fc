/*
 * Stores the given mode integer in app preferences under a fixed key.
 */
package com.priretro.ailab

import app.kv.AppPrefs

fun saveMode(mode: Int) {
    AppPrefs.putInt("KEY_MODE_SAVE", mode)
}
