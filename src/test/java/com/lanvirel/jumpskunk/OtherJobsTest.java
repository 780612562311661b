/*
 * Checks jobs outside the options screens, each on a started game driven through GameHost. The vis
 * file under the app's config folder is written before a start to fix the orientation and layout
 * the activity builds, and it is read back after Rotate. Back presses, Quit and results from
 * another activity only queue an event on the renderer, and the next frame acts on it. The last
 * tests feed strings straight into the challenge store and a score view model and compare what
 * they serialize.
 */
package com.lanvirel.jumpskunk;

import static com.lanvirel.jumpskunk.GameHost.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The jobs of the Other area: the display settings at launch, the back key, quitting, rotating,
 * a result from another activity, and the local score lists.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {

    /**
     * The vis file sits at config/vis.txt under the app's files directory.
     */
    private static File visFile() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "config/vis.txt");
    }

    private static void writeVis(String line) throws IOException {
        visFile().getParentFile().mkdirs();
        // Creates or overwrites the file with the single given line.
        Files.write(visFile().toPath(), line.getBytes());
    }

    /**
     * The SkunkView's vertical bias is 0 in the portrait square layout and 0.5 in the landscape one.
     */
    private static float squareBias(JumpSkunk activity) {
        return ((ConstraintLayout.LayoutParams) activity.skunkView.getLayoutParams()).verticalBias;
    }

    @Test
    public void launchRestoresOrientationAndLayoutFromVisFile() throws IOException {
        // With eleven fields ending in true, the start requests portrait (1) and builds the square
        // layout with bias 0. With ten fields, it requests landscape (0) and puts skunkView in a
        // FrameLayout.
        writeVis("p,a,8,8,8,1,0.0,0,1,false,true");
        JumpSkunk activity = GameHost.start().activity;
        assertEquals(1, activity.getRequestedOrientation());
        assertEquals(0f, squareBias(activity), 0f);
        assertEquals(1, GameSettings.visMode);

        writeVis("p,a,8,8,8,1,0.0,0,1,false");
        activity = GameHost.start().activity;
        assertEquals(0, activity.getRequestedOrientation());
        assertTrue(activity.skunkView.getParent() instanceof FrameLayout);
    }

    @Test
    public void backKeyQueuesEachScreensEventAndNothingElsewhere() {
        GameHost host = menu();
        // A full down and up of the back key only queues MM_QUIT. The activity finishes during the
        // next frame.
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(GameEnums.ActionType.MM_QUIT, host.renderer.pendingScreen);
        host.frames(1);
        assertTrue(host.activity.isFinishing());

        // Pairs of screen state and the action that back queues for it, in the order the loop
        // reads them.
        String table = "FINISH FIN_MM PAUSE PAUSE_MM FRIEND FR_BACK PLAY PLAY_PAUSE MAINMENU MM_QUIT LOAD LOAD_BACK"
                + " CHAL_RES CR_CONTINUE CHAL_LIST CHAL_L_BACK SKUNK MULT_SKUNK_BACK USERMENU USER_BACK OPTIONS OPT_BACK"
                + " INVITE INV_CANCEL OPTIONS_S OPTS_BACK SEND_CHAL SC_BACK OPTIONS_V OPTV_BACK OPTIONS_G OPTG_BACK"
                + " DAY_PICKER DAY_BACK MM_HELP MM_HELP_BACK OPTIONS_GC OPTGC_BACK PLAY3 MULTP3_BACK MULT MULT_BACK"
                + " PURCHASE PURCHASE_BACK HOW_TO_PLAY HOW_BACK Q_HOURS MULT_BACK OPTIONS_PORT OPT_BACK REVIEW REVIEW_LATER"
                + " OPTIONS_SERVER OPT_SERVER_BACK HOW_FAIL HOW_BACK CHAL SHOW_CHAL_BACK PLAY3_RES FIN_MM MULT_HELP MULT_BACK";
        String[] pairs = table.split(" ");
        for (int i = 0; i < pairs.length; i += 2) {
            GameSettings.gameState = GameEnums.ScreenState.valueOf(pairs[i]);
            // inputPending is cleared before each press, so the assert proves this press set it
            // again.
            host.renderer.inputPending = false;
            host.activity.onBackPressed();
            assertEquals(pairs[i], GameEnums.ActionType.valueOf(pairs[i + 1]), host.renderer.pendingScreen);
            assertTrue(pairs[i], host.renderer.inputPending);
        }
        // a screen with no back case (the first start's welcome) leaves the event that was
        // handled last alone
        host.renderer.inputPending = false;
        GameSettings.gameState = GameEnums.ScreenState.INIT_REQ;
        host.activity.onBackPressed();
        assertFalse(host.renderer.inputPending);
    }

    @Test
    public void quitButtonEndsTheActivity() {
        GameHost host = menu();
        host.click(R.id.quitButton);
        // The click only queues the quit, so the activity is not finishing until a frame runs.
        assertFalse(host.activity.isFinishing());
        host.frames(1);
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void rotateSavesVisFileAndRemakesTheActivityUpright() throws IOException {
        // With the sixth field 0, the start is landscape and the square layout has bias 0.5.
        writeVis("p,a,8,8,8,0,0.0,0,1,false,true");
        GameHost host = menu();
        assertEquals(0.5f, squareBias(host.activity), 0f);

        // Play Vs acts as Rotate: after one frame the controller holds a new, upright activity and
        // the old one is destroyed.
        host.click(R.id.playVsButton);
        host.frames(1);
        JumpSkunk rotated = host.controller.get();
        assertNotSame(host.activity, rotated);
        assertTrue(host.activity.isDestroyed());
        assertEquals(1, rotated.getRequestedOrientation());
        assertEquals(0f, squareBias(rotated), 0f);
        // The vis file is rewritten with eleven fields, and the sixth now reads "1".
        String[] fields = GameHost.read(visFile()).split(",");
        assertEquals(11, fields.length);
        assertEquals("1", fields[5]);

        // the remade activity plays its frames to its own main menu, and Rotate turns it back
        GameHost upright = host.remade();
        upright.framesUntil(GameEnums.ScreenState.MAINMENU, 300);
        assertSame(rotated.currentFragment, upright.screen());
        assertTrue(upright.screen() instanceof MainMenuFragment && upright.screen().isVisible());
        upright.click(R.id.playVsButton);
        upright.frames(1);
        assertEquals(0, upright.controller.get().getRequestedOrientation());
    }

    @Test
    public void savedChallengeListReplacesTheStore() {
        GameHost host = menu();
        String old = "me,ann,240315000000000a,1,8.5,2,5,0.0,0.0,0.0,L0,ACTIVE,0.0,ann,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,";
        String list = "me,bob,240316000000000b,2,12.5,3,5,0.0,0.0,0.0,L1,NEW,0.0,bob,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,";
        // The store first holds a different one-challenge list, so the check below shows the saved
        // list replaced it.
        host.renderer.challengeStore.parseChallenges(old);
        Intent data = new Intent().putExtra("Task", "SaveList").putExtra("ChallengeListString", list);
        // Request code 111 with Task SaveList hands the new list back as the challenge list
        // string.
        host.activity.onActivityResult(111, Activity.RESULT_OK, data);
        host.frames(1);
        assertEquals(list, host.renderer.challengeStore.serialize());
        // After the frame, drawMode is 910 and the main menu is the visible screen.
        assertEquals(910, host.renderer.drawMode);
        assertTrue(host.screen() instanceof MainMenuFragment && host.screen().isVisible());
    }

    @Test
    public void scoreListsPutLongerRunsThenFewerTriesFirst() {
        GameHost host = menu();
        ScoreViewModel scores = host.activity.highScoresViewModelA;
        // Entries are sorted by longer distance first, then fewer tries: k3 (12.5, 2) comes before
        // k (12.5, 3), and k2 (20.0) leads.
        scores.parse("k,n,12.5,3,k2,m,20.0,1,k3,o,12.5,2,", false, "x", 'a');
        assertEquals("k2,m,20.0,1,k3,o,12.5,2,k,n,12.5,3,", scores.serialize('a'));
        // the same key keeps its better distance
        scores.parse("k3,o,14.0,4,k2,m,19.0,1,", false, "x", 'a');
        // k3 takes 14.0 with its new try count of 4, while k2 keeps 20.0 and 1 because 19.0 is
        // shorter.
        assertEquals("k2,m,20.0,1,k3,o,14.0,4,k,n,12.5,3,", scores.serialize('a'));
        assertTrue(ShadowLog.getLogsForTag("|JumpSkunk| ").stream()
                .anyMatch(log -> log.msg.equals("updateUIWithHighScores() print:n:12.5m / 3")));
        // the same run again keeps its record, and a better run that passes another key moves up once
        scores.parse("k,n,12.5,3,", false, "x", 'a');
        assertEquals("k2,m,20.0,1,k3,o,14.0,4,k,n,12.5,3,", scores.serialize('a'));
        scores.parse("k,n,16.0,2,", false, "x", 'a');
        // k's 16.0 passes k3's 14.0, so k moves up one place.
        assertEquals("k2,m,20.0,1,k,n,16.0,2,k3,o,14.0,4,", scores.serialize('a'));
    }
}
