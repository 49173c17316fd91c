// Part of the Cloud Firestore stand-in: one collection's documents, ordered by id.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.h0.t;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectionReference {
    private final Map<String, Map<String, Object>> documents;

    CollectionReference(Map<String, Map<String, Object>> documents) {
        this.documents = documents;
    }

    /**
     * Unlike Firestore, which rejects a null or malformed path, this stub accepts any id
     * unchecked.
     */
    public DocumentReference document(String id) {
        return new DocumentReference(documents, id);
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> snapshots = new ArrayList<>();
        for (String id : documents.keySet()) {
            snapshots.add(new DocumentSnapshot(id, documents.get(id)));
        }
        return t.answer(new QuerySnapshot(snapshots));
    }
}
