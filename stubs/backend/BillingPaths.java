// Part of the backend stand-in (see BackendStandIn): the commerce server's billing paths. It reads
// the Play orders it is sent (it can't ask Google about them): vip/perform answers each order's
// period, renewal and trial; order/report books a credit pack's credits to the device once;
// vip/right/queryDevice answers the device's credits; commodity/query lists the commodities.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class BillingPaths {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String BASE = "api/rest/commerce/integrate/";

    private BillingPaths() {
    }

    static void install(final BackendStandIn s) {
        final Set<String> bookedOrders = ConcurrentHashMap.newKeySet();

        s.route(BASE + "vip/perform", call -> {
            JSONArray orders = call.params.optJSONArray("googlePlayOrderBos");
            JSONArray list = new JSONArray();
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject purchase = new JSONObject(orders.getJSONObject(i).getString("originalJson"));
                String productId = purchase.getString("productId");
                String id = productId.toLowerCase(Locale.US);
                long start = purchase.optLong("purchaseTime");
                long period = id.contains("weekly") ? 7 * DAY : id.contains("annual") || id.contains("yearly") ? 365 * DAY : 0;
                JSONObject info = new JSONObject();
                info.put("orderId", purchase.optString("orderId"));
                info.put("originalOrderId", purchase.optString("orderId"));
                info.put("productId", productId);
                info.put("startTime", start);
                info.put("endTime", start + period);
                info.put("autoRenewStatus", period > 0 && purchase.optBoolean("autoRenewing"));
                info.put("isTrialPeriod", id.contains("freetrial") && System.currentTimeMillis() < start + 3 * DAY);
                info.put("orderStatus", 1);
                list.put(info);
            }
            return new JSONObject().put("systemDate", System.currentTimeMillis()).put("list", list);
        });

        s.route(BASE + "order/report", call -> {
            JSONObject order = call.params.getJSONObject("order");
            JSONObject purchase = new JSONObject(order.getString("originalJson"));
            String orderId = purchase.getString("orderId");
            Matcher pack = Pattern.compile("_(\\d+)_credits").matcher(purchase.getString("productId"));
            if (pack.find() && bookedOrders.add(orderId)) {
                s.credits.merge(call.params.optString("deviceId"), Integer.parseInt(pack.group(1)), Integer::sum);
            }
            return new JSONObject().put("orderId", orderId).put("originalOrderId", orderId)
                    .put("purchaseJson", purchase.toString()).put("orderLocationStates", 1);
        });

        s.route(BASE + "commodity/query", call -> s.commodities);

        s.route(BASE + "vip/right/queryDevice", call -> {
            int left = s.credits.getOrDefault(call.params.optString("deviceId"), 0);
            return new JSONArray().put(new JSONObject().put("key", "credit").put("leftValue", left)
                    .put("currentValue", left).put("isFree", false));
        });
    }
}
