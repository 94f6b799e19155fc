/*
 * Assembles the JSON params of backend requests. It copies the caller's content, then adds app key
 * and product id from DordeNoHttpCore's HttpConfig, device, user, language and region from the
 * provider's HttpParams for the API path, and a timestamp, each only where the key is still
 * missing. The POST forms wrap the result as an application/json body, and GetParamsBuilder reuses
 * buildParams for query maps. Caller values always win over the common ones.
 */
package com.dordeno.mobile.platform.httpcore;

import com.dordeno.mobile.platform.httpcore.provider.HttpClientProvider;
import com.dordeno.mobile.platform.httpcore.provider.HttpConfig;
import com.dordeno.mobile.platform.httpcore.provider.HttpParams;

import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON body of a POST: the caller's fields, then the common params (app key, product,
 * device, user, language, region, time) where the caller has not set them.
 */
public class PostParamsBuilder
{
    /**
     * Media type of each body built here; UTF-8 is named so non-ASCII fields decode correctly on
     * the server.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static RequestBody buildRequestBody(String apiPath, JSONObject content) throws JSONException
    {
        return buildRequestBody(apiPath, content, false);
    }

    public static RequestBody buildRequestBody(String apiPath, JSONObject content, boolean isPrivacy) throws JSONException
    {
        CommonParam commonParam = new CommonParam();
        commonParam.isPrivacy = isPrivacy;
        return buildRequestBody(apiPath, content, commonParam);
    }

    public static RequestBody buildRequestBody(String apiPath, JSONObject content, CommonParam commonParam) throws JSONException
    {
        JSONObject body = buildParams(apiPath, content, commonParam, true);
        return RequestBody.create(JSON, body.toString());
    }

    /**
     * The same body without the user id.
     */
    public static RequestBody buildRequestBodyWithoutUser(String apiPath, JSONObject content) throws JSONException
    {
        // A null CommonParam counts as not private, so deviceId is still added; only userId is
        // left out, through withUser false.
        JSONObject body = buildParams(apiPath, content, null, false);
        return RequestBody.create(JSON, body.toString());
    }

    static JSONObject buildParams(String apiPath, JSONObject content, CommonParam commonParam, boolean withUser) throws JSONException
    {
        JSONObject body = new JSONObject();
        if (content != null)
        {
            Iterator<String> keys = content.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                // Caller fields go in first, so putIfAbsent below never overwrites them. For
                // example, content {"lang":"fr"} keeps fr even when the provider's language
                // differs.
                body.put(key, content.get(key));
            }
        }
        HttpConfig config = DordeNoHttpCore.getHttpConfig();
        if (config != null)
        {
            putIfAbsent(body, "appKey", config.getAppKey());
            putIfAbsent(body, "productId", config.getProductId());
        }
        HttpClientProvider provider = DordeNoHttpCore.getHttpClientProvider();
        // A missing provider or null params skip deviceId, userId, lang and countryCode entirely,
        // leaving only the config fields and the timestamp.
        HttpParams params = provider == null ? null : provider.getRequestParams(apiPath);
        if (params != null)
        {
            boolean privacy = commonParam != null && commonParam.isPrivacy;
            if (!privacy)
            {
                putIfAbsent(body, "deviceId", params.getDeviceId());
                if (withUser)
                {
                    putIfAbsent(body, "userId", params.getUserId());
                }
            }
            putIfAbsent(body, "lang", params.getLanguage());
            putIfAbsent(body, "countryCode", params.getRegionCode());
        }
        // Milliseconds since the epoch, taken when the params are built, not when the request is
        // sent.
        putIfAbsent(body, "timestamp", System.currentTimeMillis());
        return body;
    }

    private static void putIfAbsent(JSONObject body, String key, Object value) throws JSONException
    {
        // Null values are skipped, since JSONObject.put with null removes the key. A key the
        // caller set, even to JSONObject.NULL, is kept as is because has() reports it.
        if (value != null && !body.has(key))
        {
            body.put(key, value);
        }
    }
}
