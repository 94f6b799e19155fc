package com.dordeno.mobile.platform.viva_setting;

/**
 * A media source set through the setting provider to test attribution: its type (FaceBook,
 * Tiktok, UAC …), a vcm id to look up, an ad id, a TikTok referrer to use as it is, and a
 * Facebook deferred deep link and a Play install referrer to use in place of the SDKs' answers.
 */
public class TestMediaSource {
    public String type;
    public String vcmId;
    public String adid;
    public String tikTok;
    public String facebookDefferDeepLink;
    public String gpRefer;
}
