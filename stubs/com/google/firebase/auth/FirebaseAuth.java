// Stand-in for Firebase Authentication, which is not served here: one signed-out session per
// process, and an anonymous sign-in that always succeeds.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Completes at once with the user; Firebase signs in asynchronously and yields an AuthResult.
     */
    public Task<FirebaseUser> signInAnonymously() {
        currentUser = new FirebaseUser();
        return Tasks.forResult(currentUser);
    }
}
