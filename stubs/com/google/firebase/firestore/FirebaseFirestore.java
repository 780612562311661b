/*
 * Stand-in for com.google.firebase.firestore.FirebaseFirestore (Cloud Firestore); not the library.
 * One in-process document store: documents are kept by collection and id in this process only, and
 * every read and write answers through an already finished Task whose listeners run at once on the
 * calling thread (com.lanvirel.jumpskunk.host.DoneTask). Only the members the game calls exist.
 */
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** collection id -> document id -> fields; guarded by this object. */
    final Map<String, Map<String, Map<String, Object>>> documents = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }
}
