/*
 * Declares typed reads and writes of boolean, int and string values by key within a named file,
 * using SP_DEFAULT when no file name is given. Read methods take a defValue that defaults to
 * false, 0 or null.
 */
package com.jallarix.support.ktx.service

interface SPService {

    fun putBool(fileName: String = DEFAULT_FILE_NAME, key: String, value: Boolean)

    fun putInt(fileName: String = DEFAULT_FILE_NAME, key: String, value: Int)

    fun getBool(fileName: String = DEFAULT_FILE_NAME, key: String, defValue: Boolean = false): Boolean

    fun getInt(fileName: String = DEFAULT_FILE_NAME, key: String, defValue: Int = 0): Int

    fun putString(fileName: String = DEFAULT_FILE_NAME, key: String, value: String)

    fun getString(fileName: String = DEFAULT_FILE_NAME, key: String, value: String, defValue: String? = null): String?

    companion object {
        const val DEFAULT_FILE_NAME = "SP_DEFAULT"
    }
}
