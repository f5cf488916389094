/*
 * Reads the user's stored login state, email and id from the app's default SharedPreferences. Each
 * getter falls back to false or an empty string when its key was never written.
 */
package sami.pro.shareaccounts;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UserPrefs {

    // يقوم بإرجاع مدى تسجيل أو دخول المستخدم
    static Boolean isLoggedIn(Context context) {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return mPreferences.getBoolean("IsLogin", false);
    }

    // يقوم بإرجاع إيميل المستخدم
    // في حالة تطلب الأمر إستخدامة

    static String getUserEmail(Context context) {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // NewAccount.publishAccount sends this value as user_email, so an empty string is sent
        // when no email was stored.
        return mPreferences.getString("userEmail", "");
    }

    // يقوم بإرجاع رقم العضوية

    static String getUserId(Context context) {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Sent by NewAccount.publishAccount as user_Id, so it is empty when no id was stored.
        return mPreferences.getString("userId", "");
    }
}
