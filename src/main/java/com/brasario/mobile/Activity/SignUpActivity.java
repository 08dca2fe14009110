/*
 * Signs a new user up with a name, email and a password typed twice, then logs the user in. Input
 * is validated locally before SignUpApi.signUp runs. Only a result of exactly "1" leads to
 * ServerRequests.fetchAccount and saving the session. A tappable terms span swaps the form for a
 * WebView that loads the configured terms page, and onBackPressed undoes that swap before it ever
 * leaves the screen. The login button forwards to LoginActivity and finishes this screen.
 */
package com.brasario.mobile.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.transition.TransitionManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasario.mobile.Client.ApiClient.SignUpApi;
import com.brasario.mobile.R;
import com.brasario.mobile.callback2.ResultListener;
import com.brasario.mobile.datasync.ServerRequests;
import com.brasario.mobile.model.AppConfig;
import com.brasario.mobile.model.UserSession;
import com.brasario.mobile.text.SpanLinkMovementMethod;
import com.brasario.mobile.text.StringCallback;
import com.brasario.mobile.text.ToggleClickableSpan;
import com.brasario.mobile.widget.NonFocusingNestedScrollView;
import com.brasario.mobile.widget.TypefaceSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpActivity extends GoogleSignInActivity {

    // UI references.
    EditText nameField;
    EditText emailField;
    EditText passwordField;
    protected Button signUpButton;
    EditText retypePasswordField;
    RelativeLayout rootLayout;
    /**
     * Created lazily on the first submission that passes the email check.
     */
    ServerRequests accountService;
    FrameLayout titleFrame;

    /**
     * Its visibility doubles as screen state: visible means the terms page is showing, which
     * onBackPressed checks.
     */
    WebView termsWebView;
    NonFocusingNestedScrollView scrollView;
    TextView backText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        titleFrame = findViewById(R.id.frame_title);
        scrollView = findViewById(R.id.signup_scroll);
        emailField = this.findViewById(R.id.signup_email);
        nameField = this.findViewById(R.id.signup_name);
        termsWebView = findViewById(R.id.web_view);
        termsWebView.getSettings().setJavaScriptEnabled(true);
        rootLayout = findViewById(R.id.root);

        passwordField = this.findViewById(R.id.signup_password);
        retypePasswordField = findViewById(R.id.retype_password);
        signUpButton = findViewById(R.id.btn_sign_up);

        backText = findViewById(R.id.back);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        SpannableString text = new SpannableString(getResources().getString(R.string.terms_conditions));
        // The span is built with three colour resources. On click it uses the terms URL from
        // AppConfig when every link in that chain is non-null, and a built-in default address
        // otherwise.
        ToggleClickableSpan clickableSpan = new ToggleClickableSpan(R.color.orange_new_desing, R.color.blue, R.color.white_background, SignUpActivity.this) {
            @Override
            public void onClick(View view) {
                String termsLink;
                if (null != AppConfig.getInstance() && null != AppConfig.getInstance().getStaticContent()
                        && null != AppConfig.getInstance().getStaticContent().getGeneralTerms()) {
                    termsLink = AppConfig.getInstance().getStaticContent().getGeneralTerms().getLocalizedText();
                } else termsLink = "https://travel-app.example/en/general-terms";

                // getUrl can still yield null; in that case the form stays and nothing loads.
                if (null != termsLink) {
                    TransitionManager.beginDelayedTransition(rootLayout);
                    termsWebView.setVisibility(View.VISIBLE);
                    titleFrame.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    backText.setVisibility(View.GONE);
                    setupToolbar(SignUpActivity.this.getResources().getString(R.string.terms_conditions_big_first_letter));
                    termsWebView.loadUrl(termsLink);
                }
            }
        };
        // Both spans cover the whole string, so the full terms label is clickable and drawn in the
        // semibold font.
        text.setSpan(clickableSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        Typeface font = android.support.v4.content.res.ResourcesCompat.getFont(this, R.font.hindvadodara_semibold);
        TypefaceSpan boldFontSpan = new TypefaceSpan("", font);
        text.setSpan(boldFontSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        TextView termsTextView = findViewById(R.id.general_terms_text);
        // Without this movement method, clicks on the appended span would not reach its onClick.
        termsTextView.setMovementMethod(new SpanLinkMovementMethod());
        // The space and span are appended to the text the layout already holds, so the link
        // follows it.
        termsTextView.append(" ");
        termsTextView.append(text);

        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignUpActivity.this, LoginActivity.class);
                intent.putExtra("calling_activity", "signupactivity");
                // FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target to
                // LoginActivity, and finishing removes sign-up from the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                SignUpActivity.this.finish();
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View signUp_button) {

                // Checks run in a fixed order: empty fields, email pattern, password match, then a
                // minimum length of six. Only the first failure is reported.
                if (emailField.getText().toString().equals("") || nameField.getText().toString().equals("") || passwordField.getText().toString().equals("") || retypePasswordField.getText().toString().equals("")) {
                    showOkDialog(getResources().getString(R.string.error),
                            getResources().getString(R.string.fields_not_set));
                } else {

                    Pattern pattern = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");
                    Matcher matcher = pattern.matcher(emailField.getText().toString());
                    boolean matchFound = matcher.matches();

                    if (!matchFound) {
                        showOkDialog(getResources().getString(R.string.error),
                                getResources().getString(R.string.not_valid_email));
                    } else {

                        if (accountService == null)
                            accountService = new ServerRequests();

                        // A mismatch clears both password fields; a password that is only too
                        // short keeps them.
                        if (!passwordField.getText().toString().equals(retypePasswordField.getText().toString())) {
                            passwordField.setText("");
                            retypePasswordField.setText("");
                            showOkDialog(getResources().getString(R.string.error), getResources().getString(R.string.password_mismatch));
                        } else if (passwordField.getText().toString().length() < 6) {
                            showOkDialog(getResources().getString(R.string.error), getResources().getString(R.string.at_least_six));
                        } else {

                            // The loader is shown only while resumed, but every callback path
                            // below hides it anyway.
                            if (isResumed) showLoader(loaderView);
                            SignUpApi.signUp(emailField.getText().toString(), nameField.getText().toString(), passwordField.getText().toString(), new StringCallback() {
                                @Override
                                public void onResponse(int responseCode, String result, String... alternativeMessages) {
                                    try {
                                        // Only the exact string "1" counts as success. Null or
                                        // anything else is treated as an existing account and
                                        // clears the form.
                                        if (result == null || !result.equals("1")) {
                                            showAlreadySignedUp();
                                        } else {
                                            // The email and password are read from the fields
                                            // again at callback time, not from the values that
                                            // were submitted.
                                            accountService.fetchAccount(emailField.getText().toString(), passwordField.getText().toString(), new ResultListener() {
                                                @Override
                                                public void onResult(UserSession response) {
                                                    hideLoader(loaderView);
                                                    setSession(response);
                                                    Toast.makeText(SignUpActivity.this, getResources().getString(R.string.successful_registration), Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onError(int responseCode, String result) {
                                                    hideLoader(loaderView);
                                                    showErrorDialog(responseCode, result);
                                                }

                                            });
                                        }
                                    } catch (Exception e) {
                                        hideLoader(loaderView);
                                        Toast.makeText(SignUpActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                                        showAlreadySignedUp();
                                    }

                                }

                                @Override
                                public void onError(int errorCode, final String errorResponse, Throwable responseBody) {
                                    hideLoader(loaderView);
                                    showErrorDialog(errorCode, errorResponse);

                                }

                            });

                        }

                    }
                }
            }
        });
    }

    /**
     * Hides the loader and clears all four fields before informing the user.
     */
    private void showAlreadySignedUp() {
        hideLoader(loaderView);
        passwordField.setText("");
        retypePasswordField.setText("");
        emailField.setText("");
        nameField.setText("");
        showOkDialog(getResources().getString(R.string.message), getResources().getString(R.string.already_signed_up));
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Posting with a zero delay runs hideKeyboard on a later pass of the main looper, after
        // onResume has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideKeyboard();
            }
        }, 0);
    }


    @Override
    public void onBackPressed() {
        // While the terms page is visible, back restores the form, title and back text instead of
        // leaving the screen.
        if (termsWebView.getVisibility() == View.VISIBLE) {
            TransitionManager.beginDelayedTransition(rootLayout);
            hideLoader(loaderView);
            termsWebView.setVisibility(View.GONE);
            backText.setVisibility(View.VISIBLE);
            titleFrame.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

}
