/*
 * Runs the Play Games sign-in chain and the messaging setup after it, entirely through static
 * fields and methods. startSignIn checks authentication and falls back to an interactive sign-in;
 * either way the current player is loaded, and onPlayerLoaded then requests the friends list and
 * server-side access side by side. Success on server access starts Firebase messaging, the Volley
 * queue and Firestore, and subscribes to topics. Friend topics wait in friendTopics until both the
 * friends list and messaging exist, so the callback that runs second subscribes them.
 * registerLauncher must run before openCompareProfile, which launches through the stored launcher.
 */
package com.lanvirel.jumpskunk;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;

import com.google.android.gms.games.PlayersClient;

import com.android.volley.toolbox.Volley;

final class PlayLoginFragment extends Fragment {
    static boolean signInStarted = false;
    static boolean signInFinished = false;

    static boolean authenticated = false;
    static boolean playerLoaded = false;
    static boolean friendsLoaded = false;
    static JumpSkunk activity;
    static com.google.android.gms.games.GamesSignInClient signInClient;
    private static PlayersClient playersClient;
    private static ActivityResultLauncher<Intent> intentLauncher;
    static com.google.android.gms.games.Player currentPlayer;
    private static com.google.android.gms.games.Player currentFriend;
    static boolean signedIn = false;
    static FirebaseMessaging messaging;
    /**
     * Hands friend topics from onFriendsLoaded to onServerAccessGranted; it is null before friends
     * load and after the topics are subscribed.
     */
    static String[] friendTopics;
    static String friendsSummary = "";
    static int topicIndex;
    static String playerId;
    /**
     * Stays "offline" until onPlayerLoaded replaces it with the incrementChars form of the player
     * id; it also names the player's own topic.
     */
    static String playerName = "offline";
    static String playerDisplayName = "OFFLINE";
    static Uri playerIconUri;

    final static void registerLauncher(JumpSkunk activity) {
        // The AndroidX rule applies: registerForActivityResult has to be called before the
        // activity reaches the started state.
        PlayLoginFragment.intentLauncher = activity.registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result -> {
                    onLauncherResult(result);
                }
        );
    }

    final static boolean startSignIn(JumpSkunk activity) {
        // Always returns true. signInFinished is set when the authentication check answers, before
        // the player load or the interactive sign-in has finished.
        signInStarted = true;
        PlayLoginFragment.activity = activity;
        PlayLoginFragment.signInClient = com.google.android.gms.games.PlayGames.getGamesSignInClient(activity);

        // addOnCompleteListener also runs on failure, so a failed check reaches onAuthChecked,
        // counts as not authenticated and starts the interactive sign-in; the failure listener
        // then runs as well.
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
     * Needs signInClient, which only startSignIn sets.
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


    final static void loadFriendsList(JumpSkunk activity) {
        // Asks for one page of up to 200 friends without forcing a reload; further pages are not
        // requested. playersClient must already be set by loadCurrentPlayer.
        playersClient.loadFriends(200, false).addOnSuccessListener(bufferedPlayerAnnotatedData -> {
            onFriendsLoaded(bufferedPlayerAnnotatedData);
        })
                .addOnFailureListener(e -> {
                    onFriendsLoadFailed(e);
                });
    }

    final static void openCompareProfile(JumpSkunk activity, String id) {
        // The success listener is tied to the activity's lifecycle; the intent runs through
        // intentLauncher, so registerLauncher must have run first.
        com.google.android.gms.games.PlayGames.getPlayersClient(activity).getCompareProfileIntent(id).addOnSuccessListener(activity, intent -> {
            onCompareIntentReady(intent);
        });
    }

    private static void loadCurrentPlayer(JumpSkunk activity) {
        // Stored so that loadFriendsList can reuse it after the player loads.
        playersClient = com.google.android.gms.games.PlayGames.getPlayersClient(activity);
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
     * calls with subscribe and unsubscribe swapped between "jumpskunkserver" and the three broadcast topics. Only
     * the enabled branch also sends alive and server-up messages.
     */
    final static void setServerTopicsEnabled(boolean enabled) {
        if (messaging != null) {
            if (!enabled) {
                messaging.unsubscribeFromTopic("jumpskunkserver");
                messaging.subscribeToTopic("server_broadcast");
                messaging.subscribeToTopic("server_t5_broadcast");
                messaging.subscribeToTopic("server_alive_broadcast");
            } else {
                messaging.subscribeToTopic("jumpskunkserver");
                messaging.unsubscribeFromTopic("server_broadcast");
                messaging.unsubscribeFromTopic("server_t5_broadcast");
                messaging.unsubscribeFromTopic("server_alive_broadcast");
                AppState.sendAlive("server_alive_broadcast", false);
                AppState.sendServerUp("  ");
            }
        }
    }

    // PlayGames Callbacks
    private static void onAuthChecked(JumpSkunk activity, Task<com.google.android.gms.games.AuthenticationResult> isTask) {
        // The && keeps getResult from being called on a failed task, where it would throw.
        authenticated = isTask.isSuccessful() && isTask.getResult().isAuthenticated();
        if (authenticated) {
            loadCurrentPlayer(activity);
        } else {
            signInWithGoogle(activity);
        }
        signInFinished = true;
    }

    private static void onAuthFailed(Exception e) {

    }

    private static void onSignInResult(JumpSkunk activity, @androidx.annotation.NonNull Task<com.google.android.gms.games.AuthenticationResult> task1) {
        // The task has already completed, so these listeners fire at once; any success loads the
        // player, and the result's own isAuthenticated value is not read.
        task1.addOnSuccessListener(result ->
                        onSignedIn(activity, result)
                )
                .addOnFailureListener(e -> onSignInFailed(e));
    }

    private static void onSignInError(Exception e) {

    }

    private static void onSignedIn(JumpSkunk activity, com.google.android.gms.games.AuthenticationResult isTask) {
        loadCurrentPlayer(activity);
    }

    private static void onSignInFailed(Exception e) {

    }

    private static void onServerAccessGranted(JumpSkunk activity, @androidx.annotation.NonNull Task<String> result) {

        // Failure only clears signedIn; messaging is left as it was, so without an earlier success
        // setServerTopicsEnabled keeps doing nothing.
        if (result.isSuccessful()) {
            signedIn = true;

            // The default FirebaseApp from the config values in the string resources; a build
            // that merges the library's manifest has already made it at start.
            com.google.firebase.FirebaseApp.initializeApp(activity);
            messaging = FirebaseMessaging.getInstance();
            messaging.setAutoInitEnabled(true);
            messaging.getToken().addOnCompleteListener(
                    task1 -> {
                        onMessagingSynced(task1);
                    }

            );

            // The Volley queue and the Firestore instance in AppState are created only on this
            // path or, for Firestore, by initFirestore.
            AppState.requestQueue = Volley.newRequestQueue(activity);

            AppState.firestore = FirebaseFirestore.getInstance();
            if (AppState.firestore == null) {
                Log.e("|GPLogin| ", "fStore NOT NULL");
            }

            // With debugEnabled the device joins "jumpskunkserver" and sends alive and server-up
            // messages; otherwise it listens on the broadcast topics. The sendAlive below repeats
            // the alive message in debug mode.
            setServerTopicsEnabled((activity.skunkView.state.settings.debugEnabled));

            if (activity.skunkView.state.settings.debugEnabled) {
                AppState.sendAlive("server_alive_broadcast", false);
                Log.e("|GPLogin| ", "ASKALIVE GPLOGIN");
            }
            // The player's own topic and "bigtest" are always joined here.
            messaging.subscribeToTopic(playerName);
            messaging.subscribeToTopic("bigtest");
            // Topics left by an earlier onFriendsLoaded are subscribed now; if friends have not
            // loaded yet, friendTopics is null and onFriendsLoaded subscribes them itself.
            if (friendTopics != null) for (PlayLoginFragment.topicIndex = 0;
                                           PlayLoginFragment.topicIndex < friendTopics.length; PlayLoginFragment.topicIndex++) {
                messaging.subscribeToTopic(friendTopics[PlayLoginFragment.topicIndex]);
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
     * topic is its getDisplayName() value plus "-BC".
     */
    private static void onFriendsLoaded(com.google.android.gms.games.AnnotatedData bufferedPlayerAnnotatedData) {
        AppState.active = true;
        AppState.aliases.tail = null;
        // The annotated data is cast to PlayerBuffer; release() below frees it, so friend objects
        // are read only inside the loop.
        com.google.android.gms.games.PlayerBuffer flist = (com.google.android.gms.games.PlayerBuffer) bufferedPlayerAnnotatedData.get();
        int fCount = flist.getCount();
        friendTopics = new String[fCount];
        friendsSummary = "";
        AppState.AliasList aliasList = AppState.aliases;
        aliasList.count = 0;

        for (int i = 0; i < fCount; i++) {
            currentFriend = flist.get(i);

            friendsSummary = friendsSummary + currentFriend.getDisplayName() + "," + GameEnums.incrementChars(currentFriend.getPlayerId()) + ",";

            friendTopics[i] = currentFriend.getDisplayName() + "-BC";

            // Aliases are keyed by the incrementChars form of the id, the same form used for
            // playerName.
            AppState.aliases.addAlias(GameEnums.incrementChars(currentFriend.getPlayerId()), currentFriend.getDisplayName(), null );
        }
        AppState.aliases.loadAliases();
        flist.release();
        friendsLoaded = true;
        // Without messaging yet, the topics stay in friendTopics for onServerAccessGranted.
        if (messaging != null) {
            for (String topic : friendTopics) {
                messaging.subscribeToTopic(topic);
            }
            friendTopics = null;
        }
    }


    /**
     * Every failure deactivates AppState, but only a FriendsResolutionRequiredException failure clears friendsLoaded.
     */
    private static void onFriendsLoadFailed(Exception e) {
        AppState.active = false;
        if (e instanceof com.google.android.gms.games.FriendsResolutionRequiredException) {
            friendsLoaded = false;
        }
    }

    private static void onCompareIntentReady(Intent intent) {
        intentLauncher.launch(intent);
    }

    /**
     * playerId keeps the raw getPlayerId() value, while playerName keeps its incrementChars form. Friends
     * and server access are requested only after these fields are set, because
     * onServerAccessGranted subscribes to playerName.
     */
    private static void onPlayerLoaded(Task<com.google.android.gms.games.Player> task, JumpSkunk activity, com.google.android.gms.games.Player loadedPlayer) {
        if (task != null) {
            currentPlayer = task.getResult();
            // playerId is assigned inside the call, so both fields change together.
            playerName = GameEnums.incrementChars(playerId = currentPlayer.getPlayerId());
            playerIconUri = currentPlayer.getIconImageUri();
            playerDisplayName = currentPlayer.getDisplayName();
            playerLoaded = true;
            loadFriendsList(activity);
            requestServerAccess(activity);
        } else {
            Log.e("|GPLogin| ", "getPlayerInfo() getPlayerTask is NULL !!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    }

    private static void onCurrentPlayerResult(JumpSkunk activity, Task<com.google.android.gms.games.Player> task1) {
        // Only success is handled; onPlayerLoaded reads the player through task.getResult() rather
        // than through the player argument.
        task1.addOnSuccessListener(player -> {
            onPlayerLoaded(task1, activity, player);
        });
    }

    private static void onCurrentPlayerFailed(Exception e) {
    }


    private static void onLauncherResult(androidx.activity.result.ActivityResult result) {
        result.getResultCode();
    }

    final static void initFirestore() {
        // Sets the same Firestore instance as onServerAccessGranted, but outside the sign-in
        // chain.
        AppState.firestore = FirebaseFirestore.getInstance();
    }
}
