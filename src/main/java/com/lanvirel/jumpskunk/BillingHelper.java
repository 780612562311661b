/*
 * Checks with Google Play Billing whether the single in-app product has been bought.
 * startBillingCheck stores the activity and product id, then opens a BillingClient connection.
 * Once setup succeeds, queryPurchases asks for the product's details and checkPurchases confirms
 * the id came back. Only then is a purchase query sent to PurchaseQueryHandler, which writes the
 * result into purchased. Every step after startConnection runs in billing callbacks, so purchased
 * changes after startBillingCheck has returned.
 */
package com.lanvirel.jumpskunk;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

public class BillingHelper implements PurchasesUpdatedListener {

    private final boolean sandbox = false;
    private BillingClient billingClient;
    JumpSkunk activity;
    private List<String> skuList = new ArrayList<>();

    private final String productId = "lanvirel.jumpskunk.20221104";

    boolean purchased = false;


    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

    }

    //------------------------------------------------------------------------------------
    // Query existing purchases
    //------------------------------------------------------------------------------------
    private void checkPurchases(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

        // Response code 0 is BillingResponseCode.OK. A purchase query starts once for each
        // returned SKU that equals productId.
        if (billingResult.getResponseCode() == 0 && !skuDetailsList.isEmpty()) {
            for (SkuDetails sku : skuDetailsList) {
                if (sku.getSku().equals(productId)) {
                    billingClient.queryPurchasesAsync("inapp", new PurchaseQueryHandler(this));
                }
            }
        }
    }

    //------------------------------------------------------------------------------------
    // Query product details
    //------------------------------------------------------------------------------------
    private void queryPurchases() {

        // If the client is not ready, nothing is queried and purchased keeps its value.
        if (billingClient.isReady()) {

            SkuDetailsParams params =
                    SkuDetailsParams.newBuilder()
                            .setSkusList(skuList)
                            .setType("inapp")
                            .build();

            billingClient.querySkuDetailsAsync(params, this::checkPurchases);
        }
    }


    //------------------------------------------------------------------------------------
    private void startConnection() {
        //Connect to google play services
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();

        // check if the app is currently purchased
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a successful setup (code 0) moves on to the product query; a failed setup
                // or a later disconnect leaves purchased unchanged.
                if (billingResult.getResponseCode() == 0) {
                    // The BillingClient is ready, query purchases
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

    }

    //------------------------------------------------------------------------------------
    // query billing status
    //------------------------------------------------------------------------------------
    boolean startBillingCheck(JumpSkunk a) {
        activity = a;
        // Each call appends productId again, so the list holds one copy per call.
        skuList.add(productId);

        startConnection();

        // The connection has only just been started, so this returns the value from before any
        // query started by this call completes.
        return purchased;

    }


}
