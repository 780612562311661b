/*
 * Receives the purchase query result for a BillingHelper and records whether the product was
 * bought.
 */
package com.lanvirel.jumpskunk;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingResult;

import java.util.List;

import com.android.billingclient.api.PurchasesResponseListener;

class PurchaseQueryHandler implements PurchasesResponseListener {

    final BillingHelper outer;

    PurchaseQueryHandler(BillingHelper billingHelper) {
        this.outer = billingHelper;
    }


    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {

        outer.purchased = false;
        // purchased is reset first, then set on the first purchase listing the product id; the
        // inner check keeps later matches from repeating the adsEnabled write.
        for(Purchase p:purchases){
            if(p.getSkus().contains("lanvirel.jumpskunk.20221104")) {
                if (!outer.purchased) {
                    outer.purchased = true;
                    outer.activity.skunkView.state.settings.adsEnabled=true;
                }
            }
        }

    }


}
