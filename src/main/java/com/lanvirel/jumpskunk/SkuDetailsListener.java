package com.lanvirel.jumpskunk;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

class SkuDetailsListener implements u0.f_2 {
    final PurchaseFragment fragment;
    final SkuDetails details;

    SkuDetailsListener(PurchaseFragment fragment,SkuDetails details) {
        this.fragment = fragment;
        this.details=details;
    }

    @Override
    public void a(com.android.billingclient.api.d_2 billingResult, List<Purchase> purchases) {
        final String title;
        boolean purchased = false;
        final String[] parts;

        for (Purchase purchase : purchases) {
            if (purchase.e().contains("lanvirel.jumpskunk.20221104"))
                purchased = true;
        }
        fragment.skuDetails=details;
        title = fragment.skuDetails.b();
        parts=fragment.skuDetails.d().split("\\(");
        fragment.pitchText=fragment.skuDetails.a();

        Activity activity = fragment.q();
        if (purchased) {
            if (activity != null) {
                activity.runOnUiThread(new PurchasedRunnable(SkuDetailsListener.this, parts));
            }
        } else  {
            if (activity != null) {
                activity.runOnUiThread(new UnpurchasedRunnable(SkuDetailsListener.this, parts, title));
            }
        }
    }
}
