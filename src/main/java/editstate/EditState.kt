/*
 * Holds optional template and song records, with an index copied from the mutable companion
 * baseIndex at construction.
 */
package editstate

class EditState {
    var templateInfo: com.valmenix.zoo.base.template.db.QETemplateInfo? = null

    var songInfo: com.valmenix.zoo.base.template.db.SongInfo? = null

    var index = baseIndex

    companion object {
        var baseIndex = 0
        var currentIndex = 1
        var maxIndex = 2
    }
}
