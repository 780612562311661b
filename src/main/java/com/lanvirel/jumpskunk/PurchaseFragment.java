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
import com.android.billingclient.api.c_2;
import com.lanvirel.jumpskunk.views.TextViewOL;

import java.util.ArrayList;
import java.util.List;

public class PurchaseFragment extends Fragment implements u0.g_2 {
    private static Animation mainAnimation, buyAnimation, fadeAnimation;
    private String graphicsText, statusText;
    public TextViewOL backView, buyView, descriptionView, itemTitleView, ownedView, pitchView;
    private int bundleMode, fragmentMode;
    private static int hoursLeft,minutesLeft;
    private static long elapsedMillis;
    ConstraintLayout fullVersionLayout;
    JumpSkunk game;
    boolean purchasing;
    private final String freeVersionMessage = " You can only send one Challenge every 24\n hours with the free version.";
    private final String premiumMessage = " You can only send one Play-3 Challenge every 24 hours the premium version.";
    private com.android.billingclient.api.a_2 bc;
    private long lastSentTime;
    private List<String> skuList = new ArrayList<>();
    String pitchText;
    private final String productId = "lanvirel.jumpskunk.20221104";
    private View spacerView;
    SkuDetails skuDetails;

    private void startAnimations(int mainAnim, int buyAnim) {
        mainAnimation = AnimationUtils.loadAnimation(game, mainAnim);
        mainAnimation.setDuration(400);

        buyAnimation = AnimationUtils.loadAnimation(game, buyAnim);
        buyAnimation.setDuration(400);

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
    public void K0() {
        super.K0();
        if (fragmentMode == 0) {
            startAnimations(R.anim.slide_out_down, R.anim.slide_out_right);
        } else {
            startAnimations(R.anim.slide_out_right, R.anim.slide_out_right);
        }
    }

    @Override
    public void P0() {
        super.P0();
        if (fragmentMode == 0) {
            startAnimations(R.anim.slide_in_up, R.anim.slide_in_right);
        } else {
            startAnimations(R.anim.slide_in_right, R.anim.slide_in_right);
        }
    }

    final void restartPitchAnimation() {
        if (buyView.getVisibility() == View.VISIBLE) {
            if (fadeAnimation == null) {
                fadeAnimation = AnimationUtils.loadAnimation(game, R.anim.fade_in);
            }
            buyView.startAnimation(fadeAnimation);
        }
    }

    @Override
    public final void f(com.android.billingclient.api.d_2 billingResult, List<Purchase> purchases) {
        if (billingResult.b() != 0
                || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            handlePurchase(purchase);
        }
    }

    private final void handlePurchase(Purchase purchase) {
        if (purchase.e().contains(productId)) {
            // 1 is the purchased state
            if (purchase.b() == 1) {
                if (!purchase.f()) {
                    u0.a_2 acknowledgePurchaseParams =
                            u0.a_2.b()
                                    .b(purchase.c())
                                    .a();
                    bc.a(acknowledgePurchaseParams, this::onAcknowledged);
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

    private void onAcknowledged(com.android.billingclient.api.d_2 billingResult) {
        if (billingResult.b() == 0) {
           Toast.makeText(game,"purchase acknowledged 2", Toast.LENGTH_LONG).show();
            GameSettings.adsEnabled = true;
        }
    }

    private void handleSkuDetails(com.android.billingclient.api.d_2 billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.b() == 0) {
            if (!skuDetailsList.isEmpty()) {
                for (SkuDetails skuD : skuDetailsList) {
                    if (skuD.c().equals(productId)) {
                        bc.e("inapp", new SkuDetailsListener(PurchaseFragment.this,skuD));
                    }
                }
            }
        }
    }

    private void onBackClicked(View v) {
        game.sendScreenEvent(GameEnums.ActionType.PURCHASE_BACK);
    }

    private void onBuyClicked(View v) {
        purchasing = true;
        c_2 billingFlowParams = c_2.a()
                .b(skuDetails)
                .a();
        com.android.billingclient.api.d_2 billingResult = bc.c(game, billingFlowParams);
        billingResult.b();
    }

    private final void queryProducts() {
        if (bc.b()) {
            com.android.billingclient.api.f_2 skuDetailsParams =
                    com.android.billingclient.api.f_2.c()
                            .b(skuList)
                            .c("inapp")
                            .a();
            bc.f(
                    skuDetailsParams,
                    (billingResult, skuDetailsList) -> handleSkuDetails(billingResult,skuDetailsList)
            );
        } else {
            Log.e("|FragPurchase| ", "Billing not ready yet");
        }
    }

    private final void setupBillingClient() {
        bc =  com.android.billingclient.api.a_2.d(game)
                .b()
                .d(this)

                .a();

        bc.g(new u0.c_2() {

            @Override
            public void a(com.android.billingclient.api.d_2 billingResult) {
                int responseCode = billingResult.b();

                if (responseCode == 0) {
                    queryProducts();
                } else {
                    Activity activity = q();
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
            public void b() {
            }
        });
    }

    private final void startCountdown(String text) {
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                elapsedMillis = System.currentTimeMillis() - lastSentTime;
                // Remaining part of the 24 hour wait, split into whole hours and minutes
                hoursLeft = (int) ((86400 - elapsedMillis * .001) * 0.0002777700137812644);
                minutesLeft = (int) (((86400 - elapsedMillis * .001) * 0.0002777700137812644
                        - (int) ((86400 - elapsedMillis * .001) * 0.0002777700137812644)) * 60);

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
        game = (JumpSkunk) q();
        View rootView = inflater.inflate(R.layout.frag_purchase, container, false);
        backView = rootView.findViewById(R.id.pdBackTV);
        buyView = rootView.findViewById(R.id.pBuyTV);
        fullVersionLayout=rootView.findViewById(R.id.fullVerCL);
        descriptionView = rootView.findViewById(R.id.pDescTV);
        ownedView=rootView.findViewById(R.id.pOwnedTV);
        itemTitleView=rootView.findViewById(R.id.pItemTitleTV);
        pitchView=rootView.findViewById(R.id.pPitchTV);
        spacerView=rootView.findViewById(R.id.purchaseStatusSpacerV);

        Bundle b = this.v();
        if (b!=null) {
            bundleMode = b.getInt("mode");
            lastSentTime = b.getLong("lastSent");
        } else {
            Log.e("|FragPurchase| onCreateView","b==null");
        }

        graphicsText = game.getString(R.string.purchase_graphics);

        if (GameSettings.visMode==0) {
            ConstraintLayout.b_2 backParams =
                    (ConstraintLayout.b_2) backView.getLayoutParams();
            backParams.height=(int)(136*game.density);
            backView.setLayoutParams(backParams);
        } else {
            if (GameSettings.showHints) {
                spacerView.setVisibility(View.GONE);
            }
        }
        if (bundleMode == GameEnums.GameState.S_SEND_CHAL_2.ordinal()) {
            backView.setText(game.getString(R.string.g_back));
            long timeNow = System.currentTimeMillis();
            long deltaTime = timeNow - lastSentTime;

            if (deltaTime < (24 * 3600 * 1000) - 100000) {
                startCountdown(freeVersionMessage);
            } else {
                statusText = freeVersionMessage;
            }
        } else if (bundleMode == GameEnums.GameState.S_MULT.ordinal()) {
            backView.setText(game.getString(R.string.g_back));
            long timeNow = System.currentTimeMillis();
            long deltaTime = timeNow - lastSentTime;

            if (deltaTime < (24 * 3600 * 1000) - 100000) {
                startCountdown(premiumMessage);
            } else {
                statusText= premiumMessage;
            }
        } else if (bundleMode == GameEnums.GameState.S_OPTIONS_GC.ordinal()) {
            statusText = graphicsText;
            backView.setText(game.getString(R.string.g_continue));
        }
        pitchView.setText(statusText);
        skuList.add(productId);
        setupBillingClient();

        fragmentMode=this.game.orientation;
        backView.setOnClickListener(this::onBackClicked);
        buyView.setOnClickListener(this::onBuyClicked);

        return rootView;
    }
}
