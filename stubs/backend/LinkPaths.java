// Stand-in for the backend's link analysis (part of backend.BackendStandIn): cfc/task/submit takes
// a page's link and answers a task id; cfc/task/query answers code 11302000 while the task runs,
// then the page's audio as the task's result (its title, thumbnail, length in seconds, and the audio
// served from here), or a failure code: 11303501 for a page the stand-in doesn't hold, 11302050 for
// audio over ten minutes. The pages are the ones a test puts in BackendStandIn.linkPages.
package backend;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class LinkPaths {

    /** The longest audio the service extracts, in seconds. */
    private static final long MAX_SECONDS = 600;

    private LinkPaths() {
    }

    static void install(final BackendStandIn s) {
        final Map<String, JSONObject> tasks = new ConcurrentHashMap<>();

        s.route("api/rest/cfc/task/submit", call -> {
            JSONObject crawler = call.params.optJSONObject("crawler");
            String id = s.newId();
            tasks.put(id, new JSONObject().put("url", crawler == null ? "" : crawler.optString("url")).put("queries", 0));
            return id;
        });

        s.route("api/rest/cfc/task/query", call -> {
            JSONObject task = tasks.get(call.params.optString("taskId"));
            if (task == null) {
                throw new BackendStandIn.Failure(10901011, "no such task");
            }
            synchronized (task) {
                int queries = task.getInt("queries") + 1;
                task.put("queries", queries);
                if (queries <= s.queriesBeforeDone) {
                    return new BackendStandIn.TopLevel(new JSONObject().put("code", 11302000));
                }
                if (!task.has("result")) {
                    task.put("result", extract(s, call.params.getString("taskId"), task.getString("url")));
                }
                Object result = task.get("result");
                if (result instanceof Integer) {
                    return new BackendStandIn.TopLevel(new JSONObject().put("code", result));
                }
                return new JSONObject().put("taskResult", result.toString());
            }
        });
    }

    /** The page's audio as the service keeps it, or the failure code when it can't give it. */
    private static Object extract(BackendStandIn s, String id, String url) throws Exception {
        JSONObject page = s.linkPages.get(url);
        String prefix = s.url() + "/files/";
        String audioUrl = page == null ? "" : page.optString("audioUrl");
        byte[] audio = audioUrl.startsWith(prefix) ? s.file(audioUrl.substring(prefix.length())) : null;
        if (audio == null) {
            return 11303501;
        }
        long seconds = AsyncPaths.durationMs(audio) / 1000;
        if (seconds > MAX_SECONDS) {
            return 11302050;
        }
        return new JSONObject()
                .put("audioUrl", s.putFile("link" + id + ".wav", audio))
                .put("duration", seconds)
                .put("thumbnailUrl", page.optString("thumbnailUrl"))
                .put("title", page.optString("title"));
    }
}
