// Stand-in for the share SDK's share listener (the maker's share SDK, served by no reachable
// registry): hears how a share ended.
package com.dordeno.sns.base.share;

public interface SnsShareListener {
}
