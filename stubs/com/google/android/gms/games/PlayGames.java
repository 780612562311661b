/*
 * Stand-in for com.google.android.gms.games.PlayGames (Play Games Services v2); not the library.
 * A local sign-in service: no account, no UI, no network. It signs in the local player named by
 * Java system properties, read at each call:
 *   playgames.player  = "id,Display Name"            the signed-in player; unset or empty means
 *                                                     nobody is signed in
 *   playgames.friends = "id,Name;id,Name;..."        the player's friends (unset: none)
 * An entry without a comma uses its text as both id and name. With a player set, isAuthenticated()
 * and signIn() answer authenticated, getCurrentPlayer() and loadFriends() answer the player and
 * friends, and requestServerSideAccess() succeeds. With none set, the first two answer "not
 * authenticated" and the others fail with ApiException SIGN_IN_REQUIRED. getCompareProfileIntent()
 * answers a plain Intent. Every answer is an already finished Task whose listeners run at once
 * (com.lanvirel.jumpskunk.host.DoneTask).
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.lanvirel.jumpskunk.host.DoneTask;

import java.util.ArrayList;
import java.util.List;

public final class PlayGames {

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new LocalSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new LocalPlayersClient();
    }

    private static Player signedInPlayer() {
        String spec = System.getProperty("playgames.player");
        return spec == null || spec.trim().isEmpty() ? null : player(spec.trim());
    }

    private static Player player(String spec) {
        int comma = spec.indexOf(',');
        return comma < 0 ? new LocalPlayer(spec, spec)
                : new LocalPlayer(spec.substring(0, comma), spec.substring(comma + 1));
    }

    private static <T> Task<T> notSignedIn() {
        return DoneTask.failed(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No local player set")));
    }

    private static final class LocalSignInClient implements GamesSignInClient {
        @Override
        public Task<AuthenticationResult> isAuthenticated() {
            return DoneTask.of(new AuthenticationResult(signedInPlayer() != null));
        }

        @Override
        public Task<AuthenticationResult> signIn() {
            return isAuthenticated();
        }

        @Override
        public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
            Player player = signedInPlayer();
            return player == null ? notSignedIn() : DoneTask.of("local-auth-code-" + player.getPlayerId());
        }
    }

    private static final class LocalPlayersClient implements PlayersClient {
        @Override
        public Task<Player> getCurrentPlayer() {
            Player player = signedInPlayer();
            return player == null ? notSignedIn() : DoneTask.of(player);
        }

        @Override
        public Task<AnnotatedData<PlayerBuffer>> loadFriends(int pageSize, boolean forceReload) {
            if (signedInPlayer() == null) {
                return notSignedIn();
            }
            List<Player> friends = new ArrayList<>();
            for (String spec : System.getProperty("playgames.friends", "").split(";")) {
                if (!spec.trim().isEmpty() && friends.size() < pageSize) {
                    friends.add(player(spec.trim()));
                }
            }
            return DoneTask.of(new AnnotatedData<>(new PlayerBuffer(friends)));
        }

        @Override
        public Task<Intent> getCompareProfileIntent(String otherPlayerId) {
            return DoneTask.of(new Intent());
        }
    }

    private static final class LocalPlayer implements Player {
        private final String id;
        private final String displayName;

        LocalPlayer(String id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }

        @Override
        public String getPlayerId() {
            return id;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public Uri getIconImageUri() {
            return null;
        }
    }
}
