/*
 * Flattens the JSON params that PostParamsBuilder.buildParams assembles into a map of strings for
 * a GET query. GET and POST calls therefore carry the same caller fields and common params,
 * including the user id.
 */
package com.dordeno.mobile.platform.httpcore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the query of a GET: the same fields as PostParamsBuilder's body, each as a string.
 */
public class GetParamsBuilder
{
    /**
     * Same as the three-argument form with isPrivacy false, so device and user ids are added
     * whenever the provider gives them.
     */
    public static Map<String, Object> buildRequestBody(String apiPath, JSONObject content) throws JSONException
    {
        return buildRequestBody(apiPath, content, false);
    }

    public static Map<String, Object> buildRequestBody(String apiPath, JSONObject content, boolean isPrivacy) throws JSONException
    {
        CommonParam commonParam = new CommonParam();
        // isPrivacy true makes buildParams leave out deviceId and userId. lang, countryCode,
        // appKey, productId and timestamp are still added.
        commonParam.isPrivacy = isPrivacy;
        JSONObject params = PostParamsBuilder.buildParams(apiPath, content, commonParam, true);
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = params.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            // String.valueOf turns every value into text: the long timestamp 42 becomes "42", a
            // nested JSONObject becomes its JSON text, and JSONObject.NULL becomes "null".
            map.put(key, String.valueOf(params.get(key)));
        }
        return map;
    }
}
