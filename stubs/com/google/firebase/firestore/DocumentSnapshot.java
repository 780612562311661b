/*
 * Stand-in for com.google.firebase.firestore.DocumentSnapshot (Cloud Firestore); not the library.
 * A copy of one document of the in-process store in FirebaseFirestore, or of its absence.
 */
package com.google.firebase.firestore;

import java.util.Map;

public final class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> fields;

    DocumentSnapshot(String id, Map<String, Object> fields) {
        this.id = id;
        this.fields = fields;
    }

    public boolean exists() {
        return fields != null;
    }

    /** The field's value, or null when the document or the field is missing. */
    public String getString(String field) {
        if (fields == null) return null;
        Object value = fields.get(field);
        return value == null ? null : (String) value;
    }
}
