/*
 * Drives the help screens through clicks and frames, and ends a training run by setting
 * GameSettings.gameState directly. Results are checked in the shown fragment and in options-file
 * fields read back with option(index). The review tests first write lastScore and tutorialDone
 * into the options file, then start a new game that reads them.
 */
package com.lanvirel.jumpskunk;

import static com.lanvirel.jumpskunk.GameHost.option;
import static com.lanvirel.jumpskunk.GameHost.startAtMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Help, how to play with its training stages, and the review prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuHelpTest {

    @Test
    public void helpOpensTheTrainingListAndBackReturnsToTheMenu() {
        // popupLabel opens Help, and on Help the revYesTV link opens how to play with its skip
        // link hidden.
        GameHost host = startAtMenu();
        host.click(R.id.popupLabel);
        host.frames(3);
        assertTrue(host.screen() instanceof HelpFragment);
        host.click(R.id.revYesTV);
        host.frames(3);
        assertTrue(host.screen() instanceof HowToPlayFragment);
        assertEquals(View.GONE, host.view(R.id.howSkipTV).getVisibility());
        // Next on how to play leads back to Help, and back on Help returns to the menu.
        host.click(R.id.init_req_nextTV);
        host.frames(3);
        assertTrue(host.screen() instanceof HelpFragment);
        host.activity.onBackPressed();
        host.frames(3);
        assertTrue(host.screen() instanceof MainMenuFragment);
        assertEquals(GameEnums.ScreenState.MAINMENU, GameSettings.gameState);
    }

    @Test
    public void trainingStageFailsRetriesAndSucceeds() throws Exception {
        GameHost host = startAtMenu();
        String menuTheme = GameSettings.theme;
        host.click(R.id.popupLabel);
        host.frames(3);
        host.click(R.id.revYesTV);
        host.frames(3);
        // howTrain3TV starts training stage 3: theme t3 and unlockCount 3.
        host.click(R.id.howTrain3TV);
        host.frames(2);
        assertEquals("t3", GameSettings.theme);
        assertEquals(3, host.renderer.settings.unlockCount);

        // the run (the Play area's) ends in a death, as PlayerState.onDeath queues it
        GameSettings.gameState = GameEnums.ScreenState.S_TRAIN_RESET;
        host.frames(3);
        assertTrue(host.screen() instanceof HowFailFragment);
        // The fail screen gives stage 3's tip, the string tutoral_3.
        assertEquals(host.activity.getString(R.string.tutoral_3), host.text(R.id.howFailTipTV));
        // The theme is put back to the menu's before Retry, so t3 afterwards shows that Retry sets
        // the stage itself.
        GameSettings.theme = menuTheme;
        host.click(R.id.howFailRetryTV);
        host.frames(2);
        assertEquals("t3", GameSettings.theme);

        // the retry reaches the goal
        GameSettings.gameState = GameEnums.ScreenState.S_TRAIN_WON;
        host.frames(3);
        assertTrue(host.screen() instanceof TrainingSuccessFragment);
        assertEquals("You have completed training stage 3!", host.text(R.id.trainingTextTV).trim());
        // The success screen moves on to how to play by itself, within at most 400 frames.
        host.framesUntil(GameEnums.ScreenState.HOW_TO_PLAY, 400);
        host.frames(2);
        assertTrue(host.screen() instanceof HowToPlayFragment);
        assertEquals(View.VISIBLE, host.view(R.id.howCheck3).getVisibility());
        // The stage's check mark shows, and options field 13 is saved as true.
        assertEquals("true", option(13));
        // the saved mode stays the menu's: a training code would name no stage at the next start
        assertEquals(menuTheme, option(1));

        host.click(R.id.init_req_nextTV);
        host.frames(3);
        assertTrue(host.screen() instanceof HelpFragment);
        // Leaving how to play puts the menu's theme back.
        assertEquals(menuTheme, GameSettings.theme);
    }

    @Test
    public void reviewPromptAfterACompletedStageKeepsLaterAndNever() throws Exception {
        // A last run of 600 with no review given brings the review prompt at the next start.
        GameHost host = startWithLastRun(600);
        assertTrue(host.screen() instanceof ReviewFragment);
        // Yes sets up JumpSkunk.billingClient; Later returns to the menu and writes 0 to options
        // field 7.
        host.click(R.id.revYesTV);
        host.frames(3);
        assertNotNull(JumpSkunk.billingClient);
        host.click(R.id.revLaterTV);
        host.frames(3);
        assertTrue(host.screen() instanceof MainMenuFragment);
        assertEquals("0", option(7));

        host = startWithLastRun(600);
        assertTrue(host.screen() instanceof ReviewFragment);
        // Already writes true to options field 26, after which a new start goes straight to the
        // main menu.
        host.click(R.id.revAlreadyTV);
        host.frames(3);
        assertEquals("true", option(26));
        host = GameHost.menu();
        host.frames(3);
        assertTrue(host.screen() instanceof MainMenuFragment);
    }

    /**
     * A start after a last run of the given distance, with no review given yet.
     */
    private static GameHost startWithLastRun(int distance) {
        // start() provides renderer.settings to save with; the values written are read by the
        // start that menu() makes after ending this one.
        GameHost host = GameHost.start();
        GameSettings.lastScore = (short) distance;
        GameSettings.tutorialDone = false;
        host.renderer.settings.saveOptionsFile();
        host = GameHost.menu();
        host.frames(3);
        return host;
    }
}
