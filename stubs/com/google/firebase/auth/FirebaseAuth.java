// Stand-in for Firebase Authentication, which cannot be had here (see README).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Signs in with a Google id token; the user's uid is the same each time for the same account. */
public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String token = credential.idToken;
        // Only the prefix is checked, where Firebase verifies the token.
        if (token == null || !token.startsWith("idtoken:")) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed."));
        }
        String email = token.substring("idtoken:".length());
        // Uid derived from the email, not issued by Firebase.
        FirebaseUser user = new FirebaseUser(UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString(), email);
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
