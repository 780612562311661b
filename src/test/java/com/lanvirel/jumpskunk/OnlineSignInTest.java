package com.lanvirel.jumpskunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanvirel.jumpskunk.host.PushServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Job 26: signing in from the main menu's user oval sets up the player, the friends and messaging.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineSignInTest {

    private PushServer server;

    @After
    public void tearDown() {
        System.clearProperty("playgames.player");
        System.clearProperty("playgames.friends");
        server.stop();
    }

    @Test
    public void userOvalSignsInAndSetsUpMessaging() throws Exception {
        server = PushServer.start();
        AppState.pushUrl = server.url();
        // the start goes online and tries to sign in; nobody is signed in to Play Games yet
        GameHost host = GameHost.menu();
        assertFalse(PlayLoginFragment.signedIn);

        System.setProperty("playgames.player", "p123,Pat Player");
        System.setProperty("playgames.friends", "f1,Fay;f2,Gus");
        host.click(R.id.mmUserOvalTV);
        host.frames(3);

        assertTrue(PlayLoginFragment.signedIn);
        assertEquals(GameEnums.incrementChars("p123"), PlayLoginFragment.playerName);
        assertEquals(2, AppState.AliasList.count);
        assertEquals("Pat Player", host.text(R.id.userNameTV));
        assertEquals("jumpskunk-local", FirebaseApp.getInstance().getOptions().getProjectId());
        assertEquals(FirebaseMessaging.getInstance(), PlayLoginFragment.messaging);
        String topics = subscribedTopics();
        for (String topic : new String[]{PlayLoginFragment.playerName, "bigtest", "Fay-BC", "Gus-BC", "server_broadcast"}) {
            assertTrue(topics, topics.contains("S!" + topic + ","));
        }

        // the signed-in menu asks the score server for today's lists
        List<PushServer.Request> sent = server.await(1, 10000);
        JSONObject body = new JSONObject(sent.get(0).body);
        assertEquals("/topics/jumpskunkserver", body.getString("to"));
        assertEquals(100, body.getJSONObject("data").getInt("cat"));
        assertFalse(body.getJSONObject("data").getBoolean("DoCompare"));
        assertEquals(GameSettings.startTime, body.getJSONObject("data").getLong("seed"));
    }

    /**
     * The topic operations the messaging library has queued; it writes them on its own thread,
     * so this waits for the last topic the sign-in subscribes, at most 10 s.
     */
    private static String subscribedTopics() {
        long end = System.currentTimeMillis() + 10000;
        String queue = "";
        while (!queue.contains("S!Gus-BC,") && System.currentTimeMillis() < end) {
            Thread.onSpinWait();
            queue = RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid",
                    Context.MODE_PRIVATE).getString("topic_operation_queue", "");
        }
        return queue;
    }
}
