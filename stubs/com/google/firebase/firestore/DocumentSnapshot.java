// Part of the Cloud Firestore stand-in: a copy of one document as it was read.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data == null ? null : new HashMap<>(data);
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    /**
     * Dotted names are single keys here, unlike Firestore's nested field paths.
     */
    public String getString(String field) {
        return data == null ? null : (String) data.get(field);
    }
}
