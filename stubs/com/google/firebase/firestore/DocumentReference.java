/*
 * Stand-in for com.google.firebase.firestore.DocumentReference (Cloud Firestore); not the library.
 * get, set and update work on the in-process store in FirebaseFirestore and answer through an
 * already finished Task (com.lanvirel.jumpskunk.host.DoneTask). As in Firestore, set replaces the
 * whole document and update fails when the document does not exist.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.lanvirel.jumpskunk.host.DoneTask;

import java.util.HashMap;
import java.util.Map;

public final class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collectionId;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionId, String id) {
        this.firestore = firestore;
        this.collectionId = collectionId;
        this.id = id;
    }

    public Task<DocumentSnapshot> get() {
        synchronized (firestore) {
            Map<String, Object> fields = collection().get(id);
            return DoneTask.of(new DocumentSnapshot(id, fields == null ? null : new HashMap<>(fields)));
        }
    }

    /** data must be a Map of field names to values, which is what the game passes. */
    public Task<Void> set(Object data) {
        if (!(data instanceof Map)) {
            return DoneTask.failed(new IllegalArgumentException("set() takes a Map in this stand-in"));
        }
        Map<String, Object> fields = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) {
            fields.put(String.valueOf(e.getKey()), e.getValue());
        }
        synchronized (firestore) {
            collection().put(id, fields);
        }
        return DoneTask.of(null);
    }

    public Task<Void> update(Map<String, Object> data) {
        synchronized (firestore) {
            Map<String, Object> fields = collection().get(id);
            if (fields == null) {
                return DoneTask.failed(new IllegalStateException("No document to update: " + collectionId + "/" + id));
            }
            fields.putAll(data);
        }
        return DoneTask.of(null);
    }

    private Map<String, Map<String, Object>> collection() {
        return firestore.documents.computeIfAbsent(collectionId, k -> new HashMap<>());
    }
}
