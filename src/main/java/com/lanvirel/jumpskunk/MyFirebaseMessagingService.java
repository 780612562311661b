/*
 * Handles incoming push messages by reading their string data map and branching on the numeric
 * "cat" value. Some categories write challenge or friend-score files and then post a notification
 * that opens the game. Others only set AppState flags, cancel an earlier notification, or merge
 * leaderboard strings into the per-seed ScoreStore nodes. Category 100 merges an incoming score,
 * then either replies with the current lists or writes them to the Firestore "tracks" document and
 * broadcasts them, sometimes after blocking up to ten seconds for that document. Most working
 * state lives in static fields, so values from one message stay until a later message overwrites
 * them.
 */
package com.lanvirel.jumpskunk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.toolbox.Volley;

public class MyFirebaseMessagingService
        extends FirebaseMessagingService {

    /**
     * This is the only PendingRequest this service instance fills. Each category sets just the
     * fields it needs, so any field a category leaves alone still holds what an earlier message on
     * the same instance put there.
     */
    PendingRequest currentRequest = new MyFirebaseMessagingService.PendingRequest();
    MyFirebaseMessagingService.PendingRequest cachedRequest = null;

    /**
     * Returns a new intent to launch JumpSkunk from a notification.
     *
     * @return return a new intent
     */
    final Intent newGameIntent() {
        // CLEAR_TASK only works together with NEW_TASK. With both flags, the existing task is
        // discarded and JumpSkunk becomes its new root. NEW_TASK is also needed because the intent
        // is launched from a notification, not from an activity. Each call returns a fresh Intent,
        // so extras from one message never carry over to the next.
        return (new Intent(this, JumpSkunk.class))
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Reads the track's document, then writes the record's score strings to it.
     */
    private int loadTrackRecords(String trackName, ScoreStore.LevelScores track, int i) {
        // The trackName argument is used as the document id in the "tracks" collection, and case
        // 100 passes the seed text here. AppState.firestore must already be non-null when this
        // runs.
        DocumentReference docRef =
            AppState.firestore
                .collection("tracks")
                .document(trackName);

        // The read is asynchronous, so this method returns before either listener runs. The write
        // happens later, inside writeTrackData, on the thread that delivers Task callbacks; when
        // no executor is given, that is the main thread.
        docRef
            .get()
            .addOnSuccessListener(snapshot -> {
                writeTrackData(track,trackName,snapshot);
            })
            .addOnFailureListener(e -> {
                onTrackLoadFailure(trackName, e);
            });

        // The return value is a fixed 0 and says nothing about whether the read or the write
        // succeeded. Outcomes can only be seen through the listeners.
        return 0;
    }
    /**
     * Builds the field map for one track document and, based on whether the fetched snapshot
     * showed an existing document, either updates that document or creates it.
     */
    private static void writeTrackData(
        ScoreStore.LevelScores track,
        String trackName,
        DocumentSnapshot snapshot
    ) {

        // The three ranked-list strings are always put into the map, so a null list string is
        // written to the document as a null field.
        Map<String, Object> trackData = new HashMap<>();
        trackData.put("t5a", track.dataA);
        trackData.put("t5b", track.dataB);
        trackData.put("t5c", track.dataC);

        // Each first-score string is added only when its static change flag is set. These flags
        // are read when this callback runs on the callback thread, not when loadTrackRecords was
        // called, so a later message may have changed them in between.
        if (scoreFaChanged) trackData.put("t5aF", track.textR);
        if (bfChanged) trackData.put("t5bF", track.textS);
        if (scoreFcChanged) trackData.put("t5cF", track.textT);

        Task<Void> task;
        // Firestore's update() fails on a document that does not exist. The existence flag from
        // the snapshot therefore picks update(), which changes only these keys of an existing
        // document, or set() for a new one.
        if (snapshot.exists()) {
            // Document exists
            task = AppState.firestore.collection("tracks")
                .document(trackName)
                .update(trackData)
                .addOnSuccessListener(MyFirebaseMessagingService::onTrackMerged);
            task.addOnFailureListener(e -> logStageWriteFailure(trackName, e));
        } else {
            // No document yet
            task = AppState.firestore.collection("tracks").document(trackName)
                .set(trackData)
                .addOnSuccessListener(MyFirebaseMessagingService::onTrackSet);
            // set() without merge options replaces the whole document with trackData, so a newly
            // created document holds only the keys added above.
            task.addOnFailureListener(e -> onTrackSetFailure(trackName, e));
        }
    }
    private static void onTrackMerged(Void v) {
    }
    private static void onTrackSet(Void v) {
    }
    private static void onTrackSetFailure(String trackName, Exception e) {
    }
    private static void logStageWriteFailure(String trackName, Exception e) {
        // Only the update branch logs its failure; the set branch hands failures to
        // onTrackSetFailure.
        Log.i("|MyFireBaseMessagingService| ", "ServerWritesT52FB() FAILED to write to EXISTING STAGE " + trackName);
    }

    private static void onTrackLoadFailure(String trackName,Exception ex) {
    }

// ─────────────────────────────────────────────────────────────────────────────
//Static Section
// ─────────────────────────────────────────────────────────────────────────────

    static JumpSkunk activeGame = null;
    private static long receivedAtMillis;
    /**
     * Derived from the arrival time. The same value is used as the notification id, as the
     * PendingIntent request code and as the "cancelID"/"noteID" extras, which is how a later
     * category-20 message can cancel this exact notification.
     */
    private static int notificationId;

    private static String notificationTitle;
    private static String notificationBody;
    private static String category;

    private static String senderMail;
    private static String recipientMail;
    private static String recipientName;
    private static String senderName;

    private static float gc1;
    private static float gc2;
    private static float gc3;
    private static float sc1;
    private static float sc2;
    private static float sc3;
    private static float sc4;
    private static float sc5;
    private static float sc6;

    /**
     * Parsed from "cat", or 9999 when that key is missing. No case matches 9999, so it falls to
     * default and no notification is shown.
     */
    private static int messageCategory;
    private static NotificationManager notificationManager;

    /**
     * Indexed by channelIndex, which comes from the quarter-hour table. Table values must
     * therefore stay within 0..2, the three indexes of this array.
     */
    private static final String[] channelIds = new String []{"0","1","2"};

    // Reference to the WakeLock
    private static PowerManager.WakeLock wakeLock;
    /**
     * Fetched on the first category-100 message. Its null check also guards the one-time creation
     * of wakeLock, so the two are always set together.
     */
    private static PowerManager powerManager;
    /**
     * Holds ninety-six slots, one per quarter hour of the day (24 × 4). loadConfigShorts refills
     * this same array each time a notification is built.
     */
    private static short[] configShorts;
    private static int hourOfDay;
    private static int minuteOfHour;
    private static int quarterOfHour;
    private static int cursorIndex;

    private static boolean doCompare = false;
    /**
     * When true, a quarter-hour slot configured as channel 0 is moved to channel 1, which means
     * importance 3 instead of 4.
     */
    public static boolean quietMode = false;
    /**
     * Starts true, so the first category-100 message the process handles pulls the server copy of
     * its track. After that, it is set again only when the record's timestamp is more than
     * 1,000,000 ms old.
     */
    private static boolean refreshTracks = true;
    /**
     * These six flags are reset and then set by case 100's comparison, and together they choose
     * between replying and broadcasting. The merge methods and writeTrackData also read or write
     * some of them.
     */
    private static boolean scoreAChanged;
    private static boolean scoreBChanged;
    private static boolean scoreCChanged;
    private static boolean scoreFaChanged;
    private static boolean bfChanged;
    private static boolean scoreFcChanged;
    private static int configCursor;
    private static int channelIndex;
    /**
     * Android reads the pattern as delay, on, off in milliseconds: wait 1 s, vibrate for 1 s, then
     * pause 1 s.
     */
    private static final long[] vibratePattern = new long[]{1000, 1000, 1000};

    //Copies of track datastrings from server
    static String serverT5a;
    /**
     * Only onTrackSnapshot fills these copies, and case 100 sets them to null before each fetch.
     * After the wait, a null can mean the field was absent, the document did not exist, the read
     * failed, or the wait ran out.
     */
    static String serverT5b;
    static String serverT5c;
    static String serverT5aF;
    static String serverT5bF;
    static String serverT5cF;
    /**
     * These hold the raw list strings from the most recent category-101/102 message and stay in
     * place until the next such message.
     */
    static String trackAData;
    static String trackBData;
    static String trackCData;
    static String trackFaData;
    static String trackFbData;
    static String trackFcData;


    /**
     * Working references for case 100. trackRecord is the stored level for the message's seed,
     * scoreSetA is its ranked list for the chosen mode, and comparedScoreSet is the matching
     * first-attempt list.
     */
    ScoreStore.LevelScores trackRecord;
    ScoreStore.Top5List scoreSetA;
    ScoreStore.Top5List comparedScoreSet;
    Intent launchIntent;
    /**
     * A split buffer shared by all four merge methods; every call overwrites it.
     */
    String[] splitParts;

    /**
     * Used by case 30 to pass the incoming distance through a float before appending it, so "12"
     * is stored as "12.0".
     */
    private static float distanceValue;
    private static String distanceText;

// ─────────────────────────────────────────────────────────────────────────────
//Other definitions
// ─────────────────────────────────────────────────────────────────────────────

    /** Values read from an incoming message. **/
    private final class PendingRequest {
        double dist;
        long attempts;
        String recipientMail;
        String senderName;
        String trackName;
        String seedText;
        String distanceText;
        String attemptsText;
        String scoreText;
        long seedValue;
        String modeText;
        String extraTaxt;

        PendingRequest next = null;
        PendingRequest previous = null;

        PendingRequest() {
        }
    }
    /**
     * Merges the six leaderboard strings of a category 101/102 message into the store node for the
     * message's seed. It sets AppState flags when any list differs, queues one cache entry per
     * ranked list, and passes the ranked strings to the activity. "seed" must be numeric text,
     * because Long.valueOf throws on null or non-numeric input.
     */
    private void storeServerScores(Map<String, String> data) {
        // AppState.notify is set only when "fromServer" parses to true, ignoring case. A missing
        // key or any other text leaves notify unchanged.
        serverFlag = data.get("fromServer");
        if (serverFlag != null && Boolean.valueOf(serverFlag))
            AppState.notify = true;

        AppState.PendingScore.lastSendTime = 0;

        currentRequest.seedText = data.get("seed");

        currentRequest.recipientMail = data.get("rMail");

        trackAData = data.get("astring");
        trackBData = data.get("bstring");
        trackCData = data.get("cstring");
        trackFaData = data.get("fastring");
        trackFbData = data.get("fbstring");
        trackFcData = data.get("fcstring");

        currentRequest.seedValue = Long.valueOf(currentRequest.seedText);

        // addLevel returns the node that every later step reads and writes through
        // AppState.buffer.lastNode. ensureLoaded runs before the merges, which compare against
        // that node's current strings.
        AppState.buffer.lastNode = AppState.buffer.addLevel(currentRequest.seedValue, true);
        AppState.buffer.lastNode.ensureLoaded();
        // Each merge compares the node's string with the server string before either one is
        // replaced, and inserts the server entries into the node's list. For example, if the node
        // holds "a@x,Ann,12.0,3" and the server sends the same text, the merge returns false and
        // nothing is inserted.
        AppState.Flags.flagC = mergeRankedScores(AppState.buffer.lastNode.dataA, trackAData, AppState.buffer.lastNode.listA);
        AppState.Flags.flagD = mergeRankedScores(AppState.buffer.lastNode.dataB, trackBData, AppState.buffer.lastNode.listB);
        AppState.Flags.flagE = mergeRankedScores(AppState.buffer.lastNode.dataC, trackCData, AppState.buffer.lastNode.listC);

        // When a list differs, a node that has no string yet simply takes the server text.
        // Otherwise the merged list is serialized again, capped at 10 entries. flagB and timestamp
        // record that something changed and for which seed, and the next five blocks repeat this
        // pattern.
        if (AppState.Flags.flagC) {
            if (AppState.buffer.lastNode.dataA == null)
                AppState.buffer.lastNode.dataA = trackAData;
            else
                AppState.buffer.lastNode.dataA = AppState.buffer.lastNode.listA.serialize(10);
            AppState.Flags.flagB = true;
            AppState.Flags.timestamp = currentRequest.seedValue;
        }
        if (AppState.Flags.flagD) {
            if (AppState.buffer.lastNode.dataB == null)
                AppState.buffer.lastNode.dataB = trackBData;
            else
                AppState.buffer.lastNode.dataB = AppState.buffer.lastNode.listB.serialize(10);
            AppState.Flags.flagB = true;
            AppState.Flags.timestamp = currentRequest.seedValue;
        }
        if (AppState.Flags.flagE){
            if (AppState.buffer.lastNode.dataC == null)
                AppState.buffer.lastNode.dataC = trackCData;
            else
                AppState.buffer.lastNode.dataC = AppState.buffer.lastNode.listC.serialize(10);
            AppState.Flags.flagB = true;
            AppState.Flags.timestamp = currentRequest.seedValue;
        }

        // The first-score strings follow the same steps but use the ordered lists D, E and F and
        // serializeBasic, capped at 10 entries.
        AppState.Flags.flagF = mergeOrderedScores(AppState.buffer.lastNode.textR, trackFaData, AppState.buffer.lastNode.listD);
        AppState.Flags.flagG = mergeOrderedScores(AppState.buffer.lastNode.textS, trackFbData, AppState.buffer.lastNode.listE);
        AppState.Flags.flagH = mergeOrderedScores(AppState.buffer.lastNode.textT, trackFcData, AppState.buffer.lastNode.listF);

        if (AppState.Flags.flagF) {
            if (AppState.buffer.lastNode.textR == null)
                AppState.buffer.lastNode.textR = trackFaData;
            else
                AppState.buffer.lastNode.textR = AppState.buffer.lastNode.listD.serializeBasic(10);
            AppState.Flags.flagB = true;
            AppState.Flags.timestamp = currentRequest.seedValue;
        }
        if (AppState.Flags.flagG) {
            if (AppState.buffer.lastNode.textS == null)
                AppState.buffer.lastNode.textS = trackFbData;
            else
                AppState.buffer.lastNode.textS = AppState.buffer.lastNode.listE.serializeBasic(10);
            AppState.Flags.flagB = true;
            AppState.Flags.timestamp = currentRequest.seedValue;
        }
        if (AppState.Flags.flagH){
            if (AppState.buffer.lastNode.textT == null)
                AppState.buffer.lastNode.textT = trackFcData;
            else
                AppState.buffer.lastNode.textT = AppState.buffer.lastNode.listF.serializeBasic(10);
            AppState.Flags.flagB = true;
            AppState.Flags.timestamp = currentRequest.seedValue;
        }

        // Each ranked list queues one EntryCache entry keyed by the seed text plus its letter; for
        // example, seed "4711" gives the key "4711a". The head of the list supplies the score,
        // rank, name and tag passed to upsertEntry.
        if (AppState.buffer.lastNode.listA.head != null) {
            String mapKey = currentRequest.seedText + "a";
            Long event = currentRequest.seedValue;
            Long timeMillis = System.currentTimeMillis();
            float scoreValue = AppState.buffer.lastNode.listA.head.score;
            int attempts = AppState.buffer.lastNode.listA.head.rank;
            String email = AppState.buffer.lastNode.listA.head.name;
            String senderName = AppState.buffer.lastNode.listA.head.tag;
            char variant = 'a';

            EntryCache.CacheNode outcome = EntryCache.upsertEntry(
                    mapKey, event, timeMillis, scoreValue, attempts, email, senderName, variant, true);
            AppState.PendingScore.pending = true;
            AppState.PendingScore.lastSendTime = 0;
            if (outcome.active) {
                AppState.TrackState.flag = true;
            }
        }
        else{ // empty list: upload a placeholder entry
            String mapKey = currentRequest.seedText + "a";
            Long event = currentRequest.seedValue;
            Long timeMillis = System.currentTimeMillis();
            float scoreValue = -2;
            int attempts = -2;
            String email = "";
            String senderName = "";
            char variant = 'a';

            EntryCache.CacheNode outcome = EntryCache.upsertEntry(
                    mapKey, event, timeMillis, scoreValue, attempts, email, senderName, variant, true);
            AppState.PendingScore.pending = true;
            AppState.PendingScore.lastSendTime = 0;
            // An active outcome from upsertEntry sets TrackState.flag, in the same way as the
            // non-empty branch.
            if (outcome.active) {
                AppState.TrackState.flag = true;
            }
        }

        if (AppState.buffer.lastNode.listB.head != null) {
            String mapKey = currentRequest.seedText + "b";
            Long event = currentRequest.seedValue;
            Long timeMillis = System.currentTimeMillis();
            float scoreValue = AppState.buffer.lastNode.listB.head.score;
            int attempts = AppState.buffer.lastNode.listB.head.rank;
            String email = AppState.buffer.lastNode.listB.head.name;
            String senderName = AppState.buffer.lastNode.listB.head.tag;
            char variant = 'b';

            EntryCache.CacheNode outcome = EntryCache.upsertEntry(
                    mapKey, event, timeMillis, scoreValue, attempts, email, senderName, variant, true);
            AppState.PendingScore.pending = true;
            AppState.PendingScore.lastSendTime = 0;
            if (outcome.active) {
                AppState.TrackState.flag = true;
            }
        }
        else {
            String mapKey = currentRequest.seedText + "b";
            Long event = currentRequest.seedValue;
            Long timeMillis = System.currentTimeMillis();
            float scoreValue = -2;
            int attempts = -2;
            String email = "";
            String senderName = "";
            char variant = 'b';

            EntryCache.CacheNode outcome = EntryCache.upsertEntry(
                    mapKey, event, timeMillis, scoreValue, attempts, email, senderName, variant, true);
            AppState.PendingScore.pending = true;
            AppState.PendingScore.lastSendTime = 0;
            if (outcome.active) {
                AppState.TrackState.flag = true;
            }
        }

        if (AppState.buffer.lastNode.listC.head != null) {
            String mapKey = currentRequest.seedText + "c";
            Long event = currentRequest.seedValue;
            Long timeMillis = System.currentTimeMillis();
            float scoreValue = AppState.buffer.lastNode.listC.head.score;
            int attempts = AppState.buffer.lastNode.listC.head.rank;
            String email = AppState.buffer.lastNode.listC.head.name;
            String senderName = AppState.buffer.lastNode.listC.head.tag;
            char variant = 'c';

            EntryCache.CacheNode outcome = EntryCache.upsertEntry(
                    mapKey, event, timeMillis, scoreValue, attempts, email, senderName, variant, true);
            AppState.PendingScore.pending = true;
            AppState.PendingScore.lastSendTime = 0;
            if (outcome.active) {
                AppState.TrackState.flag = true;
            }
        }
        else {
            String mapKey = currentRequest.seedText + "c";
            Long event = currentRequest.seedValue;
            Long timeMillis = System.currentTimeMillis();
            float scoreValue = -2;
            int attempts = -2;
            String email = "";
            String senderName = "";
            char variant = 'c';

            EntryCache.CacheNode outcome = EntryCache.upsertEntry(
                    mapKey, event, timeMillis, scoreValue, attempts, email, senderName, variant, true);
            AppState.PendingScore.pending = true;
            AppState.PendingScore.lastSendTime = 0;
            if (outcome.active) {
                AppState.TrackState.flag = true;
            }
        }

        // The activity's local score lists (ScoreViewModel a, b and c) take the stage's lists
        // through parse, on the main thread, where the activity observes them.
        final JumpSkunk game = JumpSkunk.instance;
        // The three strings are read here, before the task is posted. The UI task therefore uses
        // the values as they stood at the end of this merge, even if another message changes the
        // node before the task runs.
        final String[] lists = {AppState.buffer.lastNode.dataA, AppState.buffer.lastNode.dataB,
                AppState.buffer.lastNode.dataC};
        // If no activity instance exists, nothing is posted and the merged strings remain only in
        // the store.
        if (game != null) {
            game.runOnUiThread(() -> {
                ScoreViewModel[] models = {game.highScoresViewModelA, game.highScoresViewModelB, game.highScoresViewModelC};
                for (int i = 0; i < 3; i++) {
                    char list = (char) ('a' + i);
                    // Null or empty strings are skipped, so a list the server sent as empty does
                    // not clear its view model. The second argument tells parse whether the model
                    // already holds a value for that letter.
                    if (lists[i] != null && !lists[i].isEmpty()) {
                        models[i].parse(lists[i], models[i].getList(list).getValue() != null,
                                PlayLoginFragment.playerName, list);
                    }
                }
            });
        }
    }

    /**
     * The monitor shared by case 100's waiting thread and the two snapshot callbacks;
     * snapshotReady is the condition it guards.
     */
    private final static Object snapshotLock = new Object();
    /**
     * The upper bound on the blocking wait for the track document: 10,000 ms, or 10 s.
     */
    private static final long SNAPSHOT_WAIT_MILLIS = 10000;
    private static boolean snapshotReady = false;
    /**
     * Holds the raw "fromServer" value of the latest 101/102 message.
     */
    private static String serverFlag;
    private static String senderNameCopy;

    @Override
    public void onNewToken(String value) {
        // Only passes the token to the superclass; this class does not store or send the new
        // token.
        super.onNewToken(value);
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        super.onSendError(msgId, exception);
        Log.e("|MyFireBaseMessagingService| ",
                "SEND ERRORR=============================================================================================");
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Every value arrives as a string in the data payload. Each category parses the keys it
        // needs, and a missing or malformed numeric key throws out of this method before any
        // notification is posted.
        Map<String, String> data = remoteMessage.getData();

        // The cast keeps only the low 32 bits of the millisecond clock, so the id can be negative.
        // Two messages in the same millisecond get the same id, and the later notification
        // replaces the earlier one.
        notificationId = (int) System.currentTimeMillis();

        notificationTitle = data.get("title");
        notificationBody = data.get("body");

        category = data.get("cat");
        // Integer.parseInt throws if "cat" is not numeric; a missing key maps to 9999.
        if (category != null)
            messageCategory = Integer.parseInt(category);
        else
            messageCategory = 9999;

        // These statics are overwritten by every message. The recipientName read here is what
        // categories 1, 5, 10 and the 300–400 group put into their launch intents.
        recipientMail = data.get("rMail");
        recipientName = data.get("rName");
        senderMail = data.get("sMail");
        receivedAtMillis = System.currentTimeMillis();

        // Every case that leaves this flag true assigns launchIntent before breaking, so the
        // notification block below always uses an intent built for this message.
        boolean createNotification = true;
        switch(messageCategory) {
            case 1:
                // If the sender's mail has an alias with a value, the alias name in the title is
                // replaced by that value.
                AppState.aliases.current = AppState.aliases.findAlias(senderMail);
                if (AppState.aliases.current != null)
                    if (AppState.aliases.current.value != null)
                        notificationTitle = notificationTitle.replace(
                                AppState.aliases.current.name,
                                AppState.aliases.current.value);

                currentRequest.distanceText = data.get("dist");
                // "att" and "dist" must be present and numeric: Integer.parseInt(null) throws
                // NumberFormatException and Float.parseFloat(null) throws NullPointerException.
                // The distance is parsed as a float, held in a double, and cast back to float for
                // the extras and the challenge.
                currentRequest.attempts = Integer.parseInt(data.get("att"));
                senderName = data.get("sName");
                currentRequest.dist = Float.parseFloat(data.get("dist"));
                currentRequest.trackName = data.get("track");
                // The track name is used to build file paths below. A name whose canonical form
                // falls outside the stage folder, such as one starting with "../", ends the case
                // before any file is read or written, and no notification is shown.
                if (!isWithinStageFolder(currentRequest.trackName)) {
                    createNotification = false;
                    break;
                }
                currentRequest.seedValue = Long.parseLong(data.get("seed"));
                String status = data.get("stat");
                // A missing "stat" defaults to "ACTIVE". Whatever text ends up here must exactly
                // match a GameEnums.ChallengeStatus constant name, or valueOf throws
                // IllegalArgumentException.
                if (status == null)
                    status = "ACTIVE";

                // This must run before putSettingsExtras and before the Challenge is built,
                // because both read the static values it sets.
                readGameConfig(data);

                launchIntent = newGameIntent();
                launchIntent
                        .putExtra("cat", 1)
                        .putExtra("track", currentRequest.trackName)
                        .putExtra("cancelID", notificationId)
                        .putExtra("seed", currentRequest.seedValue)
                        .putExtra("sName", senderName)
                        .putExtra("dist", (float) currentRequest.dist)
                        .putExtra("att", (int) currentRequest.attempts)
                        .putExtra("task", "LoadTrack")
                        .putExtra("rMail", recipientMail)
                        .putExtra("rName", recipientName)
                        .putExtra("stat", status)
                        .putExtra("sMail", senderMail);

                putSettingsExtras(launchIntent);

                launchIntent.addFlags(65536);

                // The notification manager is looked up once and kept in a static field for later
                // messages.
                if (notificationManager == null)
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // The writer is built from the running game when activeGame is set, and from the
                // application context otherwise.
                StageWriter writerP1 = (activeGame == null) ? new StageWriter(getApplicationContext()) : new StageWriter(activeGame) ;

                // Any earlier result text for this track is read before the challenge file is
                // rewritten. When it exists, it is applied to the new challenge.
                String priorableText = AppPaths.readFileTextLines(
                                "stage/" + AppPaths.formatDate(currentRequest.trackName),
                                currentRequest.trackName + ".txt");

                // Loading the existing challenge file first means append2 adds to the challenges
                // already saved, and saveToPath then writes the whole set back to the same path.
                writerP1.loadFile(
                        AppPaths.getChallengePath(
                                AppPaths.basePath,currentRequest.trackName),
                                true);

                StageWriter.Challenge added1 = new StageWriter.Challenge(senderName,
                        recipientMail,
                        currentRequest.trackName,
                        currentRequest.seedValue,
                        (float) currentRequest.dist,
                        (int) currentRequest.attempts,
                        notificationId,
                        0f,
                        0f,
                        0f,
                        recipientMail,
                        GameEnums.ChallengeStatus.valueOf(status),
                        0f,
                        senderMail,
                        gc1,
                        gc2,
                        gc3,
                        sc1,
                        sc2,
                        sc3,
                        sc4,
                        sc5,
                        sc6);

                // The status parsed from "stat" is passed to the constructor but replaced here, so
                // a newly received challenge is always stored as BRAND_NEW.
                added1.state = GameEnums.ChallengeStatus.BRAND_NEW;

                if (priorableText != null)
                    added1.applyResults(priorableText);

                writerP1.append2(added1);

                writerP1.saveToPath(AppPaths.getChallengePath(
                        AppPaths.basePath,
                        currentRequest.trackName));


                // Recreate the requestQueue if it's null
                if (AppState.requestQueue == null) {
                    AppState.requestQueue = Volley.newRequestQueue(getApplicationContext());
                }

                break;

            case 4:
                // Updates shared flags and the pending score only, and shows no notification.
                AppState.notify = true;
                currentRequest.trackName = data.get("track");
                currentRequest.distanceText = data.get("dist");
                currentRequest.attemptsText = data.get("att");
                currentRequest.seedText = data.get("seed");
                currentRequest.recipientMail = data.get("rMail");
                currentRequest.senderName = data.get("WinnerName");
                // recipientMail is assigned twice; the later value, "WinnerMail", is the one kept.
                currentRequest.recipientMail = data.get("WinnerMail");

                if (currentRequest.distanceText != null) {
                    // Once "dist" is present, "att" and "seed" must also be present and numeric,
                    // because Integer.valueOf and Long.valueOf throw on null. Without "dist", the
                    // score state is reset to zeros and nulls, keeping only the track name.
                    AppState.PendingScore.setScoreState(
                        Float.valueOf(currentRequest.distanceText),
                        Integer.valueOf(currentRequest.attemptsText),
                        Long.valueOf(currentRequest.seedText),
                        currentRequest.senderName,
                        currentRequest.recipientMail,
                        currentRequest.trackName
                    );
                    AppState.PendingScore.pending = true;
                    AppState.PendingScore.lastSendTime = 0;
                } else {
                    AppState.PendingScore.setScoreState(0f, 0, 0L, null, null, currentRequest.trackName);
                }
                createNotification = false;
                break;

            case 5:
                currentRequest.senderName = data.get("sName");
                recipientMail = data.get("rMail");

                launchIntent = newGameIntent();
                // The launch intent carries the sender name, recipient mail and recipient name. On
                // API 26 and above, the content intent is removed further down for this category.
                launchIntent
                        .putExtra("sName", currentRequest.senderName)
                        .putExtra("task", "LoadTrack")
                        .putExtra("rMail", recipientMail)
                        .putExtra("rName", recipientName);
                break;

            case 6:
                // Makes sure the shared Volley queue exists before the two AppState sends, which
                // run without any notification.
                if (AppState.requestQueue == null)
                    AppState.requestQueue = Volley.newRequestQueue(this.getApplicationContext());

                Log.e("|MyFireBaseMessagingService| ", "ASKALIVE MFBM");
                AppState.sendAlive("server_alive_broadcast", true);
                AppState.sendServerUp(" Hello! ");
                createNotification = false;
                break;

            case 7:
                // Only raises AppState.notify.
                AppState.notify = true;
                createNotification = false;
                break;

            case 10:
                Log.i("|MyFireBaseMessagingService| ", "Play-3 received, here is bundle: \n" + data.toString());
                // A category-10 message carries two single-letter modes, a seed, six distances and
                // a version, plus the nine game-control values read by readGameConfig.
                String receiverMode = data.get("rMode");
                String senderMode = data.get("sMode");
                String seed = data.get("seed");
                String playerName = data.get("sName");
                String playerMail = data.get("sMail");
                // "d1" to "d6" and "ver" must all be present and numeric. Any missing one throws
                // before the intent is built.
                float d1 = Float.parseFloat(data.get("d1"));
                float d2 = Float.parseFloat(data.get("d2"));
                float d3 = Float.parseFloat(data.get("d3"));
                float d4 = Float.parseFloat(data.get("d4"));
                float d5 = Float.parseFloat(data.get("d5"));
                float d6 = Float.parseFloat(data.get("d6"));
                int version = Integer.parseInt(data.get("ver"));
                recipientMail = data.get("rMail");
                recipientName = data.get("rName");
                readGameConfig(data);
                currentRequest.attemptsText = data.get("att");
                senderName = data.get("sName");
                currentRequest.trackName = data.get("track");
                currentRequest.seedText = data.get("seed");

                launchIntent = newGameIntent();
                launchIntent
                        .putExtra("noteID", notificationId)
                        .putExtra("seed", currentRequest.seedText)
                        .putExtra("rMode", receiverMode)
                        .putExtra("sMode", senderMode)
                        .putExtra("cat", 10)
                        .putExtra("rMail", recipientMail)
                        .putExtra("sMail", playerMail)
                        .putExtra("rName", recipientName)
                        .putExtra("sName", playerName)
                        .putExtra("rMode", data.get("rMode"))
                        .putExtra("cancelID", notificationId);
                launchIntent
                        .putExtra("d1", d1)
                        .putExtra("d2", d2)
                        .putExtra("d3", d3)
                        .putExtra("d4", d4)
                        .putExtra("d5", d5)
                        .putExtra("d6", d6)
                        .putExtra("ver", version);
                putSettingsExtras(launchIntent);
                launchIntent.addFlags(65536);

                // The challenge file name joins seed, receiver mode and version; for example, seed
                // "123", rMode "a" and ver "2" give "123a2". This combined name, not the "track"
                // key, is what the folder check guards.
                String challengeName = seed + receiverMode + version;
                if (!isWithinStageFolder(challengeName)) {
                    createNotification = false;
                    break;
                }
                StageWriter challengeWriter = (activeGame == null) ? new StageWriter(getApplicationContext()) : new StageWriter(activeGame);
                challengeWriter.loadFile(AppPaths.getChallengePath(AppPaths.basePath, challengeName), true);
                // receiverMode and senderMode must be non-empty, because only their first
                // characters are stored. The status is fixed at NEW for challenges built here.
                challengeWriter.append2(new StageWriter.Challenge(playerName,
                        recipientMail,
                        challengeName,
                        Long.parseLong(seed),
                        receiverMode.charAt(0),
                        -10,
                        senderMode.charAt(0),
                        notificationId,
                        d5,
                        d6,
                        recipientMail,
                        GameEnums.ChallengeStatus.NEW,
                        version,
                        playerMail,
                        gc1,
                        gc2,
                        gc3,
                        sc1,
                        sc2,
                        sc3,
                        d1,
                        d2,
                        d3));
                // Creates the dated challenge folder before saving, so saveToPath has a directory
                // to write into. mkdirs returns false when the folder already exists, and that
                // result is ignored.
                new File(AppPaths.basePath, "/stage/chal/" + AppPaths.formatDate(challengeName)).mkdirs();
                challengeWriter.saveToPath(AppPaths.getChallengePath(AppPaths.basePath, challengeName));
                break;

            case 11:
                // The sender name and recipient mail are stored in fields but not attached to the
                // launch intent, which carries no extras.
                currentRequest.senderName = data.get("sName");
                recipientMail = data.get("rMail");
                launchIntent = newGameIntent();
                break;

            case 20:
                if (notificationManager == null)
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // "cancelID" must be numeric. It pairs with the cancelID extra that cases 1 and 10
                // place on their launch intents, so it cancels the notification posted under that
                // same id.
                int noteID = Integer.parseInt(data.get("cancelID"));
                notificationManager.cancel(noteID);
                createNotification = false;
                break;

            case 30:
                // Category 30 records a friend's score for a track in a per-track text file. It
                // shows no notification.
                String trackFile = data.get("trackName");
                if (!isWithinStageFolder(trackFile)) {
                    createNotification = false;
                    break;
                }

                // A null or empty result means no earlier record exists, so a first six-field
                // record is written in this order: rMail, sMail, sName, track, dist, att.
                String trackPath = AppPaths.readFileContent(AppPaths.getFriendStagePath(AppPaths.basePath, trackFile));

                // If the file doesn't exist or is empty, create a new one
                if (trackPath == null || trackPath.length() == 0) {
                    String[] fileData = {
                            data.get("rMail"),
                            data.get("sMail"),
                            data.get("sName"),
                            trackFile,
                            data.get("dist"),
                            data.get("att")
                    };
                    Log.i("|MyFireBaseMessagingService| ", "FriendScore 1st writing  file at :" + AppPaths.getFriendStageDir(AppPaths.basePath, trackFile));
                    AppPaths.writeArrayToDirFile(fileData, trackFile + ".txt", AppPaths.getFriendStageDir(AppPaths.basePath, trackFile));
                } else {
                    // File contains data — check if the sender's sMail is already in this file
                    String[] trackData = trackPath.split(",");
                    String[] modified = null;
                    boolean found = false;

                    // The file is a flat comma list of six-field records, with the sender mail at
                    // offset 1. The bound length - 5 keeps offset 5 inside the array; for example,
                    // 12 fields give record starts 0 and 6.
                    for (configCursor = 0; configCursor < trackData.length - 5; configCursor += 6) {
                        // For a matching sender, the name, distance and attempts are replaced in
                        // place, the mail and track fields are kept, and the whole array is
                        // written back.
                        if (trackData[configCursor + 1].equals(data.get("sMail"))) {
                            // Modify found line
                            trackData[configCursor + 2] = data.get("sName");
                            trackData[configCursor + 4] = data.get("dist");
                            trackData[configCursor + 5] = data.get("att");
                            found = true;
                            modified = trackData;
                            break;
                        }
                    }

                    if (found) {
                        AppPaths.writeArrayToFile(AppPaths.getFriendStagePath(AppPaths.basePath, trackFile), modified);
                    } else {
                        String[] newData = new String[trackData.length + 6];
                        for (configCursor = 0; configCursor < trackData.length; configCursor++) {
                            newData[configCursor] = trackData[configCursor];
                        }
                        // When no record matches, a new record is appended to the existing file
                        // text. Its distance is normalised through a float first, which can change
                        // its text, for example from "7" to "7.0".
                        distanceValue = Float.parseFloat(data.get("dist"));
                        distanceText = String.valueOf(distanceValue);
                        StringBuilder sb = GameEnums.buffer;
                        // GameEnums.buffer is a shared StringBuilder. It is cleared first so text
                        // left by any earlier use is not included in the record.
                        sb.setLength(0); // clear previous content
                        String combined = trackPath + sb
                                .append(data.get("rMail"))      // recipient mail
                                .append(",")
                                .append(newData[1] = data.get("sMail"))  // sender mail
                                .append(",")
                                .append(data.get("sName"))      // sender name
                                .append(",")
                                .append(trackFile)              // track name
                                .append(",")
                                .append(distanceText)           // player's score
                                .append(",")
                                .append(data.get("att"))        // number of attempts
                                .append(",")                    // trailing comma
                                .toString();

                        // Write combined CSV to file
                        AppPaths.writeStringToFile(
                                AppPaths.getFriendStagePath(AppPaths.basePath, trackFile),
                                combined
                        );
                        Log.i("|MyFireBaseMessagingService| ", "FriendScore 2nd writing file at :" + AppPaths.getFriendStagePath(AppPaths.basePath, trackFile));
                    }
                }

                // Records in AppState.ScoreFormatter that friend scores for trackFile were
                // written.
                AppState.ScoreFormatter.active = true;
                AppState.ScoreFormatter.first = trackFile;

                createNotification = false;
                break;

            case 50:
                // Copies the winner's data into AppState.TrackState. Each numeric field falls back
                // to 0 when its key is missing, but "seed" must be numeric if present.
                AppState.notify = true;

                currentRequest.trackName = data.get("track");
                currentRequest.distanceText = data.get("dist");
                currentRequest.attemptsText = data.get("att");
                currentRequest.seedText = data.get("seed");

                currentRequest.recipientMail = data.get("rMail");
                currentRequest.senderName = data.get("WinnerName");

                currentRequest.recipientMail = data.get("WinnerMail");

                // Parsed with a null check, so a message without "seed" yields 0 instead of
                // throwing.
                currentRequest.seedValue = (currentRequest.seedText != null) ? Long.parseLong(currentRequest.seedText) : 0L;

                currentRequest.attempts = (currentRequest.attemptsText != null) ? Integer.valueOf(currentRequest.attemptsText) : 0;
                AppState.TrackState.time = currentRequest.seedValue;
                AppState.TrackState.flag = true;
                AppState.TrackState.track = currentRequest.trackName;
                AppState.TrackState.attempts = (int) currentRequest.attempts;
                AppState.TrackState.bestScore = (currentRequest.distanceText != null) ? Float.parseFloat(currentRequest.distanceText) : 0f;
                AppState.TrackState.sender = currentRequest.senderName;
                AppState.TrackState.recipient = currentRequest.recipientMail;

                AppState.TrackState.goal = (currentRequest.scoreText != null) ? Float.parseFloat(currentRequest.scoreText) : 0f;

                // The pending score is queued only when a distance arrived; otherwise TrackState
                // is filled but PendingScore is left as it was.
                if (currentRequest.distanceText != null) {
                    AppState.PendingScore.setScoreState(
                        AppState.TrackState.bestScore,
                        AppState.TrackState.attempts,
                        currentRequest.seedValue,
                        currentRequest.senderName,
                        currentRequest.recipientMail,
                        currentRequest.trackName
                    );

                    AppState.PendingScore.pending = true;
                    AppState.PendingScore.lastSendTime = 0;
                }

                createNotification = false;
                break;

            case 100:
                // Category 100 merges one player's score for a seed. The six flags are cleared
                // first so they reflect only this message.
                createNotification = false;

                scoreAChanged = false;
                scoreBChanged = false;
                scoreCChanged = false;
                scoreFaChanged = false;
                bfChanged = false;
                scoreFcChanged = false;

                // Recreate the requestQueue if it's null
                if (AppState.requestQueue == null)
                    AppState.requestQueue = Volley.newRequestQueue(this.getApplicationContext());

                currentRequest.modeText = data.get("mode");

                // The wake lock is created once and cached. acquire() without a timeout keeps the
                // CPU running until the release at the end of this case.
                if (powerManager == null) {
                    powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MyWakelockTag");}
                wakeLock.acquire();

                // Boolean.parseBoolean returns false for a missing "DoCompare", which skips the
                // comparison and leads to the reply branch.
                doCompare = Boolean.parseBoolean(data.get("DoCompare"));
                currentRequest.attemptsText = data.get("att");
                currentRequest.trackName = data.get("track");
                currentRequest.seedText = data.get("seed");
                // "seed" must be numeric. "sMail" goes into recipientMail here, so in this case
                // that field holds the score owner's mail, which is used as the list key.
                currentRequest.seedValue = Long.valueOf(currentRequest.seedText);
                currentRequest.senderName = data.get("sName");
                currentRequest.recipientMail = data.get("sMail");

                if (AppState.buffer == null)
                    AppState.buffer = new ScoreStore();

                //Try to find a track record with the matching id
                trackRecord = AppState.buffer.findLevel(currentRequest.seedValue, true);
                // Each ranked list that has no head yet is loaded by its index, 1 to 3, before
                // anything is compared.
                if (trackRecord.listA.head == null)
                    trackRecord.loadList(1);
                if (trackRecord.listB.head == null)
                    trackRecord.loadList(2);
                if (trackRecord.listC.head == null)
                    trackRecord.loadList(3);
                trackRecord.ensureLoaded();

                long now = System.currentTimeMillis();
                // A record last refreshed more than 1,000,000 ms ago, about 16.7 minutes, triggers
                // the server pull further down.
                if (now - trackRecord.timestamp > 1000000)
                    refreshTracks = true;

                if (doCompare) {
                    // A missing or zero "att" skips the comparison, so the flags stay false and
                    // the reply branch runs.
                    currentRequest.attempts = (currentRequest.attemptsText != null)
                            ? Integer.valueOf(currentRequest.attemptsText) : 0;
                    if (currentRequest.attempts > 0) {
                        currentRequest.distanceText = data.get("dist");
                        currentRequest.attemptsText = data.get("att");
                        currentRequest.dist = Float.valueOf(currentRequest.distanceText);

                        // Mode "a" selects lists A and D, and "b" selects B and E. Any other text
                        // selects C and F. modeText must be non-null here, because equals is
                        // called on it.
                        if (currentRequest.modeText.equals("a")) {
                            scoreSetA = trackRecord.listA;
                            comparedScoreSet = trackRecord.listD;
                            // insertEntry, with a limit of 10, reports whether the list changed.
                            // Only then is the list serialized again into the record string that
                            // gets sent or written.
                            if (scoreSetA.insertEntry(currentRequest.recipientMail, currentRequest.senderName,
                                    (float) currentRequest.dist, (int) currentRequest.attempts, 10, true)) {
                                scoreAChanged = true;
                                scoreSetA.removeEntry(currentRequest.recipientMail);
                                trackRecord.dataA = scoreSetA.serialize(10);
                            }

                            // Only a first-attempt score at or above the first-score list's
                            // minScore is offered to that list. For example, with minScore 40.0,
                            // an attempt-1 distance of 38.5 is not offered, but 41.0 is.
                            if (currentRequest.attempts == 1 && currentRequest.dist >= comparedScoreSet.minScore) {
                                comparedScoreSet = trackRecord.listD;
                                if (comparedScoreSet.insertOrdered(currentRequest.recipientMail,
                                        currentRequest.senderName, (float) currentRequest.dist, 10, true)) {
                                    scoreFaChanged = true;
                                    trackRecord.textR = comparedScoreSet.serializeBasic(10);
                                }
                            }
                        }
                        else if (currentRequest.modeText.equals("b")) {
                            Log.e("|MyFireBaseMessagingService| ", "received b score, dist: " + currentRequest.dist);

                            scoreSetA = trackRecord.listB;
                            comparedScoreSet = trackRecord.listE;
                            if (scoreSetA.insertEntry(currentRequest.recipientMail, currentRequest.senderName,
                                    (float) currentRequest.dist, (int) currentRequest.attempts, 10, true)) {
                                scoreBChanged = true;
                                scoreSetA.removeEntry(currentRequest.recipientMail);
                                scoreSetA.printList2(currentRequest.seedText + " b ");
                                trackRecord.dataB = scoreSetA.serialize(10);
                            }

                            if (currentRequest.attempts == 1 && currentRequest.dist >= comparedScoreSet.minScore) {
                                Log.e("|MyFireBaseMessagingService| ", "received first score, dist: " + currentRequest.dist);

                                comparedScoreSet = trackRecord.listE;
                                if (comparedScoreSet.insertOrdered(currentRequest.recipientMail,
                                        currentRequest.senderName, (float) currentRequest.dist, 10, true)) {
                                    bfChanged = true;
                                    Log.e("|MyFireBaseMessagingService| ", "bfChanged==true");
                                    trackRecord.textS = comparedScoreSet.serializeBasic(10);
                                }
                            }
                        }
                        else {
                            scoreSetA = trackRecord.listC;
                            comparedScoreSet = trackRecord.listF;
                            if (scoreSetA.insertEntry(currentRequest.recipientMail, currentRequest.senderName,
                                    (float) currentRequest.dist, (int) currentRequest.attempts, 10, true)) {
                                scoreCChanged = true;
                                scoreSetA.removeEntry(currentRequest.recipientMail);
                                scoreSetA.printList2(currentRequest.seedText + " c ");
                                trackRecord.dataC = scoreSetA.serialize(10);
                            }

                            if (currentRequest.attempts == 1 && currentRequest.dist >= comparedScoreSet.minScore) {
                                comparedScoreSet = trackRecord.listF;
                                if (comparedScoreSet.insertOrdered(currentRequest.recipientMail,
                                        currentRequest.senderName, (float) currentRequest.dist, 10, true)) {
                                    scoreFcChanged = true;
                                    trackRecord.textT = comparedScoreSet.serializeBasic(10);
                                }
                            }
                        }//if a b c
                    }//if attempts > 0
                }// if doCompare

                // All six flags are OR-ed together. If none changed, the current strings go back
                // through sendT5ToPlayer2, using the senderMail and recipientMail read at the top
                // of onMessageReceived. Otherwise the record is written to Firestore and
                // broadcast.
                if (!(scoreAChanged | scoreBChanged | scoreCChanged | scoreFaChanged | bfChanged | scoreFcChanged)) {

                    AppState.sendT5ToPlayer2(senderMail, recipientMail, currentRequest.seedText, currentRequest.trackName,
                            trackRecord.dataA,
                            trackRecord.dataB,
                            trackRecord.dataC,
                            trackRecord.textR,
                            trackRecord.textS,
                            trackRecord.textT,
                            "2022");

                }
                else {
                    // loadTrackRecords returns before its write finishes, so the broadcast below
                    // goes out with the local strings without waiting for Firestore.
                    loadTrackRecords(currentRequest.seedText, trackRecord, 10);

                    AppState.sendT5Broadcast("server_t5_broadcast", String.valueOf(currentRequest.seedValue), trackRecord.dataA,
                            trackRecord.dataB,
                            trackRecord.dataC,
                            trackRecord.textR,
                            trackRecord.textS,
                            trackRecord.textT,
                            true);
                }

                // Only the ranked-list flags are cleared here. The first-score flags stay as they
                // are until the next category-100 message resets them, and writeTrackData reads
                // them when its callback runs.
                scoreAChanged = false;
                scoreBChanged = false;
                scoreCChanged = false;

                // Refresh the local record from the server copy of this track
                if (refreshTracks) {
                    refreshTracks = false;
                    // The server copies are set to null before the fetch, so values from an
                    // earlier fetch cannot be merged if this callback does not fill them.
                    serverT5a = null;
                    serverT5b = null;
                    serverT5c = null;
                    serverT5aF = null;
                    serverT5bF = null;
                    serverT5cF = null;

                    // The refresh timestamp is set before the fetch, so a failed or timed-out read
                    // still delays the next refresh by the same interval.
                    trackRecord.timestamp = System.currentTimeMillis();

                    if (AppState.firestore == null)
                        PlayLoginFragment.initFirestore();

                    DocumentReference docRef = AppState.firestore.collection("tracks").document(currentRequest.seedText);
                    snapshotReady = false; // Reset

                    // The listeners are delivered on the main thread, while onMessageReceived runs
                    // on a background thread. Blocking this thread below therefore does not stop
                    // the callback from arriving.
                    docRef.get()
                            .addOnSuccessListener(MyFirebaseMessagingService::onTrackSnapshot)
                            .addOnFailureListener(MyFirebaseMessagingService::onTrackSnapshotFailure);

                    // Wait for the async callback to finish, at most SNAPSHOT_WAIT_MILLIS
                    long waitEnd = System.currentTimeMillis() + SNAPSHOT_WAIT_MILLIS;
                    synchronized (snapshotLock) {
                        // The loop rechecks snapshotReady before and after each wait. If a
                        // callback set it before this thread took the lock, no wait happens and
                        // the notify is not missed.
                        while (!snapshotReady && System.currentTimeMillis() < waitEnd) {
                            try {
                                snapshotLock.wait(SNAPSHOT_WAIT_MILLIS);
                            } catch (InterruptedException e) {
                                // An interrupt is only printed. The loop then rechecks the flag
                                // and the deadline, so an interrupt alone does not end the wait.
                                e.printStackTrace();
                            }
                        }
                    }

                    // Handle merged values
                    scoreAChanged = mergeSavedScores(trackRecord.dataA, serverT5a, trackRecord.listA);
                    // After the wait, each server string is merged into its list. The flags now
                    // describe differences between the local and server copies, not the incoming
                    // score.
                    scoreBChanged = mergeSavedScores(trackRecord.dataB, serverT5b, trackRecord.listB);
                    scoreCChanged = mergeSavedScores(trackRecord.dataC, serverT5c, trackRecord.listC);
                    scoreFaChanged = mergeSavedTimedScores(trackRecord.textR, serverT5aF, trackRecord.listD);
                    bfChanged = mergeSavedTimedScores(trackRecord.textS, serverT5bF, trackRecord.listE);
                    scoreFcChanged = mergeSavedTimedScores(trackRecord.textT, serverT5cF, trackRecord.listF);

                    // A local string that is still null takes the server string as it is. Non-null
                    // local strings keep their text even when the merge inserted server entries
                    // into their lists.
                    if (trackRecord.dataA == null) trackRecord.dataA = serverT5a;
                    if (trackRecord.dataB == null) trackRecord.dataB = serverT5b;
                    if (trackRecord.dataC == null) trackRecord.dataC = serverT5c;
                    if (trackRecord.textR == null) trackRecord.textR = serverT5aF;
                    if (trackRecord.textS == null) trackRecord.textS = serverT5bF;
                    if (trackRecord.textT == null) trackRecord.textT = serverT5cF;
                }
                // Releases the wake lock acquired at the start of this case, on the normal path
                // through it.
                wakeLock.release();
                break;

            case 101:
            case 102:
                // 101 and 102 are handled the same way.
                storeServerScores(data);
                createNotification = false;
                break;

            case 300:
            case 301:
            case 310:
            case 320:
            case 400:
                // These categories open the game with the sender name, recipient mail and
                // recipient name. All of them except 310 and 320 also lose their content intent on
                // API 26 and above further down.
                currentRequest.senderName = data.get("sName");
                recipientMail = data.get("rMail");

                launchIntent = newGameIntent();
                launchIntent.putExtra("sName", currentRequest.senderName)
                        .putExtra("rMail", recipientMail)
                        .putExtra("rName", recipientName);
                break;

            case 311:
            case 321:
                // Opens the game with no extras.
                launchIntent = newGameIntent();
                break;

            default:
                createNotification = false;
                break;
        }

        if (createNotification) {
            // Pick the notification channel for the current quarter hour
            hourOfDay     = Integer.parseInt(String.format("%1$TH", System.currentTimeMillis()));
            minuteOfHour  = Integer.parseInt(String.format("%1$TM", System.currentTimeMillis()));
            // Convert minute-of-hour into quarter hour
            quarterOfHour = (minuteOfHour < 15)
                            ? 0
                            : (minuteOfHour < 30)
                                ? 1
                                : (minuteOfHour < 45)
                                    ? 2
                                    : 3;

            cursorIndex   = (hourOfDay * 4 + quarterOfHour);

            // The table is reloaded from config/qh.txt for every notification, so changes to that
            // file apply from the next notification on.
            configShorts = loadConfigShorts(configShorts);
            short weightValue = configShorts[cursorIndex];
            // The slot's value selects both the channel id and, through the line below, the
            // channel's importance.
            channelIndex   = weightValue;

            // In quiet mode a slot configured as 0 uses channel 1
            if (quietMode && weightValue == 0)
                channelIndex = 1;

            // Importance is 4 - channelIndex: channel 0 gives 4 (IMPORTANCE_HIGH), 1 gives 3
            // (IMPORTANCE_DEFAULT) and 2 gives 2 (IMPORTANCE_LOW).
            int sound_override = 4 - channelIndex;

                // Using notificationId as the request code keeps each notification's PendingIntent
                // distinct. FLAG_UPDATE_CURRENT replaces the extras when ids collide, and
                // FLAG_IMMUTABLE declares the mutability that Android 12 requires.
                PendingIntent mPendingIntent = PendingIntent.getActivity(this, notificationId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(getApplicationContext(), channelIds[channelIndex])
                                .setAutoCancel(true)
                                .setVibrate(vibratePattern)
                                .setContentTitle(notificationTitle)
                                .setContentText(notificationBody)
                                .setSmallIcon(R.drawable.noteicon)
                                .setContentIntent(mPendingIntent);

                // Build the notification and issue it with the notification manager.
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Notification channels exist only from API 26. Below that level, every category
                // keeps its content intent and default icon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // All three channels use the same visible name, "jumpSkunk", and differ only
                    // in id and importance.
                    NotificationChannel notificationChannel = new NotificationChannel(channelIds[channelIndex], "jumpSkunk", sound_override);
                    manager.createNotificationChannel(notificationChannel);

                    // Set the channel for the notification builder
                    mBuilder.setChannelId(channelIds[channelIndex]);
                    // For these categories the content intent is removed, so tapping the
                    // notification does not open the game. Category 300 also gets a different
                    // small icon.
                    if (messageCategory == 5 || messageCategory == 11 || messageCategory == 300 || messageCategory == 400 || messageCategory == 301) {
                        if (messageCategory == 300)
                            mBuilder.setSmallIcon(R.drawable.noteiconserverdown);
                        mBuilder.setContentIntent(null);
                    }
                }

            //Use the same id so the notification can be cancelled by cancelID later
            manager.notify(notificationId, mBuilder.build());
        }
    }

    /**
     * Merges ranked score data from in-memory track data with updated server data.
     */
    private boolean mergeRankedScores(String existingData, String updatedData, ScoreStore.Top5List scoreSet) {
        // Returns true when the stored string and the server string differ, including when only
        // one of them is null. If both are null or they are equal, it returns false without
        // touching the list. The server string is parsed as four-field records (mail, name, score,
        // count) and each is inserted with a limit of 10.
        boolean changed = false;

        if (existingData != null) {
            if (!existingData.equals(updatedData)) {
                scoreCChanged = true;
                changed = true;
                if (updatedData != null) {
                    splitParts = updatedData.split(",");

                    // The bound length - 3 keeps i + 3 inside the array, so a trailing partial
                    // record is ignored. For example, "a@x,Ann,12.5,3,b@x,Bob,9.0,1" splits into 8
                    // parts with records at 0 and 4. String.split drops trailing empty pieces, so
                    // a final comma adds nothing.
                    for (int i = 0; i < splitParts.length - 3; ) {
                        scoreSet.insertEntry(
                                splitParts[i],
                                splitParts[i + 1],
                                Float.valueOf(splitParts[i + 2]),
                                Integer.valueOf(splitParts[i + 3]),
                                10,
                                true
                        );

                        scoreSet.removeEntry(splitParts[i]);
                        i += 4;
                    }
                }
            }
        } else {
            if (updatedData != null) {
                changed = true;
                splitParts = updatedData.split(",");

                for (int i = 0; i < splitParts.length - 3; ) {
                    scoreSet.insertEntry(
                            splitParts[i],
                            splitParts[i + 1],
                            Float.valueOf(splitParts[i + 2]),
                            Integer.valueOf(splitParts[i + 3]),
                            10,
                            true
                    );

                    scoreSet.removeEntry(splitParts[i]);
                    i += 4;
                }
            }
        }

        return changed;
    }

    /**
     * Merges ordered score data from in-memory records with updated server data.
     */
    private boolean mergeOrderedScores(String existingData, String updatedData, ScoreStore.Top5List scoreSet) {
        // Follows the same change rule as mergeRankedScores, but reads three-field records (mail,
        // name, score) and uses insertOrdered with a limit of 10. For example,
        // "a@x,Ann,41.0,b@x,Bob,39.5" gives 6 parts with records at 0 and 3.
        boolean changed = false;

        if (existingData != null) {
            if (!existingData.equals(updatedData)) {
                scoreCChanged = true;
                changed = true;
                if (updatedData != null) {
                    splitParts = updatedData.split(",");

                    // The bound length - 2 keeps i + 2 inside the array; any leftover one or two
                    // fields are ignored.
                    for (int i = 0; i < splitParts.length - 2; ) {
                        scoreSet.insertOrdered(
                                splitParts[i],
                                splitParts[i + 1],
                                Float.valueOf(splitParts[i + 2]),
                                10,
                                true
                        );
                        i += 3;
                    }
                }
            }
        } else {
            if (updatedData != null) {
                changed = true;
                splitParts = updatedData.split(",");

                for (int i = 0; i < splitParts.length - 2; ) {
                    scoreSet.insertOrdered(
                            splitParts[i],
                            splitParts[i + 1],
                            Float.valueOf(splitParts[i + 2]),
                            10,
                            true
                    );
                    scoreSet.removeEntry(splitParts[i]);
                    i += 3;
                }
            }
        }

        return changed;
    }


    /**
     * Applies game control values read from a remote data bundle.
     */
    private void readGameConfig(Map<String, String> data) {
        // All nine keys must be present and numeric, because Float.parseFloat(null) throws
        // NullPointerException. The values stay in the statics until the next call.
        gc1 = Float.parseFloat(data.get("gc1"));
        gc2 = Float.parseFloat(data.get("gc2"));
        gc3 = Float.parseFloat(data.get("gc3"));

        sc1 = Float.parseFloat(data.get("sc1"));
        sc2 = Float.parseFloat(data.get("sc2"));
        sc3 = Float.parseFloat(data.get("sc3"));
        sc4 = Float.parseFloat(data.get("sc4"));
        sc5 = Float.parseFloat(data.get("sc5"));
        sc6 = Float.parseFloat(data.get("sc6"));
    }
    /**
     * Stores the saved scores supplied by the server and releases the waiting thread.
     * @param snapshot
     */
    private static void onTrackSnapshot(DocumentSnapshot snapshot) {

        // getString returns null for a field the document lacks, so any missing list stays null
        // for the merge.
        if (snapshot.exists()) {
            serverT5a = snapshot.getString("t5a");
            serverT5b = snapshot.getString("t5b");
            serverT5c = snapshot.getString("t5c");
            serverT5aF = snapshot.getString("t5aF");
            serverT5bF = snapshot.getString("t5bF");
            serverT5cF = snapshot.getString("t5cF");
            // Setting the flag and notifying under the lock lets the waiting thread leave its loop
            // as soon as it wakes.
            synchronized (snapshotLock) {
                snapshotReady = true;
                snapshotLock.notify();
            }

        } else {
            // When the document does not exist, the server copies stay null from the reset done
            // before the fetch.
            snapshotReady = true;
            synchronized (snapshotLock) {
                snapshotLock.notify();
            }
        }
    }

    private static void onTrackSnapshotFailure(Exception ex) {
        // Release the thread waiting for the snapshot
        synchronized (snapshotLock) {
            // A failed read also releases the waiting thread, so it does not sit out the full 10
            // s.
            snapshotReady = true;
            snapshotLock.notify();
        }
    }

    /**
     * Merges saved tracks with updated records from the server.
     */
    private boolean mergeSavedScores(String existingData, String savedData, ScoreStore.Top5List scoreSet) {
        // Uses the same four-field format and change rule as mergeRankedScores, applied to strings
        // fetched from Firestore. A null saved string with a non-null local one counts as a change
        // but inserts nothing.
        boolean changed = false;

        if (existingData != null) {
            if (!existingData.equals(savedData)) {
                scoreCChanged = true;
                changed = true;
                if (savedData != null) {
                    splitParts = savedData.split(",");

                    for (int i = 0; i < splitParts.length - 3; ) {
                        scoreSet.insertEntry(
                                splitParts[i],
                                splitParts[i + 1],
                                Float.valueOf(splitParts[i + 2]),
                                Integer.valueOf(splitParts[i + 3]),
                                10,
                                true
                        );

                        scoreSet.removeEntry(splitParts[i]);
                        i += 4;
                    }
                }
            }
        } else {
            if (savedData != null) {
                changed = true;
                splitParts = savedData.split(",");

                for (int i = 0; i < splitParts.length - 3; ) {
                    scoreSet.insertEntry(
                            splitParts[i],
                            splitParts[i + 1],
                            Float.valueOf(splitParts[i + 2]),
                            Integer.valueOf(splitParts[i + 3]),
                            10,
                            true
                    );

                    scoreSet.removeEntry(splitParts[i]);
                    i += 4;
                }
            }
        }

        return changed;
    }

    /**
     * Merges saved ordered scores with updated records from the server.
     */
    private boolean mergeSavedTimedScores(String existingData, String savedData, ScoreStore.Top5List scoreSet) {
        // The three-field version of mergeSavedScores, using insertOrdered with a limit of 10 and
        // the same change rule.
        boolean changed = false;

        if (existingData != null) {
            if (!existingData.equals(savedData)) {
                scoreCChanged = true;
                changed = true;
                if (savedData != null) {
                    splitParts = savedData.split(",");

                    for (int i = 0; i < splitParts.length - 2; ) {
                        scoreSet.insertOrdered(
                                splitParts[i],
                                splitParts[i + 1],
                                Float.valueOf(splitParts[i + 2]),
                                10,
                                true
                        );
                        i += 3;
                    }
                }
            }
        } else {
            if (savedData != null) {
                changed = true;
                splitParts = savedData.split(",");

                for (int i = 0; i < splitParts.length - 2; ) {
                    scoreSet.insertOrdered(
                            splitParts[i],
                            splitParts[i + 1],
                            Float.valueOf(splitParts[i + 2]),
                            10,
                            true
                    );
                    i += 3;
                }
            }
        }

        return changed;
    }

    /**
     * Parses the per-quarter-hour channel table and returns the shorts array.
     * Resets configCursor at start and increments after each assignment.
     */
    private short[] loadConfigShorts(short[] shorts) {
        // Only a file of exactly 96 comma-separated values is used. Any other count, such as 95,
        // yields a new all-zero array, so every slot selects channel 0, or channel 1 in quiet
        // mode.
        String[] configData = AppPaths.readSplitFile( "config/", "qh.txt", "," );

        if (configData.length == 96) {
            // After the first call, the array passed in is reused. Short.parseShort throws on text
            // that is not a plain number in the short range, such as "1 " with a trailing space.
            if (shorts == null)
                shorts = new short[96];

            configCursor = 0;
            while (configCursor < 96) {
                shorts[configCursor] = Short.parseShort(configData[configCursor]);
                configCursor++;
            }
        } else {
            // Fallback to all zeroes
            shorts = new short[96];
        }

        return shorts;
    }
    // Checks that a track name resolves to a location inside the stage folder.
    private static boolean isWithinStageFolder(String name) {
        // Returns false for null, and for any IOException while resolving the paths.
        if (name == null)
            return false;
        try {
            File base = new File(AppPaths.basePath, "stage").getCanonicalFile();
            // getCanonicalFile resolves "." and ".." segments and symbolic links, so the prefix
            // check compares real locations. Appending the separator makes both "stage" itself and
            // a sibling such as "../stage2/x" fail. For example, "../x" resolves outside the
            // folder and returns false.
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    // Put the game control values into the intent extras.
    private void putSettingsExtras(Intent intent) {
        // Writes the nine values currently held in the statics. readGameConfig must run earlier
        // for the same message, as it does in cases 1 and 10; otherwise the values come from an
        // earlier message.
        intent
                .putExtra("gc1", gc1)
                .putExtra("gc2", gc2)
                .putExtra("gc3", gc3)
                .putExtra("sc1", sc1)
                .putExtra("sc2", sc2)
                .putExtra("sc3", sc3)
                .putExtra("sc4", sc4)
                .putExtra("sc5", sc5)
                .putExtra("sc6", sc6);
    }

}//CLASS MyFirebaseMessagingService
