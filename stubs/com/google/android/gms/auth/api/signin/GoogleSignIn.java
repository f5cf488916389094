// Stand-in for Google Sign-In (play-services-auth), which cannot be had here (see README).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** The signed-in account is kept on the device, in the app's data. */
public class GoogleSignIn {
    private static Context context;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        context = activity.getApplicationContext();
        return new GoogleSignInClient(options);
    }

    /** Stand-in only: what the account picker answers when the user chooses this account. */
    public static Intent resultFor(String email) {
        // The token is just the prefixed email, not a signed token as the SDK issues.
        return new Intent().putExtra("email", email).putExtra("id_token", "idtoken:" + email);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null) {
            // Reported as CANCELED; the SDK gives its own SIGN_IN_CANCELLED code when the user
            // backs out.
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("email"), data.getStringExtra("id_token"));
        store().edit().putString("email", account.getEmail()).putString("id_token", account.getIdToken()).apply();
        return Tasks.forResult(account);
    }

    static GoogleSignInAccount lastSignedInAccount() {
        SharedPreferences preferences = store();
        String email = preferences.getString("email", null);
        return email == null ? null : new GoogleSignInAccount(email, preferences.getString("id_token", null));
    }

    private static SharedPreferences store() {
        return context.getSharedPreferences("google_sign_in_stand_in", Context.MODE_PRIVATE);
    }
}
