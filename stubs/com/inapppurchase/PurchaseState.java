// Stand-in for the in-app billing library's PurchaseState (package com.inapppurchase, which no
// registry serves). The stand-in's store only holds completed purchases.
package com.inapppurchase;

public enum PurchaseState {
    PurchasedSuccessfully
}
