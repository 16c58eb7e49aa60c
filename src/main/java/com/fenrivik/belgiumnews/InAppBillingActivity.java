package com.fenrivik.belgiumnews;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.vending.billing.BillingService;
import com.fenrivik.belgiumnews.Model.Constanst;

/**
 * Buys the premium item that removes the ads. Only a paid answer from the billing service blocks
 * the ads; any other answer is told to the user. Either way the screen then closes.
 */
public class InAppBillingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Settings settings = new Settings(this);
        BillingService.getInstance().purchase(this, Constanst.SKU_PREMIUM, new BillingService.PurchaseListener() {
            @Override
            public void onPurchaseFinished(String sku, boolean purchased) {
                if (purchased && Constanst.SKU_PREMIUM.equals(sku)) {
                    settings.setIsAdsBlocked(true);
                    Toast.makeText(InAppBillingActivity.this, R.string.ads_removed, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(InAppBillingActivity.this, R.string.purchase_not_completed, Toast.LENGTH_LONG).show();
                }
                finish();
            }
        });
    }
}
