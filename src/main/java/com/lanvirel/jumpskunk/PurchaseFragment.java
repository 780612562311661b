/*
 * Shows the store panel for one in-app product and, depending on the screen that opened it, a
 * message or a live countdown until the next challenge may be sent. onCreateView binds the views,
 * reads the mode and last-sent time from the arguments, picks the message and starts the billing
 * connection. Once connected, queryProducts fetches the product details and handleSkuDetails hands
 * a match to SkuDetailsListener, which fills in the title, price and owned or buy state. A buy tap
 * launches the billing flow with the stored skuDetails, and onPurchasesUpdated then marks the
 * product owned.
 */
package com.lanvirel.jumpskunk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.BillingFlowParams;
import com.lanvirel.jumpskunk.views.TextViewOL;

import java.util.ArrayList;
import java.util.List;

public class PurchaseFragment extends Fragment implements com.android.billingclient.api.PurchasesUpdatedListener {
    /**
     * Static, so each call to startAnimations replaces the animations shared by all instances;
     * fadeAnimation is loaded once and then reused.
     */
    private static Animation mainAnimation, buyAnimation, fadeAnimation;
    private String graphicsText, statusText;
    public TextViewOL backView, buyView, descriptionView, itemTitleView, ownedView, pitchView;
    /**
     * bundleMode is the ScreenState ordinal passed in the arguments; fragmentMode is the activity
     * orientation, where 0 selects vertical slides for the panel.
     */
    private int bundleMode, fragmentMode;
    /**
     * Countdown results, rewritten once a second by the runnable in startCountdown and shared by
     * all instances.
     */
    private static int hoursLeft,minutesLeft;
    private static long elapsedMillis;
    ConstraintLayout fullVersionLayout;
    JumpSkunk game;
    /**
     * Set once the buy button is tapped.
     */
    boolean purchasing;
    private final String freeVersionMessage = " You can only send one Challenge every 24\n hours with the free version.";
    private final String premiumMessage = " You can only send one Play-3 Challenge every 24 hours the premium version.";
    private com.android.billingclient.api.BillingClient bc;
    /**
     * Epoch milliseconds of the last challenge sent, taken from the arguments; it stays 0 when
     * none were given, which puts every wait check past its limit.
     */
    private long lastSentTime;
    private Handler countdownHandler;
    /**
     * Holds productId, added in onCreateView, and is the list queryProducts asks the store about.
     */
    private List<String> skuList = new ArrayList<>();
    String pitchText;
    private final String productId = "lanvirel.jumpskunk.20221104";
    private View spacerView;
    /**
     * Null until SkuDetailsListener stores the store's details; onBuyClicked passes it to the
     * billing flow.
     */
    SkuDetails skuDetails;

    /**
     * Reloads both animations at 400 ms and plays them on the panel, pitch text and buy button; a
     * hidden panel or hidden buy button is skipped.
     */
    private void startAnimations(int mainAnim, int buyAnim) {
        mainAnimation = AnimationUtils.loadAnimation(game, mainAnim);
        mainAnimation.setDuration(400);

        buyAnimation = AnimationUtils.loadAnimation(game, buyAnim);
        buyAnimation.setDuration(400);

        // Once the buy flow has been launched the billing screen covers this one, so the pause and
        // resume it causes leave the views still.
        if (!purchasing) {
            if (fullVersionLayout.getVisibility() == View.VISIBLE) {
                fullVersionLayout.startAnimation(mainAnimation);
            }
            pitchView.startAnimation(mainAnimation);

            if (buyView.getVisibility() == View.VISIBLE) {
                buyView.startAnimation(buyAnimation);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mode 0 slides the panel down and the buy button right; any other orientation slides both
        // right.
        if (fragmentMode == 0) {
            startAnimations(R.anim.slide_out_down, R.anim.slide_out_right);
        } else {
            startAnimations(R.anim.slide_out_right, R.anim.slide_out_right);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fragmentMode == 0) {
            startAnimations(R.anim.slide_in_up, R.anim.slide_in_right);
        } else {
            startAnimations(R.anim.slide_in_right, R.anim.slide_in_right);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown runnable, which otherwise reposts itself every second and keeps
        // writing to pitchView.
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    /**
     * Fades in the buy button, not the pitch text, and only when it is visible;
     * UnpurchasedRunnable calls this right after showing the button.
     */
    final void restartPitchAnimation() {
        if (buyView.getVisibility() == View.VISIBLE) {
            if (fadeAnimation == null) {
                fadeAnimation = AnimationUtils.loadAnimation(game, R.anim.fade_in);
            }
            buyView.startAnimation(fadeAnimation);
        }
    }

    @Override
    public final void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases) {
        // Non-OK results (code 0 is OK), such as a cancelled flow, and a null list are ignored.
        if (billingResult.getResponseCode() != 0
                || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            handlePurchase(purchase);
        }
    }

    /**
     * Only the purchased state of this fragment's product counts; other products and pending
     * purchases pass through untouched. The button swap and the saved options happen whether or
     * not acknowledgement was still needed.
     */
    private final void handlePurchase(Purchase purchase) {
        if (purchase.getSkus().contains(productId)) {
            // 1 is the purchased state
            if (purchase.getPurchaseState() == 1) {
                if (!purchase.isAcknowledged()) {
                    com.android.billingclient.api.AcknowledgePurchaseParams acknowledgePurchaseParams =
                            com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    // Play Billing refunds purchases that stay unacknowledged, so a new purchase
                    // is acknowledged here and onAcknowledged receives the result.
                    bc.acknowledgePurchase(acknowledgePurchaseParams, this::onAcknowledged);
                } else {
                    Toast.makeText(game.getBaseContext(), "purchase acknowledged 1", Toast.LENGTH_LONG).show();
                }
                GameSettings.adsEnabled = true;
                buyView.setVisibility(View.GONE);
                ownedView.setVisibility(View.VISIBLE);
                JumpSkunk.gameState.settings.saveOptionsFile();
            }
        }
    }

    /**
     * Only an OK result is acted on; a failed acknowledgement leaves the flag as handlePurchase
     * set it.
     */
    private void onAcknowledged(com.android.billingclient.api.BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
           Toast.makeText(game,"purchase acknowledged 2", Toast.LENGTH_LONG).show();
            GameSettings.adsEnabled = true;
        }
    }

    /**
     * For an OK result, each returned entry whose SKU is productId triggers a query of owned
     * in-app purchases, answered to a SkuDetailsListener holding those details; any other result
     * is dropped silently.
     */
    private void handleSkuDetails(com.android.billingclient.api.BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.getResponseCode() == 0) {
            if (!skuDetailsList.isEmpty()) {
                for (SkuDetails skuD : skuDetailsList) {
                    if (skuD.getSku().equals(productId)) {
                        bc.queryPurchasesAsync("inapp", new SkuDetailsListener(PurchaseFragment.this,skuD));
                    }
                }
            }
        }
    }

    private void onBackClicked(View v) {
        game.sendScreenEvent(GameEnums.ActionType.PURCHASE_BACK);
    }

    /**
     * Relies on skuDetails already being set by SkuDetailsListener, which is also what makes the
     * buy button visible. The purchase outcome arrives later in onPurchasesUpdated, not in the
     * returned result.
     */
    private void onBuyClicked(View v) {
        purchasing = true;
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        com.android.billingclient.api.BillingResult billingResult = bc.launchBillingFlow(game, billingFlowParams);
        billingResult.getResponseCode();
    }

    /**
     * Runs from onBillingSetupFinished after a successful connection; if the client is not ready
     * anyway, only an error is logged and no retry follows.
     */
    private final void queryProducts() {
        if (bc.isReady()) {
            com.android.billingclient.api.SkuDetailsParams skuDetailsParams =
                    com.android.billingclient.api.SkuDetailsParams.newBuilder()
                            .setSkusList(skuList)
                            .setType("inapp")
                            .build();
            bc.querySkuDetailsAsync(
                    skuDetailsParams,
                    (billingResult, skuDetailsList) -> handleSkuDetails(billingResult,skuDetailsList)
            );
        } else {
            Log.e("|FragPurchase| ", "Billing not ready yet");
        }
    }

    /**
     * Registers this fragment as the purchase listener before connecting, so results of
     * launchBillingFlow reach onPurchasesUpdated.
     */
    private final void setupBillingClient() {
        bc =  com.android.billingclient.api.BillingClient.newBuilder(game)
                .enablePendingPurchases()
                .setListener(this)

                .build();

        bc.startConnection(new com.android.billingclient.api.BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();

                if (responseCode == 0) {
                    // Success goes straight on to the product query; any other code is shown as a
                    // missing Google account.
                    queryProducts();
                } else {
                    // The setup callback may run off the main thread, so the view changes are
                    // posted to the UI thread, and only while the fragment is still attached to an
                    // activity.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                itemTitleView.setText("No Google Account detected.");
                                itemTitleView.setVisibility(View.VISIBLE);
                                Log.e("|FragPurchase| ", "set to gone in setupBillingClient");
                                buyView.setVisibility(View.GONE);
                                descriptionView.setText("Add a Google account to your phone to access the store.");
                                descriptionView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Posts a runnable that recomputes the remaining wait from lastSentTime and rewrites
     * pitchView, then reposts itself every 1000 ms until onDestroyView clears countdownHandler.
     */
    private final void startCountdown(String text) {
        final Handler handler = countdownHandler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                elapsedMillis = System.currentTimeMillis() - lastSentTime;
                // Remaining part of the 24 hour wait, split into whole hours and minutes
                hoursLeft = (int) ((86400 - elapsedMillis * .001) * 0.0002777700137812644);
                minutesLeft = (int) (((86400 - elapsedMillis * .001) * 0.0002777700137812644
                        - (int) ((86400 - elapsedMillis * .001) * 0.0002777700137812644)) * 60);

                // Under an hour, the hours part is left out of the message.
                if (hoursLeft == 0) {
                    PurchaseFragment.this.statusText = text+"\n Please wait "+minutesLeft+" minutes.";
                 } else {
                    PurchaseFragment.this.statusText = text+"\n Please wait "+hoursLeft+ " hours and "+minutesLeft+ " minutes.";
                }
                pitchView.setText(statusText);
                handler.postDelayed(this, 1000);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host must be JumpSkunk; the cast fails for any other activity.
        game = (JumpSkunk) getActivity();
        View rootView = inflater.inflate(R.layout.frag_purchase, container, false);
        backView = rootView.findViewById(R.id.pdBackTV);
        buyView = rootView.findViewById(R.id.pBuyTV);
        fullVersionLayout=rootView.findViewById(R.id.fullVerCL);
        descriptionView = rootView.findViewById(R.id.pDescTV);
        ownedView=rootView.findViewById(R.id.pOwnedTV);
        itemTitleView=rootView.findViewById(R.id.pItemTitleTV);
        pitchView=rootView.findViewById(R.id.pPitchTV);
        spacerView=rootView.findViewById(R.id.purchaseStatusSpacerV);

        Bundle b = this.getArguments();
        // Without arguments, bundleMode and lastSentTime keep their default of 0.
        if (b!=null) {
            bundleMode = b.getInt("mode");
            lastSentTime = b.getLong("lastSent");
        } else {
            Log.e("|FragPurchase| onCreateView","b==null");
        }

        graphicsText = game.getString(R.string.purchase_graphics);

        // visMode 0 fixes the back button at 136 dp, scaled by the screen density; otherwise the
        // status spacer is removed when hints are shown.
        if (GameSettings.visMode==0) {
            ConstraintLayout.LayoutParams backParams =
                    (ConstraintLayout.LayoutParams) backView.getLayoutParams();
            backParams.height=(int)(136*game.density);
            backView.setLayoutParams(backParams);
        } else {
            if (GameSettings.showHints) {
                spacerView.setVisibility(View.GONE);
            }
        }
        // Both challenge modes show their limit message, with a live countdown when the last send
        // was under 86,300,000 ms ago, 100 seconds short of 24 hours; a send 23 h 59 min ago is
        // past that mark, so only the static message appears. The options mode shows the graphics
        // text with a Continue label instead.
        if (bundleMode == GameEnums.ScreenState.S_SEND_CHAL_2.ordinal()) {
            backView.setText(game.getString(R.string.g_back));
            long timeNow = System.currentTimeMillis();
            long deltaTime = timeNow - lastSentTime;

            if (deltaTime < (24 * 3600 * 1000) - 100000) {
                startCountdown(freeVersionMessage);
            } else {
                statusText = freeVersionMessage;
            }
        } else if (bundleMode == GameEnums.ScreenState.S_MULT.ordinal()) {
            backView.setText(game.getString(R.string.g_back));
            long timeNow = System.currentTimeMillis();
            long deltaTime = timeNow - lastSentTime;

            if (deltaTime < (24 * 3600 * 1000) - 100000) {
                startCountdown(premiumMessage);
            } else {
                statusText= premiumMessage;
            }
        } else if (bundleMode == GameEnums.ScreenState.S_OPTIONS_GC.ordinal()) {
            statusText = graphicsText;
            backView.setText(game.getString(R.string.g_continue));
        }
        // For any other mode statusText is still null here on a new fragment.
        pitchView.setText(statusText);
        skuList.add(productId);
        // Starts the asynchronous chain that later fills in the title, price and owned or buy
        // state.
        setupBillingClient();

        // Read here so that the onResume that follows picks the right slide direction.
        fragmentMode=this.game.orientation;
        backView.setOnClickListener(this::onBackClicked);
        buyView.setOnClickListener(this::onBuyClicked);

        return rootView;
    }
}
