// Stand-in for the app's Xiaomi push client (its SDK is served by no reachable registry): see
// VendorPushStandIn.
package com.dordeno.mobile.component.push.mi;

import push.control.VendorPushStandIn;

public class XMPushClient extends VendorPushStandIn {
    public XMPushClient() {
        super(4);
    }
}
