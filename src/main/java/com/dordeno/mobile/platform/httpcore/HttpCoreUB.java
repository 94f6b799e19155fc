/*
 * Reports failures of the HTTP core's AES step as a kv event named DEV_AES_API_Error. Every event
 * goes to the listener held by _QuHttpCoreSingleton and is dropped when no listener is set.
 */
package com.dordeno.mobile.platform.httpcore;

import com.dordeno.mobile.platform.monitor.QuKVEventListener;

import java.util.HashMap;

import okhttp3.HttpUrl;

/**
 * The HTTP core's own behaviour events, handed to the app's kv event listener.
 */
public class HttpCoreUB
{
    public static void DEV_AES_API_Error(HttpUrl url, String step, Throwable e)
    {
        HashMap<String, String> map = new HashMap<>();
        // Only the encoded path is sent, so host and query never reach the event. A null url or
        // throwable gives an empty string rather than failing.
        map.put("url", url == null ? "" : url.encodedPath());
        map.put("step", step);
        map.put("error", e == null ? "" : e.getClass().getSimpleName() + ":" + e.getMessage());
        onEvent("DEV_AES_API_Error", map);
    }

    public static void onEvent(String eventId, HashMap<String, String> map)
    {
        // The listener is looked up on each call, so one registered later still gets events;
        // events sent before that are lost.
        QuKVEventListener listener = _QuHttpCoreSingleton.getInstance().getQuKVEventListener();
        if (listener != null)
        {
            listener.onKVEvent(eventId, map);
        }
    }
}
