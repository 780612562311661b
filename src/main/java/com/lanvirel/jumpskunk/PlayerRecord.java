package com.lanvirel.jumpskunk;

/**
 * Holds one player's entry. The constructor takes rank first and score last, in a different order
 * from the field declarations.
 */
class PlayerRecord {

    private int rank;
    int score;
    String title, name, nickname, avatarUrl;

    public PlayerRecord(final int rank, final String n, final String nn, final String t, final String avUrl, final int s) {

        this.rank = rank;
        name = n;
        nickname = nn;
        title=t;
        avatarUrl=avUrl;
        score = s;
    }

    public int getRank() {
        return rank;
    }
    public String getAvatarUrl() {
        return avatarUrl;
    }
    public int getScore() {
        return score;
    }
    public String getTitle() {
        return title;
    }
    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }
}
