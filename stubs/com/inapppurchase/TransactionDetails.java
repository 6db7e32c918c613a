// Stand-in for the in-app billing library's TransactionDetails (package com.inapppurchase, which
// no registry serves): the details of one owned purchase, read through purchaseInfo.purchaseData.
package com.inapppurchase;

public class TransactionDetails {

    public static class PurchaseInfo {
        public final PurchaseData purchaseData;

        PurchaseInfo(PurchaseData purchaseData) {
            this.purchaseData = purchaseData;
        }
    }

    public final PurchaseInfo purchaseInfo;

    TransactionDetails(PurchaseData purchaseData) {
        this.purchaseInfo = new PurchaseInfo(purchaseData);
    }
}
