package com.dordeno.mobile.platform.mediasource;

import com.dordeno.mobile.platform.mediasource.model.AttributionResult;

import java.util.HashMap;

import app.link3.ShareSourceInfo;

/**
 * The app's side of attribution: the result of each source, share sources that arrived, and
 * the events to log.
 */
public interface XYMediaSourceListener {
    void onAttributionResult(AttributionResult result);

    void onEvent(String eventId, HashMap<String, String> params);

    void onShareSource(ShareSourceInfo shareSourceInfo);
}
