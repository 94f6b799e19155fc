/*
 * Stores gatekeeper flags per application id in nested concurrent maps, keyed first by app id and
 * then by gatekeeper name. Entries are added one at a time or replaced as a whole set, and
 * isGateKeeperEnabled falls back to a caller-supplied default when the app or the name is absent.
 */
package gatekeeper

import com.facebook.FacebookSdk
import java.util.concurrent.ConcurrentHashMap

class GateKeeperRegistry {
    private val gateKeepersByApp = ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>>()

    fun getGateKeepers(appId: String = FacebookSdk.getApplicationId()): List<GateKeeper>? {
        // Returns a newly built list of the stored values: null for an unknown app, and empty for
        // a known app with no entries.
        val res = gateKeepersByApp[appId]
        if (res != null) {
            val gateKeepers = ArrayList<GateKeeper>(res.size)
            for ((_, v) in res) {
                gateKeepers.add(v)
            }
            return gateKeepers
        }
        return null
    }

    fun getGateKeeper(appId: String = FacebookSdk.getApplicationId(), name: String): GateKeeper? =
        gateKeepersByApp[appId]?.get(name)


    fun isGateKeeperEnabled(appId: String = FacebookSdk.getApplicationId(), name: String, default: Boolean): Boolean =
        getGateKeeper(appId, name)?.value ?: default

    /** Removes all gatekeepers stored for the app. */
    fun removeApp(appId: String = FacebookSdk.getApplicationId()) {
        gateKeepersByApp.remove(appId)
    }

    fun addGateKeeper(appId: String = FacebookSdk.getApplicationId(), gateKeeper: GateKeeper) {
        if (!gateKeepersByApp.containsKey(appId)) {
            // putIfAbsent keeps a single inner map when two threads pass the check at once; a
            // gatekeeper with an existing name is overwritten.
            gateKeepersByApp.putIfAbsent(appId, ConcurrentHashMap<String, GateKeeper>())
        }
        gateKeepersByApp[appId]?.put(gateKeeper.name, gateKeeper)
    }

    fun setGateKeeper(appId: String = FacebookSdk.getApplicationId(), name: String, value: Boolean) =
        addGateKeeper(appId, GateKeeper(name, value))

    fun replaceGateKeepers(appId: String = FacebookSdk.getApplicationId(), gateKeeperList: List<GateKeeper>) {
        // Builds a fresh map and swaps it in whole; if the list repeats a name, the last item
        // wins.
        val map = ConcurrentHashMap<String, GateKeeper>()
        for (item in gateKeeperList) {
            map[item.name] = item
        }
        gateKeepersByApp[appId] = map
    }
}
