/*
 * Declares the template and audio endpoints of one Retrofit service. Each path is kept as a String
 * constant and bound, through a @GET or @POST annotation, to a method that returns an RxJava
 * Observable or Single of a typed response model. GET methods take their parameters as a map that
 * Retrofit turns into query parameters, while POST methods take a prebuilt OkHttp RequestBody that
 * is sent unchanged. Retrofit generates the implementation, and with its RxJava adapter a request
 * is sent only when the returned stream is subscribed.
 */
package com.dordeno.mobile.platform.template.api;

import com.dordeno.mobile.platform.httpcore.BaseResponse;
import com.dordeno.mobile.platform.template.api.model.AudioClassListResponse;
import com.dordeno.mobile.platform.template.api.model.AudioInfoClassListResponse;
import com.dordeno.mobile.platform.template.api.model.AudioInfoListResponse;
import com.dordeno.mobile.platform.template.api.model.AudioInfoListWithFuzzyMatchResponse;
import com.dordeno.mobile.platform.template.api.model.AudioInfoRecommendListResponse;
import com.dordeno.mobile.platform.template.api.model.CheckTextResponse;
import com.dordeno.mobile.platform.template.api.model.CustomCaptionsResp;
import com.dordeno.mobile.platform.template.api.model.FavoriteTemplateInfoResponse;
import com.dordeno.mobile.platform.template.api.model.GroupsReportResponse;
import com.dordeno.mobile.platform.template.api.model.SceneTemplateListResponse;
import com.dordeno.mobile.platform.template.api.model.SpecificTemplateGroupResponse;
import com.dordeno.mobile.platform.template.api.model.SpecificTemplateInfoResponse;
import com.dordeno.mobile.platform.template.api.model.SpecificTemplateInfoV2Response;
import com.dordeno.mobile.platform.template.api.model.SpecificTemplateRollResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateBaseResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateByTTidResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateClassListResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateGroupClassResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateGroupListResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateGroupNewCountResp;
import com.dordeno.mobile.platform.template.api.model.TemplateInfoListV3Response;
import com.dordeno.mobile.platform.template.api.model.TemplatePackageListResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateRollListResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateSearchKeyRecommendResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateSearchKeyResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateSearchRecommendResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateSearchResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateAudioSearchResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateSearchV2Response;
import com.dordeno.mobile.platform.template.api.model.TemplatesRuleResponse;
import com.dordeno.mobile.platform.template.api.model.UpdateAudioResponse;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The paths come in two forms. Those that start with a slash resolve against the host root of the
 * Retrofit base URL, and those without one resolve against the base URL's own path. Both forms
 * reach the same address only when the base URL has no path beyond the host, so check the form
 * when adding or editing a constant.
 */
public interface TemplateApi {

    /**
     * 取某个模板详情
     */
    String SPECIFIC_TEMPLATE_INFO = "api/rest/tc/getSpecificTemplateInfo";

    /**
     * 获取某个模板所在的轮播列表列表
     */
    String SPECIFIC_TEMPLATE_ROLL = "api/rest/tc/getSpecificTemplateRoll";
    /**
     * 查询模板分类列表
     */
    String TEMPLATE_CLASS_LIST = "api/rest/tc/getTemplateClassList";
    /**
     * 查询某个分类下拥有模板的模板组
     */
    String TEMPLATE_GROUP_LIST = "api/rest/tc/getTemplateGroupList";
    /**
     * 查询模板信息列表
     */
    String TEMPLATE_INFO_LIST_V3 = "api/rest/tc/getTemplateInfoListV3";


    /**
     * 取某个模板完整详情
     */
    String SPECIFIC_TEMPLATE_INFO_V2 = "/api/rest/tc/getSpecificTemplateInfoV2";
    /**
     * 查询轮播列表
     */
    String TEMPLATE_ROLL_LIST = "api/rest/tc/getTemplateRollList";
    /**
     * 查询模板组列表
     */
    String TEMPLATE_GROUP_LIST_V2 = "/api/rest/tc/getTemplateGroupListV2";

    /**
     * Cached counterpart of TEMPLATE_GROUP_LIST_V2. Both getTemplateGroupListV2 and
     * getTemplateGroupListV2Cache decode into TemplateGroupListResponse, so a caller can switch
     * between them without changing how results are read.
     */
    String TEMPLATE_GROUP_LIST_V2_CACHE = "/api/rest/tc/getTemplateGroupListV2Cache";


    /**
     * Non-cached partner of SPECIFIC_TEMPLATE_GROUP_V2_CACHE below. The two methods bound to them
     * both take a query map and return SpecificTemplateGroupResponse.
     */
    String SPECIFIC_TEMPLATE_GROUP_V2 = "/api/rest/tc/getSpecificTemplateGroupV2";

    /**
     * 查询模板组列表V2 带缓存
     */
    String SPECIFIC_TEMPLATE_GROUP_V2_CACHE = "/api/rest/tc/getSpecificTemplateGroupV2Cache";

    /**
     * 按国家搜索音频
     */
    String TEMPLATE_SEARCH = "api/rest/tc/audio/country/search";

    /**
     * 获取模板分类列表
     */
    String CUT_TEMPLATE_CENTER_CATEGORY = "/api/rest/sc/vcc/getTemplateClassificationList";

    /**
     * 获取工程模板列表
     */
    String CUT_TEMPLATE_CENTER_LIST = "/api/rest/getProjectTemplateList";

    /**
     * 收藏模板
     */
    String FAVORITE_TEMPLATE = "/api/rest/ac/template/favorite/save";
    /**
     * 取消收藏模板
     */
    String CANCEL_FAVORITE_TEMPLATE = "/api/rest/ac/template/favorite/delete";
    /**
     * 取收藏列表
     */
    String GET_FAVORITE_LIST = "/api/rest/ac/template/favorite/getFavoriteList";

    /**
     * 取活动模板详情
     */
    String GET_ACTIVITY_TEMPLATE_DETAIL = "/api/rest/acc/template/detail";

    /**
     * 用户关注的创作者模板
     */
    String USER_FOLLOW_TEMPLATE_LIST = "/api/rest/tc/queryCreatorsTemplate";

    /**
     * 取与某个模板关联的模板列表
     */
    String GET_RELATION_TEMPLATE = "/api/rest/tc/getRelationTemplatePost";

    /**
     * 取某个创作者创作的的模板列表
     */
    String GET_CREATOR_TEMPLATE_LIST = "/api/rest/tc/getCreatorTemplateList";

    /**
     * 取模板组列表
     */
    String SPECIFIC_TEMPLATE_GROUP = "api/rest/tc/getSpecificTemplateGroup";

    /**
     * 取推荐模板组列表
     */
    String GET_RECOMMEND_TEMPLATE = "/api/rest/tc/getRecommendTemplate";

    /**
     * 模板搜索推荐
     */
    String SEARCH_TEMPLATE_RECOMMEND = "/api/rest/tc/searchRecommend";

    /**
     * Reached through checkText, which posts a caller-built body and decodes the reply into
     * CheckTextResponse.
     */
    String CHECK_TEXT = "/api/rest/creator/checkText";

    /**
     * 根据id更新歌曲信息
     */
    String UPDATE_AUDIO_INFO_BYID = "/api/rest/tc/updateAudioInfoById";

    /**
     * 获取模板组报告
     */
    String GET_GROUPS_REPORT = "/api/rest/tc/getGroupsReport";

    /**
     * 根据ttid查询模板
     */
    String TEMPLATE_BY_TTID = "/api/rest/tc/getTemplateByTtid";
    /**
     * 获取场景模板列表
     */
    String GET_SCENE_TEMPLATE_LIST = "/api/rest/tc/scene/template/list";

    /**
     * 获取模板规则
     */
    String GET_TEMPLATE_RULE = "/api/rest/tc/getTemplatesRule";
    /**
     * 获取模板基本信息
     */
    String GET_TEMPLATE_BASE = "/api/rest/tc/getTemplateBase";

    /**
     * 查询歌曲分类列表数据
     */
    String AUDIO_CLASS_LIST = "api/rest/tc/getAudioClassList";
    /**
     * 查询歌曲信息类数据
     */
    String AUDIO_INFO_CLASS_LIST = "api/rest/tc/getAudioInfoClassList";
    /**
     * 查询歌曲数据
     */
    String AUDIO_INFO_LIST = "api/rest/tc/getAudioInfoList";

    /**
     * 精准或模糊查询
     */
    String AUDIO_INFO_LIST_WITH_FUZZY_MATCH = "api/rest/tc/getAudioInfoListWithFuzzyMatch";


    /**
     * 查询歌曲推荐列表
     */
    String AUDIO_INFO_RECOMMEND_LIST = "api/rest/tc/getAudioInfoRecommendList";

    /**
     * 获取当前模板组下有新增数据的数量
     */
    String TEMPLATE_GROUP_NEW_COUNT = "/api/rest/tc/getTemplateGroupNewCount";


    /**
     * 获取当前模板组下的 模板平铺数据
     */
    String GET_GROUP_TEMPLATE_LIST = "/api/rest/tc/getGroupTemplateList";

    /**
     * 获取模板组的分类列表
     */

    String TEMPLATE_GROUP_CLASS_LIST = "/api/rest/tc/getGroupClassListByModel";


    /***
     *根据分类查询模板组列表
     */

    String GET_TEMPLATE_GROUP_BY_CLASS = "/api/rest/tc/getGroupListByClass";


    /**
     * 获取自定义字幕
     */
    String GET_CUSTOM_CAPTIONS = "/api/rest/tc/getCustomCaptions";

    /**
     * 搜索热词联想
     */
    String GET_SEARCH_KEYWORD_RECOMMEND = "/api/rest/tc/searchKeywordRecommend";

    /**
     * 热搜词榜单
     */
    String GET_SEARCH_KEYWORD = "/api/rest/tc/getSearchKeyword";

    /**
     * 搜索模板
     */
    String SEARCH_TEMPLATE = "/api/rest/tc/searchTemplate";

    /**
     * 搜索模板V2版本接口
     */
    String SEARCH_TEMPLATE_V2 = "/api/rest/tc/searchTemplateV2";

    /**
     * 取消收藏模板
     */
    @POST(CANCEL_FAVORITE_TEMPLATE)
    Observable<BaseResponse> cancelFavoriteTemplate(@Body RequestBody content);

    /**
     * 收藏模板
     */
    @POST(FAVORITE_TEMPLATE)
    Observable<BaseResponse> favoriteTemplate(@Body RequestBody content);

    /**
     * Sends the caller's body as is and returns SpecificTemplateGroupResponse. The group, creator,
     * follow and recommend queries return the same model, so one parser serves all of them.
     */
    @POST(GET_RELATION_TEMPLATE)
    Observable<SpecificTemplateGroupResponse> getRelationTemplate(@Body RequestBody content);


    /**
     * Parameters travel in the request body, not the query string, unlike the GET group queries
     * that share its response type.
     */
    @POST(GET_RECOMMEND_TEMPLATE)
    Observable<SpecificTemplateGroupResponse> getRecommendTemplate(@Body RequestBody content);

    /**
     * Retrofit turns each map entry into one query parameter and converts each value to a string.
     * A null map, null key or null value makes Retrofit fail the request instead of skipping that
     * entry.
     */
    @GET(SPECIFIC_TEMPLATE_INFO)
    Observable<SpecificTemplateInfoResponse> getSpecificTemplateInfo(@QueryMap Map<String, Object> maps);

    @GET(SPECIFIC_TEMPLATE_ROLL)
    Observable<SpecificTemplateRollResponse> getSpecificTemplateRoll(@QueryMap Map<String, Object> maps);

    @GET(TEMPLATE_CLASS_LIST)
    Observable<TemplateClassListResponse> getTemplateClassList(@QueryMap Map<String, Object> maps);

    /**
     * getSpecificTemplateGroupV2 and its Cache variant below differ only in path, so which one a
     * caller uses depends only on the constant behind it.
     */
    @GET(SPECIFIC_TEMPLATE_GROUP_V2)
    Observable<SpecificTemplateGroupResponse> getSpecificTemplateGroupV2(@QueryMap Map<String, Object> maps);

    /**
     * 查询模板组列表V2 带缓存
     *
     * @param maps 缓存请求
     * @return 分组查询结果
     */
    @GET(SPECIFIC_TEMPLATE_GROUP_V2_CACHE)
    Observable<SpecificTemplateGroupResponse> getSpecificTemplateGroupV2Cache(@QueryMap Map<String, Object> maps);


    /**
     * Decodes into TemplatePackageListResponse, not TemplateGroupListResponse, so its results are
     * read with the package model.
     */
    @GET(GET_TEMPLATE_GROUP_BY_CLASS)
    Observable<TemplatePackageListResponse> getGroupListByClass(@QueryMap Map<String, Object> maps);

    @GET(GET_GROUP_TEMPLATE_LIST)
    Observable<SpecificTemplateGroupResponse> getGroupTemplateList(@QueryMap Map<String, Object> maps);

    @GET(TEMPLATE_INFO_LIST_V3)
    Observable<TemplateInfoListV3Response> getTemplateInfoListV3(@QueryMap Map<String, Object> maps);

    /**
     * Returns SpecificTemplateInfoV2Response, the same model as getActivityTemplateDetail, so
     * activity details and full template details are parsed alike.
     */
    @GET(SPECIFIC_TEMPLATE_INFO_V2)
    Observable<SpecificTemplateInfoV2Response> getSpecificTemplateInfoV2(@QueryMap Map<String, Object> maps);

    @GET(TEMPLATE_ROLL_LIST)
    Observable<TemplateRollListResponse> getTemplateRollList(@QueryMap Map<String, Object> maps);

    @GET(TEMPLATE_GROUP_LIST_V2)
    Observable<TemplateGroupListResponse> getTemplateGroupListV2(@QueryMap Map<String, Object> maps);

    @GET(TEMPLATE_GROUP_LIST_V2_CACHE)
    Observable<TemplateGroupListResponse> getTemplateGroupListV2Cache(@QueryMap Map<String, Object> maps);

    /**
     * This is one of three searchTemplate overloads, told apart only by their parameter types.
     * This one posts a body to TEMPLATE_SEARCH and, like the next overload, emits exactly one
     * response as a Single.
     */
    @POST(TEMPLATE_SEARCH)
    Single<TemplateAudioSearchResponse> searchTemplate(@Body RequestBody content);

    @POST()
    Single<TemplateAudioSearchResponse> searchTemplate(@Url String url, @Body RequestBody content);

    /**
     * Favorites are read by GET with a query map, while saving and deleting them use POST bodies.
     */
    @GET(GET_FAVORITE_LIST)
    Observable<FavoriteTemplateInfoResponse> getFavoriteTemplateList(@QueryMap Map<String, Object> maps);

    @GET(GET_ACTIVITY_TEMPLATE_DETAIL)
    Observable<SpecificTemplateInfoV2Response> getActivityTemplateDetail(@QueryMap Map<String, Object> maps);

    /**
     * Posts its criteria in a body, although getCreatorTemplateList returns the same model from a
     * query map.
     */
    @POST(USER_FOLLOW_TEMPLATE_LIST)
    Observable<SpecificTemplateGroupResponse> getUserFollowTemplateList(@Body RequestBody content);

    @GET(GET_CREATOR_TEMPLATE_LIST)
    Observable<SpecificTemplateGroupResponse> getCreatorTemplateList(@QueryMap Map<String, Object> maps);

    @POST(SEARCH_TEMPLATE_RECOMMEND)
    Observable<TemplateSearchRecommendResponse> searchTemplateRecommend(@Body RequestBody content);

    @POST(CHECK_TEXT)
    Observable<CheckTextResponse> checkText(@Body RequestBody content);

    /**
     * The method takes no argument besides the RequestBody, so the audio id and any new values
     * must travel inside the caller-built body.
     */
    @POST(UPDATE_AUDIO_INFO_BYID)
    Observable<UpdateAudioResponse> updateAudioInfoById(@Body RequestBody content);


    @GET(GET_GROUPS_REPORT)
    Observable<GroupsReportResponse> getGroupsReport(@QueryMap Map<String, Object> maps);

    @GET(TEMPLATE_BY_TTID)
    Observable<TemplateByTTidResponse> getTemplateByTtid(@QueryMap Map<String, Object> maps);

    @POST(GET_SCENE_TEMPLATE_LIST)
    Observable<SceneTemplateListResponse> getSceneTemplateList(@Body RequestBody content);

    @GET(GET_TEMPLATE_RULE)
    Observable<TemplatesRuleResponse> getTemplatesRule(@QueryMap Map<String, Object> maps);

    @GET(GET_TEMPLATE_BASE)
    Observable<TemplateBaseResponse> getTemplateBase(@QueryMap Map<String, Object> maps);

    /**
     * The audio queries from here to getAudioInfoRecommendList all take query maps, and each
     * decodes into its own response model. The fuzzy-match variant differs from getAudioInfoList
     * only in path and model.
     */
    @GET(AUDIO_CLASS_LIST)
    Observable<AudioClassListResponse> getAudioClassList(@QueryMap Map<String, Object> maps);

    @GET(AUDIO_INFO_CLASS_LIST)
    Observable<AudioInfoClassListResponse> getAudioInfoClassList(@QueryMap Map<String, Object> maps);

    @GET(AUDIO_INFO_LIST)
    Observable<AudioInfoListResponse> getAudioInfoList(@QueryMap Map<String, Object> maps);

    @GET(AUDIO_INFO_LIST_WITH_FUZZY_MATCH)
    Observable<AudioInfoListWithFuzzyMatchResponse> getAudioInfoListWithFuzzyMatch(@QueryMap Map<String, Object> maps);

    @GET(AUDIO_INFO_RECOMMEND_LIST)
    Observable<AudioInfoRecommendListResponse> getAudioInfoRecommendList(@QueryMap Map<String, Object> maps);

    @GET(TEMPLATE_GROUP_NEW_COUNT)
    Observable<TemplateGroupNewCountResp> getTemplateGroupNewCount(@QueryMap Map<String, Object> maps);


    @GET(TEMPLATE_GROUP_CLASS_LIST)
    Observable<TemplateGroupClassResponse> getTemplateGroupClassList(@QueryMap Map<String, Object> maps);

    @GET(GET_CUSTOM_CAPTIONS)
    Observable<CustomCaptionsResp> getCustomCaptions(@QueryMap Map<String, Object> maps);

    /**
     * Keyword suggestions are posted as a body, while the hot keyword list below is a GET with a
     * query map, so the two need differently built inputs.
     */
    @POST(GET_SEARCH_KEYWORD_RECOMMEND)
    Observable<TemplateSearchKeyRecommendResponse> getSearchKeyWordRecommend(@Body RequestBody content);

    @GET(GET_SEARCH_KEYWORD)
    Observable<TemplateSearchKeyResponse> getSearchKeyWord(@QueryMap Map<String, Object> params);


    /**
     * Third searchTemplate overload: a GET with a query map that returns an Observable of
     * TemplateSearchResponse, a different model from the POST overloads. Passing a Map selects
     * this overload at compile time.
     */
    @GET(SEARCH_TEMPLATE)
    Observable<TemplateSearchResponse> searchTemplate(@QueryMap Map<String, Object> params);

    /**
     * Keeps the query-map form but decodes into TemplateSearchV2Response, so moving a caller to V2
     * also means reading the V2 model.
     */
    @GET(SEARCH_TEMPLATE_V2)
    Observable<TemplateSearchV2Response> searchTemplateV2(@QueryMap Map<String, Object> params);
}
