/*
 * Holds process-wide deep-link and attribution-source state in volatile static fields, shared by
 * every caller without locking. requestAttribution enables and starts MediaSource; its callback
 * fills the fields from the first usable attribution result and then notifies the caller's
 * listener. putSourceParams copies the stored source into request parameters. clearDeepLink
 * empties the fields and sets deepLinkDisabled, so the callback keeps ignoring later results for
 * as long as that flag stays true. The other static methods read attribution data straight from
 * MediaSource.
 */
package com.valmenix.zoo.base.mediasource;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.valmenix.zoo.base.support.AppStateModel;
import com.dordeno.mobile.platform.mediasource.XYMediaSourceListener;
import com.dordeno.mobile.platform.mediasource.model.AttributionResult;
import com.dordeno.jallarix.common.UserBehaviorLog;

import java.util.HashMap;

import app.event.MediaSource;

import app.link3.ShareSourceInfo;

public class MediaSourceProxy {
    public interface DispatchListener {
        void onDeepLink();
    }

    /**
     * A null or empty deepLinkCode means no deep link is stored yet, and the attribution callback
     * may still fill these three fields.
     */
    public static volatile String deepLinkCode;
    public static volatile String deepLinkContent;
    public static volatile String deepLinkExtra;

    public static volatile Uri deepLinkUri;

    /**
     * These start as empty strings and are reset to empty strings rather than null.
     */
    public static volatile String sourceFrom = "";
    public static volatile String sourceOrigin = "";

    /**
     * Once clearDeepLink sets this, the attribution callback stops writing any of the deep-link or
     * source fields.
     */
    public static volatile Boolean deepLinkDisabled = false;
    public static volatile Boolean resetFlag = false;

    /**
     * Writes under the keys "from" and "origin" and replaces any values the map already holds for
     * them.
     */
    public static void putSourceParams(HashMap<String, String> hashMap) {
        hashMap.put("from", sourceFrom);
        hashMap.put("origin", sourceOrigin);
    }

    /**
     * Synchronized on the class, like isAudienceBuyUser, so these reads of MediaSource attribution
     * never run at the same time as each other.
     */
    public static synchronized String getMediaSourceName2() {
        return MediaSource.getAttribution().getMediaSourceName();
    }

    /**
     * The new-user flag from AppStateModel goes to MediaSource.init. The result arrives later
     * through the listener, so the deep-link fields are unset until then. dispatchListener may be
     * null.
     */
    public static void requestAttribution(Context context, final DispatchListener dispatchListener) {
        MediaSource.setEnabled(true);
        MediaSource.init(context, AppStateModel.isNewUser(), new XYMediaSourceListener() {
            @Override
            public void onAttributionResult(AttributionResult attributionResult) {
                // A result without a deep-link config is dropped completely, and the source fields
                // are not updated either.
                if (attributionResult.getDeepLinkConfigVO() == null)
                    return;
                // The first result wins: once a code is stored, later results cannot overwrite it
                // until clearDeepLink empties it. That call also blocks any further writes.
                if (!MediaSourceProxy.deepLinkDisabled && TextUtils.isEmpty(MediaSourceProxy.deepLinkCode)) {
                    MediaSourceProxy.deepLinkCode = attributionResult.getDeepLinkConfigVO().todocode;
                    MediaSourceProxy.deepLinkContent = attributionResult.getDeepLinkConfigVO().todocontent;
                    MediaSourceProxy.deepLinkExtra = attributionResult.getDeepLinkConfigVO().extra;
                    MediaSourceProxy.sourceFrom = attributionResult.getFrom().name();
                    MediaSourceProxy.sourceOrigin = attributionResult.getOrigin();
                    if (dispatchListener != null) {
                        dispatchListener.onDeepLink();
                    }
                }
            }

            @Override
            public void onEvent(String eventId, HashMap<String, String> params) {
                // Forwards attribution analytics events unchanged to UserBehaviorLog.
                UserBehaviorLog.onKVEvent(eventId, params);
            }

            @Override
            public void onShareSource(ShareSourceInfo shareSourceInfo) {
            }
        });
    }

    public static synchronized boolean isAudienceBuyUser() {
        return MediaSource.getAttribution().isAudienceBuyUser();
    }

    /**
     * Besides clearing the fields, this disables the attribution callback, so a result that
     * arrives after the clear cannot bring the deep link back.
     */
    public static void clearDeepLink() {
        deepLinkCode = null;
        deepLinkContent = null;
        deepLinkExtra = null;
        deepLinkUri = null;

        sourceFrom = "";
        sourceOrigin = "";

        deepLinkDisabled = true;
    }

    public static volatile boolean enabled = true;

}
