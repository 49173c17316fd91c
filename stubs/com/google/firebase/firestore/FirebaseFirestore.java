// Stand-in for Cloud Firestore, a server that can't be reached here: a small working document
// store in this process's memory, documents by collection and id, answering through Tasks.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();
    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();

    /**
     * Firestore needs an initialized default FirebaseApp; this stub never checks.
     */
    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(collections.computeIfAbsent(name, n -> new TreeMap<>()));
    }
}
