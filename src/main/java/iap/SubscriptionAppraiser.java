/*
 * Decides whether a product lookup holds a usable subscription. It returns true when at least one
 * non-null ProductInfo in the result reports itself valid.
 */
package iap;

import android.text.TextUtils;

import com.dordeno.jallarix.vivaiap.warehouse.Appraiser;
import com.dordeno.jallarix.vivaiap.warehouse.ProviderRes;

import iapmodel.ProductInfo;

public class SubscriptionAppraiser implements Appraiser<ProductInfo> {
    @Override
    public boolean appraise(ProviderRes<ProductInfo> target, String key) {
        // A null result, an empty key or an empty result each give false. The key is checked here
        // but not used anywhere else.
        if(target == null || TextUtils.isEmpty(key)){
            return false;
        }
        if(target.isEmpty()){
            return false;
        }
        boolean res = false;
        for(ProductInfo info:target.getAll()){
            if(info == null){
                continue;
            }
            res = info.isValid();
            if(res) {
                break;
            }
        }
        return res;
    }
}
