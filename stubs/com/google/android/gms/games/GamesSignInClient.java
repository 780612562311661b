/*
 * Stand-in for com.google.android.gms.games.GamesSignInClient (Play Games Services v2); not the
 * library. The local implementation and its settings are described in PlayGames.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public interface GamesSignInClient {
    Task<AuthenticationResult> isAuthenticated();

    Task<AuthenticationResult> signIn();

    Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken);
}
