package com.android.vending.billing;

import android.app.Activity;

/**
 * Stand-in for Google Play in-app billing (not served here): every purchase answers unpaid and
 * nothing is ever purchased. Only tests replace the instance.
 */
public class BillingService {
    public interface PurchaseListener {
        void onPurchaseFinished(String sku, boolean purchased);
    }

    static BillingService instance = new BillingService();

    public static BillingService getInstance() {
        return instance;
    }

    public void purchase(Activity activity, String sku, PurchaseListener listener) {
        listener.onPurchaseFinished(sku, false);
    }
}
