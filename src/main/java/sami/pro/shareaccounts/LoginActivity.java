/*
 * Signs the user in with Google, exchanges the Google ID token for a Firebase credential, and
 * records the Firebase user in default shared preferences. Both login paths show one shared
 * progress dialog and end by dismissing it and finishing the activity, whether sign-in succeeds or
 * fails. The skip button instead stores a flag and closes the screen. A silent sign-in is tried
 * first, and the interactive Google flow returns through onActivityResult with request code 9001.
 */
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

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import dmax.dialog.SpotsDialog;

public class LoginActivity extends AppCompatActivity {

    private GoogleSignInClient googleSignInClient;
    private AlertDialog progressDialog;
    private FirebaseAuth auth;

    private void skipLogin() {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      // apply writes asynchronously, so the flag may not be on disk yet when finish runs right
      // after.
      prefs.edit().putBoolean("IsSkipLogin", true).apply();
    }


    private void saveUserSession(String userId, String userEmail) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      // Stores the login flag with the Firebase uid and email under the keys IsLogin, userId and
      // userEmail.
      prefs.edit()
              .putBoolean("IsLogin", true)
              .putString("userId", userId)
              .putString("userEmail", userEmail)
              .apply();
    }


    private void showLoginProgress() {
      progressDialog = new SpotsDialog(this, "تسجيل الدخول ...");
      progressDialog.setCancelable(false);
      progressDialog.show();
    }


    private void signInWithToken(String token) {
      // The Google ID token is the only input; no access token is passed.
      AuthCredential credential = GoogleAuthProvider.getCredential(token, null);
      // The listener is bound to the activity, so the Tasks API removes it when the activity
      // stops.
      auth.signInWithCredential(credential).addOnCompleteListener(this, this::onSignInComplete);
    }


    private void onSignInComplete(Task task) {
      if (task.isSuccessful()) {
        // progressDialog is non-null here because onGoogleLoginClick creates it before either
        // sign-in path starts.
        progressDialog.dismiss();
        FirebaseUser user = auth.getCurrentUser();
        saveUserSession(user.getUid(), user.getEmail());
        finish();
      } else {
        // The dialog closes and the activity finishes first. The toast is still shown, carrying
        // the task's error message.
        progressDialog.dismiss();
        finish();
        Toast.makeText(this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
      }
    }

    private void onGoogleLoginClick(View v) {
      showLoginProgress();

      // silentSignIn returns a Task that may not be finished yet. isSuccessful is then false, and
      // the code falls back to the interactive flow instead of waiting.
      Task<GoogleSignInAccount> account = googleSignInClient.silentSignIn();

      if (account.isSuccessful()) {
        signInWithToken(account.getResult().getIdToken());
      } else {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // Request code 9001 must match the check in onActivityResult.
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
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
          // getResult throws ApiException when sign-in fails or is cancelled. The dialog then
          // closes, the activity finishes, and only a log warning remains.
          GoogleSignInAccount account = task.getResult(ApiException.class);
          signInWithToken(account.getIdToken());
        } catch (ApiException e) {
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

      GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
              .requestIdToken(getString(R.string.default_web_client_id))
              .requestEmail()
              .build();

      googleSignInClient = GoogleSignIn.getClient(this, gso);

      auth = FirebaseAuth.getInstance();

      loginButton.setOnClickListener(this::onGoogleLoginClick);
      skipButton.setOnClickListener(this::onSkipClick);
    }
}
