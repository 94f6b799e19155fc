/*
 * Holds one mood entry: two Int fields, a display name, a fixed type name and a mutable selection
 * flag.
 */
package app.genre

data class MoodBean(
    var res:Int,
    var unRes:Int,
    var name:String,
    val typeName:String,
    var isSelect:Boolean
)
