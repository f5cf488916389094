/*
 * Drives LoginActivity through the route users take: MainActivity starts, its consent dialog is
 * accepted, and the activity it then starts is the login screen. The signIn helper taps the login
 * button, checks that a sign-in screen was started for a result, and feeds the given Intent back
 * as that result. The tests check which preference keys each outcome stores (IsLogin, userEmail,
 * userId, IsSkipLogin) and that every outcome finishes the screen.
 */
package sami.pro.shareaccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void pauseFrames() {
        // Runs before every test, ahead of any activity start.
        StandIn.pauseFrames();
    }

    /** The main screen opens the login screen for a new user once consent is given. */
    private static LoginActivity openLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idle();
        return StandIn.next(main);
    }

    /** Taps the Google button and answers the sign-in screen with the given result. */
    private static void signIn(LoginActivity login, Intent answer) {
        login.findViewById(R.id.login_button).performClick();
        ShadowActivity.IntentForResult signInScreen = shadowOf(login).getNextStartedActivityForResult();
        // The result is delivered back under the same request, so the login screen must have asked
        // for it with request code 9001.
        assertEquals(9001, signInScreen.requestCode);
        shadowOf(login).receiveResult(signInScreen.intent, Activity.RESULT_OK, answer);
        StandIn.idle();
    }

    @Test
    public void signInStoresTheUserAndCloses() throws Exception {
        LoginActivity login = openLogin();
        signIn(login, GoogleSignIn.resultFor("user@example.com"));
        assertTrue(login.isFinishing());
        assertTrue(prefs.getBoolean("IsLogin", false));
        assertEquals("user@example.com", prefs.getString("userEmail", ""));
        String userId = prefs.getString("userId", "");
        // A non-empty userId is stored along with the login flag and the email.
        assertFalse(userId.isEmpty());

        // the next login finds the account without the sign-in screen, under the same user id
        prefs.edit().clear().apply();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Clearing the preferences does not remove the signed-in account, so the second screen
        // must find it without opening the sign-in screen again.
        shadowOf(again).getNextStartedActivityForResult(); // the main screen's start of the first one
        again.findViewById(R.id.login_button).performClick();
        StandIn.idle();
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        assertTrue(again.isFinishing());
        // The stored userId matches the first login's, so the id depends on the account and not on
        // the sign-in run.
        assertEquals(userId, prefs.getString("userId", ""));
    }

    @Test
    public void aSignInWithoutAnAccountClosesAndStoresNothing() throws Exception {
        LoginActivity login = openLogin();
        // An empty result carries no account: the screen closes and no login flag is stored.
        signIn(login, new Intent());
        assertTrue(login.isFinishing());
        assertFalse(prefs.getBoolean("IsLogin", false));
    }

    @Test
    public void aRefusedCredentialClosesWithTheError() throws Exception {
        LoginActivity login = openLogin();
        // A result with only an email extra is refused; the refusal's message is shown as a toast
        // word for word, and nothing is stored.
        signIn(login, new Intent().putExtra("email", "user@example.com"));
        assertTrue(login.isFinishing());
        assertFalse(prefs.getBoolean("IsLogin", false));
        assertEquals("The supplied auth credential is malformed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skipStoresTheChoiceAndCloses() throws Exception {
        LoginActivity login = openLogin();
        // Skipping stores IsSkipLogin so the main screen can stop sending the user here, and
        // leaves IsLogin unset.
        login.findViewById(R.id.skip_login).performClick();
        assertTrue(login.isFinishing());
        assertTrue(prefs.getBoolean("IsSkipLogin", false));
        assertFalse(prefs.getBoolean("IsLogin", false));
    }
}
