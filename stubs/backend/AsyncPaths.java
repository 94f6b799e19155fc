// Stand-in for the backend's simple make service and banner config (part of backend.BackendStandIn):
// async tasks (AI cover, stem split, voice clone, DeepSeek text) committed with what the client
// sends, answered as running (code 10902002, no data) until they were queried queriesBeforeDone
// times and done after; a result is made from what was sent: the audio it names, read from the
// files this server serves, and the words of a text. An audio that can't be read fails the task
// (engineCode). The support service's banners are the ones the stand-in keeps.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

final class AsyncPaths {

    /** The engine code of a task whose audio can't be read, or whose text is empty. */
    static final String ENGINE_INPUT_ERROR = "10902010";

    private AsyncPaths() {
    }

    static void install(final BackendStandIn s) {
        s.route("api/rest/cfc/simple/make/async", call -> {
            String mode = call.params.optString("taskMode");
            if (!mode.equals("AIMusicCover") && !mode.equals("AIMusicSplit") && !mode.equals("CloneVoice")
                    && !mode.equals("deepseek")) {
                throw new BackendStandIn.Failure(10902001, "unknown taskMode " + mode);
            }
            String id = s.newId();
            JSONObject task = new JSONObject()
                    .put("taskId", id)
                    .put("businessId", "a" + id)
                    .put("taskMode", mode)
                    .put("request", call.params)
                    .put("queries", 0)
                    .put("taskState", 0)
                    .put("createTime", System.currentTimeMillis());
            s.asyncTasks.put(task.getString("businessId"), task);
            return new JSONObject().put("taskId", id).put("businessId", task.getString("businessId"));
        });

        s.route("api/rest/cfc/simple/make/async/queryResult", call -> {
            JSONObject task = s.asyncTasks.get(call.params.optString("businessId"));
            if (task == null) {
                throw new BackendStandIn.Failure(10902001, "no such task");
            }
            synchronized (task) {
                int queries = task.getInt("queries") + 1;
                task.put("queries", queries);
                if (queries <= s.queriesBeforeDone) {
                    return new BackendStandIn.TopLevel(new JSONObject().put("code", 10902002));
                }
                if (task.getInt("taskState") == 0) {
                    finish(s, task);
                }
                return result(task);
            }
        });

        s.route("api/rest/cfc/file/queryTaskList", call -> {
            JSONArray modes = call.params.optJSONArray("taskModes");
            int state = call.params.optInt("taskState", -1);
            JSONArray found = new JSONArray();
            for (JSONObject task : s.asyncTasks.values()) {
                if ((modes == null || modes.toString().contains("\"" + task.getString("taskMode") + "\""))
                        && (state < 0 || state == task.getInt("taskState"))) {
                    found.put(result(task)
                            .put("taskState", task.getInt("taskState"))
                            .put("taskMode", task.getString("taskMode"))
                            .put("createTime", task.getLong("createTime"))
                            .put("requestData", task.getJSONObject("request").toString()));
                }
            }
            return found;
        });

        s.route("api/rest/support/appConfig/queryBanner", call -> {
            JSONArray found = new JSONArray();
            for (JSONObject banner : s.banners) {
                if (banner.optInt("infoType") == call.params.optInt("infoType")
                        && (!call.params.has("modelCode") || call.params.getString("modelCode").equals(banner.optString("modelCode")))) {
                    found.put(banner);
                }
            }
            return new BackendStandIn.TopLevel(new JSONObject().put("data", found).put("count", found.length()));
        });
    }

    /**
     * Makes a task's result from its request: state 2 with fileUrl and extraEventResult, or state
     * 3 with engineCode when what it names can't be read.
     */
    private static void finish(BackendStandIn s, JSONObject task) throws Exception {
        JSONObject request = task.getJSONObject("request");
        JSONObject context = request.optJSONObject("modeContext");
        String id = task.getString("businessId");
        switch (task.getString("taskMode")) {
            case "AIMusicCover": {
                // the custom path names a voice (timbreUrl) that must be readable too
                byte[] source = read(s, context == null ? "" : context.optString("sourceAudioUrl"));
                boolean custom = "ziyan".equals(request.optString("subType"));
                if (source == null || custom && read(s, context.optString("timbreUrl")) == null) {
                    fail(task, "cover audio or voice cannot be read");
                    return;
                }
                String url = s.putFile(id + ".wav", source);
                done(task, url, new JSONObject().put("url", url), source);
                // the song is named as the task was ("at"), its extendInfo as the asset service keeps it
                s.songs.add(new JSONObject()
                        .put("fileId", task.getLong("taskId"))
                        .put("relationCode", id)
                        .put("taskMode", "AIMusicCover")
                        .put("title", new JSONObject(request.optString("taskExtra", "{}")).optString("at"))
                        .put("downloadUrl", url)
                        .put("extendInfo", new JSONObject().put("taskMode", "AIMusicCover")
                                .put("duration", durationMs(source) / 1000).toString())
                        .put("createTime", String.valueOf(task.getLong("createTime"))));
                break;
            }
            case "AIMusicSplit": {
                byte[] source = read(s, context == null ? "" : context.optString("audioUrl"));
                if (source == null) {
                    fail(task, "split audio cannot be read");
                    return;
                }
                // the stems: the voice is the song's audio, the background its silence of the same length
                String voice = s.putFile(id + "_voice.wav", source);
                String background = s.putFile(id + "_bg.wav", BackendStandIn.silentWav((int) Math.max(1, durationMs(source) / 1000)));
                done(task, voice, new JSONObject().put("voice_url", voice).put("bg_url", background), source);
                JSONArray prepares = new JSONArray()
                        .put(stem("11", voice))
                        .put(stem("12", background));
                for (JSONObject song : s.songs) {
                    if (song.optLong("fileId") == request.optLong("fileId")) {
                        song.put("prepares", prepares);
                    }
                }
                break;
            }
            case "CloneVoice": {
                JSONArray datas = request.optJSONArray("datas");
                byte[] voice = read(s, datas == null || datas.length() == 0 ? "" : datas.getJSONObject(0).optString("url"));
                if (voice == null) {
                    fail(task, "voice cannot be read");
                    return;
                }
                String url = s.putFile(id + "_voice.wav", voice);
                done(task, url, new JSONObject()
                        .put("voice_demucs_result", new JSONObject().put("people_voice_url", url))
                        .put("voice_resemble_enhance", new JSONObject().put("url", url))
                        .put("audio_whisper_result", new JSONObject().put("duration", durationMs(voice))), voice);
                break;
            }
            default: {
                String text = context == null ? "" : context.optString("text").trim();
                if (text.isEmpty()) {
                    fail(task, "no text");
                    return;
                }
                String made = context.optBoolean("lyricsMode") ? lines(text) : sentence(text);
                task.put("taskState", 2).put("text", made).put("extraEventResult", new JSONObject().put("text", made).toString());
            }
        }
    }

    private static void done(JSONObject task, String url, JSONObject extra, byte[] audio) throws Exception {
        task.put("taskState", 2)
                .put("fileUrl", url)
                .put("duration", String.valueOf(durationMs(audio)))
                .put("extraEventResult", extra.toString());
    }

    private static void fail(JSONObject task, String message) throws Exception {
        task.put("taskState", 3).put("engineCode", ENGINE_INPUT_ERROR).put("engineMessage", message);
    }

    /** A task as the service reports it (CoverTaskBean). */
    private static JSONObject result(JSONObject task) throws Exception {
        JSONObject bean = new JSONObject()
                .put("taskId", task.getString("taskId"))
                .put("businessId", task.getString("businessId"))
                .put("fileUrl", task.optString("fileUrl"))
                .put("duration", task.optString("duration"))
                .put("extraEventResult", task.optString("extraEventResult"))
                .put("engineCode", task.optString("engineCode"))
                .put("engineMessage", task.optString("engineMessage"));
        if (task.has("text")) {
            bean.put("modeResult", new JSONObject().put("text", task.getString("text")));
        }
        return bean;
    }

    private static JSONObject stem(String type, String url) throws Exception {
        return new JSONObject().put("type", type).put("fileUrl", url)
                .put("assetInfo", new JSONObject().put("fileUrl", url).toString());
    }

    /** The bytes of a file this server serves, or null. */
    private static byte[] read(BackendStandIn s, String url) {
        String prefix = s.url() + "/files/";
        return url != null && url.startsWith(prefix) ? s.file(url.substring(prefix.length())) : null;
    }

    /** The length of a PCM WAV in milliseconds (0 for other audio). */
    static long durationMs(byte[] audio) {
        if (audio.length < 44 || !new String(audio, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")) {
            return 0;
        }
        int byteRate = ByteBuffer.wrap(audio, 28, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        return byteRate <= 0 ? 0 : (audio.length - 44) * 1000L / byteRate;
    }

    /** The text's words as lyric lines of four words. */
    private static String lines(String text) {
        String[] words = text.split("\\s+");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            out.append(words[i]).append(i == words.length - 1 ? "" : i % 4 == 3 ? "\n" : " ");
        }
        return out.toString();
    }

    /** The text's words as one sentence. */
    private static String sentence(String text) {
        String joined = String.join(" ", text.split("\\s+"));
        String s = Character.toUpperCase(joined.charAt(0)) + joined.substring(1);
        return s.endsWith(".") ? s : s + ".";
    }
}
