/*
 * Fetches the app config through a cached efficacy query and keeps the latest successful response
 * in memory and in the HTTP cache under EFFICACY_PATH. Progress goes to a single stored callback.
 * load runs off the calling thread: it first reports 1 if a stored config exists, then starts a
 * refresh that reports 2 on success. The flags isRefreshing and isRefreshQueued are shared across
 * calls, so at most one refresh runs at a time and the cached report happens once until reset.
 */
package appconfig;

import com.google.gson.Gson;
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.dordeno.mobile.platform.support.AppConfigCallback;
import com.dordeno.mobile.platform.support.api.model.AppConfigResponse;

import app.support.SupportCachedQueries;
import common.HttpCoreLog;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * APP配置
 */
public class AppConfigLoader {

    /**
     * 功效配置接口地址
     */
    public static final String EFFICACY_PATH = "/api/rest/support/efficacy/queryEfficacy";

    /**
     * Volatile so that the double-checked lazy creation in getInstance publishes a fully built
     * object.
     */
    public static volatile AppConfigLoader instance;

    /**
     * Overwritten by every load, so results go to the most recent caller's callback, including
     * results from a refresh started earlier.
     */
    public AppConfigCallback callback;

    public volatile AppConfigResponse config;

    public volatile Disposable disposable;

    public static final String TAG = "AppConfig:";

    public volatile boolean isRefreshing = false;
    //标记已回调过缓存数据
    public volatile boolean isRefreshQueued = false;

    public static AppConfigLoader getInstance() {
        if (instance == null) {
            synchronized (AppConfigLoader.class) {
                if (instance == null) {
                    instance = new AppConfigLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 重置
     */
    public synchronized void reset() {
        // Disposing stops a pending refresh from delivering results; the disk copy is kept, so
        // getConfig reloads it afterwards.
        if (disposable != null) {
            try {
                disposable.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
            disposable = null;
        }
        isRefreshing = false;
        config = null;
        isRefreshQueued = false;
    }

    public void fetchConfig(String appKey, String appSecret, int environment, String region, boolean allRegions, AppConfigCallback callback) {
        this.fetchConfigWithFlags(appKey, appSecret, environment, region, allRegions, false, callback);
    }

    public void fetchConfigWithFlags(String appKey, String appSecret, int environment, String region, boolean allRegions,boolean force,AppConfigCallback callback) {
        this.fetchConfigWithTimeout(appKey, appSecret, environment, region, allRegions, force,false,0,callback);
    }

    /**
     * The argument named transformNum is passed on as load's intervalMS, and load's own
     * transformNum is -1.
     */
    public void fetchConfigWithTimeout(String appKey, String appSecret, int environment, String region, boolean allRegions,boolean force,boolean ignoreFre,long transformNum,AppConfigCallback callback) {
        this.load(appKey, appSecret, environment, region, allRegions, force,ignoreFre,transformNum,-1, callback);
    }

    public void load(final String appKey, final String appSecret, final int environment, final String region, final boolean allRegions,
                     final boolean force, final boolean ignoreFre, final long intervalMS, final int transformNum,
                     final AppConfigCallback callback) {
        this.callback = callback;
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                // isRefreshQueued is set before the callback, so the cached report happens only
                // once until reset.
                if (getConfig() != null && AppConfigLoader.this.callback != null && !isRefreshQueued) {
                    isRefreshQueued=true;
                    AppConfigLoader.this.callback.onResult(1);//上层先展示缓存数据
                }
                // Runs even after the cached report, so a newer config can follow with code 2.
                refreshAppConfig(appKey, appSecret, environment, region, allRegions, force,ignoreFre,intervalMS, transformNum);
            }
        });
    }


    public AppConfigResponse getConfig() {
        // A missing entry or bad JSON leaves config null, so the disk read is retried on the next
        // call.
        if (config == null) {
            try {
                String configJson = DordeNoHttpCore.getDordeNoHttpCache().getInfo(EFFICACY_PATH);
                config = new Gson().fromJson(configJson, AppConfigResponse.class);
            } catch (Exception ignore) {

            }
        }
        return config;
    }

    public final void refreshAppConfig(String appKey, String appSecret, int environment, String region, boolean allRegions,boolean force,boolean ignoreFre,long interval,int transformNum) {
        HttpCoreLog.logDebug(TAG, " refreshAppConfig isWorking = " + isRefreshing);
        // The check and set happen under the lock, so a concurrent call returns here instead of
        // issuing a second query.
        synchronized (this) {
            if (isRefreshing) {
                return;
            }
            isRefreshing = true;
        }
        //查询效果配置
        SupportCachedQueries.queryEfficacyWithOptions(appKey, appSecret, environment, region, allRegions, force,ignoreFre,interval,transformNum)
                .map(new Function<AppConfigResponse, Boolean>() {
                    @Override
                    public Boolean apply(AppConfigResponse response) throws Exception {
                        // Logging only; the caching below depends on success alone, even when data
                        // is null.
                        if (response.success && response.data != null) {
                            if (response.data.efficacyList != null) {
                                HttpCoreLog.logDebug(TAG, " efficacyList = " + response.data.efficacyList.toString());
                            }
                            if (response.data.abTagList != null) {
                                HttpCoreLog.logDebug(TAG, " abTagList = " + response.data.abTagList);
                            }
                            if (response.data.noDeviceConfigs != null) {
                                HttpCoreLog.logDebug(TAG, " noDeviceConfigs = " + response.data.noDeviceConfigs);
                            }
                        }
                        if(response.success) {
                            //缓存数据
                            cacheConfig(response);
                        }
                        return response.success;
                    }
                }).subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Boolean success) {
                        // Clearing the flag lets the next load start a new refresh; the callback
                        // field is read now, not when the refresh began.
                        isRefreshing = false;
                        HttpCoreLog.logDebug(TAG, " onNext success " + success);
                        if (success && callback != null) {
                            callback.onResult(2);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures only clear the flag and log; no callback result is sent, so the
                        // caller keeps whatever cached data it showed.
                        isRefreshing = false;
                        HttpCoreLog.logErrorWithThrowable(TAG, " onError  ", e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Updates memory first, then writes the JSON under the same cache key that getConfig reads, so
     * the config is still found on disk after a reset.
     */
    public final void cacheConfig(AppConfigResponse response) {
        this.config = response;
        //更新缓存
        DordeNoHttpCore.getDordeNoHttpCache().saveInfo(EFFICACY_PATH, (new Gson()).toJson(response));
    }
}
