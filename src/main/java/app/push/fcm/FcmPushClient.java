/*
 * A push channel backed by Firebase Cloud Messaging that maps app tags onto FCM topics.
 * isSupported checks Google Play services and starts an asynchronous token fetch, whose callback
 * fills token and registered and notifies the push manager. setTags builds the wanted topic set,
 * diffs it against the set saved in preferences through getRemovedTags, and hands both sets to
 * syncTopics, which unsubscribes and subscribes on a single background thread.
 */
package app.push.fcm;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dordeno.mobile.component.push.PushClientManager;
import com.dordeno.mobile.component.push.PushTypeMapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.google.android.gms.common.GoogleApiAvailability;
import push.control.BasePushChannel;
import push.control.PushPrefs;
import app.push.log.PushLog;

public class FcmPushClient  extends BasePushChannel {

    @Override
    public int getChannelId(){
        return 6;
    }

    /**
     * Returns whatever the token fetch in isSupported has stored so far, without waiting for that
     * callback to run.
     */
    @Override
    public String getRegisterId( Context context){

        return token;
    }

    /**
     * Tags must be 1 to 900 characters from this set to become topics; any other tag is skipped
     * during sync without being logged.
     */
    public static final Pattern TOPIC_PATTERN = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    @Override
    public boolean isSupported(Context ctx) {

        try {
            // Any result other than 0, ConnectionResult.SUCCESS, means Play services are unusable,
            // so the channel is reported as unsupported.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx) != 0) {
                return false;
            }
            // Returns true as soon as the fetch starts; a failed task is ignored, which leaves the
            // token unset and sends no refresh notification.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()){
                        return ;
                    }
                    token = task.getResult();
                    registered = true;
                    PushClientManager.getInstance().notifyTokenRefresh(getChannelId());
                }
            });
        } catch (Throwable  e) {
            return false;
        }
        return true;

    }

    @Override
    public void register() {
    }

    @Override
    public void setTags(Context ctx, String strAlias, LinkedHashSet<String> tags) {
        // The channel's own tag is added first, so it is always in the wanted set.
        LinkedHashSet<String> newTags = new LinkedHashSet<String>();
        newTags.add(PushTypeMapper.toTag(this.getChannelId()));
        if (tags != null && !tags.isEmpty()) {
            newTags.addAll(tags);
        }

        this.syncTopics(newTags, this.getRemovedTags(newTags));
    }

    /**
     * One worker thread runs sync jobs one at a time in submission order, so two tag updates
     * cannot interleave their calls.
     */
    private static final ExecutorService TOPIC_SYNC_EXECUTOR = Executors.newSingleThreadExecutor();

    // Unsubscribes from the removed topics, then subscribes to the added ones, off the calling thread.
    public final void syncTopics(final LinkedHashSet<String> addedTags, final LinkedHashSet<String> removedTags) {
        TOPIC_SYNC_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String removeTagList = "";
                String addTagList = "";

                for (Object o : removedTags) {
                    String removedTag = (String) o;
                    if (removedTag != null) {
                        try {
                            Matcher topicMatcher = FcmPushClient.getTopicPattern().matcher(removedTag);
                            if (topicMatcher.matches()) {
                                removeTagList = removeTagList + removedTag + ",";
                                // The returned tasks are not awaited, so the logs list tags
                                // requested, not confirmed.
                                FirebaseMessaging.getInstance().unsubscribeFromTopic("/topics/" + removedTag);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                PushLog.verbose("FCM: remove push tag : " + removeTagList);
                Iterator addedIterator = addedTags.iterator();

                while (addedIterator.hasNext()) {
                    String addedTag = (String) addedIterator.next();
                    if (addedTag != null) {
                        try {
                            if (FcmPushClient.getTopicPattern().matcher(addedTag).matches()) {
                                addTagList = addTagList + addedTag + ",";
                                FirebaseMessaging.getInstance().subscribeToTopic("/topics/" + addedTag);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                PushLog.verbose("FCM: set push tag : " + addTagList);
            }
        });
    }

    // Stores the new tag list and returns the previously stored tags that are no longer present.
    public final LinkedHashSet<String> getRemovedTags(LinkedHashSet<String> newTags) {
        LinkedHashSet<String> removedTags = new LinkedHashSet<String>();
        HashMap lastTagsMap = new HashMap();
        HashMap newTagsMap = new HashMap();
        String lastTagList = PushPrefs.getPrefs().getString("pushclient_key_last_tag_list", "");
        PushLog.verbose("FCM: lastTagList === " + lastTagList);

        try {
            JSONObject newTagObj = new JSONObject();
            Iterator newTagIterator = newTags.iterator();

            Set removedTagKeys;
            while (newTagIterator.hasNext()) {
                String tag = (String) newTagIterator.next();
                newTagsMap.put(tag, "");
                newTagObj.put(tag, "");
            }

            // The new set is saved before the old one is parsed, so even if parsing fails the next
            // call compares against this set.
            PushPrefs.getPrefs().setString("pushclient_key_last_tag_list", newTagObj.toString());
            JSONObject lastTagObj = TextUtils.isEmpty(lastTagList) ? new JSONObject() : new JSONObject(lastTagList);
            Iterator keyIterator = lastTagObj.keys();

            while (keyIterator.hasNext()) {
                Object tagKey = keyIterator.next();
                lastTagsMap.put(String.valueOf(tagKey), "");
            }

            removedTagKeys = lastTagsMap.keySet();
            // Old keys that are also in the new set are dropped, and the rest are returned only
            // when removeAll reports a change; for stored {a,b,c} and new {b,d}, b is dropped and
            // a and c are returned.
            if (removedTagKeys.removeAll(newTagsMap.keySet())) {
                keyIterator = removedTagKeys.iterator();

                while (keyIterator.hasNext()) {
                    Object o = keyIterator.next();
                    removedTags.add(String.valueOf(o));
                }
            }
        } catch (Exception e) {
            ;
        }

        return removedTags;
    }

    public static Pattern getTopicPattern() {
        return TOPIC_PATTERN;
    }
}
