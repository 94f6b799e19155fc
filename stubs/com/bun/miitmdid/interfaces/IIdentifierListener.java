// Stand-in for the MSA OAID SDK's result callback (the SDK is served by no reachable registry).
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
