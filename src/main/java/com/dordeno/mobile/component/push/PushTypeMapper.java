package com.dordeno.mobile.component.push;

/**
 * Names of the push channel types: 1 JPush, 2 GeTui, 4 Xiaomi, 6 FCM, 7 Huawei, 8 OPPO, 9 vivo,
 * 10 Meizu.
 */
public class PushTypeMapper {

    public static String getPushTypeName(int pushType) {
        switch (pushType) {
            case 1:
                return "JPUSH";
            case 2:
                return "GETUI";
            case 4:
                return "XIAOMI";
            case 6:
                return "FCM";
            case 7:
                return "HUAWEI";
            case 8:
                return "OPPO";
            case 9:
                return "VIVO";
            case 10:
                return "MEIZU";
            default:
                return "UNKNOWN";
        }
    }

    /** the carrier name a vendor's click is reported under */
    public static String map(int vendorType) {
        return getPushTypeName(vendorType);
    }

    /** the tag that marks a device as reachable through the channel */
    public static String toTag(int channelId) {
        return "PUSH_" + getPushTypeName(channelId);
    }
}
