/*
 * Exercises the online score paths with a signed-in player and two friends supplied through system
 * properties, and a local PushServer recording outgoing requests. A submitted run must send one
 * score request to the server topic and one to each friend's topic. Lists delivered back as
 * categories 101 and 102 must fill the online scores panel, its switch to HighScoresFragment, and
 * the local view-model list. Friends' category 30 results must reach the friend-stage file and the
 * panel. setUp and tearDown set and clear the shared properties and server around each test. The
 * startOnline, lists and friendScore helpers supply the shared steps.
 */
package com.lanvirel.jumpskunk;

import static com.lanvirel.jumpskunk.GameHost.deliver;
import static com.lanvirel.jumpskunk.GameHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.lanvirel.jumpskunk.host.PushServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Jobs 28, 29, 41 and 48: the score of a run goes to the score server and the friends, the lists
 * that come back fill the score panel, the top lists beside the main menu and the local score
 * lists, and friends' results on the stage show on the panel.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineScoresTest {

    /**
     * Messages carry player ids in their incrementChars form, so the expected mails are built from
     * the raw ids in the same way.
     */
    private static final String ME = GameEnums.incrementChars("p123");
    private static final String FAY = GameEnums.incrementChars("f1");
    private static final String GUS = GameEnums.incrementChars("f2");

    private PushServer server;

    @Before
    public void setUp() throws Exception {
        server = PushServer.start();
        AppState.pushUrl = server.url();
        System.setProperty("playgames.player", "p123,Pat Player");
        // Friends are given as id,name pairs separated by semicolons.
        System.setProperty("playgames.friends", "f1,Fay;f2,Gus");
    }

    @After
    public void tearDown() {
        System.clearProperty("playgames.player");
        System.clearProperty("playgames.friends");
        server.stop();
    }

    @Test
    public void runScoreGoesToServerAndFriendsAndListsComeBack() throws Exception {
        GameHost host = startOnline();
        // the signed-in menu and the reconnect have each asked for today's lists
        int before = server.await(2, 10000).size();

        host.renderer.submitScore(12.5f, 2);
        Map<String, PushServer.Request> sent = new HashMap<>();
        // Only the three requests after the earlier list asks are taken, and they are keyed by
        // their to topic because their order is not relied on.
        for (PushServer.Request request : server.await(before + 3, 10000).subList(before, before + 3)) {
            sent.put(new JSONObject(request.body).getString("to"), request);
        }
        PushServer.Request score = sent.get("/topics/jumpskunkserver");
        assertEquals("POST", score.method);
        assertEquals("key=YOUR_FCM_SERVER_KEY", score.headers.get("authorization"));
        JSONObject data = new JSONObject(score.body).getJSONObject("data");
        assertEquals(100, data.getInt("cat"));
        // DoCompare is true here, whereas the list request sent on sign-in carries false.
        assertTrue(data.getBoolean("DoCompare"));
        assertEquals(12.5, data.getDouble("dist"), 0);
        assertEquals(2, data.getInt("att"));
        assertEquals(GameSettings.startTime, data.getLong("seed"));
        assertEquals(ME, data.getString("sMail"));
        assertEquals("a", data.getString("mode"));
        for (String friend : new String[]{FAY, GUS}) {
            data = new JSONObject(sent.get("/topics/" + friend).body).getJSONObject("data");
            // Each friend gets category 30, the same category that friendScore delivers, with the
            // stage profile as trackName.
            assertEquals(30, data.getInt("cat"));
            assertEquals(GameSettings.profile, data.getString("trackName"));
        }

        // Rex's 30.5 tops the returned list, so the record field must contain 30 and the name
        // field must show him in parentheses.
        deliver(lists(102, "rex0,Rex,30.5,3," + ME + ",Pat Player,12.5,2,", null));
        host.frames(3);
        View panel = JumpSkunk.scoresFragment.getView();
        assertTrue(text(panel, R.id.mms_onlineRecTV).contains("30"));
        assertEquals("(Rex)", text(panel, R.id.mms_onlineNameTV).trim());
        assertTrue(GameHost.notifications().isEmpty());
    }

    @Test
    public void panelSwitchesToTopListsAndBack() throws Exception {
        GameHost host = startOnline();
        // Champion entries have four fields each; this first-tries string has three: id, name and
        // distance.
        deliver(lists(101, "rex0,Rex,30.5,3," + ME + ",Pat Player,12.5,2,", "gus0,Gus,8.0,"));
        host.frames(3);

        // This switch replaces the panel with HighScoresFragment; there, the first press of
        // t5_switch_to_firstTV shows first tries and the second returns to OnlineScoresFragment,
        // still in the MAINMENU state.
        JumpSkunk.scoresFragment.getView().findViewById(R.id.mms_switchTV).performClick();
        host.frames(2);
        Fragment lists = host.scorePanel();
        assertTrue(lists instanceof HighScoresFragment);
        // The collected strings serve as the assertion message if either name is missing.
        List<String> champions = GameHost.texts(lists.getView());
        assertTrue(champions.toString(), champions.contains("Rex") && champions.contains("Pat Player"));

        lists.getView().findViewById(R.id.t5_switch_to_firstTV).performClick();
        host.frames(2);
        List<String> firstTries = GameHost.texts(lists.getView());
        assertTrue(firstTries.toString(), firstTries.contains("First try") && firstTries.contains("Gus"));

        lists.getView().findViewById(R.id.t5_switch_to_firstTV).performClick();
        host.frames(2);
        assertTrue(host.scorePanel() instanceof OnlineScoresFragment);
        assertEquals(GameEnums.ScreenState.MAINMENU, GameSettings.gameState);
    }

    @Test
    public void afterARunAndARestartThePanelShowsThePlayersOwnRecordOnTheStage() throws Exception {
        GameHost host = startOnline();
        host.click(R.id.playButton);
        host.framesUntil(GameEnums.ScreenState.FINISH, 4000);
        // The truncated speedX after the finish is the number the own-record line must show before
        // "m".
        float run = host.renderer.settings.speedX;

        // the restart goes online again, which puts the stage's records on the panel
        startOnline();
        String own = text(JumpSkunk.scoresFragment.getView(), R.id.s_userRecTV);
        // own is both the checked text and the failure message; a single try must read "1 try" in
        // the singular.
        assertTrue(own, own.contains("You: " + (int) run) && own.endsWith("m in 1 try"));
    }

    @Test
    public void listsThatArriveFillTheLocalScoreLists() throws Exception {
        GameHost host = GameHost.menu();
        deliver(lists(101, "gus0,Gus,8.0,2,rex0,Rex,30.5,3,", null));
        host.frames(1);
        // The local list must be best first: Rex's 30.5 comes before Gus's 8.0, although Gus was
        // sent first.
        List<RunRecord> local = host.activity.highScoresViewModelA.getList('a').getValue();
        assertEquals("Rex", local.get(0).getName());
        assertTrue(local.stream().anyMatch(record -> record.getName().equals("Gus")));
    }

    @Test
    public void friendsResultsOnTheStageShowOnThePanel() throws Exception {
        GameHost host = startOnline();
        // Fay sends twice, and her 20 in 4 must replace her 12.5 in 2 rather than be added beside
        // it.
        deliver(friendScore(FAY, "Fay", "12.5", "2"));
        deliver(friendScore(FAY, "Fay", "20", "4"));
        deliver(friendScore(GUS, "Gus", "7.5", "1"));
        host.frames(2);

        File file = new File(AppPaths.getFriendStagePath(AppPaths.basePath, GameSettings.profile));
        // Twelve fields form two entries of six, Fay's first and then Gus's, with the distance at
        // offset 4 of each: 20 at index 4 and 7.5 at index 10.
        String[] rows = GameHost.read(file).split(",");
        assertEquals(12, rows.length);
        assertEquals("20", rows[4]);
        assertEquals("7.5", rows[10]);
        String friends = text(JumpSkunk.scoresFragment.getView(), R.id.mmFriendsTV);
        assertTrue(friends, friends.contains("Fay: 20m in 4") && friends.contains("Gus: 7.5m in 1"));
    }

    /**
     * Starts the game at its main menu (not a first start, which welcomes the player) and sends
     * the connectivity broadcast, offline and then online, as the system does; the first time,
     * going online signs in the player.
     */
    private static GameHost startOnline() {
        GameHost host = GameHost.startAtMenu();
        host.network(false);
        // Idling the main looper lets the offline handling finish before the online broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        host.network(true);
        host.frames(3);
        return host;
    }

    /** The score server's lists for today's stage in mode a (champions, first tries). */
    private static Map<String, String> lists(int category, String champions, String firstTries) {
        Map<String, String> data = new HashMap<>();
        data.put("cat", String.valueOf(category));
        // The seed is read from GameSettings.startTime when the map is built, so this is called
        // after the game has started.
        data.put("seed", String.valueOf(GameSettings.startTime));
        data.put("astring", champions);
        // fastring is left out when firstTries is null, so a caller can send champions only.
        if (firstTries != null) {
            data.put("fastring", firstTries);
        }
        data.put("fromServer", "true");
        return data;
    }

    /**
     * A category 30 result that a friend sent to this player on the current profile; dist and att
     * stay strings, like every other value in the data map.
     */
    private static Map<String, String> friendScore(String mail, String name, String dist, String att) {
        Map<String, String> data = new HashMap<>();
        data.put("cat", "30");
        data.put("trackName", GameSettings.profile);
        data.put("rMail", ME);
        data.put("sMail", mail);
        data.put("sName", name);
        data.put("dist", dist);
        data.put("att", att);
        return data;
    }
}
