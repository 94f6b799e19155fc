// Stand-in for the backend's asset, collect and make services (part of backend.BackendStandIn): the
// user's songs paged as the library asks for them, the songs they like, and the song-making tasks
// (committed, listed, queried until done; a done task's file becomes one of the user's songs).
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
                if ((modes == null || modes.toString().contains("\"" + song.optString("taskMode") + "\""))
                        && (!call.params.has("type") || call.params.optInt("type") == song.optInt("type"))) {
                    found.add(new JSONObject(song.toString()).put("collected", collected.contains(song.optLong("fileId"))));
                }
            }
            return page(found, call.params);
        });

        s.route("api/rest/ac/collect/add", call -> {
            collected.add(collectId(call.params.getString("collectId")));
            return null;
        });

        s.route("api/rest/ac/collect/cancel", call -> {
            collected.remove(collectId(call.params.getString("collectId")));
            return null;
        });

        s.route("api/rest/ac/asset/list", call -> {
            JSONArray codes = call.params.optJSONArray("relationCodeList");
            String mode = call.params.optString("taskMode");
            JSONArray found = new JSONArray();
            for (JSONObject song : s.songs) {
                if ((codes == null || codes.toString().contains("\"" + song.optString("relationCode") + "\""))
                        && (mode.isEmpty() || mode.equals(song.optString("taskMode")))) {
                    found.put(new JSONObject(song.toString()).put("collected", collected.contains(song.optLong("fileId"))));
                }
            }
            return new BackendStandIn.TopLevel(new JSONObject().put("data", found).put("hasMore", false));
        });

        s.route("api/rest/cfc/make/v2/async/task/commit", call -> {
            CreatePaths.spend(s, call.params);
            JSONObject task = s.createTask(call.params.optString("taskMode"), call.params);
            task.put("createTime", System.currentTimeMillis());
            return bean(task);
        });

        s.route("api/rest/cfc/make/v2/taskList", call -> {
            JSONArray states = call.params.optJSONArray("taskState");
            JSONArray found = new JSONArray();
            for (JSONObject task : s.tasks.values()) {
                JSONObject bean = bean(task);
                if (states == null || states.toString().contains(String.valueOf(bean.getInt("taskState")))) {
                    found.put(bean.put("createTime", task.optLong("createTime")));
                }
            }
            return found;
        });

        s.route("api/rest/cfc/make/v2/task/result/detail", call -> result(s, call.params.getString("businessId")));

        s.route("api/rest/cfc/make/v2/task/result/details", call -> {
            JSONArray ids = call.params.getJSONArray("businessIds");
            JSONArray found = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                JSONObject bean = result(s, ids.getString(i));
                if (bean != null) {
                    found.put(bean);
                }
            }
            return found;
        });

        s.route("api/rest/ac/collect/page", call -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject song : s.songs) {
                if (collected.contains(song.optLong("fileId"))) {
                    found.add(new JSONObject(song.toString()).put("collected", true).put("collectType", 2));
                }
            }
            for (JSONObject template : TemplatePaths.templates) {
                if (collected.contains(collectId(template.optString("templateCode")))) {
                    found.add(new JSONObject().put("collected", true).put("collectType", 3).put("templateResponse", template));
                }
            }
            return page(found, call.params);
        });
    }

    /** A song's fileId, or a template's hex id ("0x…", as a like sends it; its unlike sends the number). */
    private static long collectId(String id) {
        return id.startsWith("0x") ? Long.parseUnsignedLong(id.substring(2), 16) : Long.parseLong(id);
    }

    /**
     * Queries a task; the first time it is done, its file becomes one of the user's songs (related
     * to the task by its businessId, with the title and tags the task was given, or a name made from
     * its input, and its duration in seconds and task mode in extendInfo).
     */
    private static JSONObject result(BackendStandIn s, String businessId) throws Exception {
        JSONObject task = s.queryTask(businessId);
        if (task == null) {
            return null;
        }
        synchronized (task) {
            if (task.getBoolean("done") && !task.has("song")) {
                JSONObject request = task.getJSONObject("request");
                JSONObject event = null;
                JSONArray events = new JSONArray(request.optString("events", "[]"));
                for (int i = 0; i < events.length() && event == null; i++) {
                    event = events.getJSONObject(i).optJSONObject("ai_song_event");
                }
                JSONObject context = request.optJSONObject("modeContext");
                // a task sent with no title is named from what it was given: a description from
                // its words, an image song from its style tags, a template song from its answers
                String title = event == null ? "" : event.optString("title");
                if (title.isEmpty() && event != null) {
                    title = event.has("prompt") ? songName(event.optString("prompt")) : songName(event.optString("tags").split(","));
                } else if (title.isEmpty() && context != null) {
                    title = songName(context.optString("metaWho"), context.optString("metaWhy"),
                            context.optString("metaWhat"), context.optString("metaMood"));
                }
                JSONObject song = new JSONObject()
                        .put("fileId", task.getLong("taskId"))
                        .put("relationCode", task.getString("businessId"))
                        .put("taskMode", task.getString("kind"))
                        .put("title", title)
                        .put("tags", event != null ? event.optString("tags") : context == null ? "" : context.optString("tags"))
                        .put("description", event == null ? "" : event.optString("prompt"))
                        .put("downloadUrl", task.getString("fileUrl"))
                        .put("createTime", String.valueOf(task.optLong("createTime")));
                // what the task was made with, as a JSON string: its mode, its length in seconds,
                // and the answers of a template song (as a string, as the client reads it)
                JSONObject extend = new JSONObject().put("taskMode", task.getString("kind"))
                        .put("duration", AsyncPaths.durationMs(s.file(task.getString("taskId") + ".wav")) / 1000);
                song.put("extendInfo", (context == null ? extend : extend.put("modeContext", context.toString())).toString());
                task.put("song", song);
                s.songs.add(song);
            }
        }
        return bean(task);
    }

    /**
     * A song's name of at most 30 characters (the app's song name): the pieces that fit, joined by
     * commas, or the first piece cut at a word.
     */
    private static String songName(String... pieces) {
        StringBuilder name = new StringBuilder();
        for (String piece : pieces) {
            piece = piece.trim().replaceAll("\\s+", " ");
            if (piece.isEmpty()) {
                continue;
            }
            if (name.length() == 0) {
                for (String word : piece.split(" ")) {
                    if (name.length() > 0 && name.length() + 1 + word.length() > 30) {
                        break;
                    }
                    name.append(name.length() > 0 ? " " : "").append(word);
                }
                if (name.length() < piece.length()) {
                    break;
                }
            } else if (name.length() + 2 + piece.length() <= 30) {
                name.append(", ").append(piece);
            } else {
                break;
            }
        }
        String cut = name.length() > 30 ? name.substring(0, 30) : name.toString();
        return cut.replaceAll("[\\s.,;:!?]+$", "");
    }

    /** A task as the make service reports it: 0 new, 1 running, 2 done; result holds its file. */
    private static JSONObject bean(JSONObject task) throws Exception {
        int state = task.getBoolean("done") ? 2 : task.getInt("queries") > 0 ? 1 : 0;
        JSONObject bean = new JSONObject()
                .put("taskId", task.getString("taskId"))
                .put("businessId", task.getString("businessId"))
                .put("taskState", state);
        if (state == 2) {
            bean.put("result", new JSONObject().put("downloadUrl", task.getString("fileUrl")).toString());
        }
        return bean;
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
