// Stand-in for the app's Meizu push client (its SDK is served by no reachable registry): see
// VendorPushStandIn.
package com.dordeno.mobile.component.push.meizu;

import push.control.VendorPushStandIn;

public class MeizuPushClient extends VendorPushStandIn {
    public MeizuPushClient() {
        super(10);
    }
}
