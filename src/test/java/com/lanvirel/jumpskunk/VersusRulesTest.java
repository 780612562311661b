/*
 * Checks the rules under the versus screens, partly on StageWriter.Challenge records built
 * directly and partly through a GameHost. recordAttempt and applyResults move a record's status
 * from attempts or from stage-file text. showChallengeResults lists several decided challenges one
 * page at a time. The free limit is derived from settings.lastSaveTime. Pushed challenges with bad
 * tracks are ignored, and the quiet-hours file keeps slot order from midnight. The static helpers
 * come from VersusTest, so these tests share its TRACK, its queued messages and its delivery path.
 */
package com.lanvirel.jumpskunk;

import static com.lanvirel.jumpskunk.GameHost.menu;
import static com.lanvirel.jumpskunk.VersusTest.TRACK;
import static com.lanvirel.jumpskunk.VersusTest.click;
import static com.lanvirel.jumpskunk.VersusTest.deliver;
import static com.lanvirel.jumpskunk.VersusTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

/**
 * The rules the versus jobs rest on: how a challenge record follows the attempts, how several
 * results are shown in turn, the free 24-hour limit, challenges that cannot be taken, and the
 * order of the quiet-hours file.
 */
@RunWith(RobolectricTestRunner.class)
public class VersusRulesTest {

    @Test
    public void challengeRecordsFollowTheAttempts() {
        // Each record is Fay's challenge: beat 150 m in 3 tries.
        StageWriter.Challenge c = record();
        // 120 m on try 1 neither beats 150 nor uses up the 3 tries, so nothing is reported and the
        // challenge stays ACTIVE.
        assertEquals("", c.recordAttempt(120f, 1));
        assertEquals(GameEnums.ChallengeStatus.ACTIVE, c.state);
        // 151 m on try 2 beats 150 m, so the challenge closes as won and the result line carries
        // the try number 2.
        assertEquals("Fay,150.0,3,151.0,2,g2,", c.recordAttempt(151f, 2));
        assertEquals(GameEnums.ChallengeStatus.CLOSED_WON, c.state);

        c = record();
        // 140 m on the third and last try is short of 150 m, so the challenge closes as lost.
        assertEquals("Fay,150.0,3,140.0,3,g2,", c.recordAttempt(140f, 3));
        assertEquals(GameEnums.ChallengeStatus.CLOSED_LOST, c.state);

        // the stage file's line for the player (label): 2 tries, 160 m on the second
        c = record();
        // The line whose second field matches the record's label q2 is used: 160 m beats 150 m on
        // try 2 of 3, so it is won while tries are still left.
        c.applyResults(TRACK + ",h\n" + TRACK + ",q2,2,1,100.0,2,160.0\n");
        assertEquals(GameEnums.ChallengeStatus.ACTIVE_WON, c.state);
        assertEquals(2, c.attemptsUsed);
        // the player's line below another player's: 1 try, 160 m
        c = record();
        // The g2 line with 90 m is passed over, and only the q2 line's single try counts.
        c.applyResults(TRACK + ",h\n" + TRACK + ",g2,1,1,90.0\n" + TRACK + ",q2,1,1,160.0\n");
        assertEquals(GameEnums.ChallengeStatus.ACTIVE_WON, c.state);
        assertEquals(1, c.attemptsUsed);

        // Play-3: a tie of the totals counts as the receiver's win
        menu();
        String path = AppPaths.getChallengePath(AppPaths.basePath, TRACK);
        // Writes the serialized record where getChallengePath points, so recordFinalResult below
        // reads and rewrites that file.
        AppPaths.writeStringToDir(record().serialize(), TRACK + ".txt", "stage/chal/24/01/01");
        // The first three values total 1+2+3 = 6 and the last three total 2+2+2 = 6, a tie, which
        // gives CLOSED_WON; with 2+2+1 = 5 the result is CLOSED_LOST.
        new StageWriter(JumpSkunk.instance).recordFinalResult(path, new float[]{1, 2, 3, 2, 2, 2});
        assertTrue(AppPaths.readFileContent(path).contains(",CLOSED_WON,"));
        new StageWriter(JumpSkunk.instance).recordFinalResult(path, new float[]{1, 2, 3, 2, 2, 1});
        assertTrue(AppPaths.readFileContent(path).contains(",CLOSED_LOST,"));
    }

    @Test
    public void severalChallengeResultsAreShownInTurn() {
        GameHost host = menu();
        signIn(host);
        deliver(VersusTest.challenge("g2", "Fay"));
        Map<String, String> hard = VersusTest.challenge("g3", "Gus");
        // Gus's copy asks for 200 m, so the same run can win against one challenge and lose
        // against the other.
        hard.put("dist", "200.0");
        deliver(hard);
        // The challenge file is loaded and the profile, start time and mode are set to TRACK, so
        // the renderer treats the current run as one on that challenge.
        host.renderer.challengeStore.loadFile(AppPaths.getChallengePath(AppPaths.basePath, TRACK), true);
        GameSettings.profile = TRACK;
        GameSettings.startTime = Long.parseLong(VersusTest.SEED);
        host.renderer.settings.playMode = GameEnums.GameMode.CHALLENGE;

        // the third and last try reaches 160 m: Fay's 150 is beaten, Gus's 200 is not
        assertTrue(host.renderer.showChallengeResults(160f, 3));
        host.frames(3);
        assertEquals(" Challenge Complete! ", host.text(R.id.cfrTitleTV));
        // pdSubmitTV moves to the next result page, and after the last one it shows the finish
        // screen.
        click(host, R.id.pdSubmitTV);
        assertEquals(" Challenge Failed. ", host.text(R.id.cfrTitleTV));
        assertEquals(" Gus challenged: 200.0 m in 3 tries. ", host.text(R.id.cfrChallengerTV));
        click(host, R.id.pdSubmitTV);
        assertTrue(host.screen() instanceof FinishFragment);
        assertEquals("Fay,150.0,3,160.0,3,g2,", host.renderer.challengeStats.chalWonStr);
        assertEquals("Gus,200.0,3,160.0,3,g3,", host.renderer.challengeStats.lostString);
        // an attempt that decides nothing shows the finish screen at once
        assertFalse(host.renderer.showChallengeResults(10f, 4));
    }

    @Test
    public void freeChallengesAreLimitedToOneADay() {
        GameHost host = menu();
        GameSettings.adsEnabled = false;
        // One hour since the last free challenge, saved to the options file and read back by a new
        // host.
        host.renderer.settings.lastSaveTime = System.currentTimeMillis() - 3600 * 1000L;
        host.renderer.settings.saveOptionsFile();
        host = menu();
        VersusTest.showFinish(host);
        click(host, R.id.finChalTV);
        assertEquals(GameEnums.ScreenState.PURCHASE, GameSettings.gameState);
        // 24 h minus 1 h leaves exactly 23 h, and the milliseconds since then bring it below that,
        // so the wait shows as 22 hours and 59 minutes.
        assertTrue(host.text(R.id.pPitchTV).contains("Please wait 22 hours and 59 minutes."));

        // Moving the last send a further day back puts it past the limit, so the send screen
        // opens.
        host.renderer.settings.lastSaveTime -= 24 * 3600 * 1000L;
        VersusTest.showFinish(host);
        click(host, R.id.finChalTV);
        assertTrue(host.screen() instanceof SendChallengeFragment);
    }

    @Test
    public void challengesThatCannotBeTakenAreIgnored() {
        GameHost host = menu();
        signIn(host);
        Map<String, String> outside = VersusTest.challenge("g2", "Fay");
        // A track name with a parent-directory step is refused: no notification is posted and no
        // file is written outside the challenge folder.
        outside.put("track", "../x");
        assertNull(deliver(outside));
        assertFalse(new File(host.activity.getFilesDir(), "x.txt").exists());

        // a notification whose challenge is no longer saved starts the game as usual
        android.content.Intent open = GameHost.launcherIntent().putExtra("cat", 1).putExtra("track", TRACK)
                .putExtra("seed", 24010112000000L).putExtra("sMail", "g2").putExtra("rMail", PlayLoginFragment.playerName);
        // The intent names a challenge that no file holds, so the start goes to the main menu as
        // usual.
        host = GameHost.start(open);
        host.framesUntil(GameEnums.ScreenState.MAINMENU, 200);
        assertTrue(host.screen() instanceof MainMenuFragment);
    }

    @Test
    public void quietHoursFileCountsFromMidnight() {
        GameHost host = menu();
        signIn(host);
        click(host, R.id.vsButton);
        click(host, R.id.multQuietHoursTV);
        ((View) find(host.screen().getView(), "10:00 pm").getParent()).performClick();
        click(host, R.id.multQHBackTV);
        String[] slots = AppPaths.readSplitFile("config/", "qh.txt", ",");
        // The file has 96 quarter-hour slots from midnight, so 10:00 pm is slot 22*4 = 88; 4:00
        // pm, slot 64, stays 0.
        assertEquals("1", slots[22 * 4]);
        assertEquals("0", slots[16 * 4]);
        click(host, R.id.multQuietHoursTV);
        // The screen's states array is offset from the file: its index 64 holds the 10:00 pm value
        // that the file keeps at 88, six hours (24 slots) apart.
        assertEquals(1, host.renderer.quietHours.states[16 * 4]);
    }

    private static StageWriter.Challenge record() {
        // Fay's challenge with label q2 and sender g2, status NEW; these 23 values are the
        // record's fields.
        return new StageWriter.Challenge("Fay", "q2", TRACK, 24010112000000L, 150f, 3, 1, 0, 0, 0, "q2",
                GameEnums.ChallengeStatus.NEW, 0, "g2", 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly; returns
     * null if none matches.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
