/*
 * Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Authentication); not the library.
 * Made by FirebaseAuth.getCurrentUser() from its system property.
 */
package com.google.firebase.auth;

public final class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
