/*
 * Drives each options screen the way a player would, starting from a fresh main menu and going
 * through GameHost clicks, seeks and touches. Each test checks the value that lands in
 * GameSettings or on the renderer, then restarts with menu() and checks that the screen shows the
 * same value again. The static helpers are shared with OptionsRulesTest: freshMenu clears the
 * saved options and debug files, click and seek run three frames after acting, and checked reads a
 * switch or radio button. groundUpTheView wraps the GL in a recording proxy to measure where a
 * drawn frame puts the ground.
 */
package com.lanvirel.jumpskunk;

import static com.lanvirel.jumpskunk.GameHost.configDir;
import static com.lanvirel.jumpskunk.GameHost.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL11;

/**
 * The options jobs, each driven from the start: main menu, options and their sub-screens, the
 * purchase screen; settings are checked again after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    /**
     * The main menu of a game started with no options files yet.
     */
    static GameHost freshMenu() throws Exception {
        // The game is started first so configDir exists. The two files are deleted after that, so
        // the menu reached next is built with no saved options or debug values.
        GameHost.start();
        new File(configDir(), "options.txt").delete();
        new File(configDir(), "debug.txt").delete();
        return menu();
    }

    static void click(GameHost host, int id) {
        // Three frames follow the click so its effect has reached the settings before the caller
        // asserts.
        host.click(id);
        host.frames(3);
    }

    static void seek(GameHost host, int id, int progress) {
        ((SeekBar) host.view(id)).setProgress(progress);
        host.frames(3);
    }

    static boolean checked(GameHost host, int id) {
        return ((CompoundButton) host.view(id)).isChecked();
    }

    @Test
    public void optionsHubSetsSprayAndCameraShakeAndKeepsThem() throws Exception {
        GameHost host = freshMenu();
        click(host, R.id.optionsButton);
        assertEquals(GameEnums.ScreenState.OPTIONS, GameSettings.gameState);
        assertTrue(host.screen() instanceof OptionsFragment);
        // The version text is padded with a space on each side.
        assertEquals(" Version 24121201 ", host.text(R.id.optVerTV));
        // Each bar step is ten percent: progress 6 shows "Camera shake: 60% ".
        seek(host, R.id.opt_camShakeSB, 6);
        assertEquals(0.4f, GameSettings.musicVolume, 1e-6);
        assertEquals("Camera shake: 60% ", host.text(R.id.optCamShakeTV));
        host.touch(R.id.spraySpinner);
        ((CustomSpinner) host.view(R.id.spraySpinner)).setSelection(2);
        host.frames(3);
        assertEquals(2, GameSettings.difficulty);
        click(host, R.id.optBackTV);
        assertTrue(host.screen() instanceof MainMenuFragment);

        host = menu();
        click(host, R.id.optionsButton);
        assertEquals(6, ((SeekBar) host.view(R.id.opt_camShakeSB)).getProgress());
        assertEquals(" Everyone ", host.text(R.id.sprayTV));
    }

    @Test
    public void soundOptionsFromTheMenuAndFromOptionsSurviveARestart() throws Exception {
        GameHost host = freshMenu();
        // A long press on the menu's sound button opens the sound options straight away, without
        // passing through the options hub.
        host.view(R.id.soundButton).performLongClick();
        host.frames(3);
        assertTrue(host.screen() instanceof OptionsSoundFragment);
        // a new game has the volumes the Defaults button sets, and the bars show them
        assertEquals(40, ((SeekBar) host.view(R.id.sndJumpSB)).getProgress());
        // The jump bar maps to volume at 0.003 per step: 40 gives 0.12, and the 100 set further
        // down gives 0.3.
        assertEquals(0.12f, host.renderer.events.jumpVol, 1e-6);
        assertEquals(0.27f, host.renderer.events.bounceVol, 1e-6);
        // Silent switches every event's sound off, and Defaults switches them all back on with the
        // default volumes.
        click(host, R.id.optSSilentTV);
        assertFalse(host.renderer.events.jump || host.renderer.events.hover || host.renderer.events.crash || host.renderer.events.bounce);
        click(host, R.id.optSDefaultTV);
        assertTrue(host.renderer.events.jump && host.renderer.events.hover && host.renderer.events.crash && host.renderer.events.bounce);
        assertEquals(0.27f, host.renderer.events.bounceVol, 1e-6);
        assertEquals(0.12f, host.renderer.events.jumpVol, 1e-6);
        // pdBackTV returns to the screen the sound options came from: the main menu here, the
        // options hub further down.
        click(host, R.id.pdBackTV);
        assertTrue(host.screen() instanceof MainMenuFragment);

        click(host, R.id.optionsButton);
        click(host, R.id.optSoundTV);
        assertEquals(GameEnums.ScreenState.OPTIONS_S, GameSettings.gameState);
        click(host, R.id.optSSilentTV);
        seek(host, R.id.sndJumpSB, 100);
        click(host, R.id.pdBackTV);
        assertTrue(host.screen() instanceof OptionsFragment);

        host = menu();
        // The jump volume is rebuilt from the saved bar value at start, before any screen is
        // opened.
        assertEquals(0.3f, host.renderer.events.jumpVol, 1e-6);
        click(host, R.id.optionsButton);
        click(host, R.id.optSoundTV);
        assertFalse(checked(host, R.id.sndJumpSW) || checked(host, R.id.sndHoverSW) || checked(host, R.id.sndCrashSW) || checked(host, R.id.sndBounceSW));
        assertEquals(100, ((SeekBar) host.view(R.id.sndJumpSB)).getProgress());
    }

    @Test
    public void vibrationOptionsOffDefaultAndSampleSurviveARestart() throws Exception {
        GameHost host = freshMenu();
        click(host, R.id.optionsButton);
        click(host, R.id.optVibTV);
        assertTrue(host.screen() instanceof VibrationOptionsFragment);
        // By default the crash vibration is on and the jump vibration is off.
        assertTrue(checked(host, R.id.vibCrashSW) && !checked(host, R.id.vibJumpSW));
        click(host, R.id.optVOffTV);
        assertFalse(host.renderer.vibrationSettings.crashEnabled || host.renderer.vibrationSettings.bounceEnabled);
        seek(host, R.id.vibBounceSB, 55);
        // The bar's progress is stored as bounceTime unchanged, so 55 gives 55.
        assertEquals(55, host.renderer.vibrationSettings.bounceTime);
        click(host, R.id.optVDefaultTV);
        assertTrue(host.renderer.vibrationSettings.crashEnabled && host.renderer.vibrationSettings.bounceEnabled);
        assertEquals(20, host.renderer.vibrationSettings.bounceTime);
        assertEquals(40, host.renderer.vibrationSettings.crashTime);
        Vibrator vibrator = (Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Defaults also plays a sample, and the shadow vibrator's last duration equals the default
        // crashTime of 40.
        assertEquals(40, shadowOf(vibrator).getMilliseconds());
        // Non-default values are set again so that the restart check can tell saved values from
        // the defaults.
        click(host, R.id.optVOffTV);
        seek(host, R.id.vibBounceSB, 55);
        click(host, R.id.optVBackTV);
        assertTrue(host.screen() instanceof OptionsFragment);

        host = menu();
        click(host, R.id.optionsButton);
        click(host, R.id.optVibTV);
        assertFalse(checked(host, R.id.vibCrashSW) || checked(host, R.id.vibBounceSW));
        assertEquals(55, ((SeekBar) host.view(R.id.vibBounceSB)).getProgress());
    }

    @Test
    public void graphicsPresetsPerOrientationSurviveARestart() throws Exception {
        GameHost host = freshMenu();
        click(host, R.id.optionsButton);
        click(host, R.id.optGTV);
        assertTrue(host.screen() instanceof OrientationOptionsFragment);
        assertTrue(checked(host, R.id.fullLandRB));
        // Unpaid, the custom slot stays hidden on the orientation screen.
        assertEquals(View.GONE, host.view(R.id.custom1LandRB).getVisibility());
        click(host, R.id.simpleLandTV);
        assertTrue(checked(host, R.id.simpleLandRB) && !checked(host, R.id.fullLandRB));
        // The simple preset keeps scenery but turns off the 3D ground.
        assertTrue(host.renderer.visuals.scenery && !host.renderer.visuals.threeDGround);
        click(host, R.id.powerPortRB);
        // Choosing the power preset for portrait sets skyType 0.
        assertEquals(0, host.renderer.visuals.skyType);
        click(host, R.id.optGBackTV);
        assertTrue(host.screen() instanceof OptionsFragment);

        host = menu();
        assertTrue(host.renderer.visuals.scenery && !host.renderer.visuals.threeDGround);
        click(host, R.id.optionsButton);
        click(host, R.id.optGTV);
        assertTrue(checked(host, R.id.simpleLandRB) && checked(host, R.id.powerPortRB));
    }

    @Test
    public void customGraphicsEditorOpensThroughThePitchWhenUnpaid() throws Exception {
        GameHost host = freshMenu();
        click(host, R.id.optionsButton);
        click(host, R.id.optGTV);
        click(host, R.id.optGCustomTV);
        assertTrue(host.screen() instanceof PurchaseFragment);
        // The unpaid pitch offers "Continue", which still leads into the editor.
        assertEquals("Custom graphics are part of the full version.", host.text(R.id.pPitchTV));
        assertEquals("Continue", host.text(R.id.pdBackTV));
        click(host, R.id.pdBackTV);
        assertTrue(host.screen() instanceof OptionsGcFragment);
        click(host, R.id.customSkyRB);
        // Picking the custom sky sets skyType 2, and each bar maps its progress over 100 into a
        // sky colour: 37 gives 0.37.
        assertEquals(2, host.renderer.visuals.skyType);
        seek(host, R.id.skyRSB, 37);
        assertEquals(0.37f, host.renderer.visuals.skyColors[0], 1e-6);
        click(host, R.id.optGCSave1aTV);
        click(host, R.id.optSBackTV);
        assertTrue(host.screen() instanceof OrientationOptionsFragment);
        // Back on the orientation screen the unpaid game draws skyType 0 again, although the slot
        // was saved.
        assertEquals(0, host.renderer.visuals.skyType);
    }

    @Test
    public void portraitSettingsQualityGroundAndStatusBarSurviveARestart() throws Exception {
        GameHost host = freshMenu();
        click(host, R.id.optionsButton);
        click(host, R.id.optGTV);
        click(host, R.id.optGPortTV);
        assertTrue(host.screen() instanceof OptionsPortFragment);
        click(host, R.id.optP3RB);
        // The third portrait choice sets graphicsQuality 3.
        assertEquals(3, GameSettings.graphicsQuality);
        seek(host, R.id.dimSB, 60);
        // The ground bar stores progress over 100: 60 gives a groundLevel of 0.6.
        assertEquals(0.6f, host.renderer.settings.groundLevel, 1e-6);
        click(host, R.id.optStatusSW);
        assertTrue(GameSettings.showHints);
        // The switch sets showHints, and the window gains flag bit 1024, which is WindowManager's
        // FLAG_FULLSCREEN.
        assertTrue((host.activity.getWindow().getAttributes().flags & 1024) != 0);
        click(host, R.id.optPortBackTV);
        assertTrue(host.screen() instanceof OrientationOptionsFragment);

        host = menu();
        click(host, R.id.optionsButton);
        click(host, R.id.optGTV);
        click(host, R.id.optGPortTV);
        assertTrue(checked(host, R.id.optP3RB) && checked(host, R.id.optStatusSW));
        assertEquals(60, ((SeekBar) host.view(R.id.dimSB)).getProgress());
    }

    /**
     * How far up the view (0 bottom, 1 top) the next frame draws the ground (y 0) under the
     * point the camera looks at: the frame goes through a GL that keeps the projection and the
     * camera matrix.
     */
    static float groundUpTheView(GameHost host) {
        // Holds glFrustumf's six arguments in GL order: left, right, bottom, top, near, far.
        float[] frustum = new float[6];
        float[] camera = new float[16];
        // The proxy takes host.gl's interfaces, records the two calls, and forwards every call to
        // host.gl so the frame still draws as usual.
        GL11 gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), host.gl.getClass().getInterfaces(), (proxy, method, args) -> {
            if (method.getName().equals("glFrustumf")) {
                for (int i = 0; i < 6; i++) {
                    frustum[i] = (Float) args[i];
                }
            } else if (method.getName().equals("glMultMatrixf") && camera[15] == 0) {
                System.arraycopy((float[]) args[0], 0, camera, 0, 16);
            }
            return method.invoke(host.gl, args);
        });
        host.renderer.onDrawFrame(gl);
        // the camera looks along y-z, so the ground point's height and depth are column 3's
        return (frustum[4] * camera[13] / -camera[14] / frustum[3] + 1) / 2;
    }

    @Test
    public void portraitGroundLevelRaisesOrLowersTheCamera() {
        GameHost host = menu();
        click(host, R.id.optionsButton);
        seek(host, R.id.opt_camShakeSB, 0);
        // The landscape position is measured first, as the reference for the first portrait
        // choice.
        float landscape = groundUpTheView(host);
        click(host, R.id.optBackTV);
        click(host, R.id.playVsButton);
        // Play Vs remakes the activity turned to portrait. The old controller is ended, and the
        // next start reads visMode 1.
        host.controller.pause().stop().destroy();
        host = menu();
        assertEquals(1, GameSettings.visMode);
        click(host, R.id.optionsButton);
        click(host, R.id.optGTV);
        click(host, R.id.optGPortTV);
        click(host, R.id.optP3RB);
        seek(host, R.id.dimSB, 40);
        // The ground bar places the ground exactly that far up the view: 40 gives 0.4 and 80 gives
        // 0.8.
        assertEquals(0.4f, groundUpTheView(host), 1e-5);
        seek(host, R.id.dimSB, 80);
        assertEquals(0.8f, groundUpTheView(host), 1e-5);
        // the first choice keeps the camera where landscape has it
        click(host, R.id.optP1RB);
        assertEquals(landscape, groundUpTheView(host), 1e-5);
    }

    @Test
    public void emptyOptionsFileStartsWithTheDefaults() throws Exception {
        GameHost.start();
        // Difficulty is set to 2 first, so reading 1 afterwards proves the empty file gave the
        // default rather than leaving the old value.
        GameSettings.difficulty = 2;
        configDir().mkdirs();
        // Creates options.txt with zero bytes.
        new FileOutputStream(new File(configDir(), "options.txt")).close();
        GameHost host = menu();
        assertTrue(host.screen() instanceof MainMenuFragment);
        assertEquals(1, GameSettings.difficulty);
    }

    @Test
    public void serverOptionsWriteTheDebugFile() throws Exception {
        GameHost host = freshMenu();
        click(host, R.id.optionsButton);
        // The debug switch turns debugMode on before the server screen is opened.
        click(host, R.id.optDebugSW);
        assertTrue(GameSettings.debugMode);
        click(host, R.id.optServerTV);
        assertTrue(host.screen() instanceof ServerOptionsFragment);
        seek(host, R.id.opt_server_A_sb, 120);
        click(host, R.id.optMonitorSW);
        click(host, R.id.opt_ser_ChalMonSW);
        click(host, R.id.optServerBackTV);
        assertTrue(host.screen() instanceof OptionsFragment);
        // The debug file holds one comma-separated line with a trailing comma, and the bar's 120
        // is its fifth field.
        assertEquals("true,false,true,false,120,0,0,", GameHost.read(new File(configDir(), "debug.txt")));

        // Cleared so that the 120 after the restart can only come from the file.
        GameSettings.debugValueA = 0;
        host = menu();
        assertEquals(120, GameSettings.debugValueA);
    }

    @Test
    public void premiumFromTheMenuAndBuyingFromOptions() throws Exception {
        GameHost host = freshMenu();
        click(host, R.id.premiumLabel);
        assertTrue(host.screen() instanceof PurchaseFragment);
        // Under the test runner there is no account, so the item title shows this text.
        assertEquals("No Google Account detected.", host.text(R.id.pItemTitleTV));
        click(host, R.id.pdBackTV);
        assertTrue(host.screen() instanceof MainMenuFragment);

        click(host, R.id.optionsButton);
        click(host, R.id.optPurchaseTV);
        PurchaseFragment purchase = (PurchaseFragment) host.screen();
        // Calls the billing update callback directly with code 0 and an acknowledged purchase of
        // the game's product.
        purchase.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), java.util.Collections.singletonList(
                new Purchase("{\"productId\":\"lanvirel.jumpskunk.20221104\",\"purchaseState\":1,\"acknowledged\":true}", "")));
        assertTrue(GameSettings.adsEnabled);
        assertEquals(View.VISIBLE, host.view(R.id.pOwnedTV).getVisibility());
        // The paid state is also written to the options file, where GameHost.option reads it back
        // as "true".
        assertEquals("true", GameHost.option(18));
        click(host, R.id.pdBackTV);
        assertTrue(host.screen() instanceof OptionsFragment);
    }
}
