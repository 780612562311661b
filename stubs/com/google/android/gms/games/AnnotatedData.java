/*
 * Stand-in for com.google.android.gms.games.AnnotatedData (Play Games Services v2); not the
 * library. Wraps the data a PlayersClient call answers.
 */
package com.google.android.gms.games;

public final class AnnotatedData<T> {
    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
