// Stand-in for the share SDK's SnsShareFacebook module (the maker's share SDK, served by no reachable registry):
// the app only checks that the module is there (SnsAppChecker).
package com.dordeno.share.facebook;

public class SnsShareFacebook {
}
