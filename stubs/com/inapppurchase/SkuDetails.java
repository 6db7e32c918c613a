// Stand-in for the in-app billing library's SkuDetails (package com.inapppurchase, which no
// registry serves): the listing of a product, of which the app reads only the product id.
package com.inapppurchase;

public class SkuDetails {
    public final String productId;

    SkuDetails(String productId) {
        this.productId = productId;
    }
}
