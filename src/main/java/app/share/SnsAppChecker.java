/*
 * Decides whether a share target, given as an integer platform code, can be used on this device.
 * isSnsAppInstalled maps each code to its own check. Most cases first confirm that the share
 * module class is present, and several also consult ShareEnabledCheck. The final step asks the
 * WeChat or Weibo SDK, or asks the package manager through isPackageInstalled. Found package names
 * go into the static installedPackages list, which all callers share; entries are only added here,
 * so a package once cached keeps reading as installed.
 */
package app.share;

import android.content.Context;
import android.text.TextUtils;

import com.dordeno.share.douyin.SnsShareDouyin;
import com.dordeno.share.douyin.tiktok.SnsShareTikTok;
import com.dordeno.share.facebook.SnsShareFacebook;
import com.dordeno.share.likee.SnsShareLikee;
import com.dordeno.share.qq.SnsShareQQ;
import com.dordeno.share.sina.SnsShareSina;
import com.dordeno.share.wechat.SnsShareWechat;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import app.share.config.ShareAppPackages;
import app.share.config.ShareEnabledCheck;
import app.share.config.ShareSdkConfig;

public class SnsAppChecker {
    public static final List<String> installedPackages = new ArrayList<>();

    /**
     * Answers from the cache first. Otherwise getPackageInfo throws when the package is absent,
     * which lands in the catch and yields false. Misses are not cached, so each one queries the
     * package manager again.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            if (installedPackages.contains(packageName)) {
                return true;
            }
            context.getPackageManager().getPackageInfo(packageName, 0);
            installedPackages.add(packageName);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isWechatMessageReq(BaseReq req) {
        ShareEnabledCheck.isPlatformEnabled(7);
        // True only for a show-message command sent from WeChat; a null req throws
        // NullPointerException.
        return req.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX;
    }

    // A share module counts as available when its class can be loaded.
    public static boolean isSnsAppInstalled(Context ctx, int platform) {
        // Stays false for codes no case handles, and when a module is missing or disabled.
        boolean installed = false;
        switch (platform) {
            case 7:
            case 47:
            case 6:
            case 67:
            case 68:
                boolean enabW = false;
                try {
                    // Referencing the class literal throws NoClassDefFoundError when the module is
                    // absent at runtime; catching Throwable turns that into false instead of a
                    // crash.
                    enabW = !TextUtils.isEmpty(SnsShareWechat.class.getSimpleName());
                } catch (Throwable ignored) {
                }

                if (enabW) {
                    if (ShareEnabledCheck.isPlatformEnabled(platform)) {
                        // For these five codes the WeChat SDK, not the package manager, decides
                        // installation, using the app id from ShareSdkConfig.
                        IWXAPI api = WXAPIFactory.createWXAPI(ctx, ShareSdkConfig.getInstance().getWechatAppId(ctx), true);
                        installed = api.isWXAppInstalled();
                    }
                }
                break;
            case 1:
                boolean enaS = false;
                try {
                    enaS = !TextUtils.isEmpty(SnsShareSina.class.getSimpleName());
                } catch (Throwable ignored) {
                }

                if (enaS) {
                    if (ShareEnabledCheck.isPlatformEnabled(platform)) {
                        IWBAPI api = WBAPIFactory.createWBAPI(ctx);
                        installed = api.isWBAppInstalled();
                    }
                }
                break;
            case 11:
            case 10:
                boolean enaQ = false;
                try {
                    enaQ = !TextUtils.isEmpty(SnsShareQQ.class.getSimpleName());
                } catch (Throwable ignored) {
                }

                if (enaQ) {
                    if (ShareEnabledCheck.isPlatformEnabled(platform)) {
                        // Either QQ or TIM counts; the second lookup runs only when the first
                        // fails.
                        installed = isPackageInstalled(ctx, "com.tencent.mobileqq") || isPackageInstalled(ctx, "com.tencent.tim");
                    }
                }
                break;
            case 54:
                boolean enaT = false;
                try {
                    enaT = !TextUtils.isEmpty(SnsShareTikTok.class.getSimpleName());
                } catch (Throwable ignored) {
                }

                // Tries each TikTok package in order and returns true at the first one found. With
                // the module missing, every pass sets false, and an empty list returns false. No
                // ShareEnabledCheck applies here.
                for (String pkgName : ShareAppPackages.tiktokPackages) {
                    if (enaT) {
                        installed = isPackageInstalled(ctx, pkgName);
                    } else {
                        installed = false;
                    }
                    if (installed) {
                        return true;
                    }
                }
                return installed;

            case 50:
                boolean enaD = false;
                try {
                    enaD = !TextUtils.isEmpty(SnsShareDouyin.class.getSimpleName());
                } catch (Throwable ignored) {
                }

                // Short-circuiting skips the package lookup when the Douyin module is missing;
                // this case, like Likee, has no enabled check.
                installed = enaD && isPackageInstalled(ctx, "com.ss.android.ugc.aweme");
                break;

            case 56:
                // As in the other cases, a missing Likee class leaves the flag false.
                boolean enaK = false;
                try {
                    enaK = !TextUtils.isEmpty(SnsShareLikee.class.getSimpleName());
                } catch (Throwable ignored) {
                }

                installed = enaK && isPackageInstalled(ctx, "video.like");
                break;
            case 37:
                // Snapchat, and code 57 below, rely on the package lookup alone, with no module or
                // enabled check.
                installed = isPackageInstalled(ctx, "com.snapchat.android");
                break;
            case 28:
            case 60:
                boolean enaF = false;
                try {
                    enaF = !TextUtils.isEmpty(SnsShareFacebook.class.getSimpleName());
                } catch (Throwable ignored) {
                }

                if (enaF) {
                    if (ShareEnabledCheck.isPlatformEnabled(platform)) {
                        // Codes 28 and 60 both resolve to the same Facebook package.
                        installed = isPackageInstalled(ctx, "com.facebook.katana");
                    }
                }
                break;

            case 57:
                installed = isPackageInstalled(ctx, "com.smile.gifmaker");
                break;
            default:
        }
        return installed;
    }
}
