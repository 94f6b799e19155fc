// Stand-in for the share SDK's SnsShareLikee module (the maker's share SDK, served by no reachable registry):
// the app only checks that the module is there (SnsAppChecker).
package com.dordeno.share.likee;

public class SnsShareLikee {
}
