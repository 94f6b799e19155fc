/*
 * Pairs a push type with its registration id; type 0 with null marks no token.
 */
package com.dordeno.mobile.component.push;

public class PushTokenInfo {
    public int pushType;
    public String registerId;

    public PushTokenInfo(int pushType, String registerId) {
        this.pushType = pushType;
        this.registerId = registerId;
    }
}
