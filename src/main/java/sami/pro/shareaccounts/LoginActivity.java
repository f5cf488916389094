package sami.pro.shareaccounts;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import c.b.b.b.g.i;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.a_2;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.d0;
import com.google.firebase.auth.g;
import com.google.firebase.auth.y;

import dmax.dialog.SpotsDialog;

/**
 * Exchanges a Google sign-in token for a Firebase credential and stores the signed-in user in
 * default shared preferences. The screen finishes whether sign-in succeeds or fails.
 */
public class LoginActivity extends androidx.appcompat.app.c_2 {

    private com.google.android.gms.auth.api.signin.c_2 googleSignInClient;
    private AlertDialog progressDialog;
    private FirebaseAuth auth;

    private void skipLogin() {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      // Skipping stores its own flag and leaves IsLogin and the user id untouched.
      prefs.edit().putBoolean("IsSkipLogin", true).apply();
    }


    /**
     * Other screens read these preference keys, so the names must not change.
     */
    private void saveUserSession(String userId, String userEmail) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      prefs.edit()
              .putBoolean("IsLogin", true)
              .putString("userId", userId)
              .putString("userEmail", userEmail)
              .apply();
    }


    private void showLoginProgress() {
      progressDialog = new SpotsDialog.Builder()
              .setContext(this)
              .setMessage("تسجيل الدخول ...")
              .build();
      progressDialog.setCancelable(false);
      progressDialog.show();
    }


    private void signInWithToken(String token) {
      g credential = d0.a(token, null);
      auth.p(credential).b(this, this::onSignInComplete);
    }


    private void onSignInComplete(i task) {
      if (task.t()) {
        progressDialog.dismiss();
        y user = auth.f();
        saveUserSession(user.W(), user.P());
        finish();
      } else {
        // The activity finishes first. The toast is still shown, carrying the task's error
        // message.
        finish();
        Toast.makeText(this, task.o().getMessage(), Toast.LENGTH_SHORT).show();
      }
    }

    private void onGoogleLoginClick(View v) {
      showLoginProgress();

      i<GoogleSignInAccount> account = googleSignInClient.v();

      // When this task has already succeeded, its token is used at once and no sign-in screen is
      // launched.
      if (account.t()) {
        signInWithToken(account.p().T());
      } else {
        Intent signInIntent = googleSignInClient.s();
        // Request code 9001 must match the check in onActivityResult, or the result is ignored.
        startActivityForResult(signInIntent, 9001);
      }
    }

    private void onSkipClick(View v) {
      skipLogin();
      finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      if (requestCode == 9001) {
        i<GoogleSignInAccount> task = a_2.c(data);
        try {
          GoogleSignInAccount account = task.q(com.google.android.gms.common.api.b_2.class);
          signInWithToken(account.T());
        } catch (com.google.android.gms.common.api.b_2 e) {
          // The failure is only logged and the screen closes, with no message to the user.
          progressDialog.dismiss();
          finish();
          Log.w("LoginActivity", "Google sign in failed", e);
        }
      }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_login);

      Button loginButton = findViewById(R.id.login_button);
      Button skipButton = findViewById(R.id.skip_login);

      GoogleSignInOptions gso = new GoogleSignInOptions.a_2(GoogleSignInOptions.r_2)
              .d(getString(R.string.default_web_client_id))
              .b()
              .a();

      googleSignInClient = a_2.a(this, gso);

      auth = FirebaseAuth.getInstance();

      loginButton.setOnClickListener(this::onGoogleLoginClick);
      skipButton.setOnClickListener(this::onSkipClick);
    }
}
