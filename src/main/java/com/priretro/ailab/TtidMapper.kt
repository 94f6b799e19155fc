/*
 * Reads the bean's extra JSON and, when it holds a ttid key, maps that ttid to the bean's business
 * id in the queue's extra parameters.
 */
package com.priretro.ailab

import com.valmenix.zoo.base.model.TaskListCoverResponse
import org.json.JSONObject
import app.playback.PlaybackQueue

internal class TtidMapper(private val bean: TaskListCoverResponse.TaskListCoverBean) {

    suspend fun mapTtid() {
        // Extra text that is not a JSON object makes this throw.
        val extraJson = JSONObject(bean.extra)
        if (extraJson.has("ttid")) {
            val ttid = extraJson.getString("ttid")
            PlaybackQueue.extraParams.put(ttid, bean.businessId)
        }
    }
}
