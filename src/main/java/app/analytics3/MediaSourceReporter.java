/*
 * Builds string maps from attribution, deep-link, short-link and install data and sends each one
 * to a single static XYMediaSourceListener under a fixed event name. setListener stores that
 * listener, and every report method reads it; all of them except reportDeeplinkAction return at
 * once when it is null. Several methods add costTime, the milliseconds elapsed since
 * MediaSourceManager.getStartTime(). Two static flags make the new-user reports fire at most once
 * per process, because nothing in this class clears them. reportOriginalInfo is a shorthand for
 * reportOriginalInfoWithRetry with a retry count of zero.
 */
package app.analytics3;

import android.text.TextUtils;

import com.dordeno.mobile.platform.link.model.ShortLinkResponse;
import com.dordeno.mobile.platform.mediasource.XYMediaSourceListener;
import com.dordeno.mobile.platform.mediasource.link.ShareLinkParams;
import com.dordeno.mobile.platform.mediasource.model.Attribution;
import com.dordeno.mobile.platform.mediasource.model.AttributionResult;
import com.dordeno.mobile.platform.mediasource.model.From;
import com.dordeno.mobile.platform.mediasource.version._MediaSourceInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.event.MediaSourceManager;

public class MediaSourceReporter {

    /**
     * This is the shared sink for every report. It stays null until setListener is called, and all
     * methods read it at the moment they send.
     */
    public static XYMediaSourceListener listener;


    //上报Deeplink 跳转行为结果
    public static void reportDeeplinkAction(HashMap<String, String> hashMap) {
        try{
            String todoCode = hashMap.get("todocode");
            JSONObject jsonObject = new JSONObject(todoCode);
            int action = jsonObject.optInt("a", 0);
            HashMap<String, String> map = new HashMap<>();
            map.put("Lme_action", action + "");
            // The elapsed time is computed as a long and turned into text. With a start time of
            // 1000 and a current time of 1350, the value sent is "350".
            map.put("costTime", System.currentTimeMillis() - MediaSourceManager.getStartTime() + "");
            listener.onEvent("Deeplink_Action", map);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This adds costTime to the caller's own map and forwards that same map. The caller's HashMap
     * is therefore changed, and a costTime entry already in it is overwritten.
     */
    public static void reportLmeData(HashMap<String, String> hashMap){
        if (listener == null) {
            return;
        }
        hashMap.put("costTime", System.currentTimeMillis() - MediaSourceManager.getStartTime() + "");
        listener.onEvent("Dev_Event_Lme_Data", hashMap);
    }

    //上报创建短链接
    public static void reportShareLinkGenerate(String longLinkUrl, ShortLinkResponse shortLinkResponse) {
        if (listener == null) {
            return;
        }
        // When shortLinkResponse is null, only longLink is sent. When it is present, code and
        // message are sent through String.valueOf, so a null message arrives as the text "null".
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("longLink", longLinkUrl);
        if (shortLinkResponse != null) {
            hashMap.put("code", String.valueOf(shortLinkResponse.code));
            hashMap.put("message", String.valueOf(shortLinkResponse.message));
        }
        if (shortLinkResponse != null) {
            ShortLinkResponse.Data data = shortLinkResponse.data;
            // The data fields are sent under other keys: shortUrl goes under "uuid" and count goes
            // under "action". They are added only when data is present.
            if (data != null) {
                hashMap.put("uuid", String.valueOf(data.shortUrl));
                hashMap.put("action", String.valueOf(shortLinkResponse.data.count));
            }
        }
        listener.onEvent("Dev_Share_Link_Generate", hashMap);
    }

    /**
     * This method sends the long link together with the seven ShareLinkParams fields, copied as
     * they are. If shareLinkParams is null, only longLink is sent.
     */
    public static void reportRestoreLongLink(String longLinkUrl, ShareLinkParams shareLinkParams) {
        if (listener == null) {
            return;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("longLink", longLinkUrl);
        if (shareLinkParams != null) {
            hashMap.put("mediaSource", shareLinkParams.mediaSource);
            hashMap.put("appName", shareLinkParams.appName);
            hashMap.put("domain", shareLinkParams.domain);
            hashMap.put("campaign", shareLinkParams.campaign);
            hashMap.put("adset", shareLinkParams.adset);
            hashMap.put("ad", shareLinkParams.ad);
            hashMap.put("extra", shareLinkParams.extra);
        }
        listener.onEvent("Dev_Restore_Long_Link", hashMap);
    }

    /**
     * This follows the same pattern as reportRestoreLongLink, but the key is "referer" instead of
     * "longLink" and the event name is different.
     */
    public static void reportRestoreReferer(String referer, ShareLinkParams shareLinkParams) {
        if (listener == null) {
            return;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("referer", referer);
        if (shareLinkParams != null) {
            hashMap.put("mediaSource", shareLinkParams.mediaSource);
            hashMap.put("appName", shareLinkParams.appName);
            hashMap.put("domain", shareLinkParams.domain);
            hashMap.put("campaign", shareLinkParams.campaign);
            hashMap.put("adset", shareLinkParams.adset);
            hashMap.put("ad", shareLinkParams.ad);
            hashMap.put("extra", shareLinkParams.extra);
        }
        listener.onEvent("Dev_Restore_Referer", hashMap);
    }

    /**
     * This merges three sources into one map. The short link id is always included, the response
     * code, message and data are added when present, and the ShareLinkParams fields are added when
     * present.
     */
    public static void reportShareLinkRestore(String shortLinkId, ShareLinkParams shareLinkParams,
                                              ShortLinkResponse shortLinkResponse) {
        if (listener == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("shortLinkId", shortLinkId);
        if (shortLinkResponse != null) {
            map.put("code", String.valueOf(shortLinkResponse.code));
            map.put("message", String.valueOf(shortLinkResponse.message));
        }
        if (shortLinkResponse != null) {
            ShortLinkResponse.Data data = shortLinkResponse.data;
            if (data != null) {
                map.put("longLink", String.valueOf(data.longUrl));
                map.put("uuid", String.valueOf(shortLinkResponse.data.shortUrl));
                map.put("action", String.valueOf(shortLinkResponse.data.count));
            }
        }
        if (shareLinkParams != null) {
            map.put("mediaSource", shareLinkParams.mediaSource);
            map.put("appName", shareLinkParams.appName);
            map.put("domain", shareLinkParams.domain);
            map.put("campaign", shareLinkParams.campaign);
            map.put("adset", shareLinkParams.adset);
            map.put("ad", shareLinkParams.ad);
            map.put("extra", shareLinkParams.extra);
        }
        listener.onEvent("Dev_Share_Link_Restore", map);
    }

    /**
     * This one-shot guard for reportAfNewUser is public and static. Once it is true, later calls
     * send nothing for the rest of the process.
     */
    public static boolean userSourceReported = false;

    //AF New User 上报
    public static void reportAfNewUser(Map<String, Object> map) {
        if (map == null || userSourceReported || listener == null) {
            return;
        }
        // The flag is set before the map is built. If a map or listener is missing, the flag is
        // not set and a later call can still report.
        userSourceReported = true;
        HashMap<String, String> hashMap = new HashMap<>();
        for (String key : map.keySet()) {
            // Entries with a null or empty key are dropped, and so are entries with a null value.
            // Every other value is turned into text with String.valueOf; for example, the Integer
            // 3 becomes "3".
            if (TextUtils.isEmpty(key) || map.get(key) == null) {
                continue;
            }
            hashMap.put(key, String.valueOf(map.get(key)));
        }
        listener.onEvent("User_Source_AF_New_User_From", hashMap);
    }

    /**
     * This is the one-shot guard for reportBNewUser and works the same way as userSourceReported.
     */
    public static boolean userBNewUserReported = false;

    //b 新用户首次接受到的数据
    public static void reportBNewUser(JSONObject jsonObject) {
        if (jsonObject == null || userBNewUserReported || listener == null){
            return;
        }
        userBNewUserReported = true;
        HashMap<String, String> map = new HashMap<>();
        // The whole JSON object is sent as one serialized string under "origin" rather than being
        // split into separate keys.
        map.put("origin", jsonObject.toString());
        listener.onEvent("User_Source_B_New_User_From", map);
    }


    //上报缓存里的数据
    public static void reportCacheData(String origin, int type) {
        if (listener == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("cache", origin);
        // The int type is sent as decimal text, so 2 becomes "2", next to the cached origin string
        // and the elapsed time.
        map.put("type", type + "");
        map.put("costTime", System.currentTimeMillis() - MediaSourceManager.getStartTime() + "");
        listener.onEvent("User_Source_Cache_Data", map);
    }

    //外部链接上报以及Deeplink上报
    public static void reportDeeplinkShow(Attribution attribution, String vcmId, String todoCode, String todoContent) {
        if (listener == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        if (attribution != null) {
            map.put("msName", attribution.getMediaSourceName());
            map.put("msType", String.valueOf(attribution.getMediaSourceType()));
        }
        map.put("msVcmId", vcmId);
        map.put("msTodoCode", todoCode);
        map.put("msTodoContent", todoContent);
        listener.onEvent("User_Source_DeepLink_Show", map);
    }

    //上报 Deeplink 信息
    public static void reportDeeplinkInfo(boolean isDeeplink, String uploadSource, String dlDestination, Throwable throwable) {
        if (listener == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("result", String.valueOf(isDeeplink));
        // An empty or null uploadSource is replaced by the literal text "null", so the key is
        // always present.
        map.put("upload_source", TextUtils.isEmpty(uploadSource) ? "null" : uploadSource);
        map.put("origin", dlDestination);
        if (throwable != null) {
            // The error is sent as the exception's simple class name, a dash and its message. For
            // example, an IOException with the message "timeout" is sent as "IOException-timeout".
            map.put("errorMsg", throwable.getClass().getSimpleName() + "-" + throwable.getMessage());
        }
        map.put("costTime", System.currentTimeMillis() - MediaSourceManager.getStartTime() + "");
        listener.onEvent("User_Source_Deeplink_Info", map);
    }


    //两个归因结果的比对
    public static void reportDiffAttribution(Attribution attributionUse, Attribution attribution) {
        if (listener == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("mediaSourceNameUse", attributionUse.getMediaSourceName());
        map.put("mediaSourceName", attribution.getMediaSourceName());
        listener.onEvent("User_Source_Diff_Attribution", map);
    }

    //上报安装方式 New Install    Upgrade Launch
    public static void reportInstallType(_MediaSourceInfo mediaSourceInfo) {
        if (mediaSourceInfo == null || listener == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("installTime", String.valueOf(mediaSourceInfo.installTime));
        map.put("installVersionName", String.valueOf(mediaSourceInfo.installVersionName));
        map.put("installVersionCode", String.valueOf(mediaSourceInfo.installVersionCode));
        // Only the FirstInstallLaunch and UpgradeLaunch types send an event. For any other launch
        // type the map is built and then dropped without being sent.
        if (mediaSourceInfo.launchType == _MediaSourceInfo.Type.FirstInstallLaunch) {
            listener.onEvent("User_Source_New_Install", map);
        } else if (mediaSourceInfo.launchType == _MediaSourceInfo.Type.UpgradeLaunch) {
            listener.onEvent("User_Source_Upgrade_Launch", map);
        }
    }

    //获取重试后Origin状态
    public static void reportOriginalInfoWithRetry(boolean isSuccess, From type, String origin, int retryCount) {
        if (listener == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("result", String.valueOf(isSuccess));
        map.put("type", type.name());
        // An empty or null origin is replaced by "unknow", and the From value is sent by its enum
        // name.
        map.put("origin", TextUtils.isEmpty(origin) ? "unknow" : origin);
        map.put("retryCount", retryCount + "");
        map.put("costTime", System.currentTimeMillis() - MediaSourceManager.getStartTime() + "");
        listener.onEvent("User_Source_Original_Info", map);
    }

    //上报返回给app的资源数据
    public static void reportReturnInfo(AttributionResult attributionResult) {
        if (listener == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("type", String.valueOf(attributionResult.getAttribution().getMediaSourceType()));
        map.put("media_source_name", attributionResult.getAttribution().getMediaSourceName());
        map.put("from", attributionResult.getFrom().name());
        map.put("origin", attributionResult.getOrigin());
        if (attributionResult.getDeepLinkConfigVO() != null) {
            map.put("vcmId", String.valueOf(attributionResult.getDeepLinkConfigVO().vcmId));
            map.put("todoCode", attributionResult.getDeepLinkConfigVO().todocode);
            map.put("todoContent", attributionResult.getDeepLinkConfigVO().todocontent);
            map.put("extraStr", attributionResult.getDeepLinkConfigVO().extra);
        }
        listener.onEvent("User_Source_Return_Info", map);
    }


    /**
     * This calls reportOriginalInfoWithRetry with a retry count of 0 and produces the same event.
     */
    public static void reportOriginalInfo(boolean isSuccess, From type, String origin){
        reportOriginalInfoWithRetry(isSuccess, type, origin, 0);
    }

    /**
     * This replaces the static listener for all later reports. Passing null turns reporting off
     * for every method that checks it.
     */
    public static void setListener(XYMediaSourceListener listener) {
        MediaSourceReporter.listener = listener;
    }

}
