package com.lanvirel.jumpskunk;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f_2;

import java.util.ArrayList;
import java.util.List;

import u0.c_2;
import u0.g_2;

public class BillingHelper implements g_2 {

    private final boolean sandbox = false;
    private a_2 billingClient;
    JumpSkunk activity;
    private List<String> skuList = new ArrayList<>();

    private final String productId = "example.product.20221104";

    boolean purchased = false;


    @Override
    public final void f(d_2 billingResult, List<Purchase> purchases) {

    }

    //------------------------------------------------------------------------------------
    // Query existing purchases
    //------------------------------------------------------------------------------------
    private void checkPurchases(d_2 billingResult, List<SkuDetails> skuDetailsList) {

        if (billingResult.b() == 0 && !skuDetailsList.isEmpty()) {
            for (SkuDetails sku : skuDetailsList) {
                if (sku.c().equals(productId)) {
                    billingClient.e("inapp", new PurchaseQueryHandler(this));
                }
            }
        }
    }

    //------------------------------------------------------------------------------------
    // Query product details
    //------------------------------------------------------------------------------------
    private void queryPurchases() {

        if (billingClient.b()) {

            f_2 params =
                    f_2.c()
                            .b(skuList)
                            .c("inapp")
                            .a();

            billingClient.f(params, this::checkPurchases);
        }
    }


    //------------------------------------------------------------------------------------
    private void startConnection() {
        //Connect to google play services
        billingClient = a_2.d(activity).b().d(this).a();

        // check if the app is currently purchased
        billingClient.g(new c_2() {
            @Override
            public void a(d_2 billingResult) {
                if (billingResult.b() == 0) {
                    // The BillingClient is ready, query purchases
                    queryPurchases();
                }
            }

            @Override
            public void b() {
            }
        });

    }

    //------------------------------------------------------------------------------------
    // query billing status
    //------------------------------------------------------------------------------------
    boolean startBillingCheck(JumpSkunk a) {
        activity = a;
        skuList.add(productId);

        startConnection();

        return purchased;

    }


}
