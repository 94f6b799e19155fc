// Stand-in for the app's OPPO push client (its SDK is served by no reachable registry): see
// VendorPushStandIn.
package com.dordeno.mobile.component.push.oppo;

import push.control.VendorPushStandIn;

public class OppoPushCallbackClient extends VendorPushStandIn {
    public OppoPushCallbackClient() {
        super(8);
    }
}
