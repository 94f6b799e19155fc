package com.priretro.ailab

import android.text.TextUtils
import com.valmenix.zoo.base.todo.TODOParamModel
import com.dordeno.mobile.component.push.PushFacade
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object TodoEventHandler {
    internal suspend fun HomeActivity.handle(content: String) = handleTodoEvent(content)

    private suspend fun HomeActivity.handleTodoEvent(event: String) {
        JSONObject(event).let { eventJson ->
            if (eventJson.has("messageId")) {
                eventJson.getString("messageId").let {
                    PushFacade.reportEvent(2, it, 6)
                    PushFacade.reportEvent(1, it, 6)
                }
            }
            // Without an "event" key, only the report happens.
            if (!eventJson.has("event")) return@let
            eventJson.getString("event")?.let { json ->
                TODOParamModel().apply {
                    // Bad nested JSON or dispatch errors are caught and printed; an invalid outer
                    // string throws from the first JSONObject constructor, outside this try.
                    try {
                        val todoJson = JSONObject(json)
                        mTODOCode = getTodoCode(todoJson)
                        mJsonParam = todoJson.optString("b")
                        // A missing or empty "b" ends handling without dispatch.
                        if (TextUtils.isEmpty(mJsonParam)) return@let
                        // The todo is dispatched on the main thread
                        withContext(Dispatchers.Main){
                            PushEventDelayLambda.dispatchPushEvent(this@handleTodoEvent, this@apply)
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
