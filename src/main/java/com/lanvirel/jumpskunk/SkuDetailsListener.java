/*
 * Receives the owned in-app purchases that handleSkuDetails queried, along with the product
 * details behind the query. The product counts as owned when any returned purchase lists its ID,
 * in any purchase state, and the result code is not checked. The details, price and description go
 * onto the fragment before PurchasedRunnable or UnpurchasedRunnable is posted to the UI thread.
 */
package com.lanvirel.jumpskunk;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

class SkuDetailsListener implements com.android.billingclient.api.PurchasesResponseListener {
    final PurchaseFragment fragment;
    final SkuDetails details;

    SkuDetailsListener(PurchaseFragment fragment,SkuDetails details) {
        this.fragment = fragment;
        this.details=details;
    }

    @Override
    public void onQueryPurchasesResponse(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases) {
        final String title;
        boolean purchased = false;
        final String[] parts;

        for (Purchase purchase : purchases) {
            if (purchase.getSkus().contains("lanvirel.jumpskunk.20221104"))
                purchased = true;
        }
        fragment.skuDetails=details;
        title = fragment.skuDetails.getPrice();
        // Splits the store title at '(' so the runnables can rebuild it over two lines: "Gold (My
        // Game)" gives "Gold " and "My Game)". The title must contain '(' because both runnables
        // read parts[1].
        parts=fragment.skuDetails.getTitle().split("\\(");
        fragment.pitchText=fragment.skuDetails.getDescription();

        Activity activity = fragment.getActivity();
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
