// Stand-in for the share SDK's SnsShareDouyin module (the maker's share SDK, served by no reachable registry):
// the app only checks that the module is there (SnsAppChecker).
package com.dordeno.share.douyin;

public class SnsShareDouyin {
}
