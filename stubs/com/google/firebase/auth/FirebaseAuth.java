// Stand-in for Firebase Auth, a sign-in service that is not rebuilt here: accounts live in this
// process's memory. Sign-in succeeds only for an account created in it, with its password.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!password.equals(passwords.get(email))) {
            return Tasks.forException(new Exception("wrong email or password"));
        }
        currentUser = new FirebaseUser(email);
        return Tasks.forResult(new AuthResult());
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (passwords.containsKey(email)) {
            return Tasks.forException(new Exception("account already exists: " + email));
        }
        // New accounts are not signed in here, unlike Firebase Auth, which signs in the account it
        // creates.
        passwords.put(email, password);
        return Tasks.forResult(new AuthResult());
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
