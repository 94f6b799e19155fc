// Part of the backend stand-in (see BackendStandIn): the paths the platform part calls —
// short links, behaviour/metric logs, reports and push tokens — each keeping what it was sent.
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
