package push.control;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dordeno.mobile.component.push.PushClientManager;

import java.util.LinkedHashSet;

/**
 * 推送渠道抽象类
 */
public abstract class BasePushChannel {

    /**
     * 重试注册消息
     */
    public static final int MSG_RETRY        = 1;
    /**
     * 停止重试消息
     */
    public static final int MSG_CLEAR_TOKEN  = 2;
    /**
     * 重试间隔 45秒
     */
    public static final int RETRY_INTERVAL_MS = 45000;

    /**
     * Written by reportToken and read from other threads, hence volatile. When retries run out it
     * is set to an empty string so it is no longer null.
     */
    public volatile String token;
    public boolean registered = false;
    public volatile boolean enabled = true;

    public int retryCount = 0;

    public RetryHandler handler;

    /**
     * 获取渠道ID
     * @return 渠道ID
     */
    public abstract int getChannelId();

    /**
     * 初始化预处理
     */
    public void onPrepare() {

    }

    /**
     * 初始化渠道，45秒后开始重试检查
     * @param context Application Context
     */
    public void start(Context context) {

        // Retries run on the main looper, so register and scheduleRetry are called on the main
        // thread. The first retry fires 45 seconds after start.
        handler = new RetryHandler(context.getApplicationContext().getMainLooper());
        handler.sendEmptyMessageDelayed(MSG_RETRY, RETRY_INTERVAL_MS);

    }

    /**
     * 向推送模块注册
     */
    public abstract void register();

    /**
     * 检查渠道是否可用
     * @param context Application Context
     * @return 是否可用
     */
    public abstract boolean isSupported(Context context);

    /**
     * Activity 创建事件
     */
    public void onActivityCreated(Activity activty) {

    }

    /**
     * Activity 销毁事件
     */
    public void onActivityDestroyed(Activity activty) {

    }

    /**
     * 应用退到后台事件
     */
    public void onAppBackground(Context context) {

    }

    /**
     * 推送消息被点击
     * @param context Application Context
     * @param msg 消息ID
     */
    public void onPushClicked(Context context, String msg) {

    }

    /**
     * 通知即将弹出时的提醒
     * @param context ApplicationContext
     */
    public void onNotificationReady(Context context) {

    }

    /**
     * 获取当前注册的token
     * @param context Application Context
     * @return token
     */
    public abstract String getRegisterId(Context context);

    /**
     * 设置Tag
     * @param context Context
     * @param pushTags Tag列表
     */
    public abstract void setTags(Context context, String senderTag, LinkedHashSet<String> pushTags);

    /**
     * 设置勿扰时间段
     * @param context Context
     */
    public void setQuietHours(Context context, int startHour, int startMin, int endHour, int endMin) {

    }

    /**
     * 设置推送图标和布局
     * @param resIdLaunch 图标资源id
     * @param resIdLayout 布局资源id
     * @param resIdDrawable 图标id
     * @param resIdTitle 标题id
     * @param resIdText 内容id
     */
    public void setNotificationLayout(int resIdLaunch, int resIdLayout, int resIdDrawable, int resIdTitle, int resIdText) {

    }

    /**
     * Non-static so it can clear the outer channel's handler field.
     */
    public class RetryHandler extends Handler {
        public RetryHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RETRY:
                    scheduleRetry();
                    break;
                // Posted by reportToken. Dropping the handler reference stops scheduleRetry from
                // rescheduling.
                case MSG_CLEAR_TOKEN:
                    if (handler != null) {
                        handler.removeMessages(MSG_RETRY);
                        handler = null;
                    }
                    break;
            }
        }
    }

    /**
     * 进入推送重试环节，最多3次推送申请
     */
    public final void scheduleRetry() {

        try {
            // register is called at most three times here. With 45 s spacing they fire at 45, 90
            // and 135 s after start, and the give-up branch runs at 180 s.
            if (retryCount < 3) {
                // If register throws, the attempt is counted and the next retry is scheduled below.
                register();
                retryCount++;
                if (handler != null) {
                    handler.removeMessages(MSG_RETRY);
                    handler.sendEmptyMessageDelayed(MSG_RETRY, RETRY_INTERVAL_MS);
                }
            } else {
                // Giving up marks the channel disabled but still notifies the manager, with an
                // empty token if none arrived.
                enabled = false;
                if (token == null) {
                    token = "";
                }
                PushClientManager.getInstance().notifyTokenRefresh(getChannelId());
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        } catch (Throwable throwable) {
            if (retryCount < 3 && handler != null) {
                retryCount++;
                handler.removeMessages(MSG_RETRY);
                handler.sendEmptyMessageDelayed(MSG_RETRY, RETRY_INTERVAL_MS);
            }
        }

    }

    /**
     * 申请推送成功后通过这个方法上报token，并停止重试
     * @param token 推送token
     */
    public void reportToken(final String token) {

        // Any pending retry is removed at once. The clear message then drops the handler on the
        // looper thread.
        this.token = token;
        PushClientManager.getInstance().notifyTokenRefresh(getChannelId());
        RetryHandler retryHandler = handler;
        if (retryHandler != null) {
            retryHandler.removeMessages(MSG_RETRY);
            retryHandler.sendEmptyMessage(MSG_CLEAR_TOKEN);
        }

    }

    @Deprecated
    public boolean onActivityCheck(Activity activity) {
        return false;
    }
}
