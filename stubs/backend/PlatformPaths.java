// Part of the backend stand-in (see BackendStandIn): the paths the HTTP core's platform services call —
// short links, behaviour/metric logs, app config, upload tokens, reports and push tokens — each
// keeping what it was sent.
package backend;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

final class PlatformPaths {

    private PlatformPaths() {
    }

    static void install(final BackendStandIn s) {
        final java.util.Map<String, AtomicInteger> resolved = new java.util.concurrent.ConcurrentHashMap<>();

        s.route("api/rest/drc/shortUrl", call -> {
            String longUrl = call.params.getString("longUrl");
            String shortUrl = null;
            for (java.util.Map.Entry<String, String> e : s.shortLinks.entrySet()) {
                if (e.getValue().equals(longUrl)) {
                    shortUrl = e.getKey();
                }
            }
            if (shortUrl == null) {
                shortUrl = s.url() + "/s/" + Long.toString(Long.parseLong(s.newId()), 36);
                s.shortLinks.put(shortUrl, longUrl);
            }
            return link(shortUrl, longUrl, count(resolved, shortUrl).get());
        });
        s.route("api/rest/drc/longUrl", call -> {
            String shortUrl = call.params.getString("shortUrl");
            String longUrl = s.shortLinks.get(shortUrl);
            if (longUrl == null) {
                throw new BackendStandIn.Failure(404, "unknown short url");
            }
            return link(shortUrl, longUrl, count(resolved, shortUrl).incrementAndGet());
        });

        // the route server: every zone is served by this stand-in
        s.route("api/rest/router/domain/getRouterMap", call -> {
            JSONObject data = new JSONObject();
            String asked = call.params.optString("countryCode");
            String country = s.ipCountry != null ? s.ipCountry : asked;
            data.put("country", country);
            if (country.equals(asked)) {
                data.put("zone", call.params.optString("zone"));
            }
            JSONObject zones = new JSONObject();
            for (String zone : new String[]{"hz", "asia1", "us", "meast"}) {
                JSONObject params = new JSONObject();
                params.put("medi", s.url());
                params.put("ub", s.url());
                JSONObject headers = new JSONObject();
                headers.put("X-Zone", zone);
                zones.put(zone, new JSONObject().put("params", params).put("headers", headers));
            }
            data.put("zones", zones);
            return data;
        });

        BackendStandIn.Answer log = call -> {
            s.logs.add(call.params);
            return null;
        };
        s.route("api/rest/log/upload", log);
        s.route("api/rest/metric/log", log);

        // push tokens: the device's push channels and tags, taken as they come
        s.route("api/rest/mc/push/reportToken/v2", call -> true);

        // app config: the efficacy config, with no A/B traces
        BackendStandIn.Answer appConfig = call -> {
            JSONObject data = new JSONObject();
            data.put("efficacyList", new JSONObject(s.appConfig.toString()));
            data.put("traces", new org.json.JSONArray());
            return data;
        };
        s.route("api/rest/support/efficacy/queryEfficacy", appConfig);
        s.route("api/rest/support/efficacy/v2/queryEfficacy", appConfig);

        // upload tokens: the file goes to this server's files/ and is read back from there
        s.route("api/rest/oss/base/upload", call -> {
            String filePath = s.newId() + "_" + call.params.optString("fileName", "file");
            JSONObject data = new JSONObject();
            data.put("ossType", "ali");
            data.put("expirySeconds", System.currentTimeMillis() + 60 * 60 * 1000L);
            data.put("accessKey", "stand-in");
            data.put("accessSecret", "stand-in");
            data.put("uploadHost", s.url() + "/files");
            data.put("filePath", filePath);
            data.put("bucket", "files");
            data.put("accessUrl", s.url() + "/files/" + filePath);
            return data;
        });

        // reports: kept as sent; a vcm deep link answers what was registered for its vcm id
        BackendStandIn.Answer report = call -> {
            s.reports.add(new JSONObject().put("path", call.path).put("params", call.params));
            return null;
        };
        for (String path : new String[]{"api/rest/report/channel", "api/rest/report/link/record",
                "api/rest/report/crash", "api/rest/report/app/error", "api/rest/report/change/deeplink",
                "api/rest/report/sourcereport", "api/rest/drc/sourceReport", "api/rest/report/v3/uacs2s",
                "api/rest/drc/expose", "api/rest/report/attribution/appflyer/push", "api/rest/drc/hw",
                "api/rest/drc/link/record"}) {
            s.route(path, report);
        }
        s.route("api/rest/report/vcmdeeplink", call -> {
            report.answer(call);
            return s.vcmDeepLinks.get(call.params.optString("vcmId"));
        });
    }

    private static AtomicInteger count(java.util.Map<String, AtomicInteger> resolved, String shortUrl) {
        AtomicInteger c = resolved.get(shortUrl);
        if (c == null) {
            c = new AtomicInteger();
            resolved.put(shortUrl, c);
        }
        return c;
    }

    private static JSONObject link(String shortUrl, String longUrl, int count) throws org.json.JSONException {
        JSONObject data = new JSONObject();
        data.put("shortUrl", shortUrl);
        data.put("longUrl", longUrl);
        data.put("count", count);
        return data;
    }
}
