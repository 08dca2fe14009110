/*
 * Stand-in for Google sign-in's entry point (play-services-auth needs Google's services): the
 * result Intent carries the account, and a result without one is a cancelled sign-in.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null)
            return new Task<GoogleSignInAccount>(null, new ApiException(12501));
        return new Task<GoogleSignInAccount>(new GoogleSignInAccount(data), null);
    }
}
