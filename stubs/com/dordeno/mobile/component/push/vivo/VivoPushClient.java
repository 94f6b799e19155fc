// Stand-in for the app's vivo push client (its SDK is served by no reachable registry): see
// VendorPushStandIn.
package com.dordeno.mobile.component.push.vivo;

import push.control.VendorPushStandIn;

public class VivoPushClient extends VendorPushStandIn {
    public VivoPushClient() {
        super(9);
    }
}
