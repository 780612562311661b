/*
 * Feeds hand-built message maps through GameHost.deliver and checks what each category does.
 * Categories 1 and 10 write challenge files and post notifications whose content intents carry the
 * message fields. Category 5 posts a notification that opens nothing, and 20 cancels one.
 * Categories 4 and 50 fill AppState's PendingScore and TrackState without posting, 7 turns the
 * notify flag back on, and 3 and a message with no category post nothing. Lists of categories 101
 * and 102 merge into ScoreStore and EntryCache. Each test starts its own GameHost, and the message
 * helper builds every map.
 */
package com.lanvirel.jumpskunk;

import static com.lanvirel.jumpskunk.GameHost.colours;
import static com.lanvirel.jumpskunk.GameHost.deliver;
import static com.lanvirel.jumpskunk.GameHost.notification;
import static com.lanvirel.jumpskunk.GameHost.notifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The rules of the messaging service: what each message category writes, stores and posts, and
 * how the score server's lists merge.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineRulesTest {

    /**
     * Track key for the challenge and state messages; the challenge file is looked up by it.
     */
    private static final String TRACK = "24031512300000ab";

    @Test
    public void challengeMessagesWriteFilesAndPostTheirIntentsOnTheQuietHoursChannel() throws Exception {
        GameHost.start();
        File config = new File(AppPaths.basePath, "config");
        config.mkdirs();
        // qh.txt gets 96 comma-separated "2" values before the challenge arrives, and the
        // challenge notification is then expected on channel "2".
        try (FileWriter out = new FileWriter(new File(config, "qh.txt"))) {
            out.write(String.join(",", Collections.nCopies(96, "2")));
        }

        deliver(message("1", "Challenge", "track", TRACK, "seed", "24031512300000", "dist", "12.5", "att", "3",
                "sName", "Rex", "sMail", "rex0", "rMail", "me0"));
        // The file begins with sender name, receiver mail, track, seed, distance and tries, in
        // that order; nothing after the tries is checked, so startsWith is used.
        assertTrue(GameHost.read(new File(AppPaths.getChallengePath(AppPaths.basePath, TRACK))).startsWith("Rex,me0," + TRACK + ",24031512300000,12.5,3,"));
        Notification challenge = notification("Challenge");
        assertEquals("2", challenge.getChannelId());
        // getSavedIntent recovers the Intent wrapped in the PendingIntent, so the extras the game
        // put on it can be read back.
        Intent open = shadowOf(challenge.contentIntent).getSavedIntent();
        assertEquals(1, open.getIntExtra("cat", 0));
        // The seed arrives as a string, but category 1 puts it on the intent as a long, while
        // category 10 keeps it a string.
        assertEquals(24031512300000L, open.getLongExtra("seed", 0));
        assertEquals(12.5f, open.getFloatExtra("dist", 0), 0);
        assertEquals(3, open.getIntExtra("att", 0));

        deliver(message("10", "Play-3", "seed", "24031512300000", "rMode", "b", "sMode", "a", "ver", "1",
                "sName", "Rex", "sMail", "rex0", "rMail", "me0", "d1", "10", "d2", "20", "d3", "30", "d4", "0",
                "d5", "0", "d6", "0"));
        // The Play-3 challenge is filed under the seed followed by b1, since this message carries
        // no track field.
        assertTrue(new File(AppPaths.getChallengePath(AppPaths.basePath, "24031512300000b1")).exists());
        open = shadowOf(notification("Play-3").contentIntent).getSavedIntent();
        assertEquals(10, open.getIntExtra("cat", 0));
        assertEquals("24031512300000", open.getStringExtra("seed"));
        assertEquals(30f, open.getFloatExtra("d3", 0), 0);

        deliver(message("5", "Result"));
        // Category 5 posts its notification with no content intent.
        assertNull(notification("Result").contentIntent);

        // category 20 cancels the notification a challenge was posted with
        deliver(message("20", null, "cancelID", String.valueOf(shadowOf(challenge.contentIntent).getSavedIntent()
                .getIntExtra("cancelID", 0))));
        // The cancel ID was read back from the challenge's own saved intent, so this holds
        // whatever ID the game chose.
        assertNull(notification("Challenge"));
    }

    @Test
    public void stateMessagesStoreWithoutNotifying() throws Exception {
        GameHost.start();
        // The flag is turned off first so that category 7 can be seen switching it on.
        AppState.notify = false;

        deliver(message("4", null, "track", TRACK, "dist", "40.5", "att", "2", "seed", "24031512300000",
                "WinnerName", "Rex", "WinnerMail", "rex0"));
        // Category 4 fills PendingScore from the dist, att and Winner fields.
        assertTrue(AppState.PendingScore.pending);
        assertEquals(40.5f, AppState.PendingScore.distance, 0);
        assertEquals("rex0", AppState.PendingScore.playerEmail);

        deliver(message("50", null, "track", TRACK, "dist", "45", "att", "5", "seed", "24031512300000",
                "WinnerName", "Ann", "WinnerMail", "ann0"));
        assertTrue(AppState.TrackState.flag);
        assertEquals(TRACK, AppState.TrackState.track);
        assertEquals(45f, AppState.TrackState.bestScore, 0);
        // Category 50 writes the winner's name into PendingScore as well as into TrackState.
        assertEquals("Ann", AppState.PendingScore.playerName);
        // like category 4, a message without a distance is handled, not dropped
        deliver(message("50", null, "track", TRACK, "att", "5", "seed", "24031512300000",
                "WinnerName", "Bo", "WinnerMail", "bo0"));
        assertEquals("Bo", AppState.TrackState.sender);

        deliver(message("7", null));
        assertTrue(AppState.notify);
        deliver(message("3", "Score"));
        // A map with no cat key at all must go through deliver without throwing and without
        // posting.
        deliver(message(null, "No category"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void serverListsMergeBestFirstWithoutDuplicates() throws Exception {
        GameHost.start();
        String seed = "24031500000000";
        // Worked merge: Ben's 35.0 replaces his earlier 20.0, Ann stays a single entry although
        // she is sent three times, and Cy is added, giving b1 35, a1 30, c1 10.
        deliver(message("101", null, "seed", seed, "astring", "a1,Ann,30.0,2,b1,Ben,20.0,1,"));
        deliver(message("102", null, "seed", seed, "astring", "b1,Ben,35.0,4,a1,Ann,30.0,2,c1,Cy,10.0,1,"));
        deliver(message("102", null, "seed", seed, "astring", "a1,Ann,30.0,2,"));

        ScoreStore.LevelScores stage = AppState.buffer.findLevel(Long.parseLong(seed), false);
        assertEquals("b1,Ben,35.0,4,a1,Ann,30.0,2,c1,Cy,10.0,1,", stage.listA.serialize(10));
        // The cache entry for mode a is the top of the merged list, and rank holds 4, the tries
        // value of Ben's entry.
        EntryCache.CacheNode best = EntryCache.lookupEntry(Long.parseLong(seed), "a", System.currentTimeMillis());
        assertEquals("b1", best.uid);
        assertEquals("Ben", best.name);
        assertEquals(35f, best.bestScore, 0);
        assertEquals(4, best.rank);
        // an empty list leaves the -2 placeholder, which the score panel shows as "no world record"
        assertEquals(-2, EntryCache.lookupEntry(Long.parseLong(seed), "b", System.currentTimeMillis()).rank);
        assertTrue(notifications().isEmpty());
    }

    /** A message of the category with an optional title (also its body) and key, value pairs. */
    private static Map<String, String> message(String category, String title, String... pairs) {
        // Values are all strings, as in a delivered message; the title is copied into body too.
        Map<String, String> data = new HashMap<>();
        if (category != null) {
            data.put("cat", category);
        }
        if (title != null) {
            data.put("title", title);
            data.put("body", title);
        }
        // The pairs are put after colours(data), so a pair overrides any key of the same name that
        // it put.
        colours(data);
        // Pairs alternate key and value, so an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        return data;
    }
}
