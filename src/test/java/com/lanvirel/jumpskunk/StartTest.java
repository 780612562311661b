package com.lanvirel.jumpskunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * A start after the first one (the options file exists; the first start's welcome is the
     * Menu area's MenuFirstRunTest): the title, then the main menu, which stays.
     */
    @Test
    public void startShowsTitleThenMainMenuWithScorePanel() {
        GameHost.start().renderer.settings.saveOptionsFile();
        GameHost host = GameHost.start();
        host.frames(10);
        assertEquals(GameEnums.ScreenState.INITIAL, GameSettings.gameState);

        host.framesUntil(GameEnums.ScreenState.MAINMENU, 200);
        host.frames(10);
        assertEquals(GameEnums.ScreenState.MAINMENU, GameSettings.gameState);
        assertTrue(host.screen() instanceof MainMenuFragment);
        assertTrue(GameHost.texts(host.screen().getView()).contains("Play"));
        Fragment scores = host.scorePanel();
        assertTrue(scores instanceof OnlineScoresFragment && scores.isVisible());

        // a screen opened without removing the current one shows over it
        Fragment menu = host.screen();
        host.activity.navigateTo(GameEnums.ActionType.HOW_FAIL, false, new Bundle());
        host.frames(3);
        assertTrue(host.screen() instanceof HowFailFragment && host.screen().isVisible() && menu.isAdded());
    }
}
