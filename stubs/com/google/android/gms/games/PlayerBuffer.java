/*
 * Stand-in for com.google.android.gms.games.PlayerBuffer (Play Games Services v2); not the
 * library. A list of players; release() only empties it.
 */
package com.google.android.gms.games;

import java.util.ArrayList;
import java.util.List;

public final class PlayerBuffer {
    private final List<Player> players;

    PlayerBuffer(List<Player> players) {
        this.players = new ArrayList<>(players);
    }

    public int getCount() {
        return players.size();
    }

    public Player get(int position) {
        return players.get(position);
    }

    public void release() {
        players.clear();
    }
}
