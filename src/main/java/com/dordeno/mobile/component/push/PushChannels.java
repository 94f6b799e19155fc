/*
 * Constants for notification channels: string ids paired with names, where some names are literal
 * strings and others are Android string resource ids. Three arrays group NotificationChannelInfo
 * entries for callers: defaultChannels with ids 1 to 3, systemChannels with the two long numeric
 * ids, and one with no entries.
 */
package com.dordeno.mobile.component.push;

import androidx.annotation.StringRes;

import com.dordeno.mobile.component.push.base.R;

public class PushChannels {
    public static final String promotionChannelId = "1";
    public static final String operationalChannelId = "2";
    public static final String expirationChannelId = "3";
    /**
     * Channels 4 to 6 carry literal names and appear in none of the arrays below.
     */
    public static final String personalOrderChannelId = "4";
    public static final String personalOrderChannelName = "个人订单状态变化及日程/邮件提醒";
    public static final String productPromotionChannelId = "5";
    public static final String productPromotionChannelName = "产品促销";
    public static final String contentRecommendChannelId = "6";
    public static final String contentRecommendChannelName = "内容推荐";

    /**
     * These three names are resource ids, not text, so they must be resolved through Android
     * resources before display.
     */
    @StringRes
    public static final int promotionChannelName = R.string.xy_push_channel_promotion;
    @StringRes
    public static final int operationalChannelName = R.string.xy_push_channel_operational_activities;
    @StringRes
    public static final int expirationChannelName = R.string.xy_push_channel_expiration_reminder;

    /**
     * Within this class these two ids appear only in systemChannels.
     */
    public static final String platformChannelId = "105260";
    public static final String personalChannelId = "105259";

    @StringRes
    public static final int platformChannelName = R.string.xy_push_channel_platform_activities;
    @StringRes
    public static final int personalChannelName = R.string.xy_push_channel_personal_account;

    public static final NotificationChannelInfo[] defaultChannels = new NotificationChannelInfo[]{
            new NotificationChannelInfo(promotionChannelId, promotionChannelName),
            new NotificationChannelInfo(operationalChannelId, operationalChannelName),
            new NotificationChannelInfo(expirationChannelId, expirationChannelName),
    };

    /**
     * A zero-length array, so a caller can be given no channels without using null.
     */
    public static final NotificationChannelInfo[] emptyChannels = new NotificationChannelInfo[]{};

    public static final NotificationChannelInfo[] systemChannels = new NotificationChannelInfo[]{
            new NotificationChannelInfo(platformChannelId, platformChannelName),
            new NotificationChannelInfo(personalChannelId, personalChannelName),
    };

}
