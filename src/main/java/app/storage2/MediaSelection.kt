/*
 * Builds MediaStore query selections as SQL text with ? placeholders plus a matching list of
 * values, so the values are bound rather than spliced into the text. Both functions keep
 * placeholders and values in the same order.
 */
package app.storage2

import android.os.Build
import android.provider.MediaStore
import androidx.annotation.RequiresApi

fun QueryStatement.appendSelection(selection: String, args: String, useLike: Boolean) {
    // A non-blank existing selection gets " and " before the new clause. The args string is added
    // as one bound value, so it pairs with a single ? in selection.
    val andOp = if (this.selection.isNotBlank()) {
        " and "
    } else {
        " "
    }
    this.selection.append("$andOp $selection")
    this.args.add(args)
}

@RequiresApi(Build.VERSION_CODES.Q)
@JvmOverloads
fun buildSelection(
    displayName: String? = null,
    relativePath: String? = null,
    mimeType: String? = null,
    title: String? = null,
    useLike: Boolean = false
): QueryStatement {
    // With useLike the values are bound as given, so any % or _ wildcards must already be in them.
    val cmpOp = if (useLike) {
        " like "
    } else {
        " = "
    }
    val andOp = " and "
    var appended = false
    val selectionBuilder = StringBuilder()
    val argList = mutableListOf<String>()

    // Null or blank filters are skipped, and clauses follow the fixed order display name, MIME
    // type, title, relative path. Example: displayName "a.jpg" with mimeType "image/jpeg" gives
    // two clauses joined by and, with args [a.jpg, image/jpeg]. No filters give an empty selection
    // and no args.
    if (!displayName.isNullOrBlank()) {
        selectionBuilder.append("${MediaStore.MediaColumns.DISPLAY_NAME} $cmpOp ? ")
        argList.add(displayName)
        appended = true
    }

    if (!mimeType.isNullOrBlank()) {
        val prefix = if (appended) {
            andOp
        } else {
            " "
        }
        selectionBuilder.append("$prefix${MediaStore.MediaColumns.MIME_TYPE} $cmpOp ? ")
        argList.add(mimeType)
        appended = true
    }

    if (!title.isNullOrBlank()) {
        val prefix = if (appended) {
            andOp
        } else {
            " "
        }
        selectionBuilder.append("$prefix${MediaStore.MediaColumns.TITLE} $cmpOp ? ")
        argList.add(title)
        appended = true
    }

    if (!relativePath.isNullOrBlank()) {
        val prefix = if (appended) {
            andOp
        } else {
            " "
        }
        selectionBuilder.append("$prefix${MediaStore.MediaColumns.RELATIVE_PATH} $cmpOp ? ")
        argList.add(relativePath)
    }

    return QueryStatement(selectionBuilder, argList)
}
