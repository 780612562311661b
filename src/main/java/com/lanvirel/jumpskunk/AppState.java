/*
 * Holds the game's process-wide static state and builds the push messages it sends. Each send
 * method wraps a "data" object in a JSON envelope addressed to a "/topics/..." name, sets a
 * numeric "cat" field chosen per message kind, and posts it to pushUrl as a Volley JSON request
 * through the shared requestQueue. sendCrashReport is the only method that creates that queue, so
 * the other senders depend on it having been set up first. sendChallenge, sendChallengeResult,
 * sendP3Challenge and sendP3Reply also send a copy to a monitor topic through sendMonitorMessage.
 * Nested classes hold pending-score and track fields, format friend score summaries, and keep an
 * alias list saved to and reloaded from a per-player CSV file under AppPaths.basePath/config.
 */
package com.lanvirel.jumpskunk;

import android.content.Context;
import android.util.Log;

import com.google.firebase.firestore.FirebaseFirestore;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class AppState {

    /**
     * Replaced with a fresh GregorianCalendar on every getTimestamp call, and only its current
     * time is read.
     */
    static GregorianCalendar calendar;
    /**
     * The pattern gives a two-digit year, month and day, then the hour in 1–24 form (k), minutes,
     * seconds and milliseconds. This one instance is shared by every caller.
     */
    static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyMMddkkmmssSS");
    /**
     * The eight zeros are literal digits rather than pattern letters, so every formatted value is
     * a six-digit date followed by "00000000".
     */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd00000000");

    static boolean sending;
    static boolean ready;
    static boolean active, waiting;

    static boolean notify = true;
    static ScoreStore buffer = new ScoreStore();
    /**
     * The one shared AliasList. Its count field is static, so it is counted across all instances.
     */
    static AliasList aliases = new AliasList();

    /**
     * The push service's send address that every sender posts to. A run points it elsewhere with
     * the system property "push.url", read once.
     */
    static String pushUrl = System.getProperty("push.url", "https://fcm.googleapis.com/fcm/send");

    static final void logEvent(String event, String level) {
        boolean debug = GameSettings.debugEnabled;
    }

    //Listeners
    //-----Score----//

    private static void onScoreResponse(JSONObject response) {

    }

    private static void onScoreError(com.android.volley.VolleyError error) {

    }

    //-----ScoreFull----//

    private static void onScoreFullResponse(JSONObject response) {

    }

    private static void onScoreFullError(com.android.volley.VolleyError error) {

    }

    //-----T5----//

    private static void onT5Response(JSONObject response) {

    }

    private static void onT5Error(com.android.volley.VolleyError error) {

    }

    //-----Crash----//

    private static void onCrashResponse(JSONObject response) {

    }

    private static void onCrashError(com.android.volley.VolleyError error) {

    }

    //-----Challenge----//

    private static void onChallengeResponse(JSONObject response) {

    }

    private static void onChallengeError(com.android.volley.VolleyError error) {

    }

    //-----Cancel----//

    private static void onCancelResponse(JSONObject response) {

    }

    private static void onCancelError(com.android.volley.VolleyError error) {

    }

    //-----CancelId----//

    private static void onCancelIdResponse(JSONObject response) {

    }

    private static void onCancelIdError(com.android.volley.VolleyError error) {

    }

    //-----Reply----//

    private static void onReplyResponse(JSONObject response) {

    }

    private static void onReplyError(com.android.volley.VolleyError error) {

    }

    //-----P3----//

    private static void onP3Response(JSONObject response) {

    }

    private static void onP3Error(com.android.volley.VolleyError error) {

    }

    //-----T5 BC----//

    private static void onT5BroadcastResponse(JSONObject response) {

    }

    private static void onT5BroadcastError(com.android.volley.VolleyError error) {

    }

    //-----T5Player----//

    private static void onT5PlayerResponse(JSONObject response) {

    }

    private static void onT5PlayerError(com.android.volley.VolleyError error) {

    }

    //-----Monitor----//

    private static void onMonitorResponse(JSONObject response) {

    }

    private static void onMonitorError(com.android.volley.VolleyError error) {

    }

    //-----Server Up----//

    private static void onServerUpResponse(JSONObject response) {

    }

    private static void onServerUpError(com.android.volley.VolleyError error) {

    }

    //-----Alive----//

    private static void onAliveResponse(JSONObject response) {

    }

    private static void onAliveError(com.android.volley.VolleyError error) {

    }

    /**
     * All fields are static, so PendingScore is a single global record rather than per-object
     * state. lastSendTime is written by sendScoreNotification and sendT5Notification.
     */
    public static class PendingScore {
        static float distance;
        static int attempts;
        static float lastDistance;
        static String playerName;
        static String playerEmail;
        static String recipientEmail;
        static Long seed;
        static boolean pending;
        static long lastTime;
        static long lastSendTime;

        /**
         * Stores a score and the people it goes between, and sets lastDistance to the same dist.
         * pending, lastTime and lastSendTime are left as they were. The long seed is boxed into
         * the Long field.
         */
        static final void setScoreState(float dist, int att, long seed, String plName, String plEmail, String recipientEmail) {
            PendingScore.distance = dist;
            PendingScore.attempts = att;
            PendingScore.lastDistance = dist;
            PendingScore.playerName = plName;
            PendingScore.recipientEmail = recipientEmail;
            PendingScore.seed = seed;
            PendingScore.playerEmail = plEmail;
        }
    }

    /**
     * Its fields are static, so summary keeps the result of the last formatSummary call and
     * distance is overwritten for each record.
     */
    public static class ScoreFormatter {
        static String summary;
        static float distance;
        static String second;
        static String first;
        static boolean active;

        /**
         * Turns a comma list of score records into one HTML-ish line of names and distances. The
         * result is also stored in summary, and null input gives null.
         */
        static final String formatSummary(String scorer, Context context) {
            if (scorer != null) {
                // The input is read in records of six fields. Field 2 is the name shown, field 4
                // is parsed as the distance and field 5 is appended after it, while fields 0, 1
                // and 3 are skipped.
                String[] scoreData = scorer.split(",");
                // GameEnums.buffer is a shared builder, so it is cleared before use and its text
                // is copied out at the end.
                GameEnums.buffer.setLength(0);
                // This is the class-wide AppState.index, which sendTrackMessages also uses as its
                // loop counter.
                index = 0;
                // Runs while a whole six-field record remains from index on, so a trailing partial
                // record is ignored. With 12 fields, records start at 0 and 6.
                while (index < scoreData.length - 5) {
                    distance = Float.parseFloat(scoreData[index + 4]);
                    // Distances under 500 are printed as a number. A distance of 500 or more
                    // prints the mms_friend_comp string instead.
                    if (distance < 500) {
                        // A whole value such as 42.0 prints as "42". A value such as 42.5 prints
                        // "42" followed by GameEnums.fractionToString(42.5) inside a small tag.
                        if ((distance % 1) == 0) {
                            GameEnums.buffer.append("&nbsp;").append(scoreData[index + 2]).append(": ").append((int) distance).append(context.getString(R.string.g_m_in)).append(scoreData[index + 5]);
                        } else {
                            GameEnums.buffer.append("&nbsp;").append(scoreData[index + 2]).append(": ").append((int) distance).append("<small>").append(GameEnums.fractionToString(distance)).append("</small>").append(context.getString(R.string.g_m_in)).append(scoreData[index + 5]);
                        }
                        // A comma separator is added only while index < length - 9. With 12
                        // fields, index 0 gets ",  " and index 6, the last record, gets plain
                        // spaces.
                        if (index < scoreData.length - 9)
                            GameEnums.buffer.append(",  ");
                        else
                            GameEnums.buffer.append("  ");
                    } else {
                        GameEnums.buffer.append("&nbsp;").append(scoreData[index + 2]).append(": ").append(context.getString(R.string.mms_friend_comp)).append(scoreData[index + 5]);
                        if (index < scoreData.length - 9)
                            GameEnums.buffer.append(",  ");
                        else
                            GameEnums.buffer.append("  ");
                    }
                    // Moves to the start of the next six-field record.
                    index += 6;
                }
                summary = GameEnums.buffer.toString();
            } else {
                summary = null;
            }
            return summary;
        }

        /**
         * Reads the whole text of the named file in the friend stage folder under
         * AppPaths.basePath, by delegating to AppPaths.
         */
        static final String readFileText(final String fileName) {
            return AppPaths.readFileContent(AppPaths.getFriendStagePath(AppPaths.basePath, fileName));
        }
    }

    public static class TrackState {
        static long time;
        static float bestScore;
        static boolean flag;
        static String recipient;
        static String sender;
        static String track;
        static int attempts;
        static float goal;
    }

    /**
     * Posts a challenge to the recipient's topic, and sends nothing unless both g and s are
     * non-null. g must hold at least 3 values and s at least 6, copied into gc1–gc3 and sc1–sc6.
     * requestQueue must already exist, since it is used here without a null check.
     */
    @SuppressWarnings("CheckResult")
    static final void sendChallenge(String recipientEmail, String senderName, String trackName, float dist, int misses, String senderEmail, String seed, float[] g, float[] s, long sentTime) {
        if(g != null) {
            if(s != null) {

                JSONObject json = new JSONObject();
                final String chnmsg;

                try {
                    // The topic is the email with each "@" turned into "-", so x@y is sent to
                    // /topics/x-y.
                    json.put("to", "/topics/" + recipientEmail.replace("@", "-"));
                    JSONObject info = new JSONObject();

                    info.put("title", "Challenge from " + senderName);
                    // A dist of exactly 6000.0F switches the wording to "Complete <track>" instead
                    // of "Beat <dist> on <track>".
                    if (dist != 6000.0F) {
                        chnmsg = "Beat " + dist + " on " + trackName;
                    } else {

                        chnmsg = "Complete " + trackName;

                    }
                    // With dist 42.5, track T and 3 misses, the body reads "Beat 42.5 on T in 3
                    // tries.". With 1 miss it ends "on your first try." instead.
                    String shortmsg = chnmsg + " in " + misses + " tries.";
                    if (misses == 1) {
                        shortmsg = chnmsg + " on your first try.";
                    }

                    info.put("body", shortmsg);
                    info.put("sentTime", sentTime);
                    info.put("dist", dist);
                    info.put("track", trackName);
                    info.put("att", misses);
                    info.put("seed", seed);
                    info.put("sName", senderName);
                    info.put("rMail", recipientEmail);
                    info.put("sMail", senderEmail);
                    info.put("cat", 1);

                    info.put("gc1", g[0]);
                    info.put("gc2", g[1]);
                    info.put("gc3", g[2]);

                    info.put("sc1", s[0]);
                    info.put("sc2", s[1]);
                    info.put("sc3", s[2]);
                    info.put("sc4", s[3]);
                    info.put("sc5", s[4]);
                    info.put("sc6", s[5]);

                    json.put("data", info);

                    // Method code 1 is Volley's POST. The JSON envelope is the request body, and
                    // the two AppState method references receive the reply or the error.
                    com.android.volley.toolbox.JsonObjectRequest notification = new com.android.volley.toolbox.JsonObjectRequest(1, pushUrl, json,
                            AppState::onChallengeResponse,
                            AppState::onChallengeError) {
                        // Every sender overrides getHeaders like this to send a JSON content type
                        // and the authorization key. Some senders add ttl or priority headers.
                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> params = new HashMap<>();
                            params.put("content-type", "application/json");
                            params.put("authorization", "key=YOUR_FCM_SERVER_KEY");
                            return params;
                        }
                    };
                    requestQueue.add(notification);
                    // After queuing, a summary goes to the chalmonitor topic with cat 310. It is
                    // queued right away, without waiting for the challenge request to complete.
                    sendMonitorMessage("Chal Sent:" + senderName + " to " + recipientEmail, dist + " in " + misses, "chalmonitor", 310);
                } catch (JSONException e) {
                    Log.i("|GFB| ", "sendNotification issue");
                }
            }
        }
    }

    @SuppressWarnings("CheckResult")
    static final void sendCancel(String recipientEmail, int acancelID) {
        JSONObject json = new JSONObject();
        try {
            json.put("to", "/topics/" + recipientEmail.replace("@", "-"));
            JSONObject info = new JSONObject();
            info.put("cancelID", acancelID);
            info.put("cat", 20);
            json.put("data", info);
            com.android.volley.toolbox.JsonObjectRequest notification = new com.android.volley.toolbox.JsonObjectRequest(1, pushUrl, json,
                    AppState::onCancelResponse,
                    AppState::onCancelError) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("content-type", "application/json");
                    params.put("authorization", "key=YOUR_FCM_SERVER_KEY");
                    return params;
                }
            };
            requestQueue.add(notification);

        } catch (JSONException e) {
            Log.i("|GFB| ", "sendNotification issue");
        }
    }

    @SuppressWarnings("CheckResult")
    static final void sendCancelIdMessage(String recipientEmail, int cancelId) {
        JSONObject json = new JSONObject();
        try {
            json.put("to", "/topics/" + recipientEmail.replace("@", "-"));
            JSONObject info = new JSONObject();

            info.put("title", "PLAY-3 Cancel ID").put("body", "")
                    .put("cancelID", cancelId).put("cat", 20);
            json.put("data", info);
            com.android.volley.toolbox.JsonObjectRequest notification = new com.android.volley.toolbox.JsonObjectRequest(1, pushUrl, json,
                    AppState::onCancelIdResponse,
                    AppState::onCancelIdError) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("content-type", "application/json");
                    params.put("authorization", "key=YOUR_FCM_SERVER_KEY");
                    return params;
                }
            };
            requestQueue.add(notification);
        } catch (JSONException e) {
            Log.i("|GFB| ", "sendNotification issue");
        }
    }

    @SuppressWarnings("CheckResult")
    static final void sendChallengeResult(String recipientEmail, String inviteID, String sendermail, String resultmsg, String sender) {

        JSONObject json = new JSONObject();

        try {
            json.put("to", "/topics/" + recipientEmail.replace("@", "-"));
            JSONObject info = new JSONObject();
            info.put("title", "Challenge Results from " + sender);
            // A blank or whitespace-only resultmsg gets a generic body. resultmsg must not be
            // null, because trim() is called on it.
            if (resultmsg.trim().isEmpty()) {
                info.put("body", sender + " beat or didn't beat the challenge!");
            } else {
                info.put("body", resultmsg);
            }
            // inviteString joins five parts with commas, where SDNAME and RDNAME are literal text.
            // inviteID 7, mail m and result "won" give "7,SDNAME,m,RDNAME,won". A blank result
            // still goes into this field and into message unchanged.
            info.put("inviteString", inviteID + ",SDNAME," + sendermail + ",RDNAME," + resultmsg);
            info.put("message", resultmsg).put("cat", 5);

            json.put("data", info);

            com.android.volley.toolbox.JsonObjectRequest notification = new com.android.volley.toolbox.JsonObjectRequest(1, pushUrl, json,
                    AppState::onReplyResponse,
                    AppState::onReplyError) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("content-type", "application/json");
                    params.put("authorization", "key=YOUR_FCM_SERVER_KEY");

                    return params;
                }
            };
            requestQueue.add(notification);
            sendMonitorMessage("Chal Reply:" + sender + " to " + recipientEmail, resultmsg, "chalmonitor", 311);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @SuppressWarnings("CheckResult")
    static final void sendP3Reply(String recipientEmail, String title, String response, String ver) {

        JSONObject json = new JSONObject();

        try {

            json.put("to", "/topics/" + recipientEmail.replace("@", "-"));
            JSONObject info = new JSONObject();

            info.put("title", title).put("body", response)
                    .put("ver", ver).put("cat", 11);

            json.put("data", info);

            com.android.volley.toolbox.JsonObjectRequest notification = new com.android.volley.toolbox.JsonObjectRequest(1, pushUrl, json,
                    AppState::onP3Response,
                    AppState::onP3Error) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("content-type", "application/json");
                    params.put("authorization", "key=YOUR_FCM_SERVER_KEY");
                    return params;
                }
            };
            requestQueue.add(notification);
            sendMonitorMessage("P3 Reply:" + PlayLoginFragment.playerName + " to " + recipientEmail, response, "p3monitor", 321);
        } catch (JSONException e) {
            Log.i("|GFB| ", "sendNotification issue");
        }
    }

    @SuppressWarnings("CheckResult")
    static final void sendP3Challenge(String recipientEmail, String recipientName, String senderName, String senderEmail, String seed,
                                      String sMode, String rMode, float[] d, float[] g, float[] s) {
        JSONObject json = new JSONObject();
        try {
            json.put("to", "/topics/" + recipientEmail.replace("@", "-"));
            JSONObject info = new JSONObject();
            // The headline total adds only the first three distances and passes the sum through
            // GameEnums.truncateToTenth. For example, 10, 20.25 and 5.5 sum to 35.75 before that
            // call.
            float total = GameEnums.truncateToTenth(d[0] + d[1] + d[2]);
            info.put("title", "Play-3 challenge from " + senderName).put("body", "Beat " + total + " on three stages.");
            // the receiver keeps the challenge as seed + rMode + ver, the key of its first stage
            info.put("seed", seed).put("sMode", sMode).put("rMode", rMode).put("sName", senderName).put("sMail", senderEmail)
                    .put("rMail", recipientEmail).put("rName", recipientName).put("ver", 1).put("att", 3)
                    .put("track", seed + rMode + 1).put("cat", 10);
            for (int i = 0; i < 6; i++) {
                info.put("d" + (i + 1), d[i]);
            }
            for (int i = 0; i < 3; i++) {
                info.put("gc" + (i + 1), g[i]);
            }
            for (int i = 0; i < 6; i++) {
                info.put("sc" + (i + 1), s[i]);
            }
            json.put("data", info);
            com.android.volley.toolbox.JsonObjectRequest notification = new com.android.volley.toolbox.JsonObjectRequest(1, pushUrl, json,
                    AppState::onP3Response,
                    AppState::onP3Error) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("content-type", "application/json");
                    params.put("authorization", "key=YOUR_FCM_SERVER_KEY");
                    return params;
                }
            };
            requestQueue.add(notification);
            sendMonitorMessage("P3 Sent:" + senderName + " to " + recipientEmail, String.valueOf(total), "p3monitor", 320);
        } catch (JSONException e) {
            Log.i("|GFB| ", "sendNotification issue");
        }
    }

    @SuppressWarnings("CheckResult")
    static final void sendT5Broadcast(String rMail, String seed, String a, String b, String c, String fa, String fb, String fc, boolean fs) {
        JSONObject json = new JSONObject();
        try {
            json.put("to", "/topics/" + rMail.replace("@", "-"));
            JSONObject info = new JSONObject();

            info.put("fromServer", fs);
            info.put("astring", a)
                    .put("bstring", b)
                    .put("cstring", c);
            info.put("fastring", fa)
                    .put("fbstring", fb)
                    .put("fcstring", fc);
            info.put("seed", seed);
            info.put("rMail", rMail);
            info.put("cat", 102);
            json.put("data", info);

            com.android.volley.toolbox.JsonObjectRequest notification = new com.android.volley.toolbox.JsonObjectRequest(1, pushUrl, json,
                    AppState::onT5BroadcastResponse,
                    AppState::onT5BroadcastError) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("content-type", "application/json");
                    params.put("authorization", "key=YOUR_FCM_SERVER_KEY");
                    return params;
                }
            };
            requestQueue.add(notification);
        } catch (JSONException e) {
            Log.i("|GFB| ", "sendT5BroadCast() issue");
        }
    }

    @SuppressWarnings("CheckResult")
    static final void sendT5ToPlayer2(String recipientEmail, String senderEmail, String seed, String track, String a, String b, String c, String fa, String fb, String fc, String devId) {
        JSONObject json = new JSONObject();
        try {

            json.put("to", "/topics/" + recipientEmail);
            JSONObject info = new JSONObject();
            info.put("fastring", fa)
                    .put("fbstring", fb)
                    .put("fcstring", fc);
            info.put("astring", a)
                    .put("bstring", b)
                    .put("cstring", c);

            info.put("seed", seed);
            info.put("sMail", senderEmail);
            info.put("dID", devId);
            info.put("track", track);
            info.put("rMail", recipientEmail);

            info.put("cat", 101);

            json.put("data", info);
            com.android.volley.toolbox.JsonObjectRequest notification = new com.android.volley.toolbox.JsonObjectRequest(1, pushUrl, json,
                    AppState::onT5PlayerResponse,
                    AppState::onT5PlayerError) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("content-type", "application/json");
                    params.put("authorization", "key=YOUR_FCM_SERVER_KEY");
                    return params;
                }
            };
            requestQueue.add(notification);

        } catch (JSONException e) {
            Log.i("|GFB| ", "sendT5ToPlayer() ERROR sendNotification issue");
        }

    }

    @SuppressWarnings("CheckResult")
    static final void sendMonitorMessage(String title, String body, String topic, int code) {
        try {
            JSONObject json = new JSONObject();
            json.put("to", "/topics/" + topic);
            JSONObject info = new JSONObject();

            info.put("body", body).put("title", title);
            info.put("cat", code);
            json.put("data", info);

            com.android.volley.toolbox.JsonObjectRequest notification = new com.android.volley.toolbox.JsonObjectRequest(1, pushUrl, json,
                    AppState::onMonitorResponse,
                    AppState::onMonitorError) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("content-type", "application/json");
                    params.put("authorization", "key=YOUR_FCM_SERVER_KEY");
                    return params;
                }
            };

            requestQueue.add(notification);
        } catch (JSONException e) {
            Log.i("|GFB| ", "sendNotification issue");
        }
    }

    static FirebaseFirestore firestore;

    //get timestamp
    static final String getTimestamp() {
        // Builds a new formatter on each call, fixed to New York time. The output is month/day,
        // two spaces, then 12-hour time with an AM/PM marker.
        calendar = new GregorianCalendar();
        SimpleDateFormat df = new SimpleDateFormat("MM/dd  hh:mm a");
        df.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        return df.format(calendar.getTime());
    }

    @SuppressWarnings("CheckResult")
    static final void sendCrashReport(String crashReport, Context context) {

        JSONObject json = new JSONObject();

        try {
            json.put("to", "/topics/servermonitor");
            JSONObject info = new JSONObject();

            info.put("body", crashReport);
            info.put("title", "Player crashed!");
            info.put("cat", 400);

            json.put("data", info);

            com.android.volley.toolbox.JsonObjectRequest notification = new com.android.volley.toolbox.JsonObjectRequest(1, pushUrl, json,
                    AppState::onCrashResponse,
                    AppState::onCrashError) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("content-type", "application/json");
                    params.put("authorization", "key=YOUR_FCM_SERVER_KEY");
                    params.put("ttl", "10s");

                    return params;
                }
            };
            // The queue created here stays in the static field, so later senders can use it.
            if (requestQueue == null) {
                requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context);
            }
            if (requestQueue != null) {
                requestQueue.add(notification);
            }
        } catch (JSONException e) {
            Log.i("SendMessage", "sendNotification issue while reporting Player crashed!");
        }
    }

    /**
     * A shared loop counter: sendTrackMessages and ScoreFormatter.formatSummary both step it, and
     * each leaves it at its final value.
     */
    static int index;

    @SuppressWarnings("CheckResult")
    static final void sendTrackMessages(String mailList, String trackName, String myMail, String myName, float best, int att) {
        String[] mails = mailList.split(",");
        for (index = 0; index < (mails.length - 1); index += 2) {
            JSONObject json = new JSONObject();
            try {
                // The odd item is used as the topic as given, not as a mail with "@" replaced.
                json.put("to", "/topics/" + mails[index + 1]);
                JSONObject info = new JSONObject();

                // best is passed through GameEnums.truncateToTenth before it is sent, and the
                // message is cat 30.
                info.put("sName", myName).put("sMail", myMail).put("trackName", trackName)
                        .put("dist", GameEnums.truncateToTenth(best)).put("att", att).put("cat", 30).put("rMail", mails[index]);
                json.put("data", info);
                com.android.volley.toolbox.JsonObjectRequest notification = new com.android.volley.toolbox.JsonObjectRequest(1, pushUrl, json,
                        AppState::onScoreResponse,
                        AppState::onScoreError) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> params = new HashMap<>();
                        params.put("content-type", "application/json");
                        params.put("authorization", "key=YOUR_FCM_SERVER_KEY");
                        return params;
                    }
                };
                requestQueue.add(notification);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //ALIAS / FRIEND LIST
    //Alias/Address book
    final static class AliasList {

        /**
         * count is static, so every AliasList shares it. addAlias increments it and nothing in
         * this class decrements it.
         */
        static int count;
        /**
         * Holds the first line last read by loadAliases.
         */
        static private String lastLine;
        /**
         * current and found are scratch pointers that findAlias, addAlias, updateAlias and
         * saveAliases overwrite as a side effect.
         */
        AliasEntry current, found, cursor;
        StringBuilder csvBuffer = new StringBuilder();
        /**
         * The newest entry. The list is doubly linked, and every walk in this class starts at tail
         * and follows previous.
         */
        AliasEntry tail = null;

        /**
         * Returns the newest entry whose name equals name, or null. name must be non-null, since
         * equals is called on it, and when names repeat the most recently added entry wins.
         */
        final AliasEntry findAlias(String name) {
            AliasEntry entry = tail;
            while ((found = entry) != null) {
                if ((name.equals(found.name))) {
                    return found;
                }
                entry = found.previous;
            }
            return null;
        }

        /**
         * Appends a new entry at the tail without checking for an existing name, so duplicate
         * names can coexist. current is left on the new entry.
         */
        final AliasEntry addAlias(String name, String email, String calc) {
            AliasEntry newent = new AliasEntry(name, email, calc);
            current = newent;
            if (tail == null) {
                tail = newent;
                newent.next = null;
                newent.previous = null;
            } else {
                newent.previous = tail;
                newent.next = null;
                tail.next = newent;
                tail = newent;
            }
            count += 1;
            return newent;
        }

        /**
         * Finds the newest entry with this name and replaces only its extra with calc; email is
         * ignored. It returns that entry, or null when none matches, and leaves current on the
         * same result.
         */
        final AliasEntry updateAlias(String name, String email, String calc) {
            current = tail;
            while (current != null) {
                if (current.name.equals(name)) {
                    current.extra = calc;
                    break;
                } else {
                    current = current.previous;
                }
            }
            return current;
        }

        //LOAD ALIASES
        final void loadAliases() {
            // Reads config/friends-<playerName> under AppPaths.basePath. A missing file returns
            // quietly and leaves the list unchanged.
            File configFolder = new File(AppPaths.basePath, "config");
            BufferedReader br;
            try {
                FileInputStream fis = new FileInputStream(new File(configFolder, "friends-" + PlayLoginFragment.playerName));
                DataInputStream dis = new DataInputStream(fis);
                br = new BufferedReader(new InputStreamReader(dis));
            } catch (FileNotFoundException e) {

                return;
            }
            try {
                // Only the first line is read, which is enough because saveAliases writes
                // everything on one line.
                if ((lastLine = br.readLine()) != null) {
                    String[] trackScores = lastLine.split(",");
                    int i = 0;
                    // Fields are taken as name,email,extra triples, and a trailing incomplete
                    // triple is skipped. The trailing comma written by saveAliases adds no empty
                    // field, since split drops trailing empty strings.
                    while (i < (trackScores.length - 2)) {
                        // updateAlias changes only names already in the list, so a triple with no
                        // matching alias is not added.
                        updateAlias(trackScores[i + 0], trackScores[i + 1], trackScores[i + 2]);
                        i += 3;
                    }
                } else {
                    Log.e("|GFB| ", "empty ish file");
                }
            } catch (IOException e) {
                Log.e("|GFB| ", "Trouble loading alias! Exception:" + e.toString());
            } finally {
                try {
                    // Closing in finally releases the file whether or not reading failed.
                    br.close();
                } catch (IOException e) {
                    Log.e("|GFB| ", "LOADING alias Exception:" + e.toString());
                }
            }
        }

        //SAVE ALIASES

        final void saveAliases() {

            // Writes all entries from tail back to head as name,value,extra, each followed by a
            // comma. The order is newest first, but loadAliases matches by name, so order does not
            // matter. Fields must not contain commas, because the line is split on them when read
            // back.
            File configFolder = new File(AppPaths.basePath, "config");

            //noinspection ResultOfMethodCallIgnored
            configFolder.mkdirs();

            try {
                csvBuffer.setLength(0);
                AliasEntry entry = tail;
                while ((current = entry) != null) {
                    // Entries whose extra is null are left out of the file.
                    if (current.extra != null) {
                        csvBuffer.append(current.name).append(",").append(current.value).append(",").append(current.extra).append(",");
                    } else {
                        Log.e("|GFB| ", "writeAliasList() skipped a null!");
                    }
                    entry = current.previous;
                }
                // try-with-resources closes the stream. getBytes uses the platform default
                // charset, the same charset the InputStreamReader in loadAliases reads with.
                try (FileOutputStream fos = new FileOutputStream(new File(configFolder, "friends-" + PlayLoginFragment.playerName))) {
                    fos.write(csvBuffer.toString().getBytes());
                }
            } catch (Exception e) {
                // Any failure, including a config folder that mkdirs could not create, is logged
                // and not rethrown.
                Log.e("|GFB| case Options" + AppPaths.basePath, "could not write to friends-" + PlayLoginFragment.playerName);
            }
        }

        /**
         * One list node: value holds the email passed to the constructor and extra holds the calc
         * text.
         */
        final static class AliasEntry {
            AliasEntry next, previous;
            String name;
            String value;
            String extra;

            AliasEntry(String name, String email, String calc) {
                this.name = name;
                this.value = email;
                this.extra = calc;
            }
        }
    }

    public static class Flags {
        static boolean flagD;
        static boolean flagE;
        static boolean flagF;
        static boolean flagG;
        static boolean flagH;
        static boolean flagC;
        static boolean flagB;
        static long timestamp;
    }


    /**
     * The shared Volley queue used by every sender. Only sendCrashReport creates it, and only
     * sendCrashReport, sendAlive, sendScoreNotification and sendT5Notification check it for null
     * before use.
     */
    static com.android.volley.RequestQueue requestQueue;
    /**
     * Sends a cat 3 score to the recipient's topic only when requestQueue exists and the player is
     * signed in. priority "10" goes both into the data and into a header.
     */
    static final void sendScoreNotification(final String recipientEmail, final String senderName, final String senderEmail, final String trackName, final Long seed, final float dist, final int attempts, final boolean doCompare, final String mode, final boolean force) {

        if (requestQueue != null) {
            if (PlayLoginFragment.signedIn) {
                JSONObject json = new JSONObject();
                try {
                    json.put("to", "/topics/" + recipientEmail.replace("@", "-"));
                    JSONObject info = new JSONObject();
                    info.put("DoCompare", doCompare).put("sName", senderName).put("sMail", senderEmail)
                            .put("track", trackName);
                    info.put("seed", seed)
                            .put("dist", dist).put("att", attempts);
                    info.put("cat", 3);
                    info.put("mode", mode);
                    info.put("priority", "10");
                    json.put("data", info);
                    com.android.volley.toolbox.JsonObjectRequest notification = new com.android.volley.toolbox.JsonObjectRequest(1, pushUrl, json,
                            AppState::onScoreFullResponse,
                            AppState::onScoreFullError) {
                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> params = new HashMap<>();
                            params.put("content-type", "application/json");
                            params.put("authorization", "key=YOUR_FCM_SERVER_KEY");
                            params.put("priority", "10");
                            return params;
                        }
                    };
                    requestQueue.add(notification);
                } catch (JSONException e) {
                    Log.i("SendScoreToAndGetScoreFromServer() SendMessage", "sendNotification issue");
                }
            } else {
                // When not signed in, lastSendTime resets to 0, and the check below cannot set it
                // because it also needs signedIn.
                PendingScore.lastSendTime = 0;
            }
            // lastSendTime keeps the time of the first send after a reset, and later sends move it
            // only when force is true. With lastSendTime 0 a send sets it to now, and a second
            // unforced send leaves it unchanged.
            if (PlayLoginFragment.signedIn && (force || PendingScore.lastSendTime < 1)) {
                PendingScore.lastSendTime = System.currentTimeMillis();
            }
        } else {
            // With no queue, nothing is sent and lastSendTime resets to 0.
            PendingScore.lastSendTime = 0;
        }
    }

    /**
     * Works the same as sendScoreNotification but sends cat 100 and uses one combined check. If
     * either signedIn or the queue is missing, lastSendTime becomes 0.
     */
    static final void sendT5Notification(final String recipientEmail, final String senderName, final String senderEmail, final String trackName, final Long seed, final float dist, final int attempts, final boolean doCompare, final String mode, final boolean force) {

        if (PlayLoginFragment.signedIn && requestQueue != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("to", "/topics/" + recipientEmail.replace("@", "-"));
                JSONObject info = new JSONObject();

                info.put("DoCompare", doCompare).put("sName", senderName).put("sMail", senderEmail)
                        .put("track", trackName);
                info.put("seed", seed)
                        .put("dist", dist).put("att", attempts).put("cat", 100);
                info.put("mode", mode);
                info.put("priority", "10");
                json.put("data", info);
                com.android.volley.toolbox.JsonObjectRequest notification = new com.android.volley.toolbox.JsonObjectRequest(1, pushUrl, json,
                        AppState::onT5Response,
                        AppState::onT5Error) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> params = new HashMap<>();
                        params.put("content-type", "application/json");
                        params.put("authorization", "key=YOUR_FCM_SERVER_KEY");
                        params.put("priority", "10");
                        return params;
                    }
                };
                requestQueue.add(notification);
            } catch (JSONException e) {
                Log.i("SendT5AndGetT5FromServer() SendMessage", "sendNotification issue");
            }
            if (force || PendingScore.lastSendTime < 1) {
                PendingScore.lastSendTime = System.currentTimeMillis();
            }
        } else {
            PendingScore.lastSendTime = 0;
        }
    }

    @SuppressWarnings("CheckResult")
    final static void sendServerUp(String message) {//throw messages to monitor
        JSONObject json = new JSONObject();
        try {
            json.put("to", "/topics/" + "servermonitor");
            JSONObject info = new JSONObject();

            info.put("body", message);
            info.put("title", "Server is UP! " + getTimestamp());
            info.put("cat", 301);

            json.put("data", info);
            com.android.volley.toolbox.JsonObjectRequest notification = new com.android.volley.toolbox.JsonObjectRequest(1, pushUrl, json,
                    AppState::onServerUpResponse,
                    AppState::onServerUpError) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("content-type", "application/json");
                    params.put("authorization", "key=YOUR_FCM_SERVER_KEY");
                    params.put("ttl", "10s");//10 sec.
                    return params;
                }
            };
            requestQueue.add(notification);
        } catch (JSONException e) {
            Log.i("SendMessage", "sendNotification issue while reporting server UP");
        }
    }

    @SuppressWarnings("CheckResult")
    final static void sendAlive(String email, boolean sendQuick) {

        JSONObject json = new JSONObject();
        try {
            json.put("to", "/topics/" + email);
            json.put("collapse_key", "tell_alive");
            json.put("collapseKey", "tell_alive");
            JSONObject info = new JSONObject();
            info.put("rMail", email).put("cat", 7);
            json.put("data", info);

            com.android.volley.toolbox.JsonObjectRequest notification = new com.android.volley.toolbox.JsonObjectRequest(1, pushUrl, json,
                    AppState::onAliveResponse,
                    AppState::onAliveError) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("content-type", "application/json");
                    params.put("authorization", "key=YOUR_FCM_SERVER_KEY");
                    return params;
                }
            };

            if (requestQueue != null) {
                requestQueue.add(notification);
            }
        } catch (JSONException e) {
            Log.i("|GFB| ", "sendNotification issue");
        }
    }

}
