package com.dordeno.mobile.component.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.push.log.PushLog;
import app.mcenter.report.TokenReporter;
import com.dordeno.mobile.platform.mcenter.model.PushClientResponse;
import com.vivavideo.mobile.component.sharedpref.IVivaSharedPref;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import push.control.PushPrefs;

/**
 * Reports the push tokens of all registered channels, plus local tags, to the server, skipping a
 * request whose JSON equals the last successful or last attempted one.
 */
public class PushTokenReporter {

    public final static String registerParamKey = "registerParam";
    public final static String registerIdKey = "registerId";
    public final static String registerTypeKey = "registerType";
    public final static String tagsKey = "tags";
    public final static String lastTokenAndTagsKey = "last_push_token_and_tags";
    //去重使用，保存上次请求的数据
    public volatile static String lastRequestContent = "";
    public volatile static PushTokenReportConfig pendingConfig;

    public static void reportPushTokens(Context context, final PushTokenReportConfig config) {
        if (config == null) {
            return;
        }

        // The map step and the dedup check in flatMap both run on the shared single-thread
        // scheduler, so concurrent calls reach the check one at a time.
        PushFacade.getPushTagsCompat(context)
                .subscribeOn(Schedulers.single())
                .observeOn(Schedulers.single())
                .map(new Function<List<PushTokenInfo>, JSONObject>() {
                    @Override
                    public JSONObject apply(List<PushTokenInfo> pushTokenInfos) throws Exception {

                        Log.d("pushThread", "currentthread1:"+Thread.currentThread());
                        JSONObject requsetBody = new JSONObject();

                        JSONArray dataArray = new JSONArray();
                        if (pushTokenInfos != null) {
                            for (PushTokenInfo pushTokenInfo : pushTokenInfos) {
                                JSONObject jsonObject = new JSONObject();
                                // Entries with an empty registerId are dropped, so the (0, null)
                                // placeholders from channels that are not ready never reach the
                                // server.
                                if (!TextUtils.isEmpty(pushTokenInfo.registerId)) {
                                    jsonObject.put(registerTypeKey, pushTokenInfo.pushType);
                                    jsonObject.put(registerIdKey, pushTokenInfo.registerId);
                                    dataArray.put(jsonObject);
                                }
                            }
                        }
                        //没有推送token，不用上报服务器
                        if (dataArray.length() < 1) {
                            return null;
                        }
                        requsetBody.put(registerParamKey, dataArray);

                        if (config.localTags != null && config.localTags.size() > 0) {
                            try {
                                // A LinkedHashSet can hold one null. It is removed from the
                                // caller's own set, so the change is visible outside this call.
                                if (config.localTags.contains(null)) {
                                    config.localTags.remove(null);
                                }
                            } catch (Throwable throwable) {
                            }
                            JSONArray tagsArray = new JSONArray();
                            // Tags are written in the set's insertion order. This order is part of
                            // the string compared during dedup.
                            for (String tag : config.localTags) {
                                tagsArray.put(tag);
                            }
                            requsetBody.put(tagsKey, tagsArray);
                        }
                        pendingConfig = config;
                        return requsetBody;
                    }
                })
                .flatMap(new Function<JSONObject, ObservableSource<PushClientResponse>>() {
                    @Override
                    public ObservableSource<PushClientResponse> apply(JSONObject jsonBody) {

                        Log.d("pushThread", "currentthread2:"+Thread.currentThread());
                        if (jsonBody == null) {
                            return Observable.error(new Throwable("No Report and Tags Data"));
                        }

                        IVivaSharedPref prefs = PushPrefs.getPrefs();
                        String lastTokenAndTags = prefs.getString(lastTokenAndTagsKey, "");

                        //校验请求内容是否和上次保存或上次请求的一致
                        String requestContentJsonStr = "";
                        try {
                            requestContentJsonStr = jsonBody.toString();

                            Log.d("pushThread", "content:"+requestContentJsonStr);
                            Log.d("pushThread", "requestContentJsonStr:"+lastRequestContent);
                            Log.d("pushThread", "lastTokenAndTags:"+lastTokenAndTags);
                            // The comparison is on the exact JSON text. A change in the order of
                            // channels or tags counts as new content and is reported again.
                            if (requestContentJsonStr.equals(lastTokenAndTags) || requestContentJsonStr.equals(lastRequestContent)) {
                                return Observable.error(new Throwable("had report same token and tag"));
                            }
                        } catch (Throwable throwable) {
                        }

                        // This is set before the request is sent, so a second identical call made
                        // while the first is still in flight is rejected.
                        lastRequestContent = requestContentJsonStr;
                        PushLog.verbose("reportToken:" + requestContentJsonStr);

                        return TokenReporter.reportToken(jsonBody);
                    }
                })
                .subscribe(new Observer<PushClientResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(PushClientResponse value) {
                        // Only a confirmed success is persisted, which keeps dedup working across
                        // process restarts. Any other response clears the in-memory copy so the
                        // next call retries.
                        if (value.success && value.data) {
                            PushPrefs.getPrefs().setString(lastTokenAndTagsKey, lastRequestContent);
                        } else {
                            lastRequestContent = "";
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Dedup rejections and the no-token case also end here, so they clear
                        // lastRequestContent as well.
                        lastRequestContent = "";
                        PushLog.error(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }
}
