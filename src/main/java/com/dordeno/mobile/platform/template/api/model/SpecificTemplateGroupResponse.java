/*
 * Maps a reply listing template records, each a flat Data object that mixes group, template and
 * creator fields with a nested TemplateReport. Data is also the record type of
 * SpecificTemplateInfoV2Response and of TemplateSearchV2Response.Data, so adding or renaming a
 * field here changes all three replies.
 */
package com.dordeno.mobile.platform.template.api.model;

import androidx.annotation.Keep;

import com.dordeno.mobile.platform.httpcore.BaseResponse;
import java.util.List;

/**
 * The templates of a template group.
 */
@Keep
public class SpecificTemplateGroupResponse extends BaseResponse {
    /**
     * Has no default value, so it stays null unless the reply fills it; check it before iterating.
     */
    public List<Data> data;

    /**
     * One template of a group, with its group's and its own publishing fields.
     */
    @Keep
    public static class Data {
        public String templateCode;
        public String groupCode;
        /**
         * orderNo, orderNoFromInfo and orderNoFromTemplate are filled separately, and nothing here
         * picks one of them; the caller decides which one sorts.
         */
        public int orderNo;
        public int orderNoFromInfo;
        public String icon;
        public String appmincode;
        public String appmaxcode;
        public String channel;
        public int platform;
        public String publishType;
        public long publishTime;
        public long expireTime;
        public int newcount;
        public String banner;
        public int size;
        public int state;
        public String countryCode;
        public String lang;
        public String title;
        public String intro;
        public String model;
        public int productId;
        public String event;
        public int templateType;
        public int templateCountryId;
        public int version;
        public int type;
        public int isShow;
        public String tcid;
        public String subTcid;
        public int sceneCode;
        public int orderNoFromTemplate;
        public String iconFromTemplate;
        public String showImg;
        public String previewurl;
        public int previewtype;
        public long filesize;
        public String filename;
        public String fileformat;
        public String duration;
        public String author;
        public String extraInfo;
        public int likecount;
        public int points;
        public String virUrl;
        public int virFlag;
        public String downUrl;
        public int width;
        public int height;
        public int audioFlag;
        public String templateExtend;
        public int templateImgLength;
        public int templateTextLength;
        public long auid;
        public int newFlag;
        public int recommendFlag;
        public int hotFlag;
        /**
         * Many fields have a FromTemplate or FromTemplateInfo twin (state, appmincode, appmaxcode,
         * publishTime, expireTime, title, intro, event, model), and each pair holds two
         * independent values.
         */
        public int stateFromTemplate;
        public String appmincodeFromTemplate;
        public String appmaxcodeFromTemplate;
        public int downcount;
        public long publishTimeFromTemplate;
        public long expireTimeFromTemplate;
        public String titleFromTemplate;
        public String introFromTemplate;
        public String eventFromTemplateInfo;
        public String modelFromTemplate;
        public String extendFromTemplateInfoCountry;
        public String templateRule;
        public String wordInfo;
        public String imageInfo;
        public int price;
        /**
         * This is a String while orderNo is an int, so sorting by it compares text: "10" sorts
         * before "9".
         */
        public String singleTemplateOrderNo;
        public String extend;
        public int showEditFlag;
        public int flagForGroup;
        public String creatorName;
        public String creatorAvatarUrl;
        public String creatorGender;
        public String creatorCountry;
        public String creatorBirthday;
        public String creatorExtendInfo;
        public String creatorAddress;
        public String creatorLanguage;
        public String creatorPhone;
        public int templateProduceSourceType;
        /**
         * Declared as Object, so any JSON shape is accepted and its runtime type depends on the
         * parser; check the type before casting.
         */
        public Object tagId;
        public List<String> tags;
        public long creatorId;
        /**
         * May be null; its downloadCount is a long, kept apart from the int downcount above.
         */
        public TemplateReport templateReport;
    }

    /**
     * How a template is used.
     */
    @Keep
    public static class TemplateReport {
        public long downloadCount;
    }
}
