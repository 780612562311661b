/*
 * Runs one sequence of network changes against the main menu, with a Play Games player set through
 * a system property and a local PushServer recording the game's outgoing requests. A connectivity
 * broadcast must bring the game online, sign in, hide the cloud icon and show the player's name.
 * Losing the network must clear the online flags, show the icon, put the no-internet text on the
 * score panel and set the previous record's tries to -1. Reconnecting must go online again and
 * send a second request to the server. tearDown clears the player property and stops the server.
 */
package com.lanvirel.jumpskunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.lanvirel.jumpskunk.host.PushServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 27: the connectivity broadcast takes the game online (and starts the sign-in) and offline,
 * and the main menu and its score panel follow; a reconnect asks for today's lists again.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineConnectivityTest {

    private PushServer server;

    @After
    public void tearDown() {
        // The player property is process-wide, so it is cleared here so that later tests in the
        // same JVM do not sign in as this player.
        System.clearProperty("playgames.player");
        server.stop();
    }

    @Test
    public void goingOnlineAndOfflineChangesTheMenu() throws Exception {
        server = PushServer.start();
        AppState.pushUrl = server.url();
        System.setProperty("playgames.player", "p123,Pat Player");
        GameHost host = GameHost.startAtMenu();
        View menu = host.screen().getView();

        host.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.frames(3);
        // checkOnline is given the state it is expected to find, so it is called with true here
        // and with false once the network is gone.
        assertTrue(ConnectivityReceiver.isConnected && AppState.sending && host.renderer.checkOnline(true));
        assertTrue(PlayLoginFragment.signedIn);
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.cloudIcon).getVisibility());
        assertEquals("Pat Player", GameHost.text(menu, R.id.userNameTV));

        host.network(false);
        // Idling the main looper runs the posted offline handling without stepping any game
        // frames.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ConnectivityReceiver.isConnected || AppState.sending || host.renderer.checkOnline(false));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.cloudIcon).getVisibility());
        View panel = JumpSkunk.scoresFragment.getView();
        assertEquals(host.activity.getString(R.string.mms_no_internet), GameHost.text(panel, R.id.mms_onlineRecTV));
        assertEquals(-1, FragmentHelper.previousRecord.tries);

        host.network(true);
        host.frames(3);
        assertTrue(host.renderer.checkOnline(true));
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.cloudIcon).getVisibility());
        // the reconnect asks the score server for today's lists again, as the signed-in menu did
        JSONObject ask = new JSONObject(server.await(2, 10000).get(1).body);
        // Index 1 of the awaited requests is the reconnect's ask, which comes after the one sent
        // on sign-in; DoCompare is false, unlike a run's score.
        assertEquals("/topics/jumpskunkserver", ask.getString("to"));
        assertFalse(ask.getJSONObject("data").getBoolean("DoCompare"));
    }
}
