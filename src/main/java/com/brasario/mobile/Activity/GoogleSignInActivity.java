/*
 * Shows the outcome of a Google sign-in to whoever sets signInListener. signIn launches the Google
 * account picker with request code 0, and onActivityResult passes the chosen account to
 * handleSignInResult. That method asks the server whether the email is known, then either
 * registers the account or goes straight to loadSession. loadSession logs in with the Google id
 * token and hands the resulting UserSession to the listener. setSession, saveUserDetails and
 * clearCredentials keep the UserSession singleton and the imc-data preferences in step.
 */
package com.brasario.mobile.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.brasario.mobile.Client.ApiClient;
import com.brasario.mobile.Client.ServiceCallback;
import com.brasario.mobile.Data.AddDataToFile;
import com.brasario.mobile.Data.DataStorage;
import com.brasario.mobile.R;
import com.brasario.mobile.callback2.ResultListener;
import com.brasario.mobile.datasync.ServerRequests;
import com.brasario.mobile.model.UserSession;
import com.brasario.mobile.session.SessionManager;
import com.brasario.mobile.text.Logger;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.io.File;

import org.json.JSONObject;

public class GoogleSignInActivity extends BaseActivity {

    /**
     * Created on the first sign-in result and reused for later ones.
     */
    ServerRequests accountChecker;

    /**
     * Receives either the logged-in UserSession or an error code and message. Every callback
     * checks it for null, so if it is unset the outcome is dropped without notice.
     */
    public ResultListener signInListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without requestIdToken, Google returns no id token, and both signUpWithGoogle and
        // logInWithGoogle send acc.getIdToken().
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getResources().getString(R.string.google_server_client_id))
                .build();
        // A ProxyActivity gets no client here, so signIn on it relies on googleSignInClient
        // already holding a value.
        if (!(this instanceof ProxyActivity)) {
            googleSignInClient = GoogleSignIn.getClient(this, gso);
        }
    }

    /**
     * Stored tickets are cleared before the new session becomes current and its details are
     * written to preferences, so tickets held in memory or in tickets.txt do not carry over to it.
     */
    public void setSession(UserSession s) {
        clearSavedTickets(this);
        UserSession.setInstance(s);
        saveUserDetails(s);
    }

    /**
     * Creates the server-side account from the Google profile and id token. On success it
     * continues into loadSession, so a first-time user ends up logged in through the same path as
     * a returning one.
     */
    private void registerAccount(final GoogleSignInAccount acc) {
        ApiClient.SignUpApi.signUpWithGoogle(acc.getEmail(), acc.getDisplayName(), acc.getId(), acc.getIdToken(), new Logger() {
            @Override
            public void logMessages(int responseCode, String content, String... args) {
                // Only the answers "1" or "2" count as a successful sign-up. Any other content
                // hides the loader and shows a generic toast, and the listener is not called.
                if (content.equals("1") || content.equals("2")) {
                    loadSession(acc);
                } else {
                    hideLoader(loaderView);
                    Toast.makeText(GoogleSignInActivity.this, "Error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void logThrowable(int responseCode, String content, Throwable e) {
                if (signInListener != null) {
                    signInListener.onError(responseCode, content);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the code signIn passes to startActivityForResult; other results are
        // left to the base class.
        if (requestCode == 0) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        if (accountChecker == null) {
            accountChecker = new ServerRequests();
        }

        try {
            // getResult throws ApiException when the user cancels or Google sign-in fails. The
            // catch below reports that as code 0 with the cannot_sign_in_with_google message.
            final GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            accountChecker.checkUserExists(account.getEmail(), new Logger() {
                @Override
                public void logMessages(int responseCode, String content, String... args) {
                    // The literal "false" means the email is unknown, so the account is
                    // registered. Otherwise the answer is parsed as JSON. For example,
                    // {"google":true} goes to loadSession, while {"google":false}, a missing key
                    // or non-JSON text all fall through to registerAccount.
                    if (content.equals("false")) {
                        registerAccount(account);
                    } else {
                        try {
                            JSONObject json = new JSONObject(content);
                            if (json.getBoolean("google")) {
                                loadSession(account);
                            } else {
                                registerAccount(account);
                            }
                        } catch (Exception e) {
                            registerAccount(account);
                        }
                    }
                }

                @Override
                public void logThrowable(int responseCode, String content, Throwable e) {
                    if (GoogleSignInActivity.this.signInListener != null) {
                        GoogleSignInActivity.this.signInListener.onError(responseCode, content);
                    }
                }
            });


        } catch (ApiException e) {
            e.printStackTrace();
            if (this.signInListener != null) {
                this.signInListener.onError(0, getResources().getString(R.string.cannot_sign_in_with_google));
            }
        }
    }

    private void loadSession(GoogleSignInAccount acc) {
        ApiClient.LogInApi.logInWithGoogle(acc.getEmail(), acc.getId(), acc.getIdToken(), new ServiceCallback<UserSession>(UserSession.class) {
            @Override
            public void onResponse(int statusCode, UserSession result, String... msg) {
                // A response without a token is reported as a sign-in failure carrying the
                // server's status code, rather than passed on as a session.
                if (result.getToken() != null) {
                    if (GoogleSignInActivity.this.signInListener != null) {
                        GoogleSignInActivity.this.signInListener.onResult(result);
                    }
                } else if (GoogleSignInActivity.this.signInListener != null) {
                    GoogleSignInActivity.this.signInListener.onError(statusCode, getResources().getString(R.string.cannot_sign_in_with_google));
                }
            }

            @Override
            public void onError(int error, String errorMsg, Throwable t) {
                if (GoogleSignInActivity.this.signInListener != null) {
                    GoogleSignInActivity.this.signInListener.onError(error, errorMsg);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void signIn() {
        // Must be called only after onCreate has set googleSignInClient. The 0 here is the code
        // onActivityResult checks for.
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 0);
    }

    public void clearSavedTickets(Context c) {
        DataStorage.clearTickets();
        // Clears the in-memory tickets, then runs an AddDataToFile task on tickets.txt in the
        // app's files directory with no items. The cast picks the varargs overload with a null
        // array.
        AddDataToFile<String> a = new AddDataToFile<>(String.class, new File(String.valueOf(c.getFilesDir()) + "/tickets.txt"), true, false);
        a.execute((String[]) null);
    }

    private void saveUserDetails(UserSession u) {
        // The keys written here are the same four that clearCredentials removes, so the two
        // methods must change together.
        SharedPreferences p = getSharedPreferences("imc-data", Context.MODE_PRIVATE);
        if (p != null) {
            SharedPreferences.Editor editor = p.edit();
            editor.putString(SessionManager.WEB_TOKEN_KEY, u.getToken());
            editor.putString(SessionManager.USER_EMAIL_KEY, u.getUser().getEmail());
            editor.putString(SessionManager.USER_ID_KEY, u.getUser().getId());
            editor.putString(SessionManager.FULL_NAME_KEY, u.getUser().getFullName());
            // apply writes to disk asynchronously, so a read made right after this in the same
            // process still sees the new values.
            editor.apply();
        }
    }

    public void clearCredentials() {

        SharedPreferences p = getSharedPreferences("imc-data", Context.MODE_PRIVATE);
        if (p != null) {
            SharedPreferences.Editor editor = p.edit();
            editor.remove(SessionManager.WEB_TOKEN_KEY);
            editor.remove(SessionManager.USER_EMAIL_KEY);
            editor.remove(SessionManager.USER_ID_KEY);
            editor.remove(SessionManager.FULL_NAME_KEY);
            // commit writes synchronously, so the credentials are gone from disk before the
            // singleton is cleared below.
            editor.commit();
        }
        UserSession.setInstance(null);
    }
}
