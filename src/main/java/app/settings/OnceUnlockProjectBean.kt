/*
 * Record of one project's one-time unlock and export state, stored as JSON.
 */
package app.settings

data class OnceUnlockProjectBean(
    var id: Long,
    var isExported: Boolean,
    var lastExportTime: Long = 0
)
