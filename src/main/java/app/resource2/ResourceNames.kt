/*
 * Formats a resource ID as a reference string such as @type/entry. It adds package: when the ID's
 * package byte is not 0x7f, the application's own package. A null Resources, or an unknown ID
 * passed through getResourceNameSafe, falls back to # plus the ID in hex.
 */
package app.resource2

import android.content.res.Resources

object ResourceNames {
    @Throws(Resources.NotFoundException::class)
    @JvmStatic
    fun getResourceName(resources: Resources?, resId: Int): String {
        if (resources == null) {
            return toHexFallback(resId)
        }

        val hasPackage = getPackageId(resId) != 0x7f
        val packageName = when(!hasPackage) {
            true -> ""
            else -> resources.getResourcePackageName(resId)
        }
        val separator = when (!hasPackage) {
            true -> ""
            else -> ":"
        }
        // Either lookup throws Resources.NotFoundException for an unknown ID, which
        // getResourceNameSafe catches.
        val typeName = resources.getResourceTypeName(resId)
        val entryName = resources.getResourceEntryName(resId)
        return buildString(packageName.length + 1 + separator.length + typeName.length + 1 + entryName.length) {
            append('@')
            append(packageName)
            append(separator)
            append(typeName)
            append('/')
            append(entryName)
        }
    }

    @JvmStatic
    fun getResourceNameSafe(resources: Resources?, resId: Int): String {
        return try {
            getResourceName(resources, resId)
        } catch (e: Resources.NotFoundException) {
            toHexFallback(resId)
        }
    }

    fun toHexFallback(resId: Int): String {
        return "#" + Integer.toHexString(resId)
    }

    fun getPackageId(resId: Int): Int {
        // The package ID is the top byte: 0x7f010203 ushr 24 gives 0x7f.
        return resId ushr 24
    }
}
