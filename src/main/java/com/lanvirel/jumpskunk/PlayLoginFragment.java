package com.lanvirel.jumpskunk;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.activity.result.c_2;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;

import p2.q_2;

import w0.p_2;

/**
 * All fields and methods are static, so sign-in, player and messaging state is shared by the whole
 * process and does not depend on any instance of this fragment.
 */
final class PlayLoginFragment extends Fragment {
    static boolean signInStarted = false;
    static boolean signInFinished = false;

    static boolean authenticated = false;
    static boolean playerLoaded = false;
    static boolean friendsLoaded = false;
    static JumpSkunk activity;
    static p2.h_2 signInClient;
    private static q_2 playersClient;
    private static c_2<Intent> intentLauncher;
    static p2.l_2 currentPlayer;
    private static p2.l_2 currentFriend;
    static boolean signedIn = false;
    static FirebaseMessaging messaging;
    static String[] friendTopics;
    static String friendsSummary = "";
    static int topicIndex;
    static String playerId;
    static String playerName = "offline";
    static String playerDisplayName = "OFFLINE";
    static Uri playerIconUri;

    /**
     * Must run before openCompareProfile delivers an intent, because onCompareIntentReady launches
     * through intentLauncher.
     */
    final static void registerLauncher(JumpSkunk activity) {
        PlayLoginFragment.intentLauncher = activity.B(
                new c.c_2(), result -> {
                    onLauncherResult(result);
                }
        );
    }

    /**
     * Starts the chain: check authentication, then either load the player or sign in. Loading the
     * player in turn loads friends and requests server access. Always returns true.
     */
    final static boolean startSignIn(JumpSkunk activity) {
        signInStarted = true;
        PlayLoginFragment.activity = activity;
        PlayLoginFragment.signInClient = p2.k_2.a(activity);

        PlayLoginFragment.signInClient.isAuthenticated()
                .addOnCompleteListener(task -> {
                    onAuthChecked(activity, task);
                })
                .addOnFailureListener(e -> {
                    onAuthFailed(e);
                });
        return true;
    }

    /**
     * Uses the signInClient assigned in startSignIn, so startSignIn must have run first.
     */
    final static void signInWithGoogle(JumpSkunk activity) {

        PlayLoginFragment.signInClient.signIn()
                .addOnCompleteListener(task -> {
                    onSignInResult(activity, task);
                })
                .addOnFailureListener(e -> {
                    onSignInError(e);
                });
    }

    private static void requestServerAccess(JumpSkunk activity) {
        signInClient.requestServerSideAccess("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", true)
                .addOnCompleteListener(result -> onServerAccessGranted(activity, result))
                .addOnFailureListener(e -> onServerAccessFailed(e));
    }


    /**
     * Asks for at most 200 friends. Relies on the playersClient assigned in loadCurrentPlayer, so
     * it only works after that call; onPlayerLoaded keeps this order.
     */
    final static void loadFriendsList(JumpSkunk activity) {
        playersClient.loadFriends(200, false).addOnSuccessListener(bufferedPlayerAnnotatedData -> {
            onFriendsLoaded(bufferedPlayerAnnotatedData);
        })
                .addOnFailureListener(e -> {
                    onFriendsLoadFailed(e);
                });
    }

    final static void openCompareProfile(JumpSkunk activity, String id) {
        p2.k_2.b(activity).getCompareProfileIntent(id).addOnSuccessListener(activity, intent -> {
            onCompareIntentReady(intent);
        });
    }

    /**
     * playersClient is assigned here and reused later by loadFriendsList.
     */
    private static void loadCurrentPlayer(JumpSkunk activity) {
        playersClient = p2.k_2.b(activity);
        playersClient.getCurrentPlayer()
                .addOnCompleteListener(task1 -> {
                    onCurrentPlayerResult(activity, task1);
                })
                .addOnFailureListener(e -> {
                    onCurrentPlayerFailed(e);
                });
    }

    /**
     * Does nothing until onServerAccessGranted has set messaging. The two branches make the same
     * calls with P and S swapped between "jumpskunkserver" and the three broadcast topics. Only
     * the enabled branch also sends alive and server-up messages.
     */
    final static void setServerTopicsEnabled(boolean enabled) {
        if (messaging != null) {
            if (!enabled) {
                messaging.S("jumpskunkserver");
                messaging.P("server_broadcast");
                messaging.P("server_t5_broadcast");
                messaging.P("server_alive_broadcast");
            } else {
                messaging.P("jumpskunkserver");
                messaging.S("server_broadcast");
                messaging.S("server_t5_broadcast");
                messaging.S("server_alive_broadcast");
                FcmSender.sendAlive("server_alive_broadcast", false);
                FcmSender.sendServerUp("  ");
            }
        }
    }

    // PlayGames Callbacks
    private static void onAuthChecked(JumpSkunk activity, Task<p2.b_2> isTask) {
        // signInFinished is set as soon as this check returns. Both loadCurrentPlayer and
        // signInWithGoogle are asynchronous, so the player may not be loaded yet when it becomes
        // true.
        authenticated = isTask.getResult().a();
        if (authenticated) {
            loadCurrentPlayer(activity);
        } else {
            signInWithGoogle(activity);
        }
        signInFinished = true;
    }

    private static void onAuthFailed(Exception e) {

    }

    /**
     * Called on completion; it attaches success and failure handlers to the finished task instead
     * of checking the result directly.
     */
    private static void onSignInResult(JumpSkunk activity, @androidx.annotation.NonNull Task<p2.b_2> task1) {
        task1.addOnSuccessListener(result ->
                        onSignedIn(activity, result)
                )
                .addOnFailureListener(e -> onSignInFailed(e));
    }

    private static void onSignInError(Exception e) {

    }

    private static void onSignedIn(JumpSkunk activity, p2.b_2 isTask) {
        loadCurrentPlayer(activity);
    }

    private static void onSignInFailed(Exception e) {

    }

    /**
     * Messaging is set up only when server access succeeds; any other outcome leaves signedIn
     * false.
     */
    private static void onServerAccessGranted(JumpSkunk activity, @androidx.annotation.NonNull Task<String> result) {

        if (result.isSuccessful()) {
            signedIn = true;

            messaging = FirebaseMessaging.p();
            messaging.K(true);
            messaging.s().addOnCompleteListener(
                    task1 -> {
                        onMessagingSynced(task1);
                    }

            );

            FcmSender.requestQueue = p_2.a(activity);

            FcmSender.firestore = FirebaseFirestore.f();
            if (FcmSender.firestore == null) {
                Log.e("|GPLogin| ", "fStore NOT NULL");
            }

            // Server topics follow the debug flag, so in non-debug runs this takes the disabled
            // branch.
            setServerTopicsEnabled((activity.skunkView.engine.gameState.debugEnabled));

            if (activity.skunkView.engine.gameState.debugEnabled) {
                FcmSender.sendAlive("server_alive_broadcast", false);
                Log.e("|GPLogin| ", "ASKALIVE GPLOGIN");
            }
            // The player's own topic is playerName, which is the incrementChars form of the player
            // id. This is the same form used for friend aliases in onFriendsLoaded.
            messaging.P(playerName);
            messaging.P("bigtest");
            // Consumes the topics that onFriendsLoaded collected, then clears them so the same
            // list is not applied twice.
            if (friendTopics != null) for (PlayLoginFragment.topicIndex = 0;
                                           PlayLoginFragment.topicIndex < friendTopics.length; PlayLoginFragment.topicIndex++) {
                messaging.P(friendTopics[PlayLoginFragment.topicIndex]);
            }
            friendTopics = null;
        } else {
            signedIn = false;
        }

    }

    private static void onServerAccessFailed(Exception e) {

    }

    private static void onMessagingSynced(@androidx.annotation.Nullable Task<?> task1) {

    }

    /**
     * Rebuilds all friend data from scratch: alias tail and count are reset first. friendsSummary
     * holds two comma-terminated fields per friend, so two friends give "a,x,b,y,". Each friend's
     * topic is its c() value plus "-BC".
     */
    private static void onFriendsLoaded(p2.a_2 bufferedPlayerAnnotatedData) {
        FcmSender.active = true;
        FcmSender.aliases.tail = null;
        p2.m_2 flist = (p2.m_2) bufferedPlayerAnnotatedData.a();
        int fCount = flist.getCount();
        friendTopics = new String[fCount];
        friendsSummary = "";
        FcmSender.AliasList aliasList = FcmSender.aliases;
        aliasList.count = 0;

        for (int i = 0; i < fCount; i++) {
            currentFriend = flist.get(i);

            friendsSummary = friendsSummary + currentFriend.c() + "," + GameEnums.incrementChars(currentFriend.J1()) + ",";

            friendTopics[i] = currentFriend.c() + "-BC";

            FcmSender.aliases.addAlias(GameEnums.incrementChars(currentFriend.J1()), currentFriend.c(), null );
        }
        FcmSender.aliases.loadAliases();
        // The buffer is released only after the loop, so no friend object from flist should be
        // kept for later use.
        flist.release();
        friendsLoaded = true;
    }


    /**
     * Every failure deactivates FcmSender, but only a p2.d_2 failure clears friendsLoaded.
     */
    private static void onFriendsLoadFailed(Exception e) {
        FcmSender.active = false;
        if (e instanceof p2.d_2) {
            friendsLoaded = false;
        }
    }

    private static void onCompareIntentReady(Intent intent) {
        intentLauncher.a(intent);
    }

    /**
     * playerId keeps the raw J1() value, while playerName keeps its incrementChars form. Friends
     * and server access are requested only after these fields are set, because
     * onServerAccessGranted subscribes to playerName.
     */
    private static void onPlayerLoaded(Task<p2.l_2> task, JumpSkunk activity, p2.l_2 loadedPlayer) {
        if (task != null) {
            currentPlayer = task.getResult();
            playerName = GameEnums.incrementChars(playerId = currentPlayer.J1());
            playerIconUri = currentPlayer.a();
            playerDisplayName = currentPlayer.c();
            playerLoaded = true;
            loadFriendsList(activity);
            requestServerAccess(activity);
        } else {
            Log.e("|GPLogin| ", "getPlayerInfo() getPlayerTask is NULL !!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    }

    private static void onCurrentPlayerResult(JumpSkunk activity, Task<p2.l_2> task1) {
        task1.addOnSuccessListener(player -> {
            onPlayerLoaded(task1, activity, player);
        });
    }

    private static void onCurrentPlayerFailed(Exception e) {
    }


    private static void onLauncherResult(androidx.activity.result.a_2 result) {
        result.e();
    }

    final static void initFirestore() {
        FcmSender.firestore = FirebaseFirestore.f();
    }
}
