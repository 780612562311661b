/*
 * Drives whole runs through GameHost under Robolectric: each test starts from a main-menu host,
 * presses play and advances frames until GameSettings.gameState reaches the state it waits for,
 * then checks the shown fragment, its texts and the files written. The tests share static state in
 * GameSettings and PlayerState, and each reads it right after the frames that set it. The order is
 * always click, then frames, then assert. The finish screen appears only some frames after the
 * FINISH state, so the tests wait 90 more frames before reading it.
 */
package com.lanvirel.jumpskunk;

import static com.lanvirel.jumpskunk.GameHost.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The run's jobs from the start, as a player joins them: play from the main menu, jump, crash or
 * reach the goal, the finish screen (with the score server's answer to a signed-in run), retry,
 * pause and favourite.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRunTest {

    /**
     * Gives the game two frames to act on the click before the caller looks at the screen; unlike
     * VersusTest.click it does not assert that the click was handled.
     */
    private static void click(GameHost host, int id) {
        host.click(id);
        host.frames(2);
    }

    private static File stageFile(String folder) {
        // For example, with folder "/stage/" this is basePath + "/stage/" + formatDate(profile) +
        // "/" + profile + ".txt"; the favourite test also calls it with "/del/" to see where the
        // file moved.
        return new File(AppPaths.basePath + folder + AppPaths.formatDate(GameSettings.profile) + "/" + GameSettings.profile + ".txt");
    }

    @Test
    public void runsCrashIntoFinishWithTheirValuesAndTheDailyRecordIsKept() throws Exception {
        GameHost host = menu();
        assertEquals(GameEnums.GameState.TITLE, host.renderer.player.state);
        click(host, R.id.playButton);
        assertTrue(host.screen() instanceof PlayFragment);
        // No input is given, so the run ends by itself; 4000 frames is only an upper bound on the
        // wait.
        host.framesUntil(GameEnums.ScreenState.FINISH, 4000);
        host.frames(90);
        assertTrue(host.screen() instanceof FinishFragment);
        // speedX is the field the finish distance is checked against, within 0.05 for the text's
        // rounding.
        float first = host.renderer.settings.speedX;
        assertEquals(first, Float.parseFloat(host.text(R.id.fDistTV).trim()), 0.05f);
        assertEquals("First attempt", host.text(R.id.fAttTV));

        click(host, R.id.finRetryTV);
        assertTrue(host.screen() instanceof PlayFragment);
        host.framesUntil(GameEnums.ScreenState.FINISH, 4000);
        host.frames(90);
        assertEquals("Attempt 2", host.text(R.id.fAttTV));
        assertTrue(host.text(R.id.fUserRecTV).contains("record"));
        // The kept record line holds the profile, "offline", the attempt count 2, then 1 and the
        // first run's distance.
        String record = GameHost.read(stageFile("/stage/"));
        assertTrue(record, record.contains("\n" + GameSettings.profile + ",offline,2,1," + first));

        // A fresh host still counts from the saved record, so a third run shows "Attempt 3".
        host = menu();
        click(host, R.id.playButton);
        host.framesUntil(GameEnums.ScreenState.FINISH, 4000);
        host.frames(90);
        assertEquals("Attempt 3", host.text(R.id.fAttTV));
    }

    @Test
    public void aSignedInFirstRunOnAStageWithoutAWorldRecordHoldsIt() throws Exception {
        GameHost host = GameHost.startAtMenu();
        VersusTest.signIn(host);
        host.frames(3);
        click(host, R.id.playButton);
        host.framesUntil(GameEnums.ScreenState.FINISH, 4000);
        host.frames(90);
        // " ... " is what shows while the score server has not yet answered.
        assertEquals(" ... ", host.text(R.id.fOnlineRecTV));

        // the score server's answer: the run is the stage's only one, and its lists show beside
        // the finish in their after-game form, the player's row flashed (ending plain yellow)
        Map<String, String> lists = new HashMap<>();
        lists.put("cat", "101");
        lists.put("seed", String.valueOf(GameSettings.startTime));
        lists.put("astring", PlayLoginFragment.playerName + ",Pat," + host.renderer.settings.speedX + ",1,");
        // GameHost.deliver hands the message over on a worker thread, which is why ten frames pass
        // before the check.
        GameHost.deliver(lists);
        host.frames(10);
        assertEquals("You hold the world record!", host.text(R.id.fOnlineRecTV));
        View beside = host.scorePanel().getView();
        assertEquals(View.INVISIBLE, beside.findViewById(R.id.t5_portSpace).getVisibility());
        ArrayList<View> row = new ArrayList<>();
        beside.findViewsWithText(row, "Pat", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(Color.rgb(255, 255, 0), ((TextView) row.get(0)).getCurrentTextColor());
    }

    @Test
    public void holdingTheJumpTextJumpsHigherThanATap() {
        GameHost host = menu();
        click(host, R.id.playButton);
        PlayerState.PlayerBall ball = host.renderer.player;
        // The touch presses the jump text and the click one frame later releases it, making a
        // short tap.
        host.touch(R.id.playJumpTV);
        host.frames(1);
        host.click(R.id.playJumpTV);
        assertEquals(GameEnums.GameState.JUMP, ball.state);
        double tap = 0;
        // The loop samples posY before each frame, so the first sample is taken before the jump
        // moves the ball.
        for (int i = 0; i < 20; i++, host.frames(1)) {
            tap = Math.max(tap, ball.posY);
        }
        assertEquals(GameEnums.GameState.WALK, ball.state);

        // This touch is never released, so the ball keeps the hold for all 25 sampled frames.
        host.touch(R.id.playJumpTV);
        double held = 0;
        for (int i = 0; i < 25; i++, host.frames(1)) {
            held = Math.max(held, ball.posY);
        }
        assertTrue(tap > 0.5 && held > 2 * tap);
    }

    @Test
    public void reachingTheGoalCompletesTheStage() {
        GameHost host = menu();
        click(host, R.id.playButton);
        // Placing the player at x = 1800 brings the goal within the 300-frame wait.
        host.renderer.player.posX = 1800;
        host.framesUntil(GameEnums.ScreenState.FINISH, 300);
        assertTrue(PlayerState.goalReached);
        assertEquals(499.9f, host.renderer.settings.speedX, 0.001f);
        // The stored score keeps only the whole part: 499.9 becomes 499.
        assertEquals(499, GameSettings.lastScore);
        assertTrue(host.text(R.id.fAttTV).endsWith("stage complete!"));
    }

    @Test
    public void pauseResumesRetriesAndLeavesForTheMenu() {
        GameHost host = menu();
        click(host, R.id.playButton);
        host.frames(20);
        host.touch(R.id.pause1TV);
        host.frames(2);
        assertTrue(host.screen() instanceof PauseFragment);
        double x = host.renderer.player.posX;
        // posX is unchanged after ten frames, which shows the paused run does not advance.
        host.frames(10);
        assertEquals(x, host.renderer.player.posX, 0);

        click(host, R.id.pauseResumeTV);
        assertTrue(host.screen() instanceof PlayFragment);
        assertTrue(host.renderer.player.posX > x);

        // The activity pausing and resuming lands in the PAUSE state instead of returning to play.
        host.controller.pause();
        host.frames(2);
        host.controller.resume();
        assertEquals(GameEnums.ScreenState.PAUSE, GameSettings.gameState);
        click(host, R.id.pdBackTV);
        assertEquals(GameEnums.ScreenState.PLAY, GameSettings.gameState);
        // After pdBackTV the player is behind where it was before, so play starts over from the
        // stage start.
        assertTrue(host.renderer.player.posX < x);

        host.touch(R.id.pause1TV);
        host.frames(2);
        click(host, R.id.psMainMenuTV);
        assertTrue(host.screen() instanceof MainMenuFragment);
        assertEquals(GameEnums.GameState.JUMP_IN, host.renderer.player.state);
    }

    @Test
    public void finishFavouriteKeepsTheStageFileTakingItOffMovesItAwayAndMainMenuReturns() {
        GameHost host = menu();
        GameSettings.coinTotal = 0;
        // Fixed profile, start time, theme and server values pin the stage file's path, and
        // loadStage reloads the stage with them before play.
        GameSettings.profile = "25010112000000ab";
        GameSettings.startTime = 25010112000000L;
        GameSettings.theme = "a";
        GameSettings.serverUrl = "b";
        host.renderer.loadStage(host.renderer.settings, false);
        click(host, R.id.playButton);
        host.framesUntil(GameEnums.ScreenState.FINISH, 4000);
        assertFalse(stageFile("/stage/").exists());

        // The first press keeps the stage file under /stage/; the second takes it off again and
        // moves the file to /del/.
        click(host, R.id.finSaveTV);
        assertTrue(host.renderer.settings.hasStarted);
        assertTrue(stageFile("/stage/").exists());
        click(host, R.id.finSaveTV);
        assertFalse(stageFile("/stage/").exists());
        assertTrue(stageFile("/del/").exists());

        click(host, R.id.finMMTV);
        assertTrue(host.screen() instanceof MainMenuFragment);
        assertTrue(host.scorePanel().isVisible());
    }
}
