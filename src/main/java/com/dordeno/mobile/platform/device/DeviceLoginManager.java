/*
 * Registers this device with a backend and keeps the resulting device identity on the phone. A
 * single shared instance holds the settings, a cached DeviceUserInfo and busy flags, and persists
 * the request fingerprint, the device info and a "collected" flag through DeviceUserStore. init
 * must run before registerDevice, which gathers a DeviceRequest and, through shouldRelogin, either
 * calls deviceLogin or, once consent is given, sends the identifiers through updateDeviceInfo.
 * allowCollectPrivacy only acts after registerDevice has finished once. Network and storage work
 * runs on RxJava's io scheduler, and login results are delivered on the Android main thread.
 */
package com.dordeno.mobile.platform.device;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.dordeno.mobile.platform.device.api.DeviceApiProxy;
import com.dordeno.mobile.platform.device.api.model.DeviceResponse;
import com.dordeno.mobile.platform.device.model.DeviceRequest;
import com.dordeno.mobile.platform.device.model.DeviceUserInfo;
import com.dordeno.mobile.platform.device.model.ReportRequest;
import com.dordeno.mobile.platform.httpcore.BaseResponse;
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.ta.utdid2.device.UTDevice;

import tracking.DeviceEventReporter;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import app.device.DeviceUserStore;

import app.device3.FingerprintHelper;
import app.device3.OaidHelper;

import utils.ArgumentChecker;
import common.HttpCoreLog;

import config.DeviceSettings;

import deviceinfo.AlbumInfoProvider;
import deviceinfo.DeviceInfoProvider;

/**
 * Process-wide singleton obtained through getInstance; its state fields are public and are read
 * and written from the io and main threads.
 */
public class DeviceLoginManager {
    public static final String TAG = "DeviceLogin:";
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    public static volatile DeviceLoginManager instance;

    /**
     * Set under the instance lock in deviceLogin and cleared in its subscriber on the main thread;
     * while it is true, further login calls return without sending anything.
     */
    public volatile boolean loginInProgress = false;
    /**
     * Guards updateDeviceInfo; it is reset by that method's early return or by its subscriber
     * callbacks.
     */
    public boolean updateInProgress = false;
    /**
     * Null until init; deviceLogin, createDeviceRequest and the registerDevice worker read it, so
     * init has to run first.
     */
    public DeviceSettings settings;
    /**
     * In-memory copy of the stored device info: filled lazily by loadUserInfo, replaced after a
     * successful login and set to null by clearDeviceInfo.
     */
    public volatile DeviceUserInfo userInfo;
    /**
     * Set by init; registerDevice does nothing until it is true.
     */
    public volatile boolean inited = false;
    /**
     * Becomes true once the registerDevice worker succeeds; allowCollectPrivacy is ignored until
     * then.
     */
    public volatile boolean registered = false;
    public final DeviceUserStore deviceStore = new DeviceUserStore();

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static DeviceLoginManager getInstance() {
        if (instance == null) {
            synchronized (DeviceLoginManager.class) {
                if (instance == null) {
                    instance = new DeviceLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sends device details and the album name in a single report, but only with privacy consent
     * and only when the store says a report is due; the outcome is only logged.
     */
    public final void reportDeviceInfo() {
        DeviceSettings settings = this.settings;
        // settings is null before init, so a report can never go out before init has run.
        if (settings == null || !settings.collectPrivacy) {
            HttpCoreLog.logDebug(TAG, "not AllowCollectPrivacy");
            return;
        }
        final DeviceUserStore deviceUserStore = this.deviceStore;
        // The store decides whether a report is due; if it is not, nothing is built or sent.
        if (deviceUserStore == null || !deviceUserStore.shouldRequestToday()) {
            HttpCoreLog.logDebug(TAG, "not needReportEvent");
            return;
        }

        // Reported before the request is built, so it counts attempts, not successes.
        DeviceEventReporter.onReportDeviceInfo();

        final ReportRequest report = new ReportRequest();
        report.setDeviceInfo(new Gson().toJson(DeviceInfoProvider.getDeviceInfo()));
        report.setAlbumName(AlbumInfoProvider.getAlbumName(DordeNoHttpCore.getHttpContext()));

        // Both the request and its callbacks run on io, and the callbacks only log, so a failed
        // report is neither retried nor recorded in the store.
        DeviceApiProxy.report(report)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                    }

                    @Override
                    public void onNext(@NonNull BaseResponse response) {
                        HttpCoreLog.logDebug(TAG, "reportDeviceInfo Success = " + new Gson().toJson(report));
                        HttpCoreLog.logDebug(TAG, "reportDeviceInfo Success = " + new Gson().toJson(response));
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        // The request payload is logged next to the error to help diagnose a
                        // failed report.
                        HttpCoreLog.logError(TAG, "reportDeviceInfo onError = " + new Gson().toJson(report));
                        HttpCoreLog.logErrorWithThrowable(TAG, "reportDeviceInfo onError = ", throwable);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Reports the unregister with the stored identifiers when a fingerprint exists, then wipes the
     * store and the cache; it runs on the calling thread.
     */
    public final void clearDeviceInfo(DeviceCallback callback) {
        DeviceRequest fingerPrint = deviceStore.getFingerPrint();
        if (fingerPrint != null) {
            DeviceEventReporter.onDeviceUnregister(fingerPrint.getUuid(), fingerPrint.getDeviceId(), fingerPrint.getIdfaId());
        }
        deviceStore.clearAll();
        // loadUserInfo returns the cache before it reads the store, so without this reset
        // shouldRelogin would keep seeing the device that was just cleared.
        userInfo = null;
        if (callback != null) {
            // onSuccess is called whether or not the server side succeeded; the local wipe is what
            // counts as done.
            callback.onSuccess();
        }
    }

    /**
     * 用户允许收集隐私数据的回调
     */
    public void allowCollectPrivacy() {
        // Before registerDevice has completed, consent is only logged and settings.collectPrivacy
        // keeps its old value.
        if (registered) {
            settings.collectPrivacy = true;
            // Moves the storage read and any network call off the caller's thread.
            Single.just(true)
                    .observeOn(Schedulers.io())
                    .subscribe(new SingleObserver<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onSuccess(Boolean value) {
                            //上传一次设备信息到服务端
                            DeviceUserInfo deviceUserInfo = loadUserInfo();
                            // Without stored info a full login is made with a request built now,
                            // after collectPrivacy became true, so it carries the device ids.
                            // Otherwise only the ids are sent, and updateDeviceInfo returns early
                            // if the store is already marked collected.
                            if (deviceUserInfo == null) {
                                DeviceRequest fingerPrint = createDeviceRequest();
                                deviceLogin("allowCollectPrivacy", fingerPrint);
                            } else {
                                updateDeviceInfo("allowCollectPrivacy");
                            }
                        }

                        @Override
                        public void onError(Throwable error) {

                        }
                    });
        } else {
            HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "not registered");
        }
    }

    /**
     * 反激活当前设备
     */
    public void unregisterDevice(final DeviceCallback callback) {
        //反激活设备
        DeviceApiProxy.deactivateDevice(deviceStore.getFingerPrint())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(BaseResponse deviceInfo) {
                        // The local data is cleared after a successful deactivation.
                        clearDeviceInfo(callback);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The local data is also cleared when deactivation fails, so the callback
                        // sees onSuccess in both cases.
                        clearDeviceInfo(callback);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    /**
     * Runs reportDeviceInfo on an io thread so that its checks and device-info gathering do not
     * block the caller.
     */
    public void reportDeviceInfoAsync() {
        Single.just(true)
                .observeOn(Schedulers.io())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onSuccess(Boolean value) {
                        reportDeviceInfo();
                    }

                    @Override
                    public void onError(Throwable error) {

                    }
                });
    }

    /**
     * 设备登录接口
     *
     * @param deviceRequest device info
     */
    public void deviceLogin(final String reason, final DeviceRequest deviceRequest) {
        // Check-and-set under the lock lets only one login run at a time; a second call is
        // dropped, not queued, and its reason and request are lost.
        synchronized (this) {
            if (loginInProgress) {
                HttpCoreLog.logDebug("DordeNoHttpCore", TAG + " isWorking");
                return;
            }
            loginInProgress = true;
        }
        // Consent is captured at the start, so the stored collected flag and the login event match
        // how the request was built, even if the setting changes while the request is running.
        final boolean collectPrivacyAgree = settings.collectPrivacy;
        // retry(1) resubscribes once on a transport error, for at most two attempts; map sits
        // after retry, so a response with success false is not retried.
        DeviceApiProxy.registerDevice(deviceRequest)
                .retry(1)
                .observeOn(Schedulers.io())
                .map(new Function<DeviceResponse, DeviceUserInfo>() {
                    @Override
                    public DeviceUserInfo apply(DeviceResponse deviceResponse) throws Exception {
                        // A reply with success false becomes onError, so nothing is cached or
                        // stored.
                        if (!deviceResponse.success) {
                            throw new Exception("Device Login Failed errorCode=" + deviceResponse.code + ",msg=" + deviceResponse.message);
                        }
                        //保存数据到本地
                        DeviceUserInfo info = new DeviceUserInfo();
                        // deviceId holds the digest, not duid; shouldRelogin treats an empty
                        // deviceId as "not logged in".
                        info.deviceId = deviceResponse.dataObj.duidDigest;
                        info.duid = deviceResponse.dataObj.duid;
                        // The zone comes from settings, so the next shouldRelogin call compares
                        // against the same source.
                        info.zoneCode = settings.zoneCode;
                        info.lastRequestTime = System.currentTimeMillis();
                        info.deviceModel = DeviceUserInfo.getDeviceModel();
                        info.matchType = deviceResponse.dataObj.matchType;
                        info.registerDuration = deviceResponse.dataObj.registerDuration;
                        info.registerTime = deviceResponse.dataObj.registerTime;
                        // This check runs only after the success check has passed; with this code
                        // the server's zone replaces the configured one and needResetZone is set.
                        if (deviceResponse.code == 10501211) {
                            //修改国家
                            info.zoneCode = deviceResponse.dataObj.zone;
                            info.needResetZone = true;
                        }
                        // The cache is updated on the io thread before the data is persisted.
                        userInfo = info;
                        // The request is kept as the fingerprint; getUuid reuses its uuid, so the
                        // uuid stays the same across later logins.
                        deviceStore.saveFingerPrint(deviceRequest);
                        deviceStore.saveDeviceInfo(info);
                        // A login made without consent stores false here, which lets a later
                        // registerDevice or allowCollectPrivacy send the ids through
                        // updateDeviceInfo.
                        deviceStore.setCollected(collectPrivacyAgree);
                        HttpCoreLog.logDebug(TAG, "deviceLogin Success = " + new Gson().toJson(deviceResponse));
                        HttpCoreLog.logDebug(TAG, "deviceLogin Success = " + new Gson().toJson(info));
                        HttpCoreLog.logDebug(TAG, "deviceLogin Success = " + new Gson().toJson(deviceRequest));
                        return info;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeviceUserInfo>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(DeviceUserInfo deviceInfo) {
                        // Read from the cache that map just set; if clearDeviceInfo ran in
                        // between, -1 is reported.
                        int matchType = userInfo != null ? userInfo.matchType : -1;
                        DeviceEventReporter.onDeviceLogin(deviceRequest, collectPrivacyAgree, matchType, reason, null);
                        // The flag is reset on the main thread in both the success and the error
                        // path, which lets the next login proceed.
                        loginInProgress = false;
                        if (getSettings().deviceListener != null) {
                            // Event 2 is sent to the listener only after a successful login; init
                            // has already checked that the listener is not null.
                            getSettings().deviceListener.onDeviceEvent(2);
                        }
                        DeviceReportManager.getInstance().onDeviceLogin();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed login is reported with matchType -1 and the error itself.
                        DeviceEventReporter.onDeviceLogin(deviceRequest, collectPrivacyAgree, -1, reason, e);
                        HttpCoreLog.logErrorWithThrowable(TAG, "deviceLogin onError = ", e);
                        loginInProgress = false;
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * @param collectPrivacy true 表示传 deviceId 等信息,false不传
     */
    public void registerDevice(final boolean collectPrivacy) {
        // Requires init, which also sets the settings read further down.
        if (!inited) {
            HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "not inited");
            return;
        }
        if (settings != null) {
            // Stored before the worker runs, so createDeviceRequest includes or leaves out the
            // device ids according to this argument.
            settings.collectPrivacy = collectPrivacy;
        }
        Single.just(true).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        //采集数据
                        DeviceRequest deviceRequest = createDeviceRequest();
                        // A failure in event reporting is caught so that registration still
                        // continues.
                        try {
                            DeviceEventReporter.onDeviceRegister(deviceRequest);
                        } catch (Throwable thr) {
                            DeviceEventReporter.onRegisterError(thr);
                        }
                        // The zone is compared with settings.zoneCode; true triggers a full login
                        // with the request built just above.
                        boolean relogin = shouldRelogin(settings.zoneCode);
                        if (relogin) {
                            //上传设备信息
                            deviceLogin("deviceRegister", deviceRequest);
                        } else if (!deviceStore.isCollected() && collectPrivacy) {
                            // No login is needed, but consent is now given and the store is not
                            // yet marked collected. If the stored fingerprint already holds any of
                            // the three ids, it is only marked collected. Example: a fingerprint
                            // saved by a login without consent has all three empty, so
                            // updateDeviceInfo sends fresh ids.
                            DeviceRequest fingerPrint = deviceStore.getFingerPrint();
                            if (!TextUtils.isEmpty(fingerPrint.getDeviceId())
                                    || !TextUtils.isEmpty(fingerPrint.getOaid())
                                    || !TextUtils.isEmpty(fingerPrint.getIdfaId())) {
                                deviceStore.setCollected(true);
                            } else {
                                //上传一次收集的信息，不上传 device_id，Oaid，idfaid 全为空的情况
                                updateDeviceInfo("deviceRegister");
                            }
                        }
                        // The relogin decision is passed on so the subscriber can tell the two
                        // paths apart.
                        return relogin;
                    }
                }).subscribe(new SingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onSuccess(Boolean value) {
                // Event 1 fires only on the first completion, and only when no login was started.
                // Example: the first call with stored info and an unchanged zone gives value
                // false, so event 1 fires. When a login starts, the listener gets event 2 from
                // deviceLogin instead.
                if (!registered && !value && getSettings().deviceListener != null) {
                    getSettings().deviceListener.onDeviceEvent(1);
                }
                // Set even when a login was started and later fails.
                registered = true;
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * 用户在设置中修改了隐私数据同意配置，修改deviceInfo并且上传,升级修改一次
     */
    public void updateDeviceInfo(final String reason) {
        // A plain flag check without a lock; a call made while an update is running is silently
        // dropped.
        if (updateInProgress) {
            return;
        }
        // The collected flag is set after a successful update or when all ids are empty, so
        // updates stop after either one.
        if (deviceStore.isCollected()) {
            return;//避免重复上传
        }
        // Set before the ids are gathered, so calls made during this work return at once.
        updateInProgress = true;
        // Captured only so map can return and log it; it is not changed.
        final DeviceUserInfo deviceUserInfo = loadUserInfo();
        final DeviceRequest request = new DeviceRequest();
        OaidHelper.init(DordeNoHttpCore.getHttpContext());
        request.setOaid(OaidHelper.getOaid());
        request.setDeviceId(DeviceInfoProvider.getDeviceId());
        request.setIdfaId(DeviceInfoProvider.getIdfaId());
        // All three ids empty: the store is marked collected and code -888 is reported without a
        // network call, so later calls do not try again.
        if (TextUtils.isEmpty(request.getOaid()) && TextUtils.isEmpty(request.getDeviceId()) && TextUtils.isEmpty(request.getIdfaId())) {
            HttpCoreLog.logDebug(TAG, "deviceInfoUpdate params null = ");
            updateInProgress = false;
            deviceStore.setCollected(true);
            DeviceEventReporter.onDeviceInfoUpdate(request, -888, reason, null);
            return;//避免上传空对象
        }
        // Same retry(1) as the login: transport errors get a second attempt, while replies with
        // success false do not.
        DeviceApiProxy.updateDeviceInfo(request)
                .retry(1)
                .observeOn(Schedulers.io())
                .map(new Function<DeviceResponse, DeviceUserInfo>() {
                    @Override
                    public DeviceUserInfo apply(DeviceResponse deviceResponse) throws Exception {
                        // Reported with the server code before the success check; a reply with
                        // success false is therefore reported here and again with -999 in onError.
                        DeviceEventReporter.onDeviceInfoUpdate(request, deviceResponse.code, reason, null);
                        if (!deviceResponse.success) {
                            throw new Exception("deviceInfoUpdate errorCode=" + deviceResponse.code + ",msg=" + deviceResponse.message);
                        }
                        // The new ids are merged into the stored fingerprint, keeping its uuid and
                        // other fields, before it is saved and marked collected.
                        DeviceRequest deviceRequest = deviceStore.getFingerPrint();
                        deviceRequest.setOaid(request.getOaid());
                        deviceRequest.setDeviceId(request.getDeviceId());
                        deviceRequest.setIdfaId(request.getIdfaId());

                        deviceStore.saveFingerPrint(deviceRequest);
                        deviceStore.setCollected(true);
                        HttpCoreLog.logDebug(TAG, "allowCollectPrivacy deviceInfoUpdate Request Success = " + new Gson().toJson(deviceRequest));
                        HttpCoreLog.logDebug(TAG, "allowCollectPrivacy deviceInfoUpdate Result Success = " + new Gson().toJson(deviceUserInfo));
                        return deviceUserInfo;
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new Observer<DeviceUserInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {

                    }

                    @Override
                    public void onNext(@NonNull DeviceUserInfo deviceUserInfo) {
                        // Reset on the io thread once the update has succeeded.
                        updateInProgress = false;
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        // Also reset on failure, and collected stays false, so a later call can
                        // try again.
                        updateInProgress = false;
                        String json = new Gson().toJson(request);
                        DeviceEventReporter.onDeviceInfoUpdate(request, -999, reason, null);
                        HttpCoreLog.logError(TAG, "allowCollectPrivacy deviceInfoUpdate Request onError = " + json);
                        HttpCoreLog.logErrorWithThrowable(TAG, "allowCollectPrivacy deviceInfoUpdate Result onError = ", throwable);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * @return DeviceRequest
     */
    public final DeviceRequest createDeviceRequest() {
        // The three device ids are added only with consent. The uuid, utdid, AppsFlyer id, country
        // code and device-info JSON are added in every case.
        DeviceRequest deviceRequest = new DeviceRequest();
        if (settings != null && settings.collectPrivacy) {
            OaidHelper.init(DordeNoHttpCore.getHttpContext());
            deviceRequest.setOaid(OaidHelper.getOaid());
            deviceRequest.setDeviceId(DeviceInfoProvider.getDeviceId());
            deviceRequest.setIdfaId(DeviceInfoProvider.getIdfaId());
        }
        deviceRequest.setUuid(getUuid());
        final Context context = DordeNoHttpCore.getHttpContext();
        // A failure from the utdid library is swallowed and the field stays unset.
        try {
            deviceRequest.setUtdid(UTDevice.getUtdid(context));
        } catch (Throwable ex) {
        }
        // A failure from AppsFlyer is swallowed in the same way, so the request is still built.
        try {
            deviceRequest.setAppsflyerId(AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        } catch (Throwable ex) {
        }
        // Uses the settings object directly, so this method relies on init having run.
        deviceRequest.setCountryCode(settings.countryCode);
        deviceRequest.setDeviceInfo(new Gson().toJson(DeviceInfoProvider.getDeviceInfo()));
        return deviceRequest;
    }

    /**
     * Returns the cache when it is set and otherwise reads the store; if the store yields null,
     * the cache stays null and every call reads the store again.
     */
    public DeviceUserInfo loadUserInfo() {
        if (userInfo != null) {
            return userInfo;
        }
        userInfo = deviceStore.getDeviceInfo();
        return userInfo;
    }

    /**
     * Prefers the uuid from the persisted fingerprint so the identity stays stable, and computes a
     * fresh fingerprint from the app context only when none is stored.
     */
    public String getUuid() {
        DeviceRequest fingerPrint = deviceStore.getFingerPrint();
        if (fingerPrint != null && !TextUtils.isEmpty(fingerPrint.getUuid())) {
            return fingerPrint.getUuid();
        } else {
            return FingerprintHelper.getFingerprint(DordeNoHttpCore.getHttpContext());
        }
    }

    /**
     * Validates the settings, zoneCode and deviceListener before any state is touched, so a failed
     * check leaves the manager uninitialised.
     */
    public void init(DeviceSettings settings) {
        ArgumentChecker.checkNotNull(settings);
        ArgumentChecker.checkNotNull(settings.zoneCode);
        ArgumentChecker.checkNotNull(settings.deviceListener);
        DeviceEventReporter.init(settings);

        // settings is assigned before inited, so a registerDevice call that sees inited also sees
        // the settings.
        this.settings = settings;
        this.inited = true;

        // Loads the stored device info into the cache on an io thread, so later calls from the
        // main thread find it already loaded.
        Single.just(true)
                .observeOn(Schedulers.io())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onSuccess(Boolean value) {
                        loadUserInfo();
                    }

                    @Override
                    public void onError(Throwable error) {

                    }
                });
    }

    public DeviceSettings getSettings() {
        return settings;
    }

    /**
     * 检查隐私条款是否已同意
     */
    public boolean isPrivacyAgreed() {
        // Returns false before init.
        if (settings != null) {
            return settings.privacyAgreed;
        } else {
            return false;
        }
    }

    /**
     * 是否需要请求设备登录
     */
    public boolean shouldRelogin(String currentZone) {
        // Checks are made in order: missing info or deviceId, then model change, then zone.
        // Example: stored model "A" and current model "B" returns true with ModelChange; when the
        // current model is empty, the model check is skipped.
        DeviceUserInfo device = loadUserInfo();
        //优先检查设备信息不存则重试，如果有DeviceID,就继续检查国家码
        if (device == null || TextUtils.isEmpty(device.deviceId)) {
            DeviceEventReporter.onLoginCheck(true, "DeviceUserInfo is null,Need Login");
            return true;
        } else if (!TextUtils.isEmpty(DeviceUserInfo.getDeviceModel())
                && (TextUtils.isEmpty(device.deviceModel) || !device.deviceModel.equals(DeviceUserInfo.getDeviceModel()))) {
            //或者切换了设备
            DeviceEventReporter.onLoginCheck(true, "ModelChange");
            // Records the old and new model names next to the login check.
            DeviceEventReporter.onModelChange(device.deviceModel, DeviceUserInfo.getDeviceModel());
            return true;
        } else if (TextUtils.isEmpty(device.zoneCode) || !device.zoneCode.equals(currentZone)) {
            DeviceEventReporter.onLoginCheck(true, "SwitchZone");
            return true;
        } else {
            // Login is not needed: the info is present, the model matches and the zone is the
            // same.
            HttpCoreLog.logDebug("DordeNoHttpCore", TAG + " device.zone = " + device.zoneCode + ",currentZone = " + currentZone);
            return false;
        }
    }
}
