package com.dordeno.mobile.component.push;

/**
 * Set through PushConfig; called per push type when that vendor's token changes.
 */
public interface PushTokenRefreshListener {
    /**
     * 第三方推送token刷新
     * 建议在刷新处理逻辑处：
     * PushFacade.getPushTags(context).subscribeOn(Schedulers.io()).subscribe(listInfo -> {});
     *
     * @param pushType 推送平台类型
     */
    void onTokenRefresh(int pushType);
}
