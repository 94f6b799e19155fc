// Part of the backend stand-in (see BackendStandIn): what the create pages ask besides the tasks
// themselves. A task commit spends its consumeRights from its device's credits (booked by
// order/report, answered by vip/right/queryDevice) and is refused with code 10902006 when they
// don't cover it; review/machine/review takes a picked image's URLs for review, and
// queryResult answers it passed (reviewState 1) when each URL holds an image file that this
// server stores, else rejected (2).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class CreatePaths {

    /** The backend's code for a task whose rights the device doesn't hold. */
    static final int NOT_ENOUGH_RIGHTS = 10902006;

    private CreatePaths() {
    }

    static void install(final BackendStandIn s) {
        final Map<String, JSONArray> reviews = new ConcurrentHashMap<>();

        s.route("api/rest/review/machine/review", call -> {
            String taskId = s.newId();
            reviews.put(taskId, call.params.getJSONArray("urlList"));
            return new JSONObject().put("taskId", taskId);
        });

        s.route("api/rest/review/machine/queryResult", call -> {
            JSONArray urls = reviews.get(call.params.optString("taskId"));
            if (urls == null) {
                throw new BackendStandIn.Failure(404, "no such review");
            }
            boolean passed = urls.length() > 0;
            for (int i = 0; i < urls.length(); i++) {
                passed &= isImage(s, urls.getString(i));
            }
            return new JSONObject().put("reviewState", passed ? "1" : "2");
        });
    }

    /** Whether a URL names a file this server stores that starts as a PNG, JPEG, GIF or WebP does. */
    private static boolean isImage(BackendStandIn s, String url) {
        String prefix = s.url() + "/files/";
        byte[] b = url.startsWith(prefix) ? s.file(url.substring(prefix.length())) : null;
        if (b == null || b.length < 12) {
            return false;
        }
        String head = new String(b, 0, 12, StandardCharsets.ISO_8859_1);
        return head.startsWith("\u0089PNG") || head.startsWith("\u00ff\u00d8\u00ff") || head.startsWith("GIF8")
                || (head.startsWith("RIFF") && head.startsWith("WEBP", 8));
    }

    /** Spends what a commit asks (consumeRights) from its device's credits, or refuses the commit. */
    static void spend(BackendStandIn s, JSONObject request) throws BackendStandIn.Failure {
        String device = request.optString("deviceId");
        int cost = request.optInt("consumeRights");
        synchronized (s.credits) {
            int left = s.credits.getOrDefault(device, 0);
            if (left < cost) {
                throw new BackendStandIn.Failure(NOT_ENOUGH_RIGHTS, "not enough credits");
            }
            s.credits.put(device, left - cost);
        }
    }
}
