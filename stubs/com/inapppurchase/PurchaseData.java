// Stand-in for the in-app billing library's PurchaseData (package com.inapppurchase, which no
// registry serves): the fields of one purchase as the app reads and posts them.
package com.inapppurchase;

import java.util.Date;

public class PurchaseData {
    public String orderId;
    public String packageName;
    public String productId;
    public Date purchaseTime;
    public PurchaseState purchaseState;
    public String developerPayload;
    public String purchaseToken;
    public boolean autoRenewing;
}
