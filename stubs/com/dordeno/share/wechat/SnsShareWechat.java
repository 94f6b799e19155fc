// Stand-in for the share SDK's SnsShareWechat module (the maker's share SDK, served by no reachable registry):
// the app only checks that the module is there (SnsAppChecker).
package com.dordeno.share.wechat;

public class SnsShareWechat {
}
