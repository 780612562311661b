/*
 * Stand-in for com.google.firebase.firestore.CollectionReference (Cloud Firestore); not the
 * library. Names one collection of the in-process store in FirebaseFirestore.
 */
package com.google.firebase.firestore;

public final class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String id;

    CollectionReference(FirebaseFirestore firestore, String id) {
        this.firestore = firestore;
        this.id = id;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, id, documentPath);
    }
}
