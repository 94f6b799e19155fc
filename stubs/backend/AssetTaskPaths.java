// Stand-in for the backend's asset transfer (part of backend.BackendStandIn): ac/asset/tasks/tarns
// puts the assets it is sent (a recorded voice, a cloned voice, …) into the user's assets, where
// ac/asset/page lists them by their type.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class AssetTaskPaths {

    private AssetTaskPaths() {
    }

    static void install(final BackendStandIn s) {
        s.route("api/rest/ac/asset/tasks/tarns", call -> {
            JSONArray assets = call.params.getJSONArray("assets");
            JSONArray saved = new JSONArray();
            for (int i = 0; i < assets.length(); i++) {
                JSONObject asset = assets.getJSONObject(i);
                long fileId = Long.parseLong(s.newId());
                long now = System.currentTimeMillis();
                s.songs.add(new JSONObject()
                        .put("fileId", fileId)
                        .put("relationCode", asset.optString("relationCode"))
                        .put("sourceType", asset.optInt("sourceType"))
                        .put("type", asset.optInt("type"))
                        .put("taskMode", asset.optString("taskMode"))
                        .put("title", asset.optString("title"))
                        .put("cover", asset.optString("cover"))
                        .put("downloadUrl", asset.optString("downloadUrl"))
                        .put("extendInfo", asset.optString("extendInfo", "{}"))
                        .put("createTime", String.valueOf(now)));
                saved.put(new JSONObject().put("fileId", fileId).put("relationCode", asset.optString("relationCode"))
                        .put("updateTime", now));
            }
            return saved;
        });
    }
}
