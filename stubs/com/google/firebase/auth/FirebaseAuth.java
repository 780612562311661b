/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication); not the library.
 * The signed-in user is named by the Java system property "firebase.auth.uid", read at each call:
 * set, getCurrentUser() answers a user with that id; unset or empty, it answers null (no user).
 */
package com.google.firebase.auth;

public final class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        String uid = System.getProperty("firebase.auth.uid");
        return uid == null || uid.isEmpty() ? null : new FirebaseUser(uid);
    }
}
