// Stand-in for the MSA OAID SDK's id supplier (the SDK is served by no reachable registry).
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
