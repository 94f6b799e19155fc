// Stand-in for the backend's asset and collect services (part of backend.BackendStandIn): the
// user's songs paged as the library asks for them, and the songs they like.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class SongPaths {

    private SongPaths() {
    }

    static void install(final BackendStandIn s) {
        final Set<Long> collected = ConcurrentHashMap.newKeySet();

        s.route("api/rest/ac/asset/page", call -> {
            JSONArray modes = call.params.optJSONArray("taskModes");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject song : s.songs) {
                if (modes == null || modes.toString().contains("\"" + song.optString("taskMode") + "\"")) {
                    found.add(new JSONObject(song.toString()).put("collected", collected.contains(song.optLong("fileId"))));
                }
            }
            return page(found, call.params);
        });

        s.route("api/rest/ac/collect/add", call -> {
            collected.add(call.params.getLong("collectId"));
            return null;
        });

        s.route("api/rest/ac/collect/cancel", call -> {
            collected.remove(call.params.getLong("collectId"));
            return null;
        });

        s.route("api/rest/ac/collect/page", call -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject song : s.songs) {
                if (collected.contains(song.optLong("fileId"))) {
                    found.add(new JSONObject(song.toString()).put("collected", true).put("collectType", 2));
                }
            }
            return page(found, call.params);
        });
    }

    /** The pageNum-th page (from 1) of pageSize items, with hasMore. */
    private static BackendStandIn.TopLevel page(List<JSONObject> all, JSONObject params) throws Exception {
        int size = Math.max(1, params.optInt("pageSize", 20));
        int from = (Math.max(1, params.optInt("pageNum", 1)) - 1) * size;
        JSONArray items = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            items.put(all.get(i));
        }
        return new BackendStandIn.TopLevel(new JSONObject().put("items", items).put("hasMore", from + size < all.size()));
    }
}
