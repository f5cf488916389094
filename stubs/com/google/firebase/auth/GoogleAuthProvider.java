// Stand-in for Firebase Authentication, which cannot be had here (see README).
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        // Access token ignored here.
        return new AuthCredential(idToken);
    }
}
