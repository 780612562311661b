package com.lanvirel.jumpskunk;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d_2;

import java.util.List;

import u0.f_2;

class PurchaseQueryHandler implements f_2 {

    final BillingHelper outer;

    PurchaseQueryHandler(BillingHelper billingHelper) {
        this.outer = billingHelper;
    }


    @Override
    public void a(d_2 billingResult, List<Purchase> purchases) {

        outer.purchased = false;
        for(Purchase p:purchases){
            if(p.e().contains("example.product.20221104")) {
                if (!outer.purchased) {
                    outer.purchased = true;
                    outer.activity.skunkView.gameData.settings.adsEnabled=true;
                }
            }
        }

    }


}
