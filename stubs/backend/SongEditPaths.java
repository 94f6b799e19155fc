// Stand-in for the backend's asset edits (part of backend.BackendStandIn): ac/asset/update renames
// a user's song or gives it a new cover, and ac/dir/delete removes the songs it is sent from the
// user's assets.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class SongEditPaths {

    private SongEditPaths() {
    }

    static void install(final BackendStandIn s) {
        s.route("api/rest/ac/asset/update", call -> {
            for (JSONObject song : s.songs) {
                if (song.optString("fileId").equals(call.params.getString("fileId"))) {
                    for (String field : new String[]{"title", "cover", "coverLarge", "downloadUrl"}) {
                        if (call.params.has(field)) {
                            song.put(field, call.params.get(field));
                        }
                    }
                    return null;
                }
            }
            throw new BackendStandIn.Failure(404, "no such asset");
        });

        s.route("api/rest/ac/dir/delete", call -> {
            JSONArray ids = call.params.getJSONArray("fileIds");
            for (int i = 0; i < ids.length(); i++) {
                String id = ids.getString(i);
                s.songs.removeIf(song -> song.optString("fileId").equals(id));
            }
            return null;
        });
    }
}
