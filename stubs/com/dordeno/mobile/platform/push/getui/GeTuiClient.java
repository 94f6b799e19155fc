// Stand-in for the app's GeTui push client (its SDK is served by no reachable registry): see
// VendorPushStandIn.
package com.dordeno.mobile.platform.push.getui;

import push.control.VendorPushStandIn;

public class GeTuiClient extends VendorPushStandIn {
    public GeTuiClient() {
        super(2);
    }
}
