/*
 * Stand-in for Google sign-in's account: the account that a sign-in result Intent carries in its
 * extras (email, displayName, id, idToken), since no Google account service runs here.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInAccount {
    private final String email;
    private final String displayName;
    private final String id;
    private final String idToken;

    GoogleSignInAccount(Intent data) {
        email = data.getStringExtra("email");
        displayName = data.getStringExtra("displayName");
        id = data.getStringExtra("id");
        idToken = data.getStringExtra("idToken");
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
