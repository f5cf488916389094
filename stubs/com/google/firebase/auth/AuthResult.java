// Stand-in for Firebase Authentication, which cannot be had here (see README).
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
