// Stand-in for the backend's work-order star ratings (part of backend.BackendStandIn):
// workorder/starRatingFeedback keeps the rating a user gives a resource (a song or a template,
// by resourceId and resourceType), and workorder/getStarRatingFeedback answers the ratings kept
// for the resources it is asked about.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class RatingPaths {

    private RatingPaths() {
    }

    static void install(final BackendStandIn s) {
        s.route("api/rest/workorder/starRatingFeedback", call -> {
            JSONObject rating = new JSONObject()
                    .put("resourceId", call.params.getString("resourceId"))
                    .put("resourceType", String.valueOf(call.params.getInt("resourceType")))
                    .put("starRating", String.valueOf(call.params.getInt("starRating")))
                    .put("content", call.params.optString("content"));
            s.ratings.put(key(rating.getString("resourceId"), rating.getString("resourceType")), rating);
            return new JSONObject().put("starRating", rating.getString("starRating"));
        });

        s.route("api/rest/workorder/getStarRatingFeedback", call -> {
            JSONArray asked = call.params.getJSONArray("resourceList");
            JSONArray found = new JSONArray();
            for (int i = 0; i < asked.length(); i++) {
                JSONObject resource = asked.getJSONObject(i);
                JSONObject rating = s.ratings.get(key(resource.getString("resourceId"), resource.getString("resourceType")));
                if (rating != null) {
                    found.put(rating);
                }
            }
            return new JSONObject().put("starRatingFeedbackList", found);
        });
    }

    private static String key(String resourceId, String resourceType) {
        return resourceType + "/" + resourceId;
    }
}
