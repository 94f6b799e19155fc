package editstate

class LinkState {

    var info: com.valmenix.zoo.base.template.db.LinkAnalysisInfo? = null

    /**
     * Copies baseIndex at construction; later baseIndex changes leave it unchanged.
     */
    var index = baseIndex

    companion object {
        var baseIndex  = 0
        var currentLevel = 1

        /** A history row that shows a link. */
        fun itemIndex() = baseIndex

        /** The closing row under the history. */
        fun footerIndex() = currentLevel
    }
}
