// Part of the Cloud Firestore stand-in: hands each answer on through the continuation s, so that
// it arrives on the main thread, as the real store's answers do.
package com.google.firebase.firestore.h0;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class t {
    @SuppressWarnings("unchecked")
    public static <T> Task<T> answer(T result) {
        return Tasks.forResult(result).continueWith(s.b());
    }

    static Object resultOf(Task task) {
        return task.getResult();
    }
}
