// Stand-in for VasDolly's channel reader (no reachable registry serves it). VasDolly writes the
// install channel into the APK's signing block; a build that no channel was written into has
// none, and so has this one: the answer is null.
package com.tencent.vasdolly.helper;

import android.content.Context;

public class ChannelReaderUtil {
    public static String getChannelByV2(Context context) {
        return null;
    }
}
