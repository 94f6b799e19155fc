// Stand-in for the app's Huawei push client (its SDK is served by no reachable registry): see
// VendorPushStandIn.
package com.dordeno.mobile.platform.push.huawei;

import push.control.VendorPushStandIn;

public class HuaweiPushClient extends VendorPushStandIn {
    public HuaweiPushClient() {
        super(7);
    }
}
