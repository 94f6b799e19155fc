/*
 * Plain mutable holder for one source's finding, the type that
 * XYMediaSourceListener.onAttributionResult receives. Its fields are filled through the setters
 * and read back unchanged.
 */
package com.dordeno.mobile.platform.mediasource.model;

import com.dordeno.mobile.platform.report.api.model.DeepLinkConfigVO;

/**
 * What one source found: the attribution, where it came from, the raw answer (origin), the
 * campaign and the deep link to open.
 */
public class AttributionResult {
    /**
     * Starts as ORGANIC, so a result whose source set no attribution reads as organic; every other
     * field starts null.
     */
    private Attribution attribution = Attribution.ORGANIC;
    /**
     * Null until a source sets it.
     */
    private From from;
    private String origin;
    private String campaign;
    private String adset;
    private String ad;
    /**
     * Null when the result carries no deep link to open.
     */
    private DeepLinkConfigVO deepLinkConfigVO;

    public Attribution getAttribution() {
        return attribution;
    }

    /**
     * Accepts null, which then replaces the ORGANIC default.
     */
    public void setAttribution(Attribution attribution) {
        this.attribution = attribution;
    }

    public From getFrom() {
        return from;
    }

    public void setFrom(From from) {
        this.from = from;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getCampaign() {
        return campaign;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public String getAdset() {
        return adset;
    }

    public void setAdset(String adset) {
        this.adset = adset;
    }

    public String getAd() {
        return ad;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public DeepLinkConfigVO getDeepLinkConfigVO() {
        return deepLinkConfigVO;
    }

    public void setDeepLinkConfigVO(DeepLinkConfigVO deepLinkConfigVO) {
        this.deepLinkConfigVO = deepLinkConfigVO;
    }
}
