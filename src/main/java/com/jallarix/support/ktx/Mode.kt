/*
 * Chooses whether Fragment.viewBindings inflates a layout or binds an existing view.
 */
package com.jallarix.support.ktx

enum class Mode {
    Inflate,
    Bind
}
