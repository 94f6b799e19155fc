package app.geometry

import java.io.File

fun File.readText(): String {
    return try {
        bufferedReader().use { it.readText() } // read the whole file as UTF-8 and close it
    } catch (e: Exception) {
        // Failures yield an empty string, indistinguishable from an empty file.
        e.printStackTrace()
        "" // return empty string on exception
    }
}
