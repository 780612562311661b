/*
 * Drives the game from its main menu through GameHost and checks how the paid flag,
 * GameSettings.adsEnabled, gates options. Only PurchaseQueryHandler, given response code 0 and a
 * purchase of the game's own product id, turns the flag on. The custom graphics slot, the menu's
 * full-version label and the renderer's 24-hour limits are checked before and after that call.
 * GameHost.menu() restarts between steps, so each test also shows what the options and debug files
 * carry into the next start. The click and seek helpers come from OptionsTest and run a few frames
 * after each action.
 */
package com.lanvirel.jumpskunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/**
 * The rules the options rest on: the game is paid only when billing says so, the custom graphics
 * and the 24-hour limits follow the paid flag, and the debug switches' files.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsRulesTest {

    /**
     * Builds a one-item purchase list from a JSON string holding only the product id and
     * purchaseState 1, with an empty signature.
     */
    private static List<Purchase> purchased(String product) throws Exception {
        return Collections.singletonList(new Purchase("{\"productId\":\"" + product + "\",\"purchaseState\":1}", ""));
    }

    /**
     * Response code 0 is the billing library's OK code, and every billing callback in these tests
     * passes it.
     */
    private static final BillingResult OK = BillingResult.newBuilder().setResponseCode(0).build();

    @Test
    public void aStartIsUnpaidUntilTheBillingQueryReportsTheProductThenDrawsTheSavedSlot() throws Exception {
        GameHost host = OptionsTest.freshMenu();
        // The flag is set and written to the options file, yet the restart reads it back false, so
        // a saved options file alone does not make the game paid.
        GameSettings.adsEnabled = true;
        host.renderer.settings.saveOptionsFile();
        host = GameHost.menu();
        assertFalse(GameSettings.adsEnabled);
        OptionsTest.click(host, R.id.optionsButton);
        OptionsTest.click(host, R.id.optGTV);
        // While unpaid, the custom slot's radio button stays hidden and the Custom entry opens the
        // purchase pitch instead of the editor.
        assertEquals(View.GONE, host.view(R.id.custom1LandRB).getVisibility());
        OptionsTest.click(host, R.id.optGCustomTV);
        assertTrue(host.screen() instanceof PurchaseFragment);

        BillingHelper billing = new BillingHelper();
        billing.activity = host.activity;
        // A purchase of another product id leaves the game unpaid. Only the game's own id sets the
        // flag on the next call.
        new PurchaseQueryHandler(billing).onQueryPurchasesResponse(OK, purchased("example.product.20221104"));
        assertFalse(GameSettings.adsEnabled);
        new PurchaseQueryHandler(billing).onQueryPurchasesResponse(OK, purchased("lanvirel.jumpskunk.20221104"));
        assertTrue(GameSettings.adsEnabled);

        OptionsTest.click(host, R.id.pdBackTV);
        // Chooses the custom sky, moves skyRSB to 20 and saves slot 1a. Leaving the editor puts
        // skyType back to 0, and the slot button, now visible, switches it to 2.
        OptionsTest.click(host, R.id.customSkyRB);
        OptionsTest.seek(host, R.id.skyRSB, 20);
        OptionsTest.click(host, R.id.optGCSave1aTV);
        OptionsTest.click(host, R.id.optSBackTV);
        assertEquals(View.VISIBLE, host.view(R.id.custom1LandRB).getVisibility());
        assertEquals(0, host.renderer.visuals.skyType);
        OptionsTest.click(host, R.id.custom1LandRB);
        assertEquals(2, host.renderer.visuals.skyType);
        OptionsTest.click(host, R.id.optGBackTV);

        // After a restart the saved slot is not drawn (skyType 0) until the billing query reports
        // the purchase and a few frames have run.
        host = GameHost.menu();
        assertEquals(0, host.renderer.visuals.skyType);
        billing.activity = host.activity;
        new PurchaseQueryHandler(billing).onQueryPurchasesResponse(OK, purchased("lanvirel.jumpskunk.20221104"));
        host.frames(3);
        assertEquals(2, host.renderer.visuals.skyType);
        OptionsTest.click(host, R.id.optionsButton);
        OptionsTest.click(host, R.id.optGTV);
        OptionsTest.click(host, R.id.optGCustomTV);
        assertTrue(host.screen() instanceof OptionsGcFragment);
        // The editor opens straight away now that the game is paid, and it shows the saved slot's
        // choice and bar position.
        assertTrue(OptionsTest.checked(host, R.id.customSkyRB));
        assertEquals(20, ((SeekBar) host.view(R.id.skyRSB)).getProgress());
    }

    @Test
    public void theMenusFullVersionLabelShowsUntilBillingReportsThePurchase() throws Exception {
        GameHost host = GameHost.startAtMenu();
        // The label shows while unpaid, goes once the purchase is reported, and stays gone after a
        // trip through options.
        assertEquals(View.VISIBLE, host.view(R.id.premiumLabel).getVisibility());
        BillingHelper billing = new BillingHelper();
        billing.activity = host.activity;
        new PurchaseQueryHandler(billing).onQueryPurchasesResponse(OK, purchased("lanvirel.jumpskunk.20221104"));
        host.frames(3);
        assertEquals(View.GONE, host.view(R.id.premiumLabel).getVisibility());
        OptionsTest.click(host, R.id.optionsButton);
        OptionsTest.click(host, R.id.optBackTV);
        assertTrue(host.screen() instanceof MainMenuFragment);
        assertEquals(View.GONE, host.view(R.id.premiumLabel).getVisibility());
    }

    @Test
    public void theDailyLimitsOpenThePurchaseScreen() throws Exception {
        GameHost host = OptionsTest.freshMenu();
        long now = System.currentTimeMillis();
        // Worked example: a last use 25 hours ago is outside the 24-hour window, so the limit is
        // not reached. A last use 1 hour ago is inside it.
        assertFalse(host.renderer.freeLimitReached(GameEnums.ScreenState.S_SEND_CHAL_2, now - 25 * 3600 * 1000L));
        assertTrue(host.renderer.freeLimitReached(GameEnums.ScreenState.S_SEND_CHAL_2, now - 3600 * 1000L));
        // The frames let the purchase screen opened by the reached limit be drawn. Just under 23
        // hours are left, so the wait reads "22 hours and" some minutes.
        host.frames(3);
        assertTrue(host.text(R.id.pPitchTV).contains("Please wait 22 hours and"));

        BillingHelper billing = new BillingHelper();
        billing.activity = host.activity;
        new PurchaseQueryHandler(billing).onQueryPurchasesResponse(OK, purchased("lanvirel.jumpskunk.20221104"));
        // Being paid lifts the limit on sending a challenge, but the S_MULT limit still holds for
        // the same last-use time.
        assertFalse(host.renderer.freeLimitReached(GameEnums.ScreenState.S_SEND_CHAL_2, now - 3600 * 1000L));
        assertTrue(host.renderer.freeLimitReached(GameEnums.ScreenState.S_MULT, now - 3600 * 1000L));
    }

    @Test
    public void debugSwitchesLeaveTheGameUnpaidAndCropForTheNextStart() throws Exception {
        GameHost host = OptionsTest.freshMenu();
        OptionsTest.click(host, R.id.optionsButton);
        OptionsTest.click(host, R.id.optPaidSW);
        // The paid switch shows as checked, but the paid flag stays false.
        assertTrue(((CompoundButton) host.view(R.id.optPaidSW)).isChecked());
        assertFalse(GameSettings.adsEnabled);
        // The crop switch does not change squareLayout during this run. The next start reads it
        // back and uses the square layout.
        OptionsTest.click(host, R.id.optCropSW);
        OptionsTest.click(host, R.id.optBackTV);
        assertFalse(host.activity.squareLayout);

        host = GameHost.menu();
        assertTrue(host.activity.squareLayout);
        assertTrue(host.screen() instanceof MainMenuFragment);
    }
}
