/*
 * Stand-in for com.google.android.gms.games.PlayersClient (Play Games Services v2); not the
 * library. The local implementation and its settings are described in PlayGames.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public interface PlayersClient {
    Task<Player> getCurrentPlayer();

    Task<AnnotatedData<PlayerBuffer>> loadFriends(int pageSize, boolean forceReload);

    Task<Intent> getCompareProfileIntent(String otherPlayerId);
}
