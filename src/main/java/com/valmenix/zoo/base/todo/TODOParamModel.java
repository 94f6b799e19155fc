package com.valmenix.zoo.base.todo;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A todo sent to the app (by a push message, a broadcast or an app link): its code and its
 * parameters as a JSON object string.
 */
public class TODOParamModel implements Serializable {
    public int mTODOCode;
    public String mJsonParam;

    public TODOParamModel() {
    }

    public TODOParamModel(int todoCode, String jsonParam) {
        mTODOCode = todoCode;
        mJsonParam = jsonParam;
    }

    /**
     * The value of one parameter, or "" when the parameters hold no such key or are no JSON object.
     */
    public String getTodoParamValue(String key) {
        try {
            return new JSONObject(mJsonParam).optString(key);
        } catch (Exception e) {
            return "";
        }
    }
}
