package com.dordeno.mobile.platform.mediasource.link;

/**
 * The tracking parameters of a share link; isShareModel is set when a link carried them.
 */
public class ShareLinkParams {
    public String appName;
    public String domain;
    public String mediaSource;
    public String campaign;
    public String adset;
    public String ad;
    public String extra;
    public boolean isShareModel;
}
