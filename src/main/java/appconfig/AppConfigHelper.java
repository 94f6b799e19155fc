/*
 * Static entry points that forward config requests to the shared AppConfigLoader, with fixed or
 * caller-chosen arguments. Each fetch reports through the callback: 1 when a cached config is
 * shown first, and 2 after a successful network refresh. The cached-config getter and reset act on
 * the same singleton state.
 */
package appconfig;

import com.dordeno.mobile.platform.support.AppConfigCallback;
import com.dordeno.mobile.platform.support.api.model.AppConfigResponse;
import com.dordeno.mobile.platform.util.QVAppRuntime;

/**
 * APP配置获取拉取
 */
public class AppConfigHelper {

    /**
     * 配置获取（首次安装有效）, 如何使用：<br/>
     *
     * <pre>
     *    AppConfigHelper.fetchAppConfigOnFirstLaunch(appKey,appSecret,new AppConfigCallback() {
     *             @Override
     *             public void onResult(int code) {
     *                 //code == 1: show cache,
     *                 //code == 2: show latest；
     *             }
     *         });
     *
     *
     * </pre>
     */
    public static void fetchAppConfigOnFirstLaunch(String appKey, String appSecret, AppConfigCallback callback) {
        //区分当前模式
        boolean isFirstLaunch = QVAppRuntime.isRunMode(QVAppRuntime.RunMode.FIRST_LAUNCH);
        // Environment is fixed at 2 and region at null; the first-launch check is passed in the
        // allRegions position.
        AppConfigLoader.getInstance().fetchConfig(appKey, appSecret, 2, null, isFirstLaunch, callback);
    }

    /**
     * 配置获取
     */
    public static void fetchAppConfigCached(String appKey, String appSecret, boolean allRegions,AppConfigCallback callback) {
        // Uses the same fixed environment 2 and null region as the first-launch variant, but
        // leaves allRegions to the caller.
        AppConfigLoader.getInstance().fetchConfig(appKey, appSecret, 2, null, allRegions, callback);
    }


    /**
     * 配置获取
     */
    public static void fetchAppConfig(String appKey, String appSecret, int environment, String region, boolean allRegions,AppConfigCallback callback) {
        AppConfigLoader.getInstance().fetchConfig(appKey, appSecret, environment, region, allRegions, callback);
    }

    /**
     * 配置获取
     */
    public static void fetchAppConfigWithFlags(String appKey, String appSecret, int environment, String region, boolean allRegions,boolean force,AppConfigCallback callback) {
        // Forwards with ignoreFre false and zero in the loader's interval slot.
        fetchAppConfigWithTimeout(appKey, appSecret, environment, region, allRegions, force, false, 0L, callback);
    }

    /**
     * 配置获取
     */
    public static void fetchAppConfigWithInterval(String appKey, String appSecret, int environment, String region, boolean allRegions,boolean force,boolean ignoreFre,long intervalMS,int transformNum,AppConfigCallback callback) {
        // The only variant that reaches load directly, so the caller sets both intervalMS and
        // transformNum.
        AppConfigLoader.getInstance().load(appKey, appSecret, environment, region, allRegions, force,ignoreFre,intervalMS,transformNum,callback);
    }


    /**
     * 配置获取
     */
    public static void fetchAppConfigWithTimeout(String appKey, String appSecret, int environment, String region, boolean allRegions,boolean force,boolean ignoreFre,long timeOutMS,AppConfigCallback callback) {
        // timeOutMS arrives in load as intervalMS, while transformNum is fixed at -1.
        AppConfigLoader.getInstance().fetchConfigWithTimeout(appKey, appSecret, environment, region, allRegions, force,ignoreFre,timeOutMS,callback);
    }

    /**
     * 获取缓存中的配置
     *
     * @return AppConfigResponse
     */
    public static AppConfigResponse getCachedConfig() {
        // May read and parse the stored copy when memory holds none; returns null if neither
        // exists.
        return AppConfigLoader.getInstance().getConfig();
    }

    /**
     * 重置
     */
    public static void reset() {
        AppConfigLoader.getInstance().reset();
    }

}
