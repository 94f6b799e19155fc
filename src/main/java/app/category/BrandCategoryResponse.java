/*
 * Gson response body that carries an integer count, defaulting to 0 when absent, and a list of
 * PrimaryCategory entries under the JSON keys shown.
 */
package app.category;

import com.google.gson.annotations.SerializedName;
import com.dordeno.mobile.platform.httpcore.BaseResponse;
import com.dordeno.mobile.platform.support.api.model.brand.PrimaryCategory;

import java.util.List;

public final class BrandCategoryResponse extends BaseResponse {
    @SerializedName("count")
    public int count = 0;
    @SerializedName("data")
    public List<PrimaryCategory> data;
}
