/*
 * Covers a debug device acting as the score server, plus the monitoring categories, with a local
 * PushServer recording what the game sends. With debug on and a player set, a delivered category
 * 100 score must be ranked, broadcast as a 102 list, stored in the Firestore track document, and
 * leave no wake lock held. A worse score instead gets a 101 reply on the sender's topic. Category
 * 6 must answer on two topics, 300 and 311 must post notifications without and with an intent, and
 * an uncaught exception must be sent as category 400 and passed on to the earlier handler. setUp
 * gives each test a fresh server.
 */
package com.lanvirel.jumpskunk;

import static com.lanvirel.jumpskunk.GameHost.deliver;
import static com.lanvirel.jumpskunk.GameHost.notification;
import static com.lanvirel.jumpskunk.GameHost.notifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lanvirel.jumpskunk.host.PushServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Jobs 30 and 42: a debug device acts as the score server, and the monitoring messages (alive
 * checks, server notices, crash reports).
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineServerTest {

    private PushServer server;

    @Before
    public void setUp() throws Exception {
        server = PushServer.start();
        AppState.pushUrl = server.url();
    }

    @After
    public void tearDown() {
        System.clearProperty("playgames.player");
        server.stop();
    }

    @Test
    public void serverDeviceRanksScoresStoresAndAnswersLists() throws Exception {
        System.setProperty("playgames.player", "s1,Server");
        // a start of an earlier test may have tried the sign-in already, without a player
        PlayLoginFragment.signInFinished = false;
        GameHost host = GameHost.menu();
        // Debug is switched on before the connectivity broadcast, so the online handling that
        // follows runs with it set.
        GameSettings.debugEnabled = true;
        host.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.frames(3);
        // The requests sent while coming online are counted first, so the score's replies are
        // found from index before onward.
        int before = server.await(4, 10000).size();

        deliver(score("30.5", "3"));
        JSONObject broadcast = new JSONObject(server.await(before + 1, 10000).get(before).body);
        // With a single score, the ranked list is Rex's one four-field entry.
        String ranked = "rex0,Rex,30.5,3,";
        assertEquals("/topics/server_t5_broadcast", broadcast.getString("to"));
        assertEquals(102, broadcast.getJSONObject("data").getInt("cat"));
        assertEquals(ranked, broadcast.getJSONObject("data").getString("astring"));
        // getResult throws unless the task has completed, so the stored document must already be
        // readable when deliver returns.
        DocumentSnapshot track = FirebaseFirestore.getInstance().collection("tracks")
                .document(String.valueOf(GameSettings.startTime)).get().getResult();
        assertEquals(ranked, track.getString("t5a"));
        // A wake lock was taken while the score was handled, and it must be released again by the
        // end.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // a worse score changes nothing: the player gets the lists back
        deliver(score("20", "4"));
        JSONObject reply = new JSONObject(server.await(before + 2, 10000).get(before + 1).body);
        // 20 is below 30.5, so the list stays the same and goes back only to the sender's topic,
        // rex0, as category 101.
        assertEquals("/topics/rex0", reply.getString("to"));
        assertEquals(101, reply.getJSONObject("data").getInt("cat"));
        assertEquals(ranked, reply.getJSONObject("data").getString("astring"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void monitorMessagesAnswerAndNotify() throws Exception {
        GameHost.menu();
        AppState.requestQueue = null;
        // The count so far marks where this message's replies begin in the server's request list.
        int before = server.requests().size();
        deliver(message("6", null));
        List<PushServer.Request> sent = server.await(before + 2, 10000);
        // The replies are compared as a set because their order is not asserted: an alive
        // broadcast with category 7 and a category 301 to servermonitor.
        assertEquals(Set.of("/topics/server_alive_broadcast 7", "/topics/servermonitor 301"),
                Set.of(topicAndCategory(sent.get(before)), topicAndCategory(sent.get(before + 1))));

        deliver(message("300", "Server down"));
        Notification down = notification("Server down");
        // Category 300 posts with its own icon on channel "0" and opens nothing.
        assertEquals(R.drawable.noteiconserverdown, down.getSmallIcon().getResId());
        assertNull(down.contentIntent);
        assertEquals("0", down.getChannelId());

        deliver(message("311", "Reply"));
        // Category 311, unlike 300, gets a content intent.
        assertNotNull(notification("Reply").contentIntent);
    }

    @Test
    public void aCrashIsReportedAndHandedOnToTheHandlerBefore() throws Exception {
        // A recording lambda is installed before the game starts, so it is the handler the game's
        // crash handling must pass the exception on to.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            GameHost.start();
            AppState.requestQueue = null;
            int before = server.requests().size();
            // The exception is thrown on its own thread, so it goes to the default uncaught
            // handler instead of failing the test thread.
            Thread crash = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            crash.start();
            // The uncaught handler runs on the crashing thread before that thread ends, so after
            // join the report has been queued and handedOn is filled.
            crash.join();
            PushServer.Request report = server.await(before + 1, 10000).get(before);
            assertEquals("/topics/servermonitor 400", topicAndCategory(report));
            // The report body must contain the exception's class name and message.
            assertTrue(report.body.contains("IllegalStateException: boom"));
            assertEquals("boom", handedOn.get(0).getMessage());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    /**
     * Formats a request as its to topic, a space and its data cat, for example
     * "/topics/servermonitor 400".
     */
    private static String topicAndCategory(PushServer.Request request) throws JSONException {
        JSONObject body = new JSONObject(request.body);
        return body.getString("to") + " " + body.getJSONObject("data").getInt("cat");
    }

    /**
     * A category 100 score from Rex on the current stage in mode a, with DoCompare true like the
     * score of a submitted run.
     */
    private static Map<String, String> score(String dist, String att) {
        Map<String, String> data = new HashMap<>();
        data.put("cat", "100");
        data.put("DoCompare", "true");
        data.put("sName", "Rex");
        data.put("sMail", "rex0");
        data.put("track", GameSettings.profile);
        data.put("seed", String.valueOf(GameSettings.startTime));
        data.put("dist", dist);
        data.put("att", att);
        data.put("mode", "a");
        return data;
    }

    private static Map<String, String> message(String category, String title) {
        Map<String, String> data = new HashMap<>();
        data.put("cat", category);
        if (title != null) {
            data.put("title", title);
            data.put("body", title);
        }
        return data;
    }
}
