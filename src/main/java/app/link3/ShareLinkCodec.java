/*
 * Encodes share-tracking parameters into a doubly URL-encoded referrer query and decodes them back
 * from a raw referrer string or a full link. buildReferrer percent-encodes each value, joins the
 * pairs with & and =, then encodes the whole string once more so it travels as a single referrer
 * parameter. parseReferrerUrl lets Uri strip that outer layer and hands the inner string to
 * parseReferrerQuery, which undoes the inner encoding. It then fills in appName and domain from
 * the link itself. The parse paths shown return a fresh empty ShareLinkParams rather than null
 * when nothing usable is found.
 */
package app.link3;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dordeno.mobile.platform.mediasource.link.ShareLinkParams;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

public class ShareLinkCodec {

    /**
     * 根据 shareParams 构建 referrer、拼接在长链接后面
     */
    public static String buildReferrer(ShareLinkParams shareParams) {
        // mediaSource is fixed to share so parseReferrerQuery finds the key it requires; campaign
        // and adset are always written, ad and extra only when non-empty.
        String cp = "mediaSource=share" +
                "&campaign=";
        try {
            cp = cp + URLEncoder.encode(shareParams.campaign, "UTF-8");
            cp = cp + "&adset=" + URLEncoder.encode(shareParams.adset, "UTF-8");
            if (!TextUtils.isEmpty(shareParams.ad))
                cp = cp + "&ad=" + URLEncoder.encode(shareParams.ad, "UTF-8");
            if (!TextUtils.isEmpty(shareParams.extra))
                cp = cp + "&extra=" + URLEncoder.encode(shareParams.extra, "UTF-8");
            // The joined string is encoded a second time so its & and = do not split the outer
            // URL's query; e.g. mediaSource=share&campaign=templateShare&adset=a+b (adset "a b")
            // becomes mediaSource%3Dshare%26campaign%3DtemplateShare%26adset%3Da%2Bb.
            cp = URLEncoder.encode(cp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // An empty referrer parses back, via parseReferrerUrl, to an empty ShareLinkParams.
            return "referrer=";
        }
        cp = "referrer=" + cp;
        return cp;
    }

    /**
     * 解析 referrer 参数
     */
    public static ShareLinkParams parseReferrerQuery(String data) {
        if (TextUtils.isEmpty(data)) {
            return new ShareLinkParams();
        }
        // Expects the outer-decoded form, e.g. mediaSource=share&campaign=x, whose values are
        // still percent-encoded and are decoded per key below.
        String[] split = data.split("&");
        if (split == null || split.length == 0) {
            return new ShareLinkParams();
        }
        ShareLinkParams shareParams = new ShareLinkParams();
        boolean hasMediaSource = false;
        boolean hasCampaign = false;
        for (String item : split) {
            String[] split_item = item.split("=");
            // Pairs without exactly one = are skipped: a value containing = gives three pieces,
            // and campaign= gives one because split drops the trailing empty piece.
            if (split_item.length != 2)
                continue;
            // Unknown keys are ignored, and a repeated key overwrites the earlier value.
            if (split_item[0].equals("mediaSource")) {
                try {
                    // A malformed escape makes URLDecoder throw IllegalArgumentException, which is
                    // caught so the field keeps any earlier value and parsing continues with the
                    // next pair.
                    String mediaSource = split_item[1] == null ? null : URLDecoder.decode(split_item[1], "UTF-8");
                    shareParams.mediaSource = mediaSource;
                    if (!TextUtils.isEmpty(mediaSource))
                        hasMediaSource = true; // 基本字段判定：mediaSource 不能为空
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else if (split_item[0].equals("campaign")) {
                try {
                    String campaign = split_item[1] == null ? null : URLDecoder.decode(split_item[1], "UTF-8");
                    shareParams.campaign = campaign;
                    if (!TextUtils.isEmpty(campaign))
                        hasCampaign = true;
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else if (split_item[0].equals("adset")) {
                try {
                    String adset = split_item[1] == null ? null : URLDecoder.decode(split_item[1], "UTF-8");
                    shareParams.adset = adset;
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else if (split_item[0].equals("ad")) {
                try {
                    String ad = split_item[1] == null ? null : URLDecoder.decode(split_item[1], "UTF-8");
                    shareParams.ad = ad;
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else if (split_item[0].equals("extra")) {
                try {
                    String extra = split_item[1] == null ? null : URLDecoder.decode(split_item[1], "UTF-8");
                    shareParams.extra = extra;
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        // Both mediaSource and campaign must be non-empty; otherwise the partly filled object is
        // discarded, so isShareModel is never true without them.
        if (!hasMediaSource || !hasCampaign) {
            return new ShareLinkParams();
        }
        shareParams.isShareModel = true;
        return shareParams;
    }

    @NonNull
    public static ShareLinkParams parseReferrerUrl(String decodeCpUrl) {
        Uri uri = Uri.parse(decodeCpUrl);
        if (uri == null) return new ShareLinkParams();
        List<String> referrerEncodeArray = uri.getQueryParameters("referrer");
        if (referrerEncodeArray == null || referrerEncodeArray.size() == 0) {
            return new ShareLinkParams();
        }
        String referrerEncode = referrerEncodeArray.get(0);
        ShareLinkParams shareLinkParams = parseReferrerQuery(referrerEncode);
        // A link built by buildPenetrateUrl has the path api/rest/report/<appName>/penetrate, five
        // segments with the app name at index 3; other path shapes leave appName unset.
        List<String> pathSegments = Uri.parse(decodeCpUrl).getPathSegments();
        if (pathSegments.size() == 5) {
            shareLinkParams.appName = pathSegments.get(3);
        }
        shareLinkParams.domain = uri.getScheme() + "://" + uri.getHost();
        return shareLinkParams;
    }
}
