/*
 * Push setup options, set through PushConfigBuilder's chained setters and copied into a PushConfig
 * by build(); PushFacade.init reads them to configure the client manager. QuietHours and
 * CustomNotification are nested value holders. Both flags default to false and unset references
 * stay null.
 */
package com.dordeno.mobile.component.push;

public class PushConfig {
    public CustomNotification customNotification;
    /**
     * Passed unchanged to the manager's setRejectPush during init.
     */
    public boolean enableNotification;
    /**
     * Null means init sets no quiet window.
     */
    public QuietHours quietHours;
    /**
     * Any listener or interceptor left null is skipped by init rather than installed.
     */
    public PushClientListener clientListener;
    public PushMsgInterceptor msgInterceptor;
    public PushTokenRefreshListener tokenRefreshListener;
    public PushEventListener eventListener;
    /**
     * Copied into PushFacade.skipBrandTag; when true, reportToken leaves out the BRAND tag.
     */
    public boolean skipBrandTag;


    /**
     * Start and end as hour and minute, forwarded as is to setNoDisturbTime; there are no range
     * checks here.
     */
    public static class QuietHours {
        public int startHour;
        public int startMinute;
        public int endHour;
        public int endMinute;

        public QuietHours(int nStartHour, int nStartMin, int nEndHour, int nEndMin) {
            this.startHour = nStartHour;
            this.startMinute = nStartMin;
            this.endHour = nEndHour;
            this.endMinute = nEndMin;
        }
    }

    /**
     * Resource ids given to each channel's setNotificationLayout by VendorDetector.createClient;
     * the constructor takes the launch icon first, the same order as that call.
     */
    public static class CustomNotification {
        public int layoutId;
        public int iconId;
        public int titleId;
        public int contentId;
        public int launchIcon;

        public CustomNotification(int nLaunchIcon, int nLayoutID, int nIconID, int nTitleID, int nContentID) {
            this.launchIcon = nLaunchIcon;
            this.layoutId = nLayoutID;
            this.iconId = nIconID;
            this.titleId = nTitleID;
            this.contentId = nContentID;
        }
    }

    /**
     * Reads each field through the static getters, so setter calls made on the builder afterwards
     * do not change this config.
     */
    public PushConfig(PushConfigBuilder builder) {
        this.customNotification = PushConfigBuilder.getCustomNotification(builder);
        this.quietHours = PushConfigBuilder.getQuietHours(builder);
        this.clientListener = PushConfigBuilder.getClientListener(builder);
        this.msgInterceptor = PushConfigBuilder.getMsgInterceptor(builder);
        this.tokenRefreshListener = PushConfigBuilder.getTokenRefreshListener(builder);
        this.eventListener = PushConfigBuilder.getEventListener(builder);
        this.enableNotification = PushConfigBuilder.getEnableNotification(builder);
        this.skipBrandTag = PushConfigBuilder.getSkipBrandTag(builder);
    }

    /**
     * Every setter returns the builder for chaining, and each build() call creates a new
     * PushConfig.
     */
    public static final class PushConfigBuilder {
        public CustomNotification customNotification;
        public boolean enableNotification = false;
        public QuietHours quietHours;
        public PushClientListener clientListener;
        public PushMsgInterceptor msgInterceptor;
        public PushTokenRefreshListener tokenRefreshListener;
        public PushEventListener eventListener;
        public boolean skipBrandTag = false;

        public static CustomNotification getCustomNotification(PushConfigBuilder builder) {
            return builder.customNotification;
        }

        public static QuietHours getQuietHours(PushConfigBuilder builder) {
            return builder.quietHours;
        }

        public static PushClientListener getClientListener(PushConfigBuilder builder) {
            return builder.clientListener;
        }

        public static PushMsgInterceptor getMsgInterceptor(PushConfigBuilder builder) {
            return builder.msgInterceptor;
        }

        public static PushTokenRefreshListener getTokenRefreshListener(PushConfigBuilder builder) {
            return builder.tokenRefreshListener;
        }

        public static PushEventListener getEventListener(PushConfigBuilder builder) {
            return builder.eventListener;
        }

        public static boolean getEnableNotification(PushConfigBuilder builder) {
            return builder.enableNotification;
        }

        public static boolean getSkipBrandTag(PushConfigBuilder builder) {
            return builder.skipBrandTag;
        }

        public PushConfig build() {
            return new PushConfig(this);
        }

        public PushConfigBuilder setCustomNotification(CustomNotification val) {
            this.customNotification = val;
            return this;
        }

        @Deprecated
        public PushConfigBuilder setSkipBrandTag(boolean val) {
            this.skipBrandTag = val;
            return this;
        }

        public PushConfigBuilder setEnableNotification(boolean val) {
            this.enableNotification = val;
            return this;
        }

        public PushConfigBuilder setClientListener(PushClientListener val) {
            this.clientListener = val;
            return this;
        }

        public PushConfigBuilder setEventListener(PushEventListener val) {
            this.eventListener = val;
            return this;
        }

        public PushConfigBuilder setMsgInterceptor(PushMsgInterceptor val) {
            this.msgInterceptor = val;
            return this;
        }

        public PushConfigBuilder setTokenRefreshListener(PushTokenRefreshListener val) {
            this.tokenRefreshListener = val;
            return this;
        }

        public PushConfigBuilder setQuietHours(QuietHours val) {
            this.quietHours = val;
            return this;
        }
    }
}
