// Stand-in for the share SDK's SnsShareSina module (the maker's share SDK, served by no reachable registry):
// the app only checks that the module is there (SnsAppChecker).
package com.dordeno.share.sina;

public class SnsShareSina {
}
