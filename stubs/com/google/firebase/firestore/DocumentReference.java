// Part of the Cloud Firestore stand-in: one document of a collection, present or not.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.h0.t;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final Map<String, Map<String, Object>> documents;
    private final String id;

    DocumentReference(Map<String, Map<String, Object>> documents, String id) {
        this.documents = documents;
        this.id = id;
    }

    public Task<DocumentSnapshot> get() {
        return t.answer(new DocumentSnapshot(id, documents.get(id)));
    }

    /**
     * Firestore rejects field values of unsupported types; this stub stores a shallow copy
     * unchecked.
     */
    public Task<Void> set(Map<String, Object> data) {
        documents.put(id, new HashMap<>(data));
        return t.answer(null);
    }

    public Task<Void> delete() {
        documents.remove(id);
        return t.answer(null);
    }
}
