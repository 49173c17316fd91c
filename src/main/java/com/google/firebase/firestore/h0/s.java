/*
 * Stateless shared Continuation: the single instance returned by b() passes each completed task to
 * t.resultOf and returns whatever that yields.
 */
package com.google.firebase.firestore.h0;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

final class s implements Continuation {
    private static final s a = new s();

    private s() {
    }

    public static Continuation b() {
        return a;
    }

    @Override
    public Object then(Task task) throws Exception {
        return t.resultOf(task);
    }
}
