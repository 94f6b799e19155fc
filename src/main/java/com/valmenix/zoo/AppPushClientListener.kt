package com.valmenix.zoo

import android.content.Context
import android.content.Intent
import com.dordeno.mobile.component.push.PushClientListener
import com.dordeno.mobile.component.push.PushMessage
import com.valmenix.zoo.base.todo.TODOParamModel
import org.json.JSONObject

/**
 * An opened push's extras ({"a": todo code, "p": its parameters}, as home reads a launch's) go to
 * a running home as a todo through its RECEIVER_PUSH_NOTIFY receiver.
 */
class AppPushClientListener : PushClientListener {
    override fun onMessageOpened(context: Context, msg: PushMessage) {
        try {
            val jsonTodo = JSONObject(msg.extras ?: return)
            val model = TODOParamModel(jsonTodo.optInt("a"), jsonTodo.getString("p"))
            context.sendBroadcast(Intent("RECEIVER_PUSH_NOTIFY").setPackage(context.packageName)
                .putExtra("KEY_TODOCODE_MODEL", model))
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
