/*
 * Collects list item records, each with an index, enabled flag and frame bounds, alongside
 * visibility, expansion and selection flags for the list.
 */
package app.effect2

class ItemListState {

    class ListItemData(
        val index: Int,
        val enabled: Boolean,
        val startFrame: Int,
        val endFrame: Int,
        val minFrame: Int,
        val maxFrame: Int,
    )

    val items = mutableListOf<ListItemData>()

    var visible: Boolean = true
    var expanded: Boolean = true
    var selected: Boolean = false

    fun addItem(itemData: ListItemData) {
        items.add(itemData)
    }
}
