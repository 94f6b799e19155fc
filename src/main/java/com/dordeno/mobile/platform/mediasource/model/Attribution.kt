package com.dordeno.mobile.platform.mediasource.model

/**
 * The media source an install is attributed to. The type numbers follow the order of
 * app.setting.TrafficSource.SOURCE_NAMES; bought-ad sources count as audience-buy users.
 */
enum class Attribution(val mediaSourceType: Int, val mediaSourceName: String, val isAudienceBuyUser: Boolean) {
    ORGANIC(1, "organic", false),
    UAC(2, "UAC", true),
    Facebook(3, "FaceBook", true),
    DouYin(4, "DouYin", true),
    KuaiShou(5, "KuaiShou", true),
    TikTok(6, "Tiktok", true),
    Firebase(7, "Firebase", false),
    Lme(8, "LME", false),
    AppLink(9, "AppLink", false),
    Share(10, "Share", false),
    Change(11, "Change", false),
    HUAWEI(12, "HUAWEI", true);

    companion object {
        /** ORGANIC for a type that no source has */
        @JvmStatic
        fun fromMediaSourceType(type: Int): Attribution =
            values().firstOrNull { it.mediaSourceType == type } ?: ORGANIC

        /** by source name, any case; ORGANIC for a name that no source has */
        @JvmStatic
        fun fromMediaSource(name: String): Attribution =
            values().firstOrNull { it.mediaSourceName.equals(name, ignoreCase = true) } ?: ORGANIC
    }
}
