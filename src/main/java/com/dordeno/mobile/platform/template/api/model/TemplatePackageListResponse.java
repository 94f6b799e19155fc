package com.dordeno.mobile.platform.template.api.model;

import androidx.annotation.Keep;

import com.dordeno.mobile.platform.httpcore.BaseResponse;
import java.util.List;

/**
 * The template packages of a list.
 */
@Keep
public class TemplatePackageListResponse extends BaseResponse {
    public List<Data> data;

    @Keep
    public static class Data {
        public String groupCode;
        public String appmaxcode;
        public String appmincode;
        public String banner;
        public String channel;
        public String extend;
        public String icon;
        public String intro;
        public String lang;
        public String model;
        public int newcount;
        public int orderNo;
        public int platform;
        public long publishTime;
        public String publishType;
        public int size;
        public int state;
        public String title;
        public long expiretime;
        public String event;
        public int showEditFlag;
        public String countryCode;
    }
}
