/*
 * Holds one genre entry: four Int fields, a fixed type name and a mutable selection flag.
 */
package app.genre

data class GenreBean(
    var res:Int,
    var unRes:Int,
    var nameId:Int,
    val typeName:String,
    var isSelect:Boolean,
    var smallIcon:Int
)
