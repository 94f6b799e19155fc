/*
 * Reads the channel once via ChannelReaderUtil.getChannelByV2 and keeps it in a static field; a
 * null result is read again on the next call.
 */
package channel;

import android.content.Context;

import com.tencent.vasdolly.helper.ChannelReaderUtil;

public class ChannelCache {
    public static String channel;

    public static String getChannel(Context context) {
        if (null == channel) {
            channel = ChannelReaderUtil.getChannelByV2(context);
        }
        return channel;
    }

}
