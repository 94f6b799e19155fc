/*
 * Holds one shared TrackingInfo list; setItems replaces its contents and getItems returns the live
 * list.
 */
package app.play.source

import app.playmode.TrackingInfo

object SelectionStore {
    private val items = mutableListOf<TrackingInfo>()

    fun setItems(list: List<TrackingInfo>) {
        items.clear()
        items.addAll(list)
    }

    fun getItems(): List<TrackingInfo> = items
}
