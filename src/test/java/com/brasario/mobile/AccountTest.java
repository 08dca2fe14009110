/*
 * Robolectric tests of the account flows: logging in from the login tab, Google sign-in, sign-up
 * form checks, logout and the terms link. Each test gets a Device from SearchTest.searchForm,
 * often creates the account straight through ApiClient first, then acts on views by id with step
 * strings. It checks toasts, dialog text, visible fragments and the session that
 * UserSession.loadSession reads back from storage. The static helpers are package-visible, so
 * other tests in the package can call them.
 */
package com.brasario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.brasario.mobile.Activity.SearchActivity;
import com.brasario.mobile.Activity.SignUpActivity;
import com.brasario.mobile.Client.ApiClient;
import com.brasario.mobile.model.UserSession;
import com.brasario.mobile.text.Logger;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Expected texts are read from the app's resources, so the assertions follow the app's own
     * strings rather than copies of them.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Creates the account through the API client, bypassing the UI. The Logger ignores the
     * outcome, so a failed registration shows up only in later assertions. settle then gives the
     * request up to 5000 ms, with the device's main looper running.
     */
    static void register(Device device, String email, String password) throws Exception {
        ApiClient.SignUpApi.signUp(email, "Ana Horvat", password, new Logger() {
            public void logThrowable(int code, String body, Throwable t) {
            }

            public void logMessages(int code, String body, String... more) {
            }
        });
        device.settle(5000);
    }

    /**
     * Opens the search form and taps the login tab, leaving the login fragment on screen.
     */
    static Device loginTab() throws Exception {
        Device device = SearchTest.searchForm();
        device.step("click:login");
        return device;
    }

    /**
     * Each step settles afterwards, so the login answer has been handled by the time this returns.
     */
    static void logIn(Device device, String email, String password) throws Exception {
        device.step("text:email=" + email);
        device.step("text:password=" + password);
        device.step("click:btn_sign_in");
    }

    @Test
    public void loggingInSavesTheSessionForTheNextStart() throws Exception {
        Device device = loginTab();
        // The address and password registered here are the ones the login uses below.
        register(device, "ana@example.com", "secret1");
        logIn(device, "ana@example.com", "secret1");
        assertEquals(context.getString(R.string.successful_login), ShadowToast.getTextOfLatestToast());
        assertTrue(((SearchActivity) device.current()).homeFragment.isVisible());
        // Clearing the in-memory instance makes loadSession read what was stored, as a fresh start
        // would.
        UserSession.setInstance(null);
        UserSession restored = UserSession.loadSession(context);
        assertEquals("ana@example.com", restored.getUser().getEmail());
        assertEquals("Ana Horvat", restored.getUser().getFullName());
    }

    @Test
    public void aWrongPasswordShowsTheServerCodesMessage() throws Exception {
        Device device = loginTab();
        register(device, "ana@example.com", "secret1");
        // The password differs from the registered one, so the dialog must show the text of the
        // resource gbb_api_user_log_in_error_701.
        logIn(device, "ana@example.com", "secret2");
        assertEquals(context.getString(R.string.gbb_api_user_log_in_error_701), SearchTest.dialogBody());
        // A failed login leaves no stored session.
        assertNull(UserSession.loadSession(context));
    }

    @Test
    public void anInvalidEmailIsRefusedWithoutARequest() throws Exception {
        Device device = loginTab();
        // The server's last query map is kept, so assertSame below proves that no request replaced
        // it. The address has no '@', so it is refused before anything is sent.
        Map<String, String> before = Device.api.lastQuery;
        logIn(device, "ana.example.com", "secret1");
        assertEquals(context.getString(R.string.invalid_email), SearchTest.dialogBody());
        assertSame(before, Device.api.lastQuery);
    }

    /** Taps Google sign-in and answers it, as the Play services sign-in would, with a new account. */
    static Intent signInWithGoogle(Device device) throws Exception {
        // Google sign-in targets another package, so Device records its intent in outside instead
        // of starting an activity; the newest entry is the one to answer.
        device.step("click:btn_sign_in_google");
        Intent signIn = device.outside.get(device.outside.size() - 1);
        // Answers that intent with RESULT_OK and extras carrying the new account's email, display
        // name, id and token.
        shadowOf(device.current()).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra("email", "marko@example.com").putExtra("displayName", "Marko Marić")
                .putExtra("id", "g-42").putExtra("idToken", "id-token"));
        return signIn;
    }

    @Test
    public void googleSignInOfANewAccountSignsUpAndLogsIn() throws Exception {
        Device device = loginTab();
        // Checks that the recorded intent asked for Google sign-in, then settles so the resulting
        // sign-up and login can finish and store the session.
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signInWithGoogle(device).getAction());
        device.settle(5000);
        UserSession session = UserSession.loadSession(context);
        assertEquals("marko@example.com", session.getUser().getEmail());
        assertEquals("Marko Marić", session.getUser().getFullName());
    }

    @Test
    public void aGoogleSignInAnsweredAfterLeavingTheLoginTabIsDropped() throws Exception {
        Device device = loginTab();
        signInWithGoogle(device);
        // The home tab is tapped after the sign-in result has been handed to the activity; settle
        // then runs whatever that result started.
        device.find("home").performClick();
        device.settle(5000);
        // Home must still be the fragment shown.
        assertTrue(((SearchActivity) device.current()).homeFragment.isVisible());
    }

    @Test
    public void aCancelledSignInOrAnotherResultIsNoLogin() throws Exception {
        Device device = loginTab();
        device.step("click:btn_sign_in_google");
        Intent signIn = device.outside.get(device.outside.size() - 1);
        // A cancelled result with no data must show the cannot-sign-in toast.
        shadowOf(device.current()).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        device.settle(5000);
        assertEquals(context.getString(R.string.cannot_sign_in_with_google), ShadowToast.getTextOfLatestToast());
        // Resetting the toasts lets the null check below see only what the next call shows.
        ShadowToast.reset();
        ((SearchActivity) device.current()).onActivityResult(1234, Activity.RESULT_OK, null);
        // An OK result under the unrelated request code 1234 must show no toast and store no
        // session.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(UserSession.loadSession(context));
    }

    @Test
    public void signUpChecksItsFormThenCreatesTheAccount() throws Exception {
        Device device = SearchTest.searchForm();
        device.step("click:settings");
        device.step("click:register");
        assertTrue(device.current() instanceof SignUpActivity);
        // Each row holds name, email, password, retyped password and the name of the string
        // resource the dialog must show. The rows run from all fields empty, through an address
        // without '@' and mismatched passwords, to a password of three characters.
        String[][] cases = {
                {"", "", "", "", "fields_not_set"},
                {"Ana Horvat", "ana.example.com", "secret1", "secret1", "not_valid_email"},
                {"Ana Horvat", "ana@example.com", "secret1", "secret2", "password_mismatch"},
                {"Ana Horvat", "ana@example.com", "abc", "abc", "at_least_six"}};
        for (String[] c : cases) {
            device.step("text:signup_name=" + c[0]);
            device.step("text:signup_email=" + c[1]);
            device.step("text:signup_password=" + c[2]);
            device.step("text:retype_password=" + c[3]);
            device.step("click:btn_sign_up");
            // Looks the resource up by its name at run time; the name is also the assertion
            // message, so a failure shows which row broke.
            assertEquals(c[4], context.getString(context.getResources().getIdentifier(c[4], "string", context.getPackageName())), SearchTest.dialogBody());
        }
        // The last row left name and email valid, so only the two password fields need six
        // characters for the sign-up to succeed.
        device.step("text:signup_password=secret1");
        device.step("text:retype_password=secret1");
        device.step("click:btn_sign_up");
        assertEquals(context.getString(R.string.successful_registration), ShadowToast.getTextOfLatestToast());
        assertEquals("ana@example.com", UserSession.loadSession(context).getUser().getEmail());
        // The loader is hidden again once the request has finished.
        assertEquals(View.GONE, ((SignUpActivity) device.current()).loaderView.getVisibility());
    }

    @Test
    public void anEmailAlreadyTakenIsReported() throws Exception {
        Device device = SearchTest.searchForm();
        // The address is registered first, so the form's sign-up meets an account that already
        // exists.
        register(device, "ana@example.com", "secret1");
        device.step("click:settings");
        device.step("click:register");
        device.step("text:signup_name=Ana Horvat");
        device.step("text:signup_email=ana@example.com");
        device.step("text:signup_password=secret9");
        device.step("text:retype_password=secret9");
        device.step("click:btn_sign_up");
        assertEquals(context.getString(R.string.already_signed_up), SearchTest.dialogBody());
    }

    @Test
    public void loggingOutFromTheTabClearsTheSession() throws Exception {
        Device device = loginTab();
        register(device, "ana@example.com", "secret1");
        logIn(device, "ana@example.com", "secret1");
        // Tapping the login tab while logged in opens a dialog that names the user and asks before
        // logging out.
        device.step("click:login");
        assertTrue(SearchTest.dialogBody().startsWith(context.getString(R.string.you_are_logged_as) + " Ana Horvat"));
        // Answering yes removes the stored session and brings back the login fragment.
        device.step("click:yes");
        assertNull(UserSession.loadSession(context));
        assertTrue(((SearchActivity) device.current()).loginFragment.isVisible());
    }

    @Test
    public void theTermsLinkLoadsTheTermsPage() throws Exception {
        Device device = loginTab();
        // Clicks the first clickable span in the terms text.
        device.step("span:general_terms_text");
        // The page is shown in the WebView with the id forgot_password_view, and back hides it
        // again instead of leaving the screen.
        WebView web = (WebView) device.find("forgot_password_view");
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(Device.api.host() + "/pages/terms-en.html", shadowOf(web).getLastLoadedUrl());
        device.step("back");
        assertEquals(View.GONE, web.getVisibility());
    }
}
