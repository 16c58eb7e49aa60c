package com.android.vending.billing;

import android.app.Activity;

/** Test code only: a billing service that answers paid, put in place of the unpaid stand-in. */
public class PaidBillingService extends BillingService {

    public static void install() { instance = new PaidBillingService(); }

    public static void reset() { instance = new BillingService(); }

    @Override
    public void purchase(Activity activity, String sku, PurchaseListener listener) {
        listener.onPurchaseFinished(sku, true);
    }
}
