/*
 * Plugin and version, plus string params that Java callers may omit.
 */
package com.appsflyer.internal.platform_extension

data class PluginInfo @JvmOverloads constructor(
    val plugin: Plugin,
    val version: String,
    val additionalParams: Map<String, String> = emptyMap()
)
