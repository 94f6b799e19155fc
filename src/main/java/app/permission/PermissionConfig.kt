package app.permission

import android.Manifest
import android.os.Build

/**
 * The runtime permissions the app asks for, by purpose and by the device's API level.
 */
object PermissionConfig {
    /** Notifications, which need a runtime grant from API 33 on. */
    fun basicPermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= 33) arrayOf(Manifest.permission.POST_NOTIFICATIONS) else emptyArray()

    /** Reading the user's audio files. */
    fun storagePermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= 33) arrayOf(Manifest.permission.READ_MEDIA_AUDIO)
        else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    fun extraPermissions(): Array<String> = storagePermissions()

    /** Everything the player page asks for at once. */
    fun permissions(): Array<String> = basicPermissions() + extraPermissions()

    /** Reading the user's images and videos. */
    fun groupPermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= 33) arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    /** From API 34 on, access to the images the user picked is enough for the group above. */
    fun sufficientPermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= 34) arrayOf(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        else groupPermissions()
}
