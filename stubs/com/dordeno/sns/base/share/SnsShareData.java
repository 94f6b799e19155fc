// Stand-in for the share SDK's share data (the maker's share SDK, served by no reachable registry):
// what a share handler is given to share.
package com.dordeno.sns.base.share;

public class SnsShareData {
}
