/*
 * Reads a JSON object whose templates array holds entries with url, TCID and ttid strings, and
 * turns them into EffectInfoModel objects. getTemplateCount reports the array size, parseTemplates
 * builds the models, and findTtidByTcid runs both to look up the ttid of one target TCID. Parse
 * failures are logged and turned into 0 or null rather than thrown.
 */
package app.effect5;

import com.dordeno.mobile.engine.model.effect.EffectInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.asset.TemplateConstants;

/**
 * @Desc: 【模板数据 解析】
 */
public class TemplateParser {
    public static final String TEMPLATES_KEY = "templates";
    public static final String URL_KEY = "url";
    public static final String TCID_KEY = "TCID";
    public static final String TTID_KEY = "ttid";

    /**
     * getJSONArray throws when the key is missing or not an array, so that case returns 0, the
     * same as a null input.
     */
    public static int getTemplateCount(JSONObject srcTemplates) {
        try {
            if (srcTemplates != null) {
                JSONArray dom = srcTemplates.getJSONArray(TEMPLATES_KEY);
                if (dom != null) {
                    return dom.length();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static List<EffectInfoModel> parseTemplates(JSONObject srcTemplates) {
        try {
            if (srcTemplates != null) {
                JSONArray dom = srcTemplates.getJSONArray(TEMPLATES_KEY);
                if (dom != null) {
                    // An empty array returns null rather than an empty list, so callers cannot
                    // tell it apart from a parse failure.
                    if (dom.length() <= 0) {
                        return null;
                    }
                    List<EffectInfoModel> templates = new ArrayList<>();
                    for (int i = 0; i < dom.length(); i++) {
                        // An element that is not a JSON object throws JSONException, which
                        // discards every entry parsed so far.
                        JSONObject template = dom.getJSONObject(i);
                        String url = template.optString(URL_KEY);
                        String tcid = template.optString(TCID_KEY);
                        String ttid = template.optString(TTID_KEY);
                        EffectInfoModel warmer = new EffectInfoModel();
                        // Long.decode accepts decimal, 0x hex or leading-zero octal. A ttid it
                        // cannot parse throws NumberFormatException, which ends as a result of
                        // null.
                        warmer.b = Long.decode(ttid);
                        warmer.c = "test";
                        warmer.j = tcid;
                        warmer.p(url);
                        warmer.f = "bgm";
                        templates.add(warmer);
                    }
                    return templates;
                }
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Long findTtidByTcid(JSONObject templatesUrl) {
        Long def = 0L;
        // The count check builds no models, so a missing or empty array returns 0 early.
        if (getTemplateCount(templatesUrl) <= 0) {
            return def;
        }
        List<EffectInfoModel> modules = parseTemplates(templatesUrl);
        if (modules != null) {
            for (int i = 0; i < modules.size(); i++) {
                EffectInfoModel module = modules.get(i);
                // Only the first template whose TCID equals TARGET_TCID is used; later matches are
                // ignored, and no match returns 0.
                if (TemplateConstants.TARGET_TCID.equals(module.j)) {
                    return module.b;
                }
            }
        }

        return def;
    }
}
