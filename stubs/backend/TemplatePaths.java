// Stand-in for the backend's template service (part of backend.BackendStandIn): the template groups
// of each model (fresh hits, top of the week, popular …) and the templates in those groups, whole
// or a page at a time, as the template center asks for them.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TemplatePaths {

    /** The template groups the service lists (model, groupCode, title …); empty until a test adds some. */
    public static final List<JSONObject> groups = new CopyOnWriteArrayList<>();
    /** The templates in those groups (groupCode, templateCode, downUrl …); empty until a test adds some. */
    public static final List<JSONObject> templates = new CopyOnWriteArrayList<>();

    private TemplatePaths() {
    }

    static void install(final BackendStandIn s) {
        BackendStandIn.Answer groupList = call -> {
            List<String> models = Arrays.asList(call.params.optString("model").split(","));
            JSONArray found = new JSONArray();
            for (JSONObject group : groups) {
                if (models.contains(group.optString("model"))) {
                    found.put(group);
                }
            }
            return found;
        };
        // all templates of the model's groups
        BackendStandIn.Answer allOfGroups = call -> inGroups(call.params, 1, Integer.MAX_VALUE);
        // one page (from 1) of the templates of the groups
        BackendStandIn.Answer pageOfGroups = call -> inGroups(call.params,
                Math.max(1, call.params.optInt("pageNum", 1)), Math.max(1, call.params.optInt("pageSize", 20)));
        // the cached and the uncached paths answer alike
        for (String suffix : new String[]{"", "Cache"}) {
            s.route("api/rest/tc/getTemplateGroupListV2" + suffix, groupList);
            s.route("api/rest/tc/getSpecificSizeTemplateGroupV2" + suffix, allOfGroups);
            s.route("api/rest/tc/getSpecificTemplateGroupV2" + suffix, pageOfGroups);
        }
    }

    private static JSONArray inGroups(JSONObject params, int page, int size) {
        List<String> codes = Arrays.asList(params.optString("groupCodes").split(","));
        List<JSONObject> all = new CopyOnWriteArrayList<>();
        for (JSONObject template : templates) {
            if (codes.contains(template.optString("groupCode"))) {
                all.add(template);
            }
        }
        JSONArray found = new JSONArray();
        long from = (long) (page - 1) * size;
        for (long i = from; i < Math.min(all.size(), from + size); i++) {
            found.put(all.get((int) i));
        }
        return found;
    }
}
