/*
 * Builds outgoing share links and restores tracking parameters from incoming ones, delegating
 * encoding and parsing to ShareLinkCodec and reporting each step through MediaSourceReporter. A
 * long link is domain/api/rest/report/<appName>/penetrate? followed by the referrer.
 * createShortLink shortens it through ShortLinkService, while requestShareParams expands a short
 * link and parses the long URL it gets back. parseShareLink and parseShareQuery handle a link or
 * referrer string already in hand, and appendParams attaches the referrer to another URL such as a
 * store page.
 */
package app.link3;

import com.dordeno.mobile.platform.link.model.ShortLinkResponse;
import com.dordeno.mobile.platform.mediasource.link.ShareLinkParams;

import app.analytics3.MediaSourceReporter;
import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import shortlink.ShortLinkService;

/**
 * <p>
 * 分享链接解析
 * 解析短链获取长链接，再解析出对应的参数参数
 * 并用 tracker 跟踪统计分享情况
 * 统计对应的参数方便后续追踪分享的带来的情况
 */
public class ShareLinks {
    /**
     * Prints a sample penetrate link and store link built from fixed values, making no network or
     * reporting calls.
     */
    public static void main(String[] args) {
        ShareLinkParams shareParams = new ShareLinkParams();
        shareParams.appName = "vidstatus";
        shareParams.domain = "http://rt.example/";

        shareParams.campaign = "templateShare";
        shareParams.adset = "0x0100000000080591";
        shareParams.ad = "ad";
        shareParams.extra = "extra";
        String pentrateUrl = buildPenetrateUrl(shareParams);
        String realShareUrl = appendParams("https://play.google.com/store/apps/details?id=com.example.sharevideo", shareParams);

        System.out.println(pentrateUrl);
        System.out.println(realShareUrl);

    }

    /**
     * 构建中转链接，并带参数
     */
    public static String buildPenetrateUrl(ShareLinkParams params) {
        if (!params.domain.endsWith("/")) {
            params.domain = params.domain + "/";
        }
        String urlPrefix = params.domain + "api/rest/report/" + params.appName + "/penetrate?";
        return urlPrefix + ShareLinkCodec.buildReferrer(params);
    }

    /**
     * 上报长链接生成短连接数据
     */
    public static Observable<ShortLinkResponse> createShortLink(ShareLinkParams shareParams) {
        final String longUrl = buildPenetrateUrl(shareParams);
        // The report runs in doOnNext, so it fires once per emitted response and only after
        // subscription, while the response passes through unchanged.
        return ShortLinkService.toShortUrl(longUrl).doOnNext(new Consumer<ShortLinkResponse>() {
            @Override
            public void accept(ShortLinkResponse shortLinkResponse) throws Exception {
                MediaSourceReporter.reportShareLinkGenerate(longUrl, shortLinkResponse);
            }
        });
    }

    /**
     * 解析分享短链
     *
     * @return ShareLinkParams 的跟踪参数有可能为空，所以这里直接返回
     */
    public static Observable<ShareLinkParams> requestShareParams(final String shareShortUrl) {
        return ShortLinkService.toLongUrl(shareShortUrl).map(new Function<ShortLinkResponse, ShareLinkParams>() {
            @Override
            public ShareLinkParams apply(@NonNull ShortLinkResponse shortLinkResponse) throws Exception {
                // Parsing and reporting happen inside map; params may lack tracking fields when
                // the long link has no valid referrer, and it is returned either way.
                ShareLinkParams params = ShareLinkCodec.parseReferrerUrl(shortLinkResponse.data.longUrl);
                MediaSourceReporter.reportShareLinkRestore(shareShortUrl, params, shortLinkResponse);
                return params;
            }
        });
    }

    /**
     * 解析分享的链接长链接，并提取分享的 shareParams 信息
     */
    @NonNull
    public static ShareLinkParams parseShareLink(String longUri) {
        ShareLinkParams shareParams = ShareLinkCodec.parseReferrerUrl(longUri);
        MediaSourceReporter.reportRestoreLongLink(longUri, shareParams);
        return shareParams;
    }

    /**
     * 1. 解析 referrer 信息
     * 2. 跟踪 shareSource 到达数据
     *
     * @return 可能是没有跟踪参数的 shareParams
     */
    @NonNull
    public static ShareLinkParams parseShareQuery(String query) {
        ShareLinkParams shareParams = ShareLinkCodec.parseReferrerQuery(query);
        MediaSourceReporter.reportRestoreReferer(query, shareParams);
        return shareParams;
    }

    /**
     * 追加分享的参数到长链接中
     */
    public static String appendParams(String realShareUrl, ShareLinkParams shareParams) {
        // Joins with &, so realShareUrl must already carry a query string, as the store URL in
        // main does.
        return realShareUrl + "&" + ShareLinkCodec.buildReferrer(shareParams);
    }

}
