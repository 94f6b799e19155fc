// Stand-in for the app's JPush push client (its SDK is served by no reachable registry): see
// VendorPushStandIn.
package com.dordeno.mobile.platform.push.jiguang;

import push.control.VendorPushStandIn;

public class JPushClient extends VendorPushStandIn {
    public JPushClient() {
        super(1);
    }
}
