package com.dordeno.mobile.platform.report.api.model;

import androidx.annotation.Keep;

/**
 * Where an attributed install or a link takes the user: the todo code and content the app runs,
 * and the campaign's vcm id.
 */
@Keep
public class DeepLinkConfigVO {
    public long vcmId;
    public String todocode;
    public String todocontent;
    public String extra;
}
