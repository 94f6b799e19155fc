package template;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.valmenix.zoo.base.template.db.QETemplateInfo;
import com.valmenix.zoo.base.template.db.QETemplatePackage;
import com.valmenix.zoo.module_template.ParamProvider;
import com.valmenix.zoo.module_template.TemplateException;
import com.valmenix.zoo.module_template.TemplateModel;
import com.valmenix.zoo.module_template.center.ITemplateCenter;
import com.valmenix.zoo.module_template.listener.TemplateHookApiListener;
import com.valmenix.zoo.module_template.listener.TemplateListener;
import com.dordeno.mobile.platform.template.api.TemplateApiProxy;
import com.dordeno.mobile.platform.template.api.TemplateVivaApiProxy;
import com.dordeno.mobile.platform.template.api.model.CheckTextResponse;
import com.dordeno.mobile.platform.template.api.model.SpecificTemplateGroupResponse;
import com.dordeno.mobile.platform.template.api.model.SpecificTemplateInfoV2Response;
import com.dordeno.mobile.platform.template.api.model.TemplateGroupListResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateSearchKeyResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateSearchV2Response;
import com.dordeno.jallarix.common.LogUtilsV2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

import app.database.AppDatabases;
import app.videocache.CacheTimeUtil;
import app.videocache.HttpCacheStore;
import flags.FlagsKt;
import template.convert.TemplateConverter;

public class TemplateDataCenterImpl implements ITemplateCenter {

    public static final String TAG = "TemplateDataCenterImpl";

    /**
     * Read again on every request and cache-key build, so a change of country code or language
     * takes effect on the next call without rebuilding this object; the constructor requires it to
     * be non-null.
     */
    public ParamProvider paramProvider;
    /**
     * Holds each model's last successful SpecificTemplateGroupResponse as JSON under the entry
     * EDITOR_CODE_PREFIX plus the model value and the getSpecificTemplateGroup path, stored with
     * the string from buildSpecificGroupPath as its signature; requestPackageDetail writes it,
     * getLocalPackageDetailList reads it and clearTemplateCache clears it.
     */
    public HttpCacheStore diskCache;
    /**
     * Per-model template lists shared between io threads, which fill it in
     * getLocalPackageDetailList and requestPackageDetail, and the main thread, which reads it when
     * reporting results, hence the concurrent map. A key can map to an empty list after a miss in
     * getLocalPackageDetailList.
     */
    public ConcurrentHashMap<TemplateModel, List<QETemplateInfo>> packageDetailCache;
    /**
     * Optional observer of raw group responses, null until setHookApiListener is called.
     * requestPackageDetailApi and the three group-list requests pass it every response, including
     * unsuccessful ones, while requestPackageDetail passes only successful responses that carry
     * data.
     */
    public TemplateHookApiListener hookApiListener;

    /**
     * Prefix for disk-cache entry names, so a model whose getValue() returns "7" is stored under
     * "editor_x_7"; save, read, expiry check, refresh and clear all build the name this way, so
     * they only line up while they keep doing so.
     */
    public static final String EDITOR_CODE_PREFIX = "editor_x_";

    /**
     * First page number; getPackageDetailList serves database rows only for this page, and
     * requestPackageDetail asks for this page on every call.
     */
    public static final int DEFAULT_PAGE_NO = 1;
    /**
     * Page size sent by requestPackageDetail together with DEFAULT_PAGE_NO, so that call asks for
     * up to 500 templates in a single page.
     */
    public static final int PAGE_SIZE_MAX = 500;
    public static final int PAGE_SIZE_DEFAULT = 500;
    public static final int PAGE_SIZE_SMALL = 20;
    /**
     * Error code reported when a failure carries no HTTP status or server code, such as a database
     * read error or a failure in the merged search.
     */
    public static final int ERROR_CODE_UNKNOWN = -9999;

    /**
     * Creates an empty memory map and a disk cache bound to the given context; the hook listener
     * stays null until set, and no database or network work happens here.
     */
    public TemplateDataCenterImpl(Context context, @NonNull ParamProvider paramProvider) {
        this.paramProvider = paramProvider;
        this.packageDetailCache = new ConcurrentHashMap<>();
        this.diskCache = new HttpCacheStore(context);
    }

    @Override
    public void setHookApiListener(TemplateHookApiListener hookApiListener) {
        this.hookApiListener = hookApiListener;
    }

    /**
     * Forgets cached details for one model: it removes the memory entry, clears the disk-cache
     * entry whose signature is rebuilt the way getLocalPackageDetailList builds it, and writes a
     * zero time for the group-list key. The database read runs on the caller's thread, and the
     * template and package rows in the database are left in place.
     */
    @Override
    public void clearTemplateCache(TemplateModel model) {
        // Both are assigned in the constructor, but they are public fields, so a null here turns
        // the call into a no-op.
        if (packageDetailCache == null || diskCache == null) return;
        packageDetailCache.remove(model);
        // The signature handed to clearInfo is rebuilt from the model's current package rows,
        // country code and language, the same inputs getLocalPackageDetailList and
        // requestPackageDetail use, so it equals the saved one only while those inputs are
        // unchanged.
        final List<QETemplatePackage> packages = AppDatabases.getTemplateDatabase()
                .templatePackageDao().getTemplatePackageList(model.getValue());
        String groupCode = joinGroupCodes(packages);
        String countryCode = paramProvider.getCountryCode();
        String lang = paramProvider.getLang();
        String url = buildSpecificGroupPath(countryCode, lang, model, groupCode);
        diskCache.clearInfo(EDITOR_CODE_PREFIX + model.getValue(), "api/rest/tc/getSpecificTemplateGroup", url);
        // Same key requestPackageGroup and requestPackageGroupCached build for a single model, so
        // their next expiry check reads the zero time written here.
        String key = CacheTimeUtil.buildKey("api/rest/tc/getTemplateGroupList", model.getValue(), countryCode, lang);
        CacheTimeUtil.saveTime(key, 0L);
    }

    /**
     * Looks up one template row by its code on the caller's thread and returns null when there is
     * none; the model is used only in the log line.
     */
    @Override
    public QETemplateInfo queryTemplateInfo(TemplateModel model, String ttidStr) {
        QETemplateInfo info = AppDatabases.getTemplateDatabase().templateInfoDao().getTemplate(ttidStr);
        Log.d(TAG, model + ",query ttidStr=" + ttidStr + ",resultName=" + (info != null ? info.titleFromTemplate : null));
        return info;
    }

    /**
     * Loads one page of templates for a group code. The database is consulted only for page
     * DEFAULT_PAGE_NO and only when isReload is false; a non-empty row list is reported as Cache
     * and a background refresh of that page is started, while every other case goes to
     * requestPackageDetailApi with the caller's arguments and listener. The country and language
     * overrides apply only to that network request, not to the database read or the refresh.
     */
    @Override
    public void getPackageDetailList(String scTemplateCode, int pageIndex, final int pageSize,
                  boolean isReload, boolean withCountryOrLangParam, String searchCountryCode,
                  String searchLang, final TemplateListener<List<QETemplateInfo>> listener,
                  final boolean into3In1) {
        // A null or empty code is reported synchronously on the caller's thread, before any Rx
        // work starts.
        if (TextUtils.isEmpty(scTemplateCode)) {
            if (listener != null) {
                String errorMsg = "groupCode is Null when getPackageDetailList";
                listener.onError(ERROR_CODE_UNKNOWN, errorMsg);
            }
            return;
        }

        final String groupCode = scTemplateCode;
        final boolean ignoreCache = isReload;
        final int nowPageIndex = pageIndex;
        Observable.just(groupCode)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<String, List<QETemplateInfo>>() {
                    @Override
                    public List<QETemplateInfo> apply(String code) throws Exception {
                        // A reload skips the database entirely; the empty list makes onNext fall
                        // through to the network request.
                        if (ignoreCache) {
                            return new ArrayList<>();
                        }
                        List<QETemplateInfo> list = AppDatabases.getTemplateDatabase().templateInfoDao().getTemplateInfoList(code);
                        // Rows are served only on the first page: with rows stored and pageIndex 2
                        // this returns an empty list and page 2 is fetched from the network, since
                        // requestPackageDetailApi writes only pages 0 and 1 to the database.
                        if (null != list && list.size() != 0 && nowPageIndex == DEFAULT_PAGE_NO) {
                            // Starts the refresh from this io thread before the cached list is
                            // delivered. It has no listener, so its outcome only updates the
                            // database and the page timestamp, and it returns early while that
                            // timestamp has not expired; the country and language overrides are
                            // not passed.
                            requestPackageDetailApi(code, true, nowPageIndex, pageSize, false, null, null, null, into3In1);
                            Log.d(TAG, code + ",getPackageDetailList hit disk Cache,size=" + list.size());
                            return list;
                        }
                        return new ArrayList<>();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<QETemplateInfo>>() {
                    // No Disposable is kept, so once started the stream runs to its end and the
                    // listener must tolerate being called after the caller has moved on.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<QETemplateInfo> qeTemplateInfos) {
                        // An empty list covers three cases: a reload, a page other than the first,
                        // or no stored rows for the group.
                        if (qeTemplateInfos.size() != 0) {
                            if (listener != null) {
                                listener.onSuccess(TemplateListener.ResultType.Cache, qeTemplateInfos);
                            }
                        } else {
                            // Called on the main thread; requestPackageDetailApi moves its own
                            // work onto the io scheduler, and this listener then receives its Http
                            // result or error.
                            requestPackageDetailApi(groupCode, false, nowPageIndex, pageSize, withCountryOrLangParam, searchCountryCode, searchLang, listener, into3In1);
                        }
                    }

                    // Failures raised in the map step, such as the database read, arrive here, so
                    // there is no HTTP or server code to extract.
                    @Override
                    public void onError(Throwable e) {
                        int errorCode = ERROR_CODE_UNKNOWN;
                        String errorMsg = e.getMessage();
                        if (listener != null) {
                            listener.onError(errorCode, errorMsg);
                        }
                        Log.e(TAG, "getPackageDetail Cache onError code=" + errorCode + ",errorMsg=" + errorMsg, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Loads every template for a model. getLocalPackageDetailList checks memory and then the disk
     * cache on an io thread; on a hit the memory list is reported as Cache and
     * requestPackageDetail refreshes in the background, and on a miss requestPackageDetail runs
     * with the caller's listener. The model must not be null, as Observable.just throws on null in
     * RxJava 2.
     */
    @Override
    public void getPackageDetail(final TemplateModel model, final TemplateListener<List<QETemplateInfo>> listener) {
        Observable.just(model)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<TemplateModel, Boolean>() {
                    @Override
                    public Boolean apply(TemplateModel model) throws Exception {
                        List<QETemplateInfo> packages = getLocalPackageDetailList(model);
                        // getLocalPackageDetailList stores an empty list on a miss and returns it,
                        // so size alone decides between hit and miss.
                        if (packages.size() > 0) {
                            // Refresh without a listener from this io thread; while the disk entry
                            // has not expired, requestPackageDetail only calls diskCache.refresh
                            // and sends no request.
                            requestPackageDetail(model, true, null);
                            return true;
                        }
                        return false;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean hitCache) {
                        if (hitCache) {
                            if (listener != null) {
                                // Reads the map again on the main thread rather than carrying the
                                // list through the stream, so if the background refresh has
                                // already stored a newer list, that newer list is what the
                                // listener receives.
                                List<QETemplateInfo> qeTemplateInfos = packageDetailCache.get(model);
                                listener.onSuccess(TemplateListener.ResultType.Cache, qeTemplateInfos);
                            }
                        } else {
                            // On a miss the caller waits for the network; with nowIsLoadCache
                            // false, requestPackageDetail fetches without looking at expiry.
                            requestPackageDetail(model, false, listener);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        int errorCode = ERROR_CODE_UNKNOWN;
                        String errorMsg = e.getMessage();
                        if (listener != null) {
                            listener.onError(errorCode, errorMsg);
                        }
                        Log.e(TAG, "getPackageDetail Cache onError code=" + errorCode + ",errorMsg=" + errorMsg, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Asks the server whether a search text passes, sending the current country and language, and
     * reports data.pass as an Http result. There is no local cache and no retry; subscribeOn
     * covers the whole chain, so the JSON is built and the request made on io. A null text makes
     * Observable.just throw on the caller's thread.
     */
    @Override
    public void checkSearchText(String text, final TemplateListener<Boolean> listener) {
        final String data = text;
        Observable.just(text)
                .map(new Function<String, JSONObject>() {
                    @Override
                    public JSONObject apply(String params) throws Exception {
                        JSONObject jsonParam = new JSONObject();
                        String countryCode = paramProvider.getCountryCode();
                        String lang = paramProvider.getLang();
                        try {
                            jsonParam.put("text", data);
                            jsonParam.put("countryCode", countryCode);
                            jsonParam.put("lang", lang);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return jsonParam;
                    }
                })
                .flatMap(new Function<JSONObject, ObservableSource<CheckTextResponse>>() {
                    @Override
                    public ObservableSource<CheckTextResponse> apply(JSONObject jsonObject) throws Exception {
                        return TemplateApiProxy.checkText(jsonObject);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CheckTextResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CheckTextResponse result) {
                        // network
                        if (result.success) {
                            // result.data is dereferenced without a check, so the server must send
                            // data whenever success is true.
                            if (listener != null) {
                                listener.onSuccess(TemplateListener.ResultType.Http, result.data.pass);
                            }
                            Log.d(TAG, data + ",getSearchCheckText onResult after network,size=" + result.data.toString());
                        } else {
                            // A response the server marks unsuccessful is not a Throwable, so its
                            // own code and message go to onError here instead of through the Rx
                            // error path.
                            if (listener != null) {
                                listener.onError(result.code, result.message);
                            }
                            Log.d(TAG, data + ",getSearchCheckText onError after network,response.code=" + result.code + ",msg=" + result.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        int errorCode = ERROR_CODE_UNKNOWN;
                        String errorMsg = e.getMessage();
                        // Retrofit's HttpException carries the HTTP status, so a 503 reply becomes
                        // error code 503; any other throwable, such as an I/O failure, keeps
                        // ERROR_CODE_UNKNOWN with its message.
                        if (e instanceof HttpException) {
                            HttpException error = (HttpException) e;
                            errorCode = error.code();
                            errorMsg = error.message();
                        }
                        if (listener != null) {
                            listener.onError(errorCode, errorMsg);
                        }
                        Log.e(TAG, "getSearchCheckText NetWork onError code=" + errorCode + ",errorMsg=" + errorMsg, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Fetches search keywords for a type with the current country and language. Without
     * subscribeOn, Observable.just emits on the caller's thread and observeOn moves the JSON
     * building and the request to io; retry(1) resubscribes once, so a failing request is tried
     * twice before onError.
     */
    @Override
    public void getSearchKeyWord(int type, final TemplateListener<TemplateSearchKeyResponse> listener) {
        Observable.just(type)
                .observeOn(Schedulers.io())
                .map(new Function<Integer, JSONObject>() {
                    @Override
                    public JSONObject apply(@NonNull Integer integer) throws Exception {
                        JSONObject jsonObj = new JSONObject();
                        String countryCode = paramProvider.getCountryCode();
                        String lang = paramProvider.getLang();
                        try {
                            jsonObj.put("country", countryCode);
                            jsonObj.put("lang", lang);
                            // Uses the method argument directly; the emitted integer in apply
                            // holds the same value.
                            jsonObj.put("type", type);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return jsonObj;
                    }
                })
                .flatMap(new Function<JSONObject, ObservableSource<TemplateSearchKeyResponse>>() {
                    @Override
                    public ObservableSource<TemplateSearchKeyResponse> apply(JSONObject jsonObject) throws Exception {
                        return TemplateApiProxy.getSearchKeyWord(jsonObject).retry(1);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TemplateSearchKeyResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(TemplateSearchKeyResponse response) {
                        // network
                        if (response.success) {
                            // The whole response object is passed on, not just its data.
                            if (listener != null) {
                                listener.onSuccess(TemplateListener.ResultType.Http, response);
                            }
                            Log.d(TAG, type + ",requestSpecificTemplateInfoV2 onResult after network,size=" + response.toString());
                        } else {
                            if (listener != null) {
                                listener.onError(response.code, response.message);
                            }
                            Log.d(TAG, type + ",requestSpecificTemplateInfoV2 onError after network,response.code=" + response.code + ",msg=" + response.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        int errorCode = ERROR_CODE_UNKNOWN;
                        String errorMsg = e.getMessage();
                        if (e instanceof HttpException) {
                            HttpException error = (HttpException) e;
                            errorCode = error.code();
                            errorMsg = error.message();
                        }
                        if (listener != null) {
                            listener.onError(errorCode, errorMsg);
                        }
                        Log.e(TAG, "requestSpecificTemplateInfoV2 NetWork onError code=" + errorCode + ",errorMsg=" + errorMsg, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Runs two keyword searches together, one with needTopOfWeek false and one with it true, and
     * reports the merged results grouped by model. zip waits for one list from each; if either
     * fails, the listener gets ERROR_CODE_UNKNOWN with the exception's toString text, so the
     * server or HTTP code from searchTemplateV2 does not reach the caller.
     */
    @Override
    public void searchTemplate(String keywords, final TemplateListener<HashMap<TemplateModel, List<TemplateSearchV2Response.Data>>> listener) {
        final String keyword = keywords;

        // Both inner requests deliver on the main thread, so this zip function and the map after
        // it run there; subscribeOn(io) only moves the two subscriptions, which is where the
        // requests are started.
        Observable.zip(searchTemplates(keyword, false), searchTemplates(keyword, true), new BiFunction<List<TemplateSearchV2Response.Data>, List<TemplateSearchV2Response.Data>, List<TemplateSearchV2Response.Data>>() {
            @Override
            public List<TemplateSearchV2Response.Data> apply(List<TemplateSearchV2Response.Data> newestSearchResults, List<TemplateSearchV2Response.Data> hottestSearchResult) throws Exception {
                // Keeps order: all results of the first search, then all of the second. An entry
                // returned by both searches appears twice.
                List<TemplateSearchV2Response.Data> results = new ArrayList<>();
                results.addAll(newestSearchResults);
                results.addAll(hottestSearchResult);
                return results;
            }
        }).map(new Function<List<TemplateSearchV2Response.Data>, HashMap<TemplateModel, List<TemplateSearchV2Response.Data>>>() {
            @Override
            public HashMap<TemplateModel, List<TemplateSearchV2Response.Data>> apply(List<TemplateSearchV2Response.Data> responses) throws Exception {
                HashMap<TemplateModel, List<TemplateSearchV2Response.Data>> results = new HashMap<TemplateModel, List<TemplateSearchV2Response.Data>>();
                // Only entries whose tcid is "1" are kept, all under TOP_OF_WEEK, and every other
                // entry is dropped. For example, 3 plus 2 results with four tcid "1" entries give
                // a map with one key holding those four in merged order, and none give an empty
                // map.
                for (TemplateSearchV2Response.Data data : responses) {
                    if ("1".equals(data.tcid)) {
                        addSearchResult(results, TemplateModel.TOP_OF_WEEK, data);
                    }
                }
                return results;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HashMap<TemplateModel, List<TemplateSearchV2Response.Data>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HashMap<TemplateModel, List<TemplateSearchV2Response.Data>> searchResult) {
                        if (listener != null) {
                            listener.onSuccess(TemplateListener.ResultType.Http, searchResult);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // For a failed inner search this is the Exception built in
                        // searchTemplates, so the text is its message prefixed with the exception
                        // class name.
                        if (listener != null) {
                            listener.onError(ERROR_CODE_UNKNOWN, e.toString());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Returns one template by code, from the database when a row exists, otherwise from the
     * network through requestSpecificTemplateInfo. No background refresh follows a database hit,
     * and requestSpecificTemplateInfo does not write its result to the database.
     */
    @Override
    public void getSpecificTemplateInfo(final String templateCode, final TemplateListener<QETemplateInfo> listener) {
        // A null or empty code is reported synchronously on the caller's thread.
        if (TextUtils.isEmpty(templateCode)) {
            if (listener != null) {
                String errorMsg = "templateCode is Null when getSpecificTemplateInfoV2";
                listener.onError(ERROR_CODE_UNKNOWN, errorMsg);
            }
            return;
        }
        Observable.just(templateCode)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<String, QETemplateInfo>() {
                    @Override
                    public QETemplateInfo apply(String ttIdHex) throws Exception {
                        QETemplateInfo result = AppDatabases.getTemplateDatabase().templateInfoDao().getTemplate(ttIdHex);
                        if (result != null) {
                            return result;
                        }
                        // RxJava 2 forbids a null result from map, hence a new object on a miss
                        // rather than null.
                        return new QETemplateInfo();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<QETemplateInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(QETemplateInfo localTemplate) {
                        // The empty stand-in for a missing row counts as a miss and goes to the
                        // network.
                        if (localTemplate != null && !TextUtils.isEmpty(localTemplate.templateCode)) {
                            if (listener != null) {
                                listener.onSuccess(TemplateListener.ResultType.Cache, localTemplate);
                            }
                        } else {
                            requestSpecificTemplateInfo(templateCode, listener);
                        }
                    }

                    // Only the database step can fail here; network errors are reported by
                    // requestSpecificTemplateInfo to the same listener.
                    @Override
                    public void onError(Throwable e) {
                        int errorCode = ERROR_CODE_UNKNOWN;
                        String errorMsg = e.getMessage();
                        if (listener != null) {
                            listener.onError(errorCode, errorMsg);
                        }
                        Log.e(TAG, "getSpecificTemplateInfoV2 Cache onError code=" + errorCode + ",errorMsg=" + errorMsg, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Loads the group packages of one model from the database. Stored rows are reported as Cache
     * and, when a listener is given, followed by a background requestPackageGroupCached refresh;
     * with no rows, requestPackageGroupCached runs with the listener and its Http result is what
     * the caller sees.
     */
    @Override
    public void getPackageGroup(final TemplateModel model, final TemplateListener<List<QETemplatePackage>> listener) {
        final String countryCode = paramProvider.getCountryCode();
        final String lang = paramProvider.getLang();
        Observable.just(model)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<TemplateModel, List<QETemplatePackage>>() {
                    @Override
                    public List<QETemplatePackage> apply(TemplateModel model) throws Exception {
                        return AppDatabases.getTemplateDatabase().templatePackageDao().getTemplatePackageList(model.getValue());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<QETemplatePackage>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<QETemplatePackage> templatePackages) {
                        // Both the Cache report and the refresh sit inside the listener check, so
                        // with a null listener a database hit starts no refresh.
                        if (templatePackages.size() > 0) {
                            if (listener != null) {
                                listener.onSuccess(TemplateListener.ResultType.Cache, templatePackages);
                                // Started on the main thread after the Cache result has been
                                // delivered; with nowIsLoadCache true it builds the JSON but
                                // returns before any request while the group-list timestamp is
                                // fresh, and when it does run it replaces the model's rows without
                                // telling anyone.
                                requestPackageGroupCached(model, true, null);
                                Log.d(TAG, model + ",getPackageGroup hit Cache,onResult size=" + templatePackages.size());
                            }
                        } else {
                            requestPackageGroupCached(model, false, listener);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        int errorCode = ERROR_CODE_UNKNOWN;
                        String errorMsg = e.getMessage();
                        if (listener != null) {
                            listener.onError(errorCode, errorMsg);
                        }
                        Log.e(TAG, "getPackageGroup Cache onError code=" + errorCode + ",errorMsg=" + errorMsg, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Works like getPackageGroup for several models, with one database query and, on a miss, one
     * combined network request through requestPackageGroupForModels.
     */
    @Override
    public void getPackageGroups(final List<TemplateModel> models, final TemplateListener<List<QETemplatePackage>> listener) {
        final String countryCode = paramProvider.getCountryCode();
        final String lang = paramProvider.getLang();
        Observable.just(models)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<List<TemplateModel>, List<QETemplatePackage>>() {
                    @Override
                    public List<QETemplatePackage> apply(List<TemplateModel> models) throws Exception {
                        List<String> modelList = new ArrayList<>();
                        for (TemplateModel m : models) {
                            modelList.add(m.getValue());
                        }
                        // Model values are passed as a list to a DAO overload, so one query
                        // returns rows for every listed model.
                        return AppDatabases.getTemplateDatabase().templatePackageDao().getTemplatePackageList(modelList);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<QETemplatePackage>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<QETemplatePackage> templatePackages) {
                        // Any row for any model counts as a hit: with models A and B where only A
                        // has rows, the listener gets A's rows as Cache, and B's packages reach
                        // the database only through the background refresh if its timestamp has
                        // expired.
                        if (templatePackages.size() > 0) {
                            if (listener != null) {
                                listener.onSuccess(TemplateListener.ResultType.Cache, templatePackages);
                                // The refresh key is built from the joined model values in list
                                // order, so [A, B] and [B, A] are passed to CacheTimeUtil.buildKey
                                // as different strings.
                                requestPackageGroupForModels(models, true, null);
                                Log.d(TAG, ",getPackageGroup hit Cache,onResult size=" + templatePackages.size());
                            }
                        } else {
                            requestPackageGroupForModels(models, false, listener);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        int errorCode = ERROR_CODE_UNKNOWN;
                        String errorMsg = e.getMessage();
                        if (listener != null) {
                            listener.onError(errorCode, errorMsg);
                        }
                        Log.e(TAG, "getPackageGroup Cache onError code=" + errorCode + ",errorMsg=" + errorMsg, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Returns a model's templates from memory, else from the disk cache, else an empty list that
     * it also stores. It reads the database and disk directly on whatever thread calls it;
     * getPackageDetail calls it on io.
     */
    @Override
    public List<QETemplateInfo> getLocalPackageDetailList(TemplateModel model) {
        List<QETemplateInfo> packages = packageDetailCache.get(model);
        // An empty memory entry is treated as a miss, so a model stored as an empty list is looked
        // up on disk again on the next call.
        if (packages != null && packages.size() > 0) {
            Log.d(TAG, model + ",getPackageDetailList hit memory Cache,size=" + packages.size());
            return packages;
        }

        // The disk signature is rebuilt from the current package rows, country and language, as
        // requestPackageDetail built it when saving; if any of these changed, the lookup uses a
        // different signature.
        List<QETemplatePackage> templatePackages = AppDatabases.getTemplateDatabase().templatePackageDao().getTemplatePackageList(model.getValue());
        String groupCode = joinGroupCodes(templatePackages);

        String countryCode = paramProvider.getCountryCode();
        String lang = paramProvider.getLang();

        String url = buildSpecificGroupPath(countryCode, lang, model, groupCode);
        String json = diskCache.getInfoBySignature(EDITOR_CODE_PREFIX + model.getValue(), "api/rest/tc/getSpecificTemplateGroup", url);
        if (!TextUtils.isEmpty(json)) {
            // The stored JSON is the Gson form of a SpecificTemplateGroupResponse written by
            // requestPackageDetail, so it parses back into that type; a malformed string makes
            // Gson throw to the caller.
            SpecificTemplateGroupResponse response = new Gson().fromJson(json, SpecificTemplateGroupResponse.class);
            packages = TemplateConverter.toTemplateInfoList(response);
            // A parsed response that converts to no templates leaves the memory map untouched.
            if (packages.size() > 0) {
                Log.d(TAG, model + ",getPackageDetailList hit disk Cache,size=" + packages.size());
                packageDetailCache.put(model, packages);
            }
        }
        // Storing an empty list lets the caller get a list object even on a miss.
        if (packageDetailCache.get(model) == null) {
            packageDetailCache.put(model, new ArrayList());
        }

        return packageDetailCache.get(model);
    }

    @Override
    public void getTemplateList(int pageNo, int pageSize, int groupType, String packageArr, String tcid) {
    }

    /**
     * Wraps searchTemplateV2 in an Observable for zip: each subscription starts a new request, a
     * success emits one list and an error becomes an Exception holding only the message, so the
     * numeric code is dropped. The emitter is not completed.
     */
    public final Observable<List<TemplateSearchV2Response.Data>> searchTemplates(final String keyword, final boolean needTopOfWeek) {
        return Observable.create(new ObservableOnSubscribe<List<TemplateSearchV2Response.Data>>() {
            @Override
            public void subscribe(ObservableEmitter<List<TemplateSearchV2Response.Data>> emitter) throws Exception {
                searchTemplateV2(keyword, needTopOfWeek, new TemplateListener<List<TemplateSearchV2Response.Data>>() {
                    @Override
                    public void onSuccess(ResultType resultType, List<TemplateSearchV2Response.Data> data) {
                        emitter.onNext(data);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        emitter.onError(new Exception(msg));
                    }
                });
            }
        });
    }

    /**
     * Concatenates its parts with no separators, so "US", "en", group codes "a,b" and model value
     * "7" give "api/rest/tc/getSpecificTemplateGroupUSena,b7". The result serves as the disk-cache
     * signature when saving, reading and clearing.
     */
    public final String buildSpecificGroupPath(String countryCode, String lang, TemplateModel templateModel, String groupCode) {
        return "api/rest/tc/getSpecificTemplateGroup" + countryCode + lang + groupCode + templateModel.getValue();
    }

    /**
     * Joins groupCode values in list order with commas and drops the trailing one: ["g1", "g2"]
     * gives "g1,g2" and an empty list gives "". A null groupCode is appended as the text "null" by
     * StringBuilder.
     */
    public final String joinGroupCodes(List<QETemplatePackage> packages) {
        StringBuilder sb = new StringBuilder();
        for (QETemplatePackage info : packages) {
            sb.append(info.groupCode);
            sb.append(",");
        }
        String groupCode = sb.toString();
        // sb and groupCode have the same length here, so the substring removes exactly the final
        // comma.
        if (groupCode.endsWith(",")) {
            groupCode = groupCode.substring(0, sb.length() - 1);
        }
        return groupCode;
    }

    /**
     * Fetches one page of a group's templates. With nowIsLoadCache true it first returns silently
     * while the per-page timestamp has not expired; otherwise it posts the request, retrying once,
     * stores pages 0 and 1 in the database, marks the page timestamp and reports the list as Http.
     * A success with no data becomes a TemplateException carrying the response code and reaches
     * onError like a failure.
     */
    public final void requestPackageDetailApi(final String scTemplateCode,
                                         final boolean nowIsLoadCache,
                                         int pageNum,
                                         int pageSize,
                                         boolean withCountryOrLangParam,
                                         String searchCountryCode,
                                         String searchLang,
                                         final TemplateListener<List<QETemplateInfo>> listener,
                                         final boolean into3In1) {
        if (TextUtils.isEmpty(scTemplateCode)) {
            if (listener != null) {
                String errorMsg = "groupCode is Null when requestPackageDetailApi";
                listener.onError(ERROR_CODE_UNKNOWN, errorMsg);
            }
            return;
        }
        final String groupCode = scTemplateCode;
        final int nowPageIndex = pageNum;
        final int nowPageSize = pageSize;
        final String countryCode = paramProvider.getCountryCode();
        final String lang = paramProvider.getLang();
        // The timestamp key includes the page number, so each page of a group expires on its own.
        final String cacheKey = CacheTimeUtil.buildKeyWithIndex("api/rest/tc/getSpecificTemplateGroup", groupCode, countryCode, lang, pageNum);
        // Only background refreshes consult the timestamp; a call with nowIsLoadCache false
        // fetches regardless of it.
        if (nowIsLoadCache) {
            if (!CacheTimeUtil.isExpired(cacheKey)) {
                Log.e(TAG, "getPackageDetail requestPackageDetailApi not expired");
                return;
            }
        }

        Observable.just(groupCode)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<String, JSONObject>() {
                    @Override
                    public JSONObject apply(String groupCode) throws Exception {
                        JSONObject jsonParam = new JSONObject();
                        JSONObject jsonParam2 = new JSONObject();
                        String countryCode = paramProvider.getCountryCode();
                        String lang = paramProvider.getLang();
                        try {
                            jsonParam.put("countryCode", countryCode);
                            jsonParam.put("lang", lang);
                            jsonParam.put("applyTopRule", true);
                            jsonParam.put("groupCodes", groupCode);
                            jsonParam.put("templateType", "1");
                            // The caller's page number and size are sent as given, with no bounds
                            // applied.
                            jsonParam.put("applyPagination", true);
                            jsonParam.put("pageNum", nowPageIndex);
                            jsonParam.put("pageSize", nowPageSize);
                            // With the flag set, the override country and language go into a
                            // nested SearchObjectParam, each only when non-empty, and with both
                            // empty the nested object is sent empty; without the flag no
                            // SearchObjectParam is sent.
                            if (withCountryOrLangParam) {
                                if (null != searchCountryCode && !searchCountryCode.isEmpty()) {

                                    jsonParam2.put("countryCode", searchCountryCode);
                                }
                                if (null != searchLang && !searchLang.isEmpty()) {
                                    jsonParam2.put("lang", searchLang);
                                }


                                jsonParam.put("SearchObjectParam", jsonParam2);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return jsonParam;
                    }
                })
                .flatMap(new Function<JSONObject, ObservableSource<SpecificTemplateGroupResponse>>() {
                    @Override
                    public ObservableSource<SpecificTemplateGroupResponse> apply(JSONObject jsonObject) throws Exception {
                        // retry(1) resubscribes once on error, giving two attempts; the JSON is
                        // built only once, upstream of the retry.
                        return TemplateApiProxy.getSpecificTemplateGroupV2Cache(jsonObject).retry(1);
                    }
                })
                .doOnNext(new Consumer<SpecificTemplateGroupResponse>() {
                    @Override
                    public void accept(SpecificTemplateGroupResponse response) throws Exception {
                        if (hookApiListener != null) {
                            hookApiListener.onSpecificTemplateGroupResponse(response);
                        }
                    }
                })
                .map(new Function<SpecificTemplateGroupResponse, List<QETemplateInfo>>() {
                    @Override
                    public List<QETemplateInfo> apply(SpecificTemplateGroupResponse response) throws Exception {
                        if (response.success) {
                            // network
                            if (response.data != null && response.data.size() != 0) {
                                List<QETemplateInfo> list = TemplateConverter.toTemplateInfoList(response);
                                // Only pages 0 and 1 are written, so later pages go to the
                                // listener but not to the database; page 3 with 20 items delivers
                                // 20 items and leaves the stored rows as they were.
                                if ((1 == nowPageIndex || nowPageIndex == 0)) {
                                    AppDatabases.getTemplateDatabase().templateInfoDao().insertTemplateList(list);
                                }

                                // Marked for every successful page, including pages not written to
                                // the database, so a later refresh of that page waits for this
                                // timestamp to expire.
                                CacheTimeUtil.markTime(cacheKey);
                                Log.d(TAG, groupCode + ",getPackageDetail save after network,size=" + list.size());
                                return list;
                            }
                        }
                        // Reached for an unsuccessful response and for a successful one with null
                        // or empty data; onError unpacks its code and message.
                        throw new TemplateException(response.code, response.message);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<QETemplateInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<QETemplateInfo> templatePackages) {
                        if (listener != null) {
                            listener.onSuccess(TemplateListener.ResultType.Http, templatePackages);
                        }
                        Log.d(TAG, groupCode + ",getPackageDetail onResult after network,size=" + templatePackages.size());
                    }

                    @Override
                    public void onError(Throwable e) {
                        int errorCode = ERROR_CODE_UNKNOWN;
                        String errorMsg = e.getMessage();
                        if (e instanceof HttpException) {
                            HttpException error = (HttpException) e;
                            errorCode = error.code();
                            errorMsg = error.message();
                        } else if (e instanceof TemplateException) {
                            TemplateException templateException = (TemplateException) e;
                            errorCode = templateException.code;
                            errorMsg = templateException.message;
                        }
                        if (listener != null) {
                            listener.onError(errorCode, errorMsg);
                        }
                        Log.e(TAG, "getPackage NetWork onError code=" + errorCode + ",errorMsg=" + errorMsg, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fetches every template of a model in one page of up to PAGE_SIZE_MAX through
     * TemplateVivaApiProxy, naming the model's stored group codes. When refreshing and the disk
     * entry is not expired, it calls diskCache.refresh and returns without a request. A successful
     * response with data is saved as JSON to the disk cache, inserted into the database and put
     * into the memory map on io, and the listener then receives the map's entry as Http.
     */
    public void requestPackageDetail(TemplateModel model, boolean nowIsLoadCache, TemplateListener<List<QETemplateInfo>> listener) {
        if (nowIsLoadCache && !diskCache.isExpired(EDITOR_CODE_PREFIX + model.getValue(), "api/rest/tc/getSpecificTemplateGroup")) {
            Log.e(TAG, "getPackageDetail requestEditorPackageDetailApi not expired");
            diskCache.refresh(EDITOR_CODE_PREFIX + model.getValue(), "api/rest/tc/getSpecificTemplateGroup");
            return;
        }
        // Mutable holder so the signature built inside the map step can be read later in doOnNext;
        // both steps belong to one subscription, so the append happens before the save.
        final StringBuilder cacheKey = new StringBuilder();
        // The subscribeOn further down moves the whole subscription to io, so the database read in
        // map does not run on the caller's thread.
        Observable.just(model)
                .observeOn(Schedulers.io())
                .map(new Function<TemplateModel, JSONObject>() {
                    @Override
                    public JSONObject apply(TemplateModel model) throws Exception {
                        // Group codes come from the model's stored package rows, so packages must
                        // already be in the database (for example through getPackageGroup) for the
                        // request to name any groups; with no rows the joined string is empty.
                        List<QETemplatePackage> templatePackages = AppDatabases.getTemplateDatabase().templatePackageDao().getTemplatePackageList(model.getValue());
                        JSONObject jsonObj = new JSONObject();
                        String groupCode = joinGroupCodes(templatePackages);

                        String countryCode = paramProvider.getCountryCode();
                        String lang = paramProvider.getLang();

                        try {
                            jsonObj.put("countryCode", countryCode);
                            jsonObj.put("lang", lang);
                            jsonObj.put("applyTopRule", true);
                            jsonObj.put("groupCodes", groupCode);
                            jsonObj.put("templateType", "1");
                            jsonObj.put("pageNum", DEFAULT_PAGE_NO);
                            jsonObj.put("pageSize", PAGE_SIZE_MAX);
                            jsonObj.put("modelCodeList", model.getValue());
                            // FlagsKt.isEnabled() picks deliveryType 3 or 2 and FlagsKt.getTag()
                            // supplies detailDelivery; searchTemplateV2 sends the same pair.
                            jsonObj.put("deliveryType",FlagsKt.isEnabled()?3:2);
                            jsonObj.put("detailDelivery",FlagsKt.getTag());
                            // The signature is built from the same values sent in the request, so
                            // the saved disk entry is tied to the request that produced it.
                            cacheKey.append(buildSpecificGroupPath(countryCode, lang, model, groupCode));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return jsonObj;
                    }
                })
                .flatMap(new Function<JSONObject, ObservableSource<SpecificTemplateGroupResponse>>() {
                    @Override
                    public ObservableSource<SpecificTemplateGroupResponse> apply(JSONObject jsonObject) throws Exception {
                        return TemplateVivaApiProxy.getSpecificSizeTemplateGroupV2Cache(jsonObject).retry(1);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnNext(new Consumer<SpecificTemplateGroupResponse>() {
                    @Override
                    public void accept(SpecificTemplateGroupResponse response) throws Exception {
                        // Nothing is stored for an unsuccessful response or one with no data,
                        // leaving the previous disk, database and memory entries in place; the
                        // hook is called only in the stored case.
                        if (response.success) {
                            if (response.data != null && response.data.size() != 0) {
                                final String json = new Gson().toJson(response);
                                diskCache.save(EDITOR_CODE_PREFIX + model.getValue(), "api/rest/tc/getSpecificTemplateGroup", json, cacheKey.toString());
                                // Copying into a new ArrayList gives the memory map and the
                                // database insert a list owned by this method.
                                List<QETemplateInfo> list = new ArrayList<>(TemplateConverter.toTemplateInfoList(response));
                                Log.d(TAG, model + ",getPackageDetail save after network,size=" + list.size());
                                // A response with data that converts to no templates updates the
                                // disk cache but not the database or memory map.
                                if (list.size() > 0) {
                                    AppDatabases.getTemplateDatabase().templateInfoDao().insertTemplateList(list);
                                    packageDetailCache.put(model, list);
                                }
                                if (hookApiListener != null) {
                                    hookApiListener.onSpecificTemplateGroupResponse(response);
                                }
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SpecificTemplateGroupResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SpecificTemplateGroupResponse result) {
                        if (result.success) {
                            if (listener != null) {
                                // The listener receives the memory entry rather than the response:
                                // after a successful store that is the converted list, otherwise
                                // it is whatever the map already held for the model.
                                listener.onSuccess(TemplateListener.ResultType.Http, packageDetailCache.get(model));
                            }
                            Log.d(TAG, model + ",getPackageDetail onResult after network,size=" + (result.data != null ? result.data.size() : 0));
                        } else {
                            if (listener != null) {
                                listener.onError(result.code, result.message);
                            }
                            Log.d(TAG, model + ",getPackageDetail onError after network,response.code=" + result.code + ",msg=" + result.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        int errorCode = ERROR_CODE_UNKNOWN;
                        String errorMsg = e.getMessage();
                        if (e instanceof HttpException) {
                            HttpException error = (HttpException) e;
                            errorCode = error.code();
                            errorMsg = error.message();
                        }
                        if (listener != null) {
                            listener.onError(errorCode, errorMsg);
                        }
                        Log.e(TAG, "getPackage NetWork onError code=" + errorCode + ",errorMsg=" + errorMsg, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fetches a model's group packages through getTemplateGroupListV2 and replaces the model's
     * stored packages with those filtered from the response. The request JSON and timestamp key
     * are built on the caller's thread; a refresh with nowIsLoadCache true returns while the
     * timestamp is fresh, and when it does run it does not call onSuccess.
     */
    public final void requestPackageGroup(final TemplateModel model, boolean nowIsLoadCache, TemplateListener<List<QETemplatePackage>> listener) {
        final String countryCode = paramProvider.getCountryCode();
        final String lang = paramProvider.getLang();
        JSONObject json = new JSONObject();
        try {
            json.put("countryCode", countryCode);
            json.put("lang", lang);
            // The model value is sent both as model and as modelCodeList.
            json.put("model", model.getValue());
            json.put("modelCodeList", model.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Same key clearTemplateCache zeroes and requestPackageGroupCached uses, so both request
        // methods share one timestamp per model, country and language.
        final String cacheKey = CacheTimeUtil.buildKey("api/rest/tc/getTemplateGroupList", model.getValue(), countryCode, lang);
        if (nowIsLoadCache) {
            if (!CacheTimeUtil.isExpired(cacheKey)) {
                Log.e(TAG, "getPackageGroup requestPackageGroupApi not expired");
                return;
            }
        }
        // retry(1) sits on the API observable, so a failed request is repeated once with the same
        // JSON before the error reaches onError.
        TemplateApiProxy.getTemplateGroupListV2(json)
                .retry(1)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnNext(new Consumer<TemplateGroupListResponse>() {
                    @Override
                    public void accept(TemplateGroupListResponse response) throws Exception {
                        LogUtilsV2.i("TemplateFragment : requestPackageGroupApi accept");
                        if (hookApiListener != null) {
                            hookApiListener.onTemplateGroupListResponse(response);
                        }
                    }
                }).map(new Function<TemplateGroupListResponse, List<QETemplatePackage>>() {
            @Override
            public List<QETemplatePackage> apply(TemplateGroupListResponse response) throws Exception {
                LogUtilsV2.i("TemplateFragment : requestPackageGroupApi apply");
                if (response.success) {
                    // filterPackagesByModel selects this model's packages from the response, and
                    // those replace the model's rows in one transaction.
                    List<QETemplatePackage> list = TemplateConverter.filterPackagesByModel(model, response);
                    replaceModelPackages(model, list);
                    // Marked after the database write, so a failed write throws out of this map
                    // step, skips the mark and lets the next refresh try again.
                    CacheTimeUtil.markTime(cacheKey);
                    return list;
                }
                throw new TemplateException(response.code, response.message);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<QETemplatePackage>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<QETemplatePackage> templatePackages) {
                        LogUtilsV2.i("TemplateFragment : requestPackageGroupApi onNext");
                        // A background refresh reports nothing, even on success; its effect is the
                        // replaced rows and the marked timestamp.
                        if (nowIsLoadCache) {
                            return;
                        }
                        if (listener != null) {
                            listener.onSuccess(TemplateListener.ResultType.Http, templatePackages);
                        }
                        Log.d(TAG, model + ",getPackageGroup onResult after network,size=" + templatePackages.size());
                    }

                    @Override
                    public void onError(Throwable e) {
                        int errorCode = ERROR_CODE_UNKNOWN;
                        String errorMsg = e.getMessage();

                        if (e instanceof HttpException) {
                            HttpException error = (HttpException) e;
                            errorCode = error.code();
                            errorMsg = error.message();
                        } else if (e instanceof TemplateException) {
                            TemplateException templateException = (TemplateException) e;
                            errorCode = templateException.code;
                            errorMsg = templateException.message;
                        }
                        LogUtilsV2.i("TemplateFragment : requestPackageGroupApi onError errorCode = " + errorCode + " ，errorMsg = " + errorMsg);
                        if (listener != null) {
                            listener.onError(errorCode, errorMsg);
                        }
                        Log.e(TAG, "getPackageGroup Network onError code=" + errorCode + ",errorMsg=" + errorMsg, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Same flow as requestPackageGroup but through getTemplateGroupListV2Cache, with the response
     * size logged; getPackageGroup uses this variant both for its refresh and for its miss.
     */
    public final void requestPackageGroupCached(final TemplateModel model, boolean nowIsLoadCache, TemplateListener<List<QETemplatePackage>> listener) {
        final String countryCode = paramProvider.getCountryCode();
        final String lang = paramProvider.getLang();
        JSONObject json = new JSONObject();
        try {
            json.put("countryCode", countryCode);
            json.put("lang", lang);
            json.put("model", model.getValue());
            json.put("modelCodeList", model.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String cacheKey = CacheTimeUtil.buildKey("api/rest/tc/getTemplateGroupList", model.getValue(), countryCode, lang);
        if (nowIsLoadCache) {
            if (!CacheTimeUtil.isExpired(cacheKey)) {
                Log.e(TAG, "getPackageGroup requestPackageGroupApi not expired");
                return;
            }
        }
        TemplateApiProxy.getTemplateGroupListV2Cache(json)
                .retry(1)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnNext(new Consumer<TemplateGroupListResponse>() {
                    @Override
                    public void accept(TemplateGroupListResponse response) throws Exception {
                        LogUtilsV2.i("TemplateFragment : requestPackageGroupApi accept");
                        if (hookApiListener != null) {
                            hookApiListener.onTemplateGroupListResponse(response);
                        }
                    }
                }).map(new Function<TemplateGroupListResponse, List<QETemplatePackage>>() {
            @Override
            public List<QETemplatePackage> apply(TemplateGroupListResponse response) throws Exception {
                LogUtilsV2.i("TemplateFragment : requestPackageGroupApi apply");
                // Logs the raw response size before success is checked, so unsuccessful responses
                // are logged too.
                Log.e("template", "size:" + (response.data != null ? response.data.size() : 0));
                if (response.success) {
                    List<QETemplatePackage> list = TemplateConverter.filterPackagesByModel(model, response);
                    replaceModelPackages(model, list);
                    CacheTimeUtil.markTime(cacheKey);
                    return list;
                }
                throw new TemplateException(response.code, response.message);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<QETemplatePackage>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<QETemplatePackage> templatePackages) {
                        LogUtilsV2.i("TemplateFragment : requestPackageGroupApi onNext");
                        if (nowIsLoadCache) {
                            return;
                        }
                        if (listener != null) {
                            listener.onSuccess(TemplateListener.ResultType.Http, templatePackages);
                        }
                        Log.d(TAG, model + ",getPackageGroup onResult after network,size=" + templatePackages.size());
                    }

                    @Override
                    public void onError(Throwable e) {
                        int errorCode = ERROR_CODE_UNKNOWN;
                        String errorMsg = e.getMessage();

                        if (e instanceof HttpException) {
                            HttpException error = (HttpException) e;
                            errorCode = error.code();
                            errorMsg = error.message();
                        } else if (e instanceof TemplateException) {
                            TemplateException templateException = (TemplateException) e;
                            errorCode = templateException.code;
                            errorMsg = templateException.message;
                        }
                        LogUtilsV2.i("TemplateFragment : requestPackageGroupApi onError errorCode = " + errorCode + " ，errorMsg = " + errorMsg);
                        if (listener != null) {
                            listener.onError(errorCode, errorMsg);
                        }
                        Log.e(TAG, "getPackageGroup Network onError code=" + errorCode + ",errorMsg=" + errorMsg, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fetches group packages for several models in one request: model values are joined with
     * commas in list order, so values "1" and "2" give "1,2", which is sent as model and
     * modelCodeList and also keys the timestamp. The response is split per model, each model's
     * rows are replaced, and the listener gets all packages concatenated in model order.
     */
    public final void requestPackageGroupForModels(final List<TemplateModel> models, boolean nowIsLoadCache, final TemplateListener<List<QETemplatePackage>> listener) {
        final String countryCode = paramProvider.getCountryCode();
        final String lang = paramProvider.getLang();

        JSONObject json = new JSONObject();
        StringBuilder sb = new StringBuilder();
        try {
            // A comma goes only between values, so no trailing comma needs trimming; an empty
            // model list gives an empty string.
            for (int i = 0; i < models.size(); i++) {
                sb.append(models.get(i).getValue());
                if (i < models.size() - 1) {
                    sb.append(",");
                }
            }
            json.put("countryCode", countryCode);
            json.put("lang", lang);
            json.put("model", sb.toString());
            json.put("modelCodeList", sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String cacheKey = CacheTimeUtil.buildKey("api/rest/tc/getTemplateGroupList", sb.toString(), countryCode, lang);
        if (nowIsLoadCache) {
            if (!CacheTimeUtil.isExpired(cacheKey)) {
                Log.e(TAG, "getPackageGroup requestPackageGroupApi not expired");
                return;
            }
        }
        TemplateApiProxy.getTemplateGroupListV2Cache(json)
                .retry(1)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnNext(new Consumer<TemplateGroupListResponse>() {
                    @Override
                    public void accept(TemplateGroupListResponse response) throws Exception {
                        LogUtilsV2.i("TemplateFragment : requestPackageGroupApi accept");
                        if (hookApiListener != null) {
                            hookApiListener.onTemplateGroupListResponse(response);
                        }
                    }
                }).map(new Function<TemplateGroupListResponse, List<QETemplatePackage>>() {
            @Override
            public List<QETemplatePackage> apply(TemplateGroupListResponse response) throws Exception {
                LogUtilsV2.i("TemplateFragment : requestPackageGroupApi apply");
                Log.e("template", "size:" + (response.data != null ? response.data.size() : 0));
                if (response.success) {
                    List<QETemplatePackage> packages = new ArrayList<>();
                    // Each model's stored rows are replaced by whatever filterPackagesByModel
                    // returns for it from the shared response, even when that is empty.
                    for (TemplateModel model : models) {
                        List<QETemplatePackage> list = TemplateConverter.filterPackagesByModel(model, response);
                        replaceModelPackages(model, list);
                        // With more than one model this marks only the combined key, once per
                        // model, so the single-model keys read by requestPackageGroup and
                        // requestPackageGroupCached are not marked by this call.
                        CacheTimeUtil.markTime(cacheKey);
                        packages.addAll(list);
                    }

                    return packages;
                }
                throw new TemplateException(response.code, response.message);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<QETemplatePackage>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<QETemplatePackage> templatePackages) {
                        LogUtilsV2.i("TemplateFragment : requestPackageGroupApi onNext");
                        if (nowIsLoadCache) {
                            return;
                        }
                        if (listener != null) {
                            listener.onSuccess(TemplateListener.ResultType.Http, templatePackages);
                        }
                        Log.d(TAG, "getPackageGroup onResult after network,size=" + templatePackages.size());
                    }

                    @Override
                    public void onError(Throwable e) {
                        int errorCode = ERROR_CODE_UNKNOWN;
                        String errorMsg = e.getMessage();

                        if (e instanceof HttpException) {
                            HttpException error = (HttpException) e;
                            errorCode = error.code();
                            errorMsg = error.message();
                        } else if (e instanceof TemplateException) {
                            TemplateException templateException = (TemplateException) e;
                            errorCode = templateException.code;
                            errorMsg = templateException.message;
                        }
                        LogUtilsV2.i("TemplateFragment : requestPackageGroupApi onError errorCode = " + errorCode + " ，errorMsg = " + errorMsg);
                        if (listener != null) {
                            listener.onError(errorCode, errorMsg);
                        }
                        Log.e(TAG, "getPackageGroup Network onError code=" + errorCode + ",errorMsg=" + errorMsg, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fetches one template by code with the current country and language, retrying once, and
     * reports the converted template as Http. The result goes only to the listener: it is
     * converted only when a listener exists and is not written to the database or any cache.
     */
    public final void requestSpecificTemplateInfo(final String templateCode, final TemplateListener<QETemplateInfo> listener) {
        final String ttIdHex = templateCode;
        Observable.just(ttIdHex)
                .observeOn(Schedulers.io())
                .map(new Function<String, JSONObject>() {
                    @Override
                    public JSONObject apply(String ttidHex) throws Exception {
                        JSONObject jsonObj = new JSONObject();
                        String countryCode = paramProvider.getCountryCode();
                        String lang = paramProvider.getLang();
                        try {
                            jsonObj.put("templateCode", ttidHex);
                            jsonObj.put("applyTopRule", true);
                            jsonObj.put("countryCode", countryCode);
                            jsonObj.put("lang", lang);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return jsonObj;
                    }
                })
                .flatMap(new Function<JSONObject, ObservableSource<SpecificTemplateInfoV2Response>>() {
                    @Override
                    public ObservableSource<SpecificTemplateInfoV2Response> apply(JSONObject jsonObject) throws Exception {
                        return TemplateApiProxy.getSpecificTemplateInfoV2(jsonObject).retry(1);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SpecificTemplateInfoV2Response>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SpecificTemplateInfoV2Response response) {
                        // network
                        if (response.success) {
                            if (listener != null) {
                                QETemplateInfo result = TemplateConverter.toTemplateInfo(response);
                                listener.onSuccess(TemplateListener.ResultType.Http, result);
                            }
                            Log.d(TAG, templateCode + ",requestSpecificTemplateInfoV2 onResult after network,size=" + response.data);
                        } else {
                            if (listener != null) {
                                listener.onError(response.code, response.message);
                            }
                            Log.d(TAG, templateCode + ",requestSpecificTemplateInfoV2 onError after network,response.code=" + response.code + ",msg=" + response.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        int errorCode = ERROR_CODE_UNKNOWN;
                        String errorMsg = e.getMessage();
                        if (e instanceof HttpException) {
                            HttpException error = (HttpException) e;
                            errorCode = error.code();
                            errorMsg = error.message();
                        }
                        if (listener != null) {
                            listener.onError(errorCode, errorMsg);
                        }
                        Log.e(TAG, "requestSpecificTemplateInfoV2 NetWork onError code=" + errorCode + ",errorMsg=" + errorMsg, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Runs one keyword search: page 1 of up to 300 results, searchType 2 when needTopOfWeek is set
     * and 1 otherwise, plus the delivery fields from FlagsKt. The raw data list is reported as
     * Http on the main thread, while unsuccessful responses and HTTP errors carry their codes to
     * onError. A null keyword makes Observable.just throw on the caller's thread.
     */
    public final void searchTemplateV2(final String keywords, final boolean needTopOfWeek, final TemplateListener<List<TemplateSearchV2Response.Data>> listener) {
        final String keyword = keywords;
        Observable.just(keyword)
                .map(new Function<String, JSONObject>() {
                    @Override
                    public JSONObject apply(String parameter) throws Exception {
                        JSONObject jsonParam = new JSONObject();
                        String countryCode = paramProvider.getCountryCode();
                        String lang = paramProvider.getLang();
                        try {
                            jsonParam.put("keyword", keyword);
                            jsonParam.put("countryCode", countryCode);
                            jsonParam.put("lang", lang);
                            jsonParam.put("pageNo", 1);
                            jsonParam.put("pageSize", 300);
                            jsonParam.put("searchType", needTopOfWeek ? 2 : 1);

                            jsonParam.put("deliveryType",FlagsKt.isEnabled()?3:2);
                            jsonParam.put("detailDelivery",FlagsKt.getTag());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return jsonParam;
                    }
                })
                .flatMap(new Function<JSONObject, ObservableSource<TemplateSearchV2Response>>() {
                    @Override
                    public ObservableSource<TemplateSearchV2Response> apply(JSONObject jsonObject) throws Exception {
                        return TemplateApiProxy.getTemplateSearchV2(jsonObject).retry(1);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TemplateSearchV2Response>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(TemplateSearchV2Response result) {
                        // network
                        if (result.success) {
                            if (listener != null) {
                                listener.onSuccess(TemplateListener.ResultType.Http, result.data);
                            }
                            Log.d(TAG, keyword + ",templateSearchV2Response onResult after network,size=" + result.data);
                        } else {
                            if (listener != null) {
                                listener.onError(result.code, result.message);
                            }
                            Log.d(TAG, keyword + ",templateSearchV2Response onError after network,response.code=" + result.code + ",msg=" + result.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        int errorCode = ERROR_CODE_UNKNOWN;
                        String errorMsg = e.getMessage();
                        if (e instanceof HttpException) {
                            HttpException error = (HttpException) e;
                            errorCode = error.code();
                            errorMsg = error.message();
                        }
                        if (listener != null) {
                            listener.onError(errorCode, errorMsg);
                        }
                        Log.e(TAG, "templateSearchV2Response NetWork onError code=" + errorCode + ",errorMsg=" + errorMsg, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Appends data to the model's list, creating the list on first use; three calls for
     * TOP_OF_WEEK leave one key holding three entries in call order.
     */
    public final void addSearchResult(HashMap<TemplateModel, List<TemplateSearchV2Response.Data>> results,
                                 TemplateModel model, TemplateSearchV2Response.Data data) {
        if (results.get(model) != null) {
            results.get(model).add(data);
        } else {
            List<TemplateSearchV2Response.Data> searchResults = new ArrayList<>();
            searchResults.add(data);
            results.put(model, searchResults);
        }
    }

    /**
     * Replaces a model's stored packages in one transaction, so a reader on another thread sees the
     * old rows or the new ones, never none.
     */
    private static void replaceModelPackages(TemplateModel model, List<QETemplatePackage> list) {
        // Runs on the io thread of whichever request stream calls it. An empty list still deletes
        // the model's rows, so the next getPackageGroup for that model finds none and goes to the
        // network.
        AppDatabases.getTemplateDatabase().runInTransaction(() -> {
            AppDatabases.getTemplateDatabase().templatePackageDao().deleteAllPackage(model.getValue());
            AppDatabases.getTemplateDatabase().templatePackageDao().insertTemplatePackageList(list);
        });
    }
}
