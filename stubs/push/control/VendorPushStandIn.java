// Stand-in for the vendor push SDKs (JPush, GeTui, Xiaomi, Huawei, OPPO, vivo, Meizu) under the
// app's vendor push clients, which no reachable registry serves: this device has none of those
// push services, so each client reports itself unsupported and holds no token.
package push.control;

import android.content.Context;

import java.util.LinkedHashSet;

public abstract class VendorPushStandIn extends BasePushChannel {
    private final int channelId;

    protected VendorPushStandIn(int channelId) {
        this.channelId = channelId;
    }

    @Override
    public int getChannelId() {
        return channelId;
    }

    @Override
    public void register() {
    }

    @Override
    public boolean isSupported(Context context) {
        return false;
    }

    @Override
    public String getRegisterId(Context context) {
        return null;
    }

    @Override
    public void setTags(Context context, String senderTag, LinkedHashSet<String> pushTags) {
    }
}
