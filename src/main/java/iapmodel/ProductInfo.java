package iapmodel;

import product.Product;

/**
 * A product the user holds, as a client lists it; valid while its right lasts.
 */
public class ProductInfo implements Product {
    public String id;
    public boolean valid;

    @Override
    public String getId() {
        return id;
    }

    public boolean isValid() {
        return valid;
    }
}
