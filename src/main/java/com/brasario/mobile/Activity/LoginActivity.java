/*
 * Runs the login screen: an email and password form, a Google sign-in button, and links to
 * registration, the general terms and password reset. Both sign-in paths share one ServerRequests
 * held in loginService, which is created on first use. On success they store the session and leave
 * through finishWithSuccess, which reports RESULT_OK to the caller. The forgot-password and terms
 * links reuse one WebView that takes the form's place, and onBackPressed swaps the form back
 * instead of closing the screen. onCreate looks up the views before the span helpers use them.
 */
package com.brasario.mobile.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.transition.TransitionManager;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.transition.Slide;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brasario.mobile.Data.Constants;
import com.brasario.mobile.R;
import com.brasario.mobile.callback2.ResultListener;
import com.brasario.mobile.datasync.ServerRequests;
import com.brasario.mobile.model.AppConfig;
import com.brasario.mobile.model.UserSession;
import com.brasario.mobile.text.SpanLinkMovementMethod;
import com.brasario.mobile.text.ToggleClickableSpan;
import com.brasario.mobile.widget.TypefaceSpan;
import com.brasario.mobile.widget.EditTextWithKeyboardHideTrigger;

public class LoginActivity extends GoogleSignInActivity{

    /**
     * Root view for the animated visibility changes; it also takes focus at the end of onCreate,
     * so neither text field starts out focused.
     */
    public RelativeLayout rootOfRoots;

    TextView forgotPasswordButton;
    /**
     * When set, onResume replays a tap on this view each time the screen comes back to the
     * foreground.
     */
    View resumeClickTarget;
    WebView forgotPasswordWebView;
    TextView haveAccountText, termsText;
    ScrollView scrollRoot;
    /**
     * Created lazily by whichever sign-in button is tapped first, then reused by both buttons.
     */
    ServerRequests loginService;
    Bundle savedState=null;


    private Button signInButton;
    private EditTextWithKeyboardHideTrigger emailField;
    private EditTextWithKeyboardHideTrigger passwordField;
    /**
     * Set only by applyCallingTransitions: true when the caller passed "search_activity" as its
     * calling_activity extra.
     */
    public boolean cameFromSearch = false;

    @Override
    protected void onResume() {
        super.onResume();

        if(resumeClickTarget != null) {
            resumeClickTarget.performClick();
        }
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before the screen loses the foreground, so it does not stay open over
        // the next screen.
        hideKeyboard();
        super.onPause();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Runs right after super.onCreate, so the window transitions are set before the screen is
        // shown.
        applyCallingTransitions();

        setContentView(R.layout.activity_login_new);

        setStatusBarColor(R.color.green_button_new);

        forgotPasswordWebView = findViewById(R.id.forgot_password_view);
        // JavaScript is turned on for the pages this shared WebView loads: the password reset page
        // and the general terms.
        forgotPasswordWebView.getSettings().setJavaScriptEnabled(true);
        scrollRoot = findViewById(R.id.scroll_root);
        rootOfRoots = findViewById(R.id.root_of_roots);
        // The root must be focusable in touch mode for the requestFocus call at the end of
        // onCreate to take effect.
        rootOfRoots.setFocusableInTouchMode(true);

        haveAccountText = findViewById(R.id.have_account);
        signInButton = findViewById(R.id.btn_sign_in);
        emailField =  findViewById(R.id.email);
        passwordField =  findViewById(R.id.password);
        termsText = findViewById(R.id.general_terms_text);
        forgotPasswordButton = findViewById(R.id.btn_forgot_password);

        setupRegisterText();
        setupTermsText();

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                hideKeyboard();

                if (loginService == null) {
                    loginService = new ServerRequests();
                }

                // Only the email is checked here; the password is sent as typed, even when it is
                // empty.
                if (!loginService.isValidEmail(emailField.getText().toString())) {
                    loginService.showInvalidEmailError(LoginActivity.this);
                    return;
                }

                // The loader is shown only after validation passes, so an invalid email never
                // leaves a spinner on screen.
                showLoader(loaderView);

                loginService.fetchAccount(emailField.getText().toString(),
                        passwordField.getText().toString(), new ResultListener() {
                            @Override
                            public void onResult(UserSession session) {
                                // The session is stored before finishWithSuccess closes the
                                // screen, so the caller sees a signed-in state when it gets
                                // RESULT_OK.
                                setSession(session);
                                hideLoader(loaderView);
                                showShortToast(getResources()
                                        .getString(R.string.successful_login));
                                finishWithSuccess();

                            }

                            @Override
                            public void onError(int statusCode, String errorMessage) {
                                hideLoader(loaderView);
                                showErrorDialog(statusCode, errorMessage);
                            }
                        });

            }
        });

        LinearLayout google = findViewById(R.id.btn_sign_in_google);
        google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (loginService == null) {
                    loginService = new ServerRequests();
                }
                // Unlike the email path, this path does no local check and shows no loader before
                // the request; the listener is handled the same way.
                loginService.postCallback(new ResultListener() {
                    @Override
                    public void onResult(UserSession session) {
                        setSession(session);
                        hideLoader(loaderView);
                        showShortToast(getResources()
                                .getString(R.string.successful_login));
                        finishWithSuccess();

                    }

                    @Override
                    public void onError(int statusCode, String errorMessage) {
                        hideLoader(loaderView);
                        showErrorDialog(statusCode, errorMessage);
                    }

                }, LoginActivity.this);
            }
        });


        findViewById(R.id.btn_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts a transition so the form hiding and the WebView appearing below are
                // animated together.
                TransitionManager.beginDelayedTransition(rootOfRoots);
                scrollRoot.setVisibility(View.GONE);
                forgotPasswordWebView.setVisibility(View.VISIBLE);

                // A new client is set on each tap; its only job is to hide the loader once the
                // page has finished loading.
                forgotPasswordWebView.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageFinished(WebView view, String url){
                        super.onPageFinished(view, url);
                        hideLoader(loaderView);
                    }
                });

                hideKeyboard();

                setupToolbar(getResources()
                        .getString(R.string.forgot_password_no_questionmark));
                // The toolbar is made visible here and hidden again in onBackPressed when the form
                // comes back.
                toolbar.setVisibility(View.VISIBLE);

                final String url = Constants.forgotPassword;

                forgotPasswordWebView.loadUrl(url);

                showLoader(loaderView);
            }
        });

        // Hides the forgot-password link while a long password is typed
        TextWatcher passwordLenWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, a 26-character password hides the link. Deleting back to 25 shows
                // it again, but only if it was hidden, so typing short passwords starts no
                // transitions.
                if (s.length() > 25) {
                    TransitionManager.beginDelayedTransition(rootOfRoots);
                    forgotPasswordButton.setVisibility(View.GONE);
                } else if (s.length() <= 25 && forgotPasswordButton.getVisibility() == View.GONE) {
                    TransitionManager.beginDelayedTransition(rootOfRoots);
                    forgotPasswordButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        passwordField.addTextChangedListener(passwordLenWatcher);

        // Focus goes to the root rather than the email field, so the keyboard does not open on
        // launch.
        rootOfRoots.requestFocus();

    }

    private void setupTermsText() {
        SpannableString signUpText = new SpannableString(getResources().getString(R.string.terms_conditions));
        // The span covers the whole terms string, so any tap on it opens the terms in the shared
        // WebView.
        ToggleClickableSpan clickable = new ToggleClickableSpan(R.color.orange_new_desing, R.color.blue, R.color.white_background, this) {
            @Override
            public void onClick(View widget) {

                String url;

                // Each level of the app config is checked for null before the localized address is
                // read; if any level is missing, a fixed fallback address is used.
                if (AppConfig.getInstance() != null &&
                        AppConfig.getInstance().getStaticContent() != null
                        && AppConfig.getInstance().getStaticContent().getGeneralTerms() != null) {
                    url = AppConfig.getInstance().getStaticContent().getGeneralTerms().getLocalizedText();
                } else {
                    url = "https://tickets.example/en/general-terms";
                }
                // The localized text can still be null; in that case the tap does nothing.
                if (url != null) {
                    TransitionManager.beginDelayedTransition(rootOfRoots);
                    scrollRoot.setVisibility(View.GONE);
                    forgotPasswordWebView.setVisibility(View.VISIBLE);
                    forgotPasswordWebView.setWebViewClient(new WebViewClient(){
                        @Override
                        public void onPageFinished(WebView view, String url){
                            super.onPageFinished(view, url);
                            hideLoader(loaderView);
                        }
                    });
                    setupToolbar(getResources()
                            .getString(R.string.terms_conditions_big_first_letter));
                    forgotPasswordWebView.loadUrl(url);
                    showLoader(loaderView);
                }
            }

        };
        // An inclusive start means text inserted at the very beginning of the span would also
        // become clickable.
        signUpText.setSpan(clickable, 0, signUpText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        Typeface font = ResourcesCompat.getFont(this, R.font.hindvadodara_semibold);
        TypefaceSpan customTypefaceSpan = new TypefaceSpan("", font);

        signUpText.setSpan(customTypefaceSpan, 0, signUpText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The custom movement method is set on the TextView so taps on the clickable span reach
        // its onClick.
        termsText.setMovementMethod(new SpanLinkMovementMethod());
        // The layout's own text stays in place; a space and the styled link are added after it.
        termsText.append(" ");
        termsText.append(signUpText);
    }

    private void setupRegisterText() {
        SpannableString signUpText = new SpannableString(getResources().getString(R.string.register_big));
        ToggleClickableSpan clickable = new ToggleClickableSpan(R.color.green_button_new, R.color.blue, R.color.transparent, this) {
            @Override
            public void onClick(View widget) {

                // Opening registration also finishes this screen, so pressing back from sign-up
                // does not return here.
                Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
                startActivity(intent);
                finish();
            }

        };
        signUpText.setSpan(clickable, 0, signUpText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        haveAccountText.setMovementMethod(new SpanLinkMovementMethod());
        // setText replaces any text from the layout before the space and the link are appended.
        haveAccountText.setText(getResources().getString(R.string.dont_have_account));
        haveAccountText.append(" ");
        haveAccountText.append(signUpText);
    }

    private void applyCallingTransitions() {
        Intent callingIntent = getIntent();
        // The extra must be present and equal to "search_activity"; any other value gives the
        // default, non-sliding behaviour.
        boolean cameFromSearch = callingIntent.hasExtra("calling_activity") &&
                callingIntent.getExtras().get("calling_activity")
                        .equals("search_activity");
        if (cameFromSearch) {

            // Slide window transitions need API 21, so older devices only get the flag set.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Slide slide = new Slide(Gravity.LEFT);

                // This screen leaves toward the left and enters from the right.
                getWindow().setExitTransition(slide);
                slide = new Slide(Gravity.RIGHT);
                getWindow().setEnterTransition(slide);
            }

            this.cameFromSearch = true;
        } else {
            this.cameFromSearch = false;
        }
    }

    @Override
    public void onBackPressed() {
        // While a page is showing, back closes the WebView and restores the form instead of
        // finishing the screen.
        if (forgotPasswordWebView != null && forgotPasswordWebView.getVisibility() == View.VISIBLE) {
            TransitionManager.beginDelayedTransition(rootOfRoots);
            forgotPasswordWebView.setVisibility(View.GONE);
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
            if (scrollRoot != null) {
                scrollRoot.setVisibility(View.VISIBLE);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow is routed through onBackPressed, so it closes the WebView
                // the same way as the back key.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * The success exit used by both sign-in paths: it hides the keyboard, returns RESULT_OK to the
     * caller and closes this screen.
     */
    public void finishWithSuccess() {
        hideKeyboard();
        setResult(RESULT_OK);
        finish();
    }
}
