/*
 * Plain public request fields; @Keep stops shrinking from renaming them.
 */
package com.dordeno.mobile.platform.support.api.model;

import androidx.annotation.Keep;

@Keep
public class PageElementReq {
    public String countryCode;
    public int deliveryType;
    public String detailDelivery;
    public String[] pageKeys;
}
