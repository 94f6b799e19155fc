// Stand-in for the backend's template service (part of backend.BackendStandIn): the template groups
// of a model and the templates of groups, both made from the templates the stand-in keeps
// (templates: one JSON object per template, with its groupCode and model).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TemplatePaths {

    private TemplatePaths() {
    }

    static void install(final BackendStandIn s) {
        BackendStandIn.Answer groups = call -> {
            String model = call.params.optString("model");
            Map<String, JSONObject> found = new LinkedHashMap<>();
            for (JSONObject template : s.templates) {
                String code = template.optString("groupCode");
                if (model.equals(template.optString("model")) && !found.containsKey(code)) {
                    found.put(code, new JSONObject().put("groupCode", code).put("model", model)
                            .put("title", code).put("orderNo", found.size()));
                }
            }
            return new JSONArray(found.values());
        };
        s.route("api/rest/tc/getTemplateGroupListV2", groups);
        s.route("api/rest/tc/getTemplateGroupListV2Cache", groups);

        BackendStandIn.Answer templates = call -> {
            List<String> codes = Arrays.asList(call.params.optString("groupCodes").split(","));
            JSONArray found = new JSONArray();
            for (JSONObject template : s.templates) {
                if (codes.contains(template.optString("groupCode"))) {
                    found.put(template);
                }
            }
            return found;
        };
        s.route("api/rest/tc/getSpecificSizeTemplateGroupV2", templates);
        s.route("api/rest/tc/getSpecificSizeTemplateGroupV2Cache", templates);
    }
}
