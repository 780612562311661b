package com.lanvirel.jumpskunk;

import static com.lanvirel.jumpskunk.GameHost.colours;
import static com.lanvirel.jumpskunk.GameHost.menu;
import static com.lanvirel.jumpskunk.GameHost.notificationManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The versus jobs from the start: the versus menu, friends, challenges sent and received, the
 * saved-challenge list, challenge stats and results, Play-3 on both sides, quiet hours and
 * dismissing notifications. Where a job rests on another area (a run's end, the finish screen),
 * the test does that area's part as its contract says.
 */
@RunWith(RobolectricTestRunner.class)
public class VersusTest {

    static final String TRACK = "24010112000000ab";
    static final String SEED = "24010112000000";

    @Test
    public void versusMenuShowsItsOptionsOnlyOnlineAndSignedIn() {
        GameHost host = menu();
        host.network(false);
        shadowOf(Looper.getMainLooper()).idle();
        click(host, R.id.vsButton);
        assertTrue(host.screen() instanceof VersusFragment);
        assertEquals(host.activity.getString(R.string.vs_offline), host.text(R.id.multOfflineTV));
        assertEquals(View.INVISIBLE, host.view(R.id.multFriendTV).getVisibility());
        // Left offline, come back online and signed in: the options show again.
        signIn(host);
        host.controller.pause().resume();
        host.frames(3);
        assertEquals(View.VISIBLE, host.view(R.id.multFriendTV).getVisibility());
        assertEquals(View.VISIBLE, host.view(R.id.multHelpTV).getVisibility());
        click(host, R.id.multBackTV);
        assertEquals(GameEnums.ScreenState.MAINMENU, GameSettings.gameState);

        signIn(host);
        click(host, R.id.vsButton);
        assertEquals(GameEnums.ScreenState.MULT, GameSettings.gameState);
        assertTrue(GameHost.texts(host.screen().getView()).containsAll(List.of("Friends", "Play 3", "Quiet hours")));

        click(host, R.id.multHelpTV);
        assertTrue(host.screen() instanceof TrophyRenderer.VsHelpFragment);
        host.activity.onBackPressed();
        host.frames(3);
        assertEquals(GameEnums.ScreenState.MULT, GameSettings.gameState);
        assertTrue(host.screen() instanceof VersusFragment);
    }

    @Test
    public void friendNicknameIsSavedAndProfileCompared() {
        GameHost host = menu();
        signIn(host);
        click(host, R.id.vsButton);
        click(host, R.id.multFriendTV);
        assertTrue(host.screen() instanceof FriendFragment);
        clickRow(host, 0);
        // only the chosen row is highlighted
        RecyclerView list = host.view(R.id.fListRV);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(R.drawable.button_border_rv_s, shadowOf(list.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.button_border_rv, shadowOf(list.getChildAt(1).getBackground()).getCreatedFromResId());
        click(host, R.id.frSetNameTV);
        ((EditText) host.view(R.id.frNameTxt)).setText("Bo, Jr");
        click(host, R.id.frSaveTV);
        File friends = new File(host.activity.getFilesDir(), "config/friends-" + PlayLoginFragment.playerName);
        assertEquals(GameEnums.incrementChars("f2") + ",Gus,Bo- Jr,", AppPaths.readFileContent(friends.getPath()));

        click(host, R.id.frDetailsTV);
        assertNotNull(shadowOf(host.activity).getNextStartedActivityForResult());
        click(host, R.id.frBackTV);
        assertEquals(GameEnums.ScreenState.MULT, GameSettings.gameState);
    }

    @Test
    public void challengeIsSentFromTheFinishScreen() {
        GameHost host = menu();
        signIn(host);
        showFinish(host);
        click(host, R.id.finChalTV);
        assertTrue(host.screen() instanceof SendChallengeFragment);
        click(host, R.id.pdBackTV);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Challenge Sent to"));
        assertTrue(posted("1"));
        assertTrue(host.screen() instanceof FinishFragment);
        assertTrue(host.renderer.settings.lastSaveTime > 0);
    }

    @Test
    public void receivedChallengeOpensFromItsNotificationWithItsStats() {
        GameHost host = menu();
        signIn(host);
        Notification note = deliver(challenge("g2", "Fay"));
        String file = AppPaths.readFileContent(AppPaths.getChallengePath(AppPaths.basePath, TRACK));
        assertTrue(file.contains(",BRAND_NEW,"));
        Intent open = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(1, open.getIntExtra("cat", 0));
        // the player has tried the stage three times, reaching 160 m on the third
        AppPaths.writeStringToDir(TRACK + ",h\n" + TRACK + "," + PlayLoginFragment.playerName + ",3,1,100.0,3,160.0\n",
                TRACK + ".txt", "stage/24/01/01");

        host = GameHost.start(open);
        goOnline(host);
        assertTrue(GameHost.notifications().isEmpty());
        host.renderer.assets.loadStage(TRACK, 0, false);
        host.frames(3);
        assertTrue(host.screen() instanceof ChallengeStatsFragment);
        assertTrue(host.text(R.id.cfrSenderTV).contains("Fay"));
        assertEquals("Results sent to Fay", ShadowToast.getTextOfLatestToast());
        assertTrue(posted("5"));
        click(host, R.id.psMainMenuTV);
        assertTrue(host.screen() instanceof ChallengeListFragment);
    }

    @Test
    public void savedChallengesAreListedPlayedAndDeleted() {
        GameHost host = menu();
        signIn(host);
        deliver(challenge("g2", "Fay"));
        deliver(challenge("g3", "Gus"));
        click(host, R.id.vsButton);
        click(host, R.id.multChalTV);
        assertEquals(2, ((RecyclerView) host.view(R.id.fListRV)).getAdapter().getItemCount());
        String path = AppPaths.getChallengePath(AppPaths.basePath, TRACK);
        assertFalse(AppPaths.readFileContent(path).contains("BRAND_NEW"));

        clickRow(host, 0);
        click(host, R.id.cLPlayTV);
        assertTrue(host.screen() instanceof ChallengeStatsFragment);
        click(host, R.id.pdSubmitTV);
        host.renderer.setPendingScreen(GameEnums.ActionType.SHOW_CHAL_BACK);
        host.frames(3);
        clickRow(host, 0);
        click(host, R.id.cLDeleteTV);
        assertEquals(1, new StageWriter(host.activity).readAllFiles().split(",").length / 23);
        // leaving the game and coming back lists only the challenge left
        host.controller.pause().resume();
        host.frames(3);
        assertEquals(1, ((RecyclerView) host.view(R.id.fListRV)).getAdapter().getItemCount());
        clickRow(host, 0);
        click(host, R.id.cLDeleteTV);
        assertFalse(new File(path).exists());
        click(host, R.id.cLBackTV);
        assertEquals(GameEnums.ScreenState.MULT, GameSettings.gameState);
    }

    @Test
    public void challengeResultIsShownAndSentAfterTheRun() {
        GameHost host = menu();
        signIn(host);
        deliver(challenge("g2", "Fay"));
        click(host, R.id.vsButton);
        click(host, R.id.multChalTV);
        clickRow(host, 0);
        click(host, R.id.cLPlayTV);
        click(host, R.id.pdSubmitTV);
        assertTrue(host.screen() instanceof PlayFragment);
        // the first try ends at 160.5 m, as PlayerState.onDeath ends a run: the finish set-up
        // shows the result first
        host.renderer.settings.speedX = 160.5f;
        GameSettings.resultState = GameEnums.ScreenState.S_FINISH;
        host.frames(3);
        assertTrue(host.screen() instanceof ChallengeResultFragment);
        assertEquals(" Challenge Complete! ", host.text(R.id.cfrTitleTV));
        assertTrue(posted("5"));
        assertEquals("Fay,150.0,3,160.5,1,g2,", host.renderer.challengeStats.chalWonStr);
        assertTrue(AppPaths.readFileContent(AppPaths.getChallengePath(AppPaths.basePath, TRACK)).contains(",CLOSED_WON,"));
        click(host, R.id.pdSubmitTV);
        assertTrue(host.screen() instanceof FinishFragment);
        assertEquals("First attempt", host.text(R.id.fAttTV));
    }

    @Test
    public void challengeTriesOnAnOrdinaryStageAreKept() {
        GameHost host = menu();
        signIn(host);
        deliver(challenge("g2", "Fay"));
        for (String attempt : new String[]{"First attempt", "Attempt 2"}) {
            click(host, R.id.vsButton);
            click(host, R.id.multChalTV);
            clickRow(host, 0);
            click(host, R.id.cLPlayTV);
            assertEquals(attempt.startsWith("First"), host.text(R.id.cfrCStatsTV).equals("Play your first try!"));
            click(host, R.id.pdSubmitTV);
            host.renderer.settings.speedX = 0f;
            GameSettings.resultState = GameEnums.ScreenState.S_FINISH;
            host.frames(3);
            assertEquals(attempt, host.text(R.id.fAttTV));
            click(host, R.id.finMMTV);
        }
    }

    @Test
    public void challengeNamedByAnOutsideActivityOpens() {
        GameHost host = menu();
        signIn(host);
        deliver(challenge("g2", "Fay"));
        host.activity.onActivityResult(111, android.app.Activity.RESULT_OK, new Intent().putExtra("Task", "Play")
                .putExtra("ChallengeString", TRACK + "," + SEED + ",Fay,150.0,3,0,0.0,0.0"));
        host.frames(3);
        assertTrue(host.screen() instanceof ChallengeStatsFragment);
        assertTrue(host.text(R.id.cfrSenderTV).contains("Fay"));
        click(host, R.id.pdSubmitTV);
        assertTrue(host.screen() instanceof PlayFragment);
    }

    @Test
    public void play3SenderPlaysThreeStagesAndSendsTheChallenge() throws JSONException {
        GameHost host = menu();
        signIn(host);
        click(host, R.id.vsButton);
        click(host, R.id.multPlay3TV);
        assertTrue(host.screen() instanceof SendChallengeFragment2);
        assertEquals(GameEnums.incrementChars("f2"), host.renderer.settings.serverName);
        click(host, R.id.multP3PlayTV);
        for (int turn = 1; turn <= 3; turn++) {
            endPlay3Run(host, 100 * turn);
            assertEquals(" Stage " + turn + ": ", host.text(R.id.fAttTV));
            if (turn == 1) {
                // leaving the app and coming back shows play again
                host.controller.pause();
                host.frames(2);
                host.controller.resume();
                assertEquals(View.VISIBLE, host.view(R.id.finRetryTV).getVisibility());
                assertEquals(View.VISIBLE, host.view(R.id.finPlayIV).getVisibility());
            }
            if (turn < 3) {
                click(host, R.id.finRetryTV);
            }
        }
        assertEquals(" Challenge sent to Gus ", host.text(R.id.resultTV));
        assertTrue(host.renderer.settings.lastPlayTime > 0);
        JSONObject sent = message(10);
        assertEquals("/topics/" + GameEnums.incrementChars("f2"), sent.getString("to"));
        JSONObject data = sent.getJSONObject("data");
        assertEquals(300.0, data.getDouble("d3"), 0);
        // the receiving side takes it: its challenge file is written
        Map<String, String> fields = new HashMap<>();
        for (java.util.Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            fields.put(key, data.getString(key));
        }
        assertNotNull(deliver(fields));
        assertTrue(new File(AppPaths.getChallengePath(AppPaths.basePath,
                host.renderer.play3.seed + host.renderer.play3.rMode + data.getString("ver"))).exists());
        click(host, R.id.finMMTV);
        assertEquals(GameEnums.ScreenState.MAINMENU, GameSettings.gameState);
    }

    @Test
    public void play3ReceiverAnswersFromTheNotification() throws JSONException {
        GameHost host = menu();
        signIn(host);
        Map<String, String> data = new HashMap<>();
        data.put("cat", "10");
        data.put("seed", SEED);
        data.put("sMode", "a");
        data.put("rMode", "b");
        data.put("ver", "1");
        data.put("sName", "Fay");
        data.put("sMail", "g2");
        data.put("rMail", PlayLoginFragment.playerName);
        data.put("rName", "Pat");
        for (int i = 1; i <= 6; i++) {
            data.put("d" + i, i <= 3 ? "100.0" : "0");
        }
        colours(data);
        Notification note = deliver(data);
        String path = AppPaths.getChallengePath(AppPaths.basePath, SEED + "b1");
        assertTrue(AppPaths.readFileContent(path).contains(",-10,"));

        Intent open = shadowOf(note.contentIntent).getSavedIntent();
        host = GameHost.start(open);
        goOnline(host);
        host.frames(3);
        assertTrue(host.screen() instanceof SendChallengeFragment2);
        assertEquals(" Challenge from Fay ", host.text(R.id.multP3RecTV));
        click(host, R.id.multP3PlayTV);
        for (int turn = 4; turn <= 6; turn++) {
            endPlay3Run(host, 120.3f);
            if (turn < 6) {
                click(host, R.id.finRetryTV);
            }
        }
        assertEquals(" You Won! ", host.text(R.id.resultTV));
        assertTrue(AppPaths.readFileContent(path).contains(",CLOSED_WON,"));
        assertEquals("Pat won 360.9 to 300.0", message(11).getJSONObject("data").getString("body"));
        // the challenge's notification goes from the player's other devices
        JSONObject cancel = message(20);
        assertEquals("/topics/" + PlayLoginFragment.playerName, cancel.getString("to"));
        assertEquals(open.getIntExtra("cancelID", 0), cancel.getJSONObject("data").getInt("cancelID"));
    }

    @Test
    public void quietHoursAreSavedForTheMessagingService() {
        GameHost host = menu();
        signIn(host);
        click(host, R.id.vsButton);
        click(host, R.id.multQuietHoursTV);
        click(host, R.id.multQHToggleTV);
        click(host, R.id.multQHToggleTV);
        click(host, R.id.multQHBackTV);
        assertEquals(GameEnums.ScreenState.MULT, GameSettings.gameState);
        String[] slots = AppPaths.readSplitFile("config/", "qh.txt", ",");
        assertEquals(96, slots.length);
        assertTrue(List.of(slots).stream().allMatch("2"::equals));

        Notification note = deliver(challenge("g2", "Fay"));
        assertEquals("2", note.getChannelId());
        assertEquals(2, notificationManager().getNotificationChannel("2").getImportance());
        click(host, R.id.multQuietHoursTV);
        assertEquals(2, host.renderer.quietHours.states[50]);
    }

    @Test
    public void notificationsAreDismissedAndCancelled() {
        NotificationManager manager = notificationManager();
        Context app = RuntimeEnvironment.getApplication();
        manager.notify(7, new Notification.Builder(app, "0").build());
        manager.notify(9, new Notification.Builder(app, "0").build());
        DismissActivity dismiss = Robolectric.buildActivity(DismissActivity.class,
                new Intent(app, DismissActivity.class).putExtra("noteID", 7)).setup().get();
        assertTrue(dismiss.isFinishing());
        assertEquals(1, shadowOf(manager).size());

        GameHost.start();
        Map<String, String> cancel = new HashMap<>();
        cancel.put("cat", "20");
        cancel.put("cancelID", "9");
        deliver(cancel);
        assertEquals(0, shadowOf(manager).size());
    }

    // ------------------------------------------------------------------------------------------

    /**
     * Signs in with the Play Games stand-in as Pat with friends Fay and Gus, and goes online.
     * The chain stops at Volley's request queue, which needs org.apache.http (the Online area's
     * part); messages are then queued, not sent, in a queue the test reads.
     */
    static void signIn(GameHost host) {
        System.setProperty("playgames.player", "p1,Pat");
        System.setProperty("playgames.friends", "f1,Fay;f2,Gus");
        if (FirebaseApp.getApps(host.activity).isEmpty()) {
            FirebaseApp.initializeApp(host.activity);
        }
        goOnline(host);
        try {
            PlayLoginFragment.startSignIn(host.activity);
        } catch (NoClassDefFoundError e) {
            assertTrue(PlayLoginFragment.signedIn);
        }
        AppState.requestQueue = unsentQueue();
    }

    static void goOnline(GameHost host) {
        PlayLoginFragment.signInFinished = false;
        host.network(false);
        shadowOf(Looper.getMainLooper()).idle();
        host.network(true);
        shadowOf(Looper.getMainLooper()).idle();
        AppState.requestQueue = unsentQueue();
    }

    /**
     * A request queue that is never started: the test reads what was queued.
     */
    static RequestQueue unsentQueue() {
        return new RequestQueue(new NoCache(), request -> {
            throw new com.android.volley.NoConnectionError();
        });
    }

    /**
     * Whether a message of the category was queued since the last sign-in or going online.
     */
    static boolean posted(String category) {
        return queued().stream().anyMatch(body -> body.contains("\"cat\":" + category + "}")
                || body.contains("\"cat\":" + category + ","));
    }

    /**
     * The last message of the category queued since the last sign-in or going online, or null.
     */
    static JSONObject message(int category) throws JSONException {
        JSONObject found = null;
        for (String body : queued()) {
            JSONObject message = new JSONObject(body);
            if (message.getJSONObject("data").optInt("cat") == category) {
                found = message;
            }
        }
        return found;
    }

    private static List<String> queued() {
        List<String> bodies = new ArrayList<>();
        AppState.requestQueue.cancelAll(request -> {
            try {
                bodies.add(new String(request.getBody()));
            } catch (com.android.volley.AuthFailureError e) {
                throw new AssertionError(e);
            }
            return false;
        });
        return bodies;
    }

    /**
     * Delivers a push message to the messaging service on the test's own thread (GameHost.deliver
     * uses a worker thread); returns the notification it posted last.
     */
    static Notification deliver(Map<String, String> data) {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("jumpskunk").setData(data).build());
        List<Notification> posted = GameHost.notifications();
        return posted.isEmpty() ? null : posted.get(posted.size() - 1);
    }

    /**
     * A challenge on TRACK to the signed-in player: beat 150 m in 3 tries.
     */
    static Map<String, String> challenge(String sMail, String sName) {
        Map<String, String> data = new HashMap<>();
        data.put("cat", "1");
        data.put("title", "Challenge from " + sName);
        data.put("body", "Beat 150.0 on " + TRACK + " in 3 tries.");
        data.put("track", TRACK);
        data.put("seed", SEED);
        data.put("dist", "150.0");
        data.put("att", "3");
        data.put("sName", sName);
        data.put("sMail", sMail);
        data.put("rMail", PlayLoginFragment.playerName);
        colours(data);
        return data;
    }

    /**
     * Play's finish screen after a run of the current stage, as Play shows it.
     */
    static void showFinish(GameHost host) {
        android.os.Bundle finish = new android.os.Bundle();
        finish.putInt("attempt", 2);
        finish.putFloat("currentDist", 123.4f);
        finish.putString("currentUser", PlayLoginFragment.playerDisplayName);
        host.activity.navigateTo(GameEnums.ActionType.FINISH, true, finish);
        GameSettings.gameState = GameEnums.ScreenState.FINISH;
        host.frames(3);
    }

    /**
     * A Play-3 run ends at the given distance: Play keeps it as the last result and moves to
     * the result state PlayerState set.
     */
    static void endPlay3Run(GameHost host, float distance) {
        host.renderer.settings.speedX = distance;
        GameSettings.gameState = GameEnums.ScreenState.S_PLAY3_RES;
        host.frames(3);
        assertTrue(host.screen() instanceof ResultFragment);
    }

    static void click(GameHost host, int id) {
        host.frames(1);
        assertTrue(host.click(id));
        host.frames(3);
    }

    static void clickRow(GameHost host, int row) {
        host.frames(1);
        RecyclerView list = host.view(R.id.fListRV);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(row).performClick();
        host.frames(3);
    }
}
