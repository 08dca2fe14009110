/*
 * Rebuilds the signed-in user's session from private shared preferences, returning null unless all
 * four session values are present.
 */
package com.brasario.mobile.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.brasario.mobile.model.UserSession;

public class SessionManager {

    public static final String FULL_NAME_KEY = sessionKey("fullName");
    public static final String USER_ID_KEY = sessionKey("userId");
    public static final String USER_EMAIL_KEY = sessionKey("userEmail");
    public static final String WEB_TOKEN_KEY = sessionKey("webToken");

    /**
     * Prefixes every stored key, so "userId" becomes "session-userId".
     */
    static String sessionKey(String key) {
        return "session-" + key;
    }

    public static UserSession loadSession(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("imc-data", Context.MODE_PRIVATE);

        String userId = sharedPreferences.getString(USER_ID_KEY, "");
        String userEmail = sharedPreferences.getString(USER_EMAIL_KEY, "");
        String webToken = sharedPreferences.getString(WEB_TOKEN_KEY, "");
        String fullName = sharedPreferences.getString(FULL_NAME_KEY, "");

        // Missing keys read as the empty default, so a single absent or empty value of the four
        // means no session at all.
        if (userId.equals("") || userEmail.equals("") || webToken.equals("") || fullName.equals("")) {
            return null;

        }


        UserSession userSession = new UserSession();
        userSession.setToken(webToken);
        userSession.setUserDetails(userId, userEmail, fullName);

        return userSession;
    }

}
