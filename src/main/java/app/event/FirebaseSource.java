/*
 * Reads at most one Firebase Dynamic Links deep link per process and passes it to
 * MediaSourceManager as a share source. MediaSourceManager.startWork calls init, which checks
 * whether the dynamic-links class can be loaded. handleFirebaseIntent then does one of two things:
 * it replays a link cached in MediaSourcePrefs, or it asks FirebaseDynamicLinks for the link in
 * the activity's intent and caches it on success. Both paths end in handleDeepLink. That method
 * stores the link in the static link field, notifies listeners, reports the outcome and sets
 * disabled, so later calls return early.
 */
package app.event;

import static app.event.MediaSource.TAG;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dordeno.mobile.platform.mediasource.model.Attribution;
import com.dordeno.mobile.platform.mediasource.model.From;

import app.analytics3.MediaSourceReporter;
import app.link3.ShareSourceInfo;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

@Deprecated
public class FirebaseSource {
    /**
     * Volatile because callbacks and callers run on different threads. Once true,
     * handleFirebaseIntent returns before touching Firebase, and nothing in this class sets it
     * back to false.
     */
    public static volatile boolean disabled = false;
    /**
     * The last deep link given to handleDeepLink, as a string. It stays null until one arrives.
     */
    public static volatile String link;

    /**
     * Referencing FirebaseDynamicLinks throws if that class cannot be loaded, and the source is then turned off for
     * this process.
     */
    public static void init() {
        Log.d(TAG, "_MediaSourceFirebase init");
        try {
            Log.d(TAG, "simple = " + FirebaseDynamicLinks.class.getSimpleName());
        } catch (Throwable e) {
            disabled = true;
        }
    }

    public static void handleFirebaseIntent(Activity activity) {
        // Proceeds only while the manager is in the Working state. A null activity is skipped
        // because its intent and lifecycle are used below.
        if (!MediaSourceManager.getInstance().isWorking() || disabled || activity == null) {
            return;
        }

        try {
            // Repeats the class-loading check from init, since init may not have run in this
            // process. If the class is missing, the source is turned off.
            Log.d(TAG, "simple = " + FirebaseDynamicLinks.class.getSimpleName());
        } catch (Throwable e) {
            disable();
            return;
        }

        Log.d(TAG, "_MediaSourceFirebase handleFirebaseIntent");
        try {
            String linkCache = MediaSourceManager.getInstance().prefs.getFirebaseLinkCache();
            // A link cached by an earlier run is replayed instead of asking Firebase again.
            // getFirebaseLinkCache returns an empty string when nothing is stored, which falls
            // through to the live lookup.
            if (!TextUtils.isEmpty(linkCache)) {
                Uri uri = Uri.parse(linkCache);
                MediaSourceReporter.reportCacheData(linkCache, Attribution.Firebase.getMediaSourceType());
                handleDeepLink(uri);
                return;
            }
            // Passing the activity scopes both listeners to its lifecycle, so their callbacks are
            // dropped once it stops.
            FirebaseDynamicLinks.getInstance().getDynamicLink(activity.getIntent())
                    .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {

                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            Log.v(TAG, "_MediaSourceFirebase processDynamicLink onSuccess");
                            Uri refLink = null;
                            if (pendingDynamicLinkData != null) {
                                refLink = pendingDynamicLinkData.getLink();
                                // Caching the link here lets the next launch take the replay
                                // branch above.
                                MediaSourceManager.getInstance().prefs.setFirebaseLinkCache(refLink.toString());
                                Log.v(TAG, "_MediaSourceFirebase processDynamicLink deepLink : " + refLink);
                            }
                            // Also called when there is no pending link, so a null result is still
                            // reported and the source is still disabled.
                            handleDeepLink(refLink);
                            if (refLink != null) {
                                ExposureReporter.reportFirebaseLink(refLink);
                            }
                        }
                    }).addOnFailureListener(activity, new OnFailureListener() {
                @Override
                public void onFailure(@androidx.annotation.NonNull Exception e) {
                    // A failed lookup is reported with the fixed text fail and ends the source for
                    // this process.
                    MediaSourceReporter.reportOriginalInfo(false, From.firebase, "fail");
                    disable();
                }
            });
        } catch (Throwable e) {
            disable();
        }
    }

    private static void disable() {
        disabled = true;
    }

    /**
     * On a link, wraps it in a ShareSourceInfo tagged with the Firebase media source type,
     * notifies the manager and reports success with the link. On null, reports failure with the
     * text null. Both branches disable the source.
     */
    private static void handleDeepLink(Uri deepLink) {
        if (deepLink != null) {
            link = deepLink.toString();
            ShareSourceInfo sourceInfo = new ShareSourceInfo(Attribution.Firebase.getMediaSourceType(), deepLink);
            MediaSourceManager.getInstance().notifyEvent(sourceInfo);
            MediaSourceReporter.reportOriginalInfo(true, From.firebase, link);
        } else {
            MediaSourceReporter.reportOriginalInfo(false, From.firebase, "null");
        }
        disable();
    }
}
