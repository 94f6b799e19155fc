package app.project.workspace;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps values in a project's extras, a JSON object in text.
 */
public final class ClipIdGenerator {
    public static final String KEY_COVER_TIME = "coverTime";

    private ClipIdGenerator() {
    }

    /**
     * The extras with the cover time set; extras that are not JSON are replaced.
     */
    public static String putCoverTime(String extras, int time) {
        JSONObject json;
        try {
            json = TextUtils.isEmpty(extras) ? new JSONObject() : new JSONObject(extras);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        try {
            json.put(KEY_COVER_TIME, time);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
