/*
 * Builds the login screen hosted by SearchActivity. onCreateView inflates the layout and calls
 * bindViews, then the setup methods wire each control; those methods dereference the fields
 * bindViews fills, so it must run first. Email sign-in checks the address with ServerRequests,
 * shows the host's loader and calls fetchAccount; the other sign-in button goes through
 * postCallback, and on success both hand the session to the activity and go back. The terms link
 * and the forgot-password text swap the scrolling form for one shared WebView, whose client hides
 * the loader when the page finishes. Focusing an input hides the host's bottom navigation, and the
 * keyboard's Done action or a sign-in tap shows it again.
 */
package com.brasario.mobile.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.transition.TransitionManager;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasario.mobile.Activity.BaseActivity;
import com.brasario.mobile.Activity.GoogleSignInActivity;
import com.brasario.mobile.Activity.SearchActivity;
import com.brasario.mobile.Activity.SignUpActivity;
import com.brasario.mobile.Data.Constants;
import com.brasario.mobile.R;
import com.brasario.mobile.callback2.ResultListener;
import com.brasario.mobile.datasync.ServerRequests;
import com.brasario.mobile.model.AppConfig;
import com.brasario.mobile.model.UserSession;
import com.brasario.mobile.text.SpanLinkMovementMethod;
import com.brasario.mobile.text.ToggleClickableSpan;
import com.brasario.mobile.widget.EditTextWithKeyboardHideTrigger;
import com.brasario.mobile.widget.TypefaceSpan;

import pl.droidsonroids.gif.GifImageView;

/**
 * Nearly every handler casts getActivity() to BaseActivity or SearchActivity, so the hosting
 * activity must be both or the cast throws ClassCastException.
 */
public class LoginFragment extends Fragment {

    private EditTextWithKeyboardHideTrigger emailField;
    private EditTextWithKeyboardHideTrigger passwordField;
    TextView termsText;
    /**
     * One WebView serves both the terms page and the forgot-password page; each opener installs a
     * new WebViewClient before loading, replacing the one set earlier.
     */
    public WebView webView;
    /**
     * Holds the login form and is set GONE whenever webView is shown in its place.
     */
    public ScrollView scrollView;
    TextView forgotPasswordText;
    private Button signInButton;
    /**
     * bindViews makes this layout focusable in touch mode so focusRoot can take focus away from
     * the two inputs.
     */
    public RelativeLayout rootLayout;
    TextView registerText;
    View rootView;

    @Override
    public void onResume() {
        super.onResume();
        // Inputs are emptied on every resume, so typed credentials do not survive leaving and
        // returning to the screen.
        clearInputs();
        // If the host's login menu item exists but is not checked, clicking loginTab brings the
        // bottom navigation's selection in line with this screen.
        if (isVisible() && ((SearchActivity)getActivity()).loginMenuItem != null) {
            if (!((SearchActivity)getActivity()).loginMenuItem.isChecked())
                ((SearchActivity) getActivity()).loginTab.performClick();
        }
    }

    /**
     * Any exception is swallowed, including the NullPointerException thrown when the fields are
     * still unset before onCreateView, so this can be called at any point in the lifecycle.
     */
    public void clearInputs() {
        try {
            emailField.setText("");
            passwordField.setText("");
        } catch (Exception ignored) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.activity_login_new, container, false);
        // Must come before the setup calls below, which all use the views bound here.
        bindViews();
        ((BaseActivity) getActivity()).adjustLayoutForLanguage(rootView);

        setupRegisterText();

        setupTermsText();

        setupSignInButton();

        setupGoogleSignIn();

        setupForgotPassword();

        setupPasswordWatcher();

        setupEditorActions();

        setupFocusListeners();

        // Called last so focus lands on the root layout and neither input starts focused.
        focusRoot();

        return rootView;
    }

    public void focusRoot() {
        rootLayout.requestFocus();
    }

    /**
     * Created lazily by whichever sign-in button is clicked first and reused by both after that.
     */
    ServerRequests authService;
    public void setupEditorActions() {
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Done on the password field goes through the same path as tapping the button:
                // focus leaves the inputs, the keyboard closes, the navigation comes back, then
                // performClick runs the email sign-in.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    focusRoot();
                    ((BaseActivity) getActivity()).hideKeyboard();
                    ((SearchActivity) getActivity()).bottomNavigation.setVisibility(View.VISIBLE);
                    signInButton.performClick();
                }
                // Returning false leaves the event unconsumed, so the default editor-action
                // handling still runs afterwards.
                return false;
            }
        });

        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Done on the email field only dismisses the keyboard and restores the navigation;
                // it does not submit.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    focusRoot();
                    ((BaseActivity) getActivity()).hideKeyboard();
                    ((SearchActivity) getActivity()).bottomNavigation.setVisibility(View.VISIBLE);

                }

                return false;
            }
        });
    }

    public void setupFocusListeners() {
        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Only gaining focus hides the bottom navigation; losing focus does nothing, and
                // the navigation returns through Done or a sign-in tap.
                if (b) {
                    ((SearchActivity) getActivity()).bottomNavigation.setVisibility(View.GONE);
                }
            }
        });

        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    ((SearchActivity) getActivity()).bottomNavigation.setVisibility(View.GONE);
                }
            }
        });
    }


    public void setupPasswordWatcher() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Hide the forgot password link while a long password is typed
                if (charSequence.length() > 25) {
                    // beginDelayedTransition animates the layout change from the visibility switch
                    // on the next line.
                    TransitionManager.beginDelayedTransition(rootLayout);
                    forgotPasswordText.setVisibility(View.GONE);
                } else if (charSequence.length() <= 25 && forgotPasswordText.getVisibility() == View.GONE) {
                    TransitionManager.beginDelayedTransition(rootLayout);
                    forgotPasswordText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };

        passwordField.addTextChangedListener(textWatcher);
    }


    /**
     * Also publishes this layout's gif view as the activity's loaderView, which every showLoader
     * and hideLoader call in this class targets.
     */
    public void bindViews() {
        ((BaseActivity) getActivity()).loaderView = (GifImageView) rootView.findViewById(R.id.gifView);

        webView = (WebView)  rootView.findViewById(R.id.forgot_password_view);
        webView.getSettings().setJavaScriptEnabled(true);
        Object obj = new Object() {
            @JavascriptInterface
            public void showProcessingImage() {
                Toast.makeText(getActivity(), "Klik", Toast.LENGTH_SHORT).show();
            }
        };

        // Pages loaded into webView can call submit.showProcessingImage() from JavaScript, which
        // shows a short toast; JavaScript is switched on just above so such calls can run.
        webView.addJavascriptInterface(obj, "submit");
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_root);

        rootLayout = (RelativeLayout) rootView.findViewById(R.id.root_of_roots);
        // requestFocus on a plain layout fails in touch mode unless it is focusable in touch mode,
        // which focusRoot depends on.
        rootLayout.setFocusableInTouchMode(true);

        registerText = (TextView) rootView.findViewById(R.id.have_account);

        signInButton = (Button) rootView.findViewById(R.id.btn_sign_in);
        emailField = (EditTextWithKeyboardHideTrigger) rootView.findViewById(R.id.email);
        passwordField = (EditTextWithKeyboardHideTrigger) rootView.findViewById(R.id.password);

        // Each new view starts with empty inputs whatever text the layout restores.
        emailField.setText("");
        passwordField.setText("");
        termsText = (TextView) rootView.findViewById(R.id.general_terms_text);
        forgotPasswordText = (TextView) rootView.findViewById(R.id.btn_forgot_password);
    }

    public void setupSignInButton() {
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is captured at click time; both callbacks use this reference after
                // first checking that the fragment is still attached.
                final SearchActivity searchActivity = ((SearchActivity) getActivity());
                searchActivity.hideKeyboard();

                if (authService == null) {
                    authService = new ServerRequests();
                }
                // The address is checked before the loader appears, so an invalid one only shows a
                // dialog and sends nothing. The password is not checked here and is sent as typed,
                // even when empty.
                if (!authService.isValidEmail(emailField.getText().toString())) {
                    searchActivity.showOkDialog(getResources().getString(R.string.error), getResources().getString(R.string.invalid_email));
                    return;
                }

                ((BaseActivity) getActivity()).showLoader(((BaseActivity) getActivity()).loaderView);
                searchActivity.bottomNavigation.setVisibility(View.VISIBLE);

                authService.fetchAccount(emailField.getText().toString(), passwordField.getText().toString(), new ResultListener() {
                    @Override
                    public void onResult(UserSession result) {
                        // A result that arrives after the fragment has been detached is dropped.
                        if (getActivity() == null)
                            return;
                        searchActivity.setSession(result);
                        searchActivity.hideLoader(searchActivity.loaderView);
                        searchActivity.showShortToast(getResources().getString(R.string.successful_login));
                        // Going back leaves the login screen once the session has been stored.
                        searchActivity.onBackPressed();
                    }

                    @Override
                    public void onError(int code, String error) {
                        if (getActivity() == null)
                            return;
                        // The loader is hidden before the error dialog, passing on the server's
                        // code and message.
                        searchActivity.hideLoader(searchActivity.loaderView);
                        searchActivity.showErrorDialog(code, error);
                    }
                });
            }
        });
    }

    public void setupTermsText() {
        // The whole terms string becomes one clickable span appended after the text already in
        // termsText.
        SpannableString termsToSpan = new SpannableString(getResources().getString(R.string.terms_conditions));
        ToggleClickableSpan clickableSpan = new ToggleClickableSpan(R.color.orange_new_desing, R.color.blue,
                R.color.white_background, getActivity()) {
            @Override
            public void onClick(View view) {
                ((SearchActivity) getActivity()).bottomNavigation.setVisibility(View.GONE);

                String link;
                // The localized general-terms text from AppConfig is used as the URL when every
                // step of the chain is non-null; if any step is null, the fixed address below is
                // used.
                if (AppConfig.getInstance() != null && AppConfig.getInstance().getStaticContent() != null &&
                        AppConfig.getInstance().getStaticContent().getGeneralTerms() != null) {
                    link = AppConfig.getInstance().getStaticContent().getGeneralTerms().getLocalizedText();
                } else {
                    link = "https://travel.example/en/general-terms";
                }
                // getLocalizedText may still return null, in which case the click only hides the
                // bottom navigation.
                if (link != null) {
                    scrollView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    webView.setWebViewClient(new WebViewClient() {
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            try {
                                // The loader is hidden only while the fragment is visible, and
                                // exceptions are swallowed because the activity may be gone when a
                                // slow page finishes.
                                if (isVisible())
                                    ((SearchActivity) getActivity()).hideLoader(((BaseActivity) getActivity()).loaderView);
                            } catch (Exception ignored) {

                            }
                        }
                    });
                    ((SearchActivity) getActivity()).setupToolbar(getResources().getString(R.string.terms_conditions_big_first_letter));
                    // The loader is shown right after loading starts; onPageFinished above hides
                    // it.
                    webView.loadUrl(link);
                    ((SearchActivity) getActivity()).showLoader(((BaseActivity) getActivity()).loaderView);
                }
            }
        };
        termsToSpan.setSpan(clickableSpan, 0, termsToSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        try {
            // If the font cannot be loaded, the span stays clickable and keeps the default
            // typeface.
            Typeface viewFont = ResourcesCompat.getFont(getActivity(), R.font.hindvadodara_semibold);
            TypefaceSpan boldFont = new TypefaceSpan("", viewFont);
            termsToSpan.setSpan(boldFont, 0, termsToSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } catch (Exception ignored) {

        }
        // Without this movement method, taps on the text would not reach the ToggleClickableSpan.
        termsText.setMovementMethod(new SpanLinkMovementMethod());
        // This appends rather than sets, so the result is the layout's own text, a space, then the
        // terms link.
        termsText.append(" ");
        termsText.append(termsToSpan);
    }

    public void setupRegisterText() {
        // Unlike termsText, the text is set first and then the span is appended, giving the
        // dont_have_account text, a space, then the clickable register_big text.
        SpannableString registerToSpan = new SpannableString(getResources().getString(R.string.register_big));
        ToggleClickableSpan registerToSpanClickable = new ToggleClickableSpan(R.color.green_button_new, R.color.blue,
                R.color.transparent, getActivity()) {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SignUpActivity.class);
                startActivity(intent);
                // The host activity is finished after SignUpActivity starts, so pressing back from
                // sign-up does not return here.
                getActivity().finish();
            }
        };
        registerToSpan.setSpan(registerToSpanClickable, 0, registerToSpan.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        registerText.setMovementMethod(new SpanLinkMovementMethod());
        registerText.setText(getResources().getString(R.string.dont_have_account));
        registerText.append(" ");
        registerText.append(registerToSpan);
    }

    public void setupForgotPassword() {
        rootView.findViewById(R.id.btn_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same swap as the terms link: the form is hidden and the shared WebView shown,
                // with the loader hidden on page finish while the fragment is visible.
                scrollView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                ((SearchActivity) getActivity()).bottomNavigation.setVisibility(View.GONE);

                webView.setWebViewClient(new WebViewClient() {
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        try {
                            if (isVisible())
                                ((SearchActivity) getActivity()).hideLoader(((BaseActivity) getActivity()).loaderView);
                        } catch (Exception ignored) {

                        }
                    }
                });

                ((SearchActivity) getActivity()).hideKeyboard();
                ((SearchActivity) getActivity()).setupToolbar(getResources().getString(R.string.forgot_password_no_questionmark));
                ((SearchActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
                // The forgot-password page address comes from Constants.forgotPassword.
                String link = Constants.forgotPassword;
                webView.loadUrl(link);
                ((SearchActivity) getActivity()).showLoader(((BaseActivity) getActivity()).loaderView);
            }
        });
    }

    public void setupGoogleSignIn() {
        // This button reads neither input; postCallback receives the listener and the host
        // activity.
        LinearLayout googleSignInButton = (LinearLayout) rootView.findViewById(R.id.btn_sign_in_google);
        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (authService == null)
                    authService = new ServerRequests();
                final SearchActivity searchActivity = ((SearchActivity) getActivity());
                searchActivity.showLoader(searchActivity.loaderView);
                searchActivity.bottomNavigation.setVisibility(View.VISIBLE);
                authService.postCallback(new ResultListener() {
                    @Override
                    public void onResult(UserSession result) {
                        // As on the email path, a result that arrives after the fragment was
                        // detached is dropped.
                        if (getActivity() == null)
                            return;
                        // On success the current activity is cast to GoogleSignInActivity, which
                        // receives the session and a toast before going back.
                        final GoogleSignInActivity gActivity = ((GoogleSignInActivity) getActivity());
                        gActivity.setSession(result);
                        gActivity.showShortToast(getResources().getString(R.string.successful_login));
                        gActivity.hideKeyboard();
                        gActivity.onBackPressed();
                    }

                    @Override
                    public void onError(int code, String error) {
                        // The error path uses the activity captured at click time to hide the
                        // loader and toast the raw error message.
                        searchActivity.hideLoader(searchActivity.loaderView);
                        Toast.makeText(searchActivity, error, Toast.LENGTH_SHORT).show();
                    }
                }, searchActivity);
            }
        });
    }


    @Override
    public void onStop() {
        super.onStop();
    }
}
