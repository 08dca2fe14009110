/*
 * Gives every screen that extends it a shared toolkit: three reusable dialogs (yes/no, ok, and a
 * "wrong" dialog that can end in a follow-up action) built once in onCreate, an animated GIF
 * loader, toolbar setup, share buttons and locale handling. The chosen language lives in a static
 * field that is read from preferences in attachBaseContext, which runs before onCreate. That field
 * then drives both the locale of the wrapped context and the tweaks in adjustLayoutForLanguage.
 * The dialog fields are filled in onCreate and the loader view in setContentView, so the show,
 * dismiss and loader helpers must only run after those. Static helpers for rounding, decimal
 * formatting and SHA-512 hex hashing need no instance.
 */
package com.brasario.mobile.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.brasario.mobile.LayoutCollapser;
import com.brasario.mobile.R;
import com.brasario.mobile.text.LocaleContextWrapper;
import com.brasario.mobile.text.Utilities;
import com.brasario.mobile.widget.CenteredToolbar;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.Locale;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Base Activity that adds shared behaviour (dialogs, loader, toolbar, sharing) to its subclasses from one place.
 */

public class BaseActivity extends AppCompatActivity {
    public static String sharedText;
    /**
     * Static, so one value is shared by every activity in the process; an empty string means "not
     * yet read", and attachBaseContext and onCreate then load it from the "choosen language"
     * preference.
     */
    public static String language = "";
    public static boolean globalFlag;
    /**
     * The initial text is only a fallback: onCreate overwrites this static with the localized
     * check_brasario string, and the email, messaging and SMS share buttons send whatever value it
     * holds.
     */
    public static String shareMessage = "Hey, check out RoadTrip app!";

    /**
     * One GIF drawable per activity, created in onCreate (except in SearchActivity) or lazily in
     * showLoader; the same instance is put into loaderView by setContentView, so starting it
     * animates that view.
     */
    public GifDrawable loader;
    public com.google.android.gms.auth.api.signin.GoogleSignInClient googleSignInClient;

    /**
     * The three Dialog fields and their buttons and text views are all created in onCreate; every
     * show, dismiss and getter method below dereferences them, so none may be called before
     * super.onCreate has run.
     */
    Dialog wrongDialog;
    TextView okDialogTitle;
    private Button okDialogButton;
    private TextView okDialogBody;
    private TextView wrongDialogBody;
    TextView yesNoBody;
    Button yesButton;
    Button noButton;
    Dialog okDialog;
    TextView yesNoTitle;

    /**
     * Returns the locale chosen in attachBaseContext; before that has run the field is still null,
     * so the device default is returned instead.
     */
    public Locale getLocale() {
        if (locale == null) {
            return Locale.getDefault();
        } else
            return locale;
    }

    /**
     * Set true in onResume and false in onStop, so it stays true while the activity is paused but
     * still started.
     */
    boolean isResumed = false;

    /**
     * Shows a short toast whose text uses the hindvadodara_light font.
     */
    public void showShortToast(String message) {

        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        // The font is applied by assuming the toast's view is a ViewGroup whose first child is a
        // TextView; if getView returns null or the layout differs, the exception is swallowed and
        // the toast still shows with the default font.
        try {
            TextView v = (TextView) ((ViewGroup) toast.getView())
                    .getChildAt(0);
            v.setTypeface(android.support.v4.content.res.ResourcesCompat.getFont(this, R.font.hindvadodara_light));
        } catch (Exception e) {
        }
        toast.show();
    }

    /**
     * Collapses views to take no space. Only views whose layout params are
     * RelativeLayout.LayoutParams are changed; any other view is left as it is, neither resized
     * nor hidden.
     */
    public void hideViews(View... views) {
        if (views != null && views.length > 0) {
            for (View view : views) {
                if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    // Zero width, height and margins make the view take no space in its
                    // RelativeLayout, while INVISIBLE (not GONE) keeps it in the hierarchy for
                    // rules that point to it.
                    params.width = 0;
                    params.height = 0;
                    params.setMargins(0, 0, 0, 0);
                    view.setLayoutParams(params);
                    view.setVisibility(View.INVISIBLE);
                }

            }
        }
    }

    /**
     * Opens the store page for this app's own package when some installed activity can handle the
     * market: URI, otherwise shows the error toast. Either way it cancels yesNoDialog, so it is
     * meant to be wired to a yes/no dialog button after onCreate has built that dialog.
     */
    protected void openMarket() {
        final String appPackageName = getApplicationContext().getPackageName();
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // Checking queryIntentActivities first avoids the ActivityNotFoundException that
        // startActivity would throw on devices without a store app.
        if (getPackageManager().queryIntentActivities(goToMarket, 0).size() > 0) {
            dismissYesNoDialog();
            startActivity(goToMarket);
        } else {
            showShortToast(getResources().getString(R.string.error));
            dismissYesNoDialog();
        }
    }

    public Dialog yesNoDialog;
    public CenteredToolbar toolbar;

    public void startIntent(final Intent intent, final Activity context) {
        startActivity(intent);
    }

    /**
     * Set custom slide animation to view on entry
     *
     * @param edge   - Gravity.TOP/Gravity.RIGHT/Gravity.LEFT/Gravity.BOTTOM. View will enter from this edge of the screen respectively.
     */
    public void setFragmentEnterSlide(android.app.Fragment fragment, boolean animateLayoutChanges, int edge, ViewGroup sceneRoot, int... animId) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fragment.setEnterTransition(new Slide(edge));
            if (animateLayoutChanges && animId != null) {
                for (int id : animId) {
                }
            }
        } else {
            android.support.transition.TransitionManager.beginDelayedTransition(sceneRoot);
        }

    }

    /**
     * Begin new slide transition with selected edge.
     *
     * @param edge - Gravity.TOP/Gravity.RIGHT/Gravity.LEFT/Gravity.BOTTOM. View will enter from this edge of the screen respectively.
     */
    public void beginSlideTransition(ViewGroup sceneRoot, int edge) {
        // An edge of 0 falls back to the platform Slide default, which enters from the bottom;
        // below Lollipop the support TransitionManager is used with its default transition and the
        // edge is ignored.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            TransitionManager.beginDelayedTransition(sceneRoot, edge != 0 ? new Slide(edge) : new Slide());
        else {
            android.support.transition.TransitionManager.beginDelayedTransition(sceneRoot);
        }
    }

    /**
     * Static, so it reflects the focus of whichever activity last reported a change;
     * onWindowFocusChanged updates it and onCreate resets it to true.
     */
    public static boolean hasWindowFocus = true;

    /**
     * Reuses the single yes/no dialog built in onCreate, replacing its title, body and both click
     * listeners on every call. The dialog ignores outside touches and the buttons do not close it
     * by themselves, so each listener must call dismissYesNoDialog (or otherwise close the
     * dialog).
     */
    public void showYesNoDialog(String title, String body, OnClickListener yes, OnClickListener no) {
        try {
            yesNoTitle.setText(title);
            yesButton.setOnClickListener(yes);
            noButton.setOnClickListener(no);
            yesNoBody.setText(body);
            // BadTokenException is thrown when the activity's window is no longer valid, for
            // example while it is finishing; the dialog is then simply not shown.
            yesNoDialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    public void dismissYesNoDialog() {
        yesNoDialog.cancel();
    }

    public TextView getOkDialogBody() {
        return okDialogBody;
    }

    public Dialog getOkDialog() {
        return okDialog;
    }

    /**
     * The default button listener just cancels the dialog. A non-null first extra listener
     * replaces that default after the dialog is shown, so a caller-supplied listener must close
     * the dialog itself; only yes[0] is used.
     */
    public void showOkDialog(String title, String body, final OnClickListener... yes) {
        try {
            okDialogTitle.setText(title);
            okDialogButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    okDialog.cancel();

                }
            });
            okDialogBody.setText(body);
            okDialog.show();
        } catch (WindowManager.BadTokenException e) {
        }

        // This runs outside the try block, so the listener is installed even when showing failed
        // with BadTokenException.
        if (yes != null && yes.length > 0 && yes[0] != null)
            okDialogButton.setOnClickListener(yes[0]);
    }

    public Button getOkDialogButton() {
        return okDialogButton;
    }

    public TextView getOkDialogTitle() {
        return okDialogTitle;
    }

    /**
     * Returns to an existing SearchActivity instance by clearing everything above it in the task,
     * then finishes this activity.
     */
    public void restartToSearch() {
        final Intent intent = new Intent(BaseActivity.this, SearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The 10 ms post defers the switch until the current callback has returned; new Handler()
        // binds to the calling thread's looper, so this must be called from a thread that has one,
        // normally the main thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                startActivity(intent);
                finish();
            }
        }, 10);
    }

    /**
     * Chooses the message for a failed request. An internetError of 0 means no connection;
     * otherwise the response body is inspected. Example: "" gives the generic message,
     * {"code":"702"} gives the 702 text, {"code":"999"} or {"status":1} the generic message, and
     * "abc" or {"code":"x"} land in the catch and show the server-unavailable message.
     */
    public void showErrorDialog(int internetError, String response, final View.OnClickListener... yes) {
        // The loader is hidden first so the dialog never appears over a spinning loader.
        hideLoader(loaderView);
        if (internetError != 0)
            try {
                if (response == null || response.equals("")) {
                    showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.something_went_wrong), yes);
                    return;
                }
                JSONObject json = new JSONObject(response);
                // Only a JSON body with a "code" field selects a specific message; a code outside
                // the listed cases gets the general message.
                if (json.has("code") && json.getString("code") != null) {
                    // Integer.valueOf throws NumberFormatException for a non-numeric code; that is
                    // caught below and turned into the server-unavailable message.
                    int code = Integer.valueOf(json.getString("code"));
                    switch (code) {
                        case 701:
                            // The listed codes call showOkDialog without the caller's listeners,
                            // so for these the button keeps its default cancel behaviour; only the
                            // empty, default, no-code, exception and no-internet branches pass the
                            // listeners through.
                            showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.gbb_api_user_log_in_error_701));
                            break;
                        case 702:
                            showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.gbb_api_user_log_in_error_702));
                            break;
                        case 703:
                            showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.gbb_api_user_log_in_error_703));
                            break;
                        // LOG IN END, BOOK TICKET START
                        case 901:
                            showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.gbb_api_ticket_error_901));
                            break;
                        case 902:
                            showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.gbb_api_ticket_error_902));
                            break;
                        case 911:
                            showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.gbb_api_ticket_error_911));
                            break;
                        case 912:
                            showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.gbb_api_ticket_error_912));
                            break;
                        case 913:
                            showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.gbb_api_ticket_error_913));
                            break;
                        // PASSENGER
                        case 1001:
                            showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.gbb_api_ticket_passengers_error_1001));
                            break;
                        case 1002:
                            showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.gbb_api_ticket_passengers_error_1002));
                            break;
                        case 1003:
                            showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.gbb_api_ticket_passengers_error_1003));
                            break;
                        case 1004:
                            showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.gbb_api_ticket_passengers_error_1004));
                            break;
                        case 1005:
                            showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.gbb_api_ticket_passengers_error_1005));
                            break;
                        case 1011:
                            showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.gbb_api_ticket_passengers_error_1011));
                            break;
                        case 1012:
                            showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.gbb_api_ticket_passengers_error_1012));
                            break;
                        case 1013:
                            showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.gbb_api_ticket_passengers_error_1013));
                            break;
                        // BUYER
                        case 1101:
                            showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.gbb_api_ticket_buyer_error_1101));
                            break;
                        case 1102:
                            showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.gbb_api_ticket_buyer_error_1102));
                            break;
                        case 1103:
                            showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.gbb_api_ticket_buyer_error_1103));
                            break;
                        case 1104:
                            showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.gbb_api_ticket_buyer_error_1104));
                            break;
                        case 1105:
                            showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.gbb_api_ticket_buyer_error_1105));
                            break;
                        case 1106:
                            showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.gbb_api_ticket_buyer_error_1106));
                            break;
                        case 1107:
                            showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.gbb_api_ticket_buyer_error_1107));
                            break;
                        case 1108:
                            showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.gbb_api_ticket_buyer_error_1108));
                            break;
                        default:
                            showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.something_went_wrong), yes);
                            break;
                    }

                } else
                    showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.something_went_wrong), yes);
                return;

            } catch (Exception e) {
                showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.server_unavaliable), yes);
                return;
            }
        else
            showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.no_internet_connection), yes);

    }

    /**
     * Button of wrongDialog, looked up in onCreate; showWrongDialog gives it a new listener each
     * time.
     */
    Button wrongYesButton;

    /**
     * Removes the stored STATIONS_DATAHASH value and restarts through ProxyActivity.
     */
    public void clearDataAndRestart() {
        final Intent intent = new Intent(BaseActivity.this, ProxyActivity.class);
        SharedPreferences settings = getSharedPreferences(Utilities.preferencesName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor;
        if (settings != null) {
            preferencesEditor = settings.edit();
            // For SharedPreferences, putString with null is the same as removing the key, so the
            // next reader sees the value as absent.
            preferencesEditor.putString("STATIONS_DATAHASH", null);
            preferencesEditor.apply();
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                startActivity(intent);
                finish();
            }
        }, 10);
    }

    /**
     * The first argument is the body text and the optional second one selects what the button does
     * after closing the dialog. Example: ("msg", "finish") only finishes this activity; ("msg",
     * "The app will restart") also drops STATIONS_DATAHASH; ("msg", "Search") or any other text
     * opens ProxyActivity with CLEAR_TOP and finishes. With one argument the button only closes
     * the dialog.
     */
    public void showWrongDialog(final String... str) {
        try {
            wrongYesButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    wrongDialog.cancel();

                    if (str != null && str.length > 1 && str[1] != null) {
                        Intent intent;
                        switch (str[1]) {
                            case "finish":
                                finish();
                                return;

                            case "Search":
                                intent = new Intent(BaseActivity.this, ProxyActivity.class);
                                break;

                            case "The app will restart":
                                intent = new Intent(BaseActivity.this, ProxyActivity.class);
                                SharedPreferences settings = getSharedPreferences(Utilities.preferencesName, Activity.MODE_PRIVATE);
                                SharedPreferences.Editor preferencesEditor;
                                if (settings != null) {
                                    preferencesEditor = settings.edit();
                                    preferencesEditor.putString("STATIONS_DATAHASH", null);
                                    preferencesEditor.apply();
                                }
                                break;

                            default:
                                intent = new Intent(BaseActivity.this, ProxyActivity.class);
                                break;
                        }
                        // Every branch that reaches here has assigned intent; "finish" returns
                        // before this point.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }


                }
            });
            // Without a first argument the previous body text stays in the dialog.
            if (str != null && str.length > 0 && str[0] != null) {
                wrongDialogBody.setText(str[0]);
            }
            wrongDialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * The argument is a color resource id, not a color value; it is resolved through
     * ContextCompat. Below Lollipop nothing happens.
     */
    public void setStatusBarColor(int colorID) {
        //tint statusbar
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // The translucent flag must be cleared and the system bar background flag set, or
            // setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(android.support.v4.content.ContextCompat.getColor(this, colorID));
        }
    }

    /**
     * @param imageView - the View that the loader will appear in
     * @param sceneRoots - optional sceneRoot where the loader should animate the changes in layout
     */
    public void showLoader(final ImageView imageView, final ViewGroup... sceneRoots) {
        // Only the first scene root is animated; further ones are ignored.
        if (sceneRoots != null && sceneRoots.length > 0 && sceneRoots[0] != null)
            android.support.transition.TransitionManager.beginDelayedTransition(sceneRoots[0]);
        try {

            // Only GONE turns into VISIBLE; an INVISIBLE view stays invisible and still gets the
            // drawable.
            if (imageView != null && imageView.getVisibility() == View.GONE)
                imageView.setVisibility(View.VISIBLE);
            // If decoding the asset failed earlier, loader is null here and one more attempt is
            // made; if that also fails, the image view receives a null drawable and shows nothing.
            if (loader == null)
                try {
                    loader = new GifDrawable(getAssets(), "loader.gif");
                    loader.start();
                } catch (Exception | Error e) {
                }
            else
                loader.start();

            if (imageView != null)
                imageView.setImageDrawable(loader);
        } catch (WindowManager.BadTokenException e) {
        }

    }

    /**
     * Lets callers react when the yes/no dialog is cancelled, including through
     * dismissYesNoDialog, which cancels rather than dismisses; it does nothing if onCreate has not
     * yet built the dialog.
     */
    public void setYesNoCancelListener(final DialogInterface.OnCancelListener listener) {
        if (yesNoDialog != null)
            yesNoDialog.setOnCancelListener(listener);
    }

    /**
     * Counterpart of {@code showLoader(ImageView)}.
     * @param imageView  the ImageView that the loader is using
     * @param sceneRoots - optional sceneRoot where the loader should remove the changes in layout
     */
    public void hideLoader(final ImageView imageView, final ViewGroup... sceneRoots) {
        // A null or already GONE view returns before any transition starts, so no empty animation
        // is begun; only a VISIBLE view becomes GONE, and an INVISIBLE one is left unchanged.
        if (imageView == null || imageView.getVisibility() == View.GONE)
            return;
        if (sceneRoots != null && sceneRoots.length > 0 && sceneRoots[0] != null)
            android.support.transition.TransitionManager.beginDelayedTransition(sceneRoots[0]);
        if (imageView != null && imageView.getVisibility() == View.VISIBLE)
            imageView.setVisibility(View.GONE);
    }

    /**
     * Prepares dialogs, loader and enables content transitions
     */
    @Override
    protected void onCreate(Bundle savedInstance) {

        // requestFeature is only allowed before content is added, so subclasses must call
        // super.onCreate before setContentView; a late request throws and is swallowed here,
        // leaving content transitions off.
        super.onCreate(savedInstance);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setAllowEnterTransitionOverlap(true);
            try {
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            } catch (Exception e) {
            }
        }
        // Replaces the English default with the localized text, so share messages follow the
        // resource locale chosen in attachBaseContext.
        shareMessage = getResources().getString(R.string.check_brasario);
        setStatusBarColor(R.color.green_button_new);
        if (language.equals(""))
            language = getSharedPreferences("com.brasario.mobile", MODE_PRIVATE).getString("choosen language", "");
        // SearchActivity skips the eager GIF decode; its loader is created on the first showLoader
        // call, so until then setContentView gives loaderView a null drawable.
        if (!(this instanceof SearchActivity))
            try {
                loader = new GifDrawable(getAssets(), "loader.gif");
            } catch (Exception | Error e) {
            }
        yesNoDialog = new Dialog(this);
        yesNoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        yesNoDialog.setContentView(R.layout.dialog_yes_no);
        // All three dialogs ignore touches outside them, so they close only through their own
        // buttons (or the back key).
        yesNoDialog.setCanceledOnTouchOutside(false);
        yesButton = (Button) yesNoDialog.findViewById(R.id.yes);
        noButton = (Button) yesNoDialog.findViewById(R.id.no);
        yesNoBody = (TextView) yesNoDialog.findViewById(R.id.body);
        yesNoTitle = (TextView) yesNoDialog.findViewById(R.id.title);

        okDialog = new Dialog(this);
        okDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        okDialog.setContentView(R.layout.dialog_ok);
        okDialog.setCanceledOnTouchOutside(false);
        okDialogButton = (Button) okDialog.findViewById(R.id.yes);
        okDialogBody = (TextView) okDialog.findViewById(R.id.body);
        okDialogTitle = (TextView) okDialog.findViewById(R.id.title);

        wrongDialog = new Dialog(this);
        wrongDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        wrongDialog.setContentView(R.layout.dialog_wrong);
        wrongDialog.setCanceledOnTouchOutside(false);
        wrongYesButton = (Button) wrongDialog.findViewById(R.id.yes);
        wrongDialogBody = (TextView) wrongDialog.findViewById(R.id.body);

        hasWindowFocus = true;

    }

    /**
     * The toolbar's up arrow is routed to onBackPressed, so it gets the same dialog check and
     * fallbacks as the system back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Call right after {@code setContentView(View)} to set custom toolbar and its title.
     *
     * @param title      toolbar Title
     */
    public void setupToolbar(String title, Toolbar... toolbars) {
        // The view with id toolbar must be a CenteredToolbar, or this cast throws
        // ClassCastException; a layout with no such view leaves the field null and nothing else
        // happens.
        toolbar = (CenteredToolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            if (toolbar.getVisibility() == View.GONE)
                toolbar.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.arrow_back));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            toolbar.setTitle(title);
        }

    }

    public GifImageView loaderView;

    /**
     * Only the int overload is overridden, so every layout set this way gets loaderView bound to
     * the shared loader and the language tweaks applied; setContentView(View) skips both.
     */
    @Override
    public void setContentView(int layoutID) {
        super.setContentView(layoutID);
        loaderView = (GifImageView) findViewById(R.id.gifView);
        if (loaderView != null)
            loaderView.setImageDrawable(loader);
        adjustLayoutForLanguage();
    }

    /**
     * Applies layout tweaks for hr, it, fr and de. An explicit choice in language wins over the
     * device locale. Example: language "en" on a German device changes nothing, while an empty
     * language on that device triggers the tweaks. An optional root view limits the search for the
     * please view to that view.
     */
    public void adjustLayoutForLanguage(View... optionalView) {
        boolean lang = false;
        boolean cLocale = false;
        if (language != null && !language.equals("")) {
            if (language.equals("hr") || language.equals("it") | language.equals("fr") | language.equals("de")) {
                lang = true;
            }
        } else if ((language == null || language.equals("")) && (Locale.getDefault().getLanguage().equals("it") || Locale.getDefault().getLanguage().equals("hr") || Locale.getDefault().getLanguage().equals("fr") || (Locale.getDefault().getLanguage().equals("de")))) {
            cLocale = true;
        }
        if (lang || cLocale) {
            if (optionalView != null && optionalView.length > 0 && optionalView[0] != null) {
                TextView pleaseTextView = (TextView) optionalView[0].findViewById(R.id.please);
                // INVISIBLE keeps the view's space, so neighbouring views do not shift.
                if (pleaseTextView != null)
                    pleaseTextView.setVisibility(View.INVISIBLE);
            } else {
                TextView pleaseTextView = (TextView) findViewById(R.id.please);
                if (pleaseTextView != null)
                    pleaseTextView.setVisibility(View.INVISIBLE);
            }
            FrameLayout frameTitle = (FrameLayout) findViewById(R.id.frame_title);
            // ChooseLanguageActivity keeps its title margin even for these languages.
            if (frameTitle != null && frameTitle.getLayoutParams() instanceof RelativeLayout.LayoutParams && !(this instanceof ChooseLanguageActivity))
                ((RelativeLayout.LayoutParams) frameTitle.getLayoutParams()).topMargin = 0;

        }
    }

    /**
     * Finds the hosting activity by following ContextWrapper base contexts recursively; an
     * application or other non-activity context ends the chain and yields null.
     */
    public static BaseActivity fromContext(Context context) {
        if (context == null)
            return null;
        // Any instance of AppCompatActivity is cast to BaseActivity, so a subclass of it that does not extend
        // BaseActivity would throw ClassCastException here.
        if (context instanceof AppCompatActivity)
            return (BaseActivity) context;
        if (context instanceof ContextWrapper)
            return fromContext(((ContextWrapper) context).getBaseContext());
        return null;
    }


    protected LinearLayout suggestLayout;
    protected LinearLayout mainLayout;

    /**
     * Call after setContentView(), the share buttons are looked up in the current layout.
     */
    public void setupShareButtons() {

        suggestLayout = (LinearLayout) findViewById(R.id.layout_suggestus);
        findViewById(R.id.btn_email).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                // Each share intent reads the static shareMessage at click time, so the text set
                // in onCreate is used.
                emailIntent.setType("plain/text");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException a) {
                    showLongToast("E-mail application is not installed on this phone!");
                }
                hideSuggestLayout();
            }
        });
        findViewById(R.id.btn_whatsapp).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent whatsAppIntent = new Intent();
                whatsAppIntent.setAction(Intent.ACTION_SEND);
                whatsAppIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                whatsAppIntent.setType("text/plain");
                // Setting the package limits the intent to that one app; when it is missing,
                // startActivity throws ActivityNotFoundException, which is reported with a long
                // toast.
                whatsAppIntent.setPackage("com.whatsapp");
                try {
                    startActivity(whatsAppIntent);
                } catch (ActivityNotFoundException a) {
                    showLongToast("Whatsapp is not installed on this phone!");
                }
            }
        });
        findViewById(R.id.btn_google_plus).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                com.google.android.gms.plus.PlusShare.Builder builder = new
                        com.google.android.gms.plus.PlusShare.Builder(BaseActivity.this);
                builder.setText((CharSequence) shareMessage);
                builder.setType("text/plain");
                try {
                    // The result for request code 1234 arrives in onActivityResult, which here
                    // only forwards to super.
                    startActivityForResult(builder.getIntent(), 1234);
                } catch (ActivityNotFoundException a) {
                    showLongToast("This application is not installed on this phone!");
                }
                hideSuggestLayout();
            }
        });
        findViewById(R.id.btn_twitter).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                new TwitterAuthConfig("consumerKey", "consumerSecret");
                Intent intent = new TweetComposer.Builder(BaseActivity.this)
                        .text(getResources().getString(R.string.check_brasario))
                        .createIntent();
                // The code takes an ACTION_VIEW intent from the composer as a sign that the app is
                // not installed and shows a toast instead of starting the intent.
                if (intent.getAction().equals(Intent.ACTION_VIEW))
                    Toast.makeText(BaseActivity.this, getResources().getString(R.string.twitter_not_installed), Toast.LENGTH_SHORT).show();
                else
                    startActivity(intent);
                hideSuggestLayout();
            }
        });
        findViewById(R.id.btn_facebook).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.brasario.mobile"))
                        .build();
                ShareDialog shareDialog = new ShareDialog(BaseActivity.this);
                // AUTOMATIC mode lets the share dialog pick how to present the content.
                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);

                hideSuggestLayout();
            }
        });
        findViewById(R.id.btn_sms).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                // Any failure to start the SMS intent, not only a missing handler, is caught and
                // shown as the generic error toast.
                smsIntent.setType("vnd.android-dir/mms-sms");
                smsIntent.putExtra("sms_body", shareMessage);
                try {
                    startActivity(smsIntent);
                } catch (Exception e) {
                    showShortToast(getResources().getString(R.string.something_went_wrong));
                }
                hideSuggestLayout();
            }
        });
        findViewById(R.id.btn_rate_app).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Same store lookup as openMarket, but without touching the yes/no dialog.
                if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    startActivity(intent);
                } else
                    showShortToast(getResources().getString(R.string.something_went_wrong));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Uses the application context, so the toast does not hold a reference to this activity.
     */
    public void showLongToast(final String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    public void hideSuggestLayout() {

        // Collapsing runs only when both layouts are set and the suggestion area is visible, so
        // repeated calls after the first collapse do nothing.
        if (suggestLayout == null || mainLayout == null || suggestLayout.getVisibility() != View.VISIBLE)
            return;
        LayoutCollapser.collapse(mainLayout, suggestLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        // Updates the shared static so other code can tell whether the current screen's window has
        // focus.
        hasWindowFocus = focus;
        super.onWindowFocusChanged(focus);
    }

    @Override
    protected void onStop() {
        // The keyboard is hidden while the window is still attached, before the activity stops.
        hideKeyboard();
        isResumed = false;
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back is ignored while wrongDialog is showing. SearchActivity falls back to a cancelled
     * result and finish if the framework back handling throws; the four listed screens instead
     * return to SearchActivity with CLEAR_TOP (without calling finish); all other screens use
     * plain super behaviour.
     */
    @Override
    public void onBackPressed() {
        hideKeyboard();
        if (wrongDialog.isShowing())
            return;
        hideLoader(loaderView);
        if (this instanceof SearchActivity) {
            try {
                super.onBackPressed();
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (this instanceof LoginActivity || this instanceof SearchResultActivity || this instanceof SignUpActivity || this instanceof MyTicketExpandedActivity) {
            try {
                super.onBackPressed();
            } catch (Exception e) {
                Intent intent = new Intent(BaseActivity.this, SearchActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } else
            super.onBackPressed();
    }

    /**
     * Since Honeycomb, plain execute runs tasks one at a time on a serial executor, so the thread
     * pool executor is used to let tasks run in parallel; older versions keep execute.
     */
    public <T> void executeTask(AsyncTask<T, ?, ?> task, T... params) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        else
            task.execute(params);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Shows the keyboard after a 200 ms delay posted on the field's own queue, which gives the
     * field time to be laid out and focused; it runs on the UI thread.
     */
    public void showKeyboardFor(final EditText editText) {
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 200);
    }

    private Locale locale;

    /**
     * Returns an Integer when the value is whole and the Float itself otherwise. Example: 3.0f
     * gives 3, 2.5f gives 2.5f. For 3e10f, Math.round clamps to Integer.MAX_VALUE, the comparison
     * fails, and the Float is returned. A null argument fails on unboxing.
     */
    public static Object roundIfWhole(Float floatNumber) {
        if (floatNumber == Math.round(floatNumber))
            return Math.round(floatNumber);
        else return floatNumber;
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, so 2.675 (stored as 2.67499…) rounds to
     * 2.67 at 2 digits. Converting back to double drops trailing zeros: formatDecimal(1.5, 2)
     * gives "1.5", and values of 1e7 or more print as, for example, "1.0E7". NaN or infinity make
     * the BigDecimal constructor throw NumberFormatException.
     */
    public static String formatDecimal(final double d, final int digits) {
        if (digits < 0) throw new IllegalArgumentException();
        BigDecimal bd = new BigDecimal(d).setScale(digits, RoundingMode.HALF_UP);
        double truncated = bd.doubleValue();
        return String.valueOf(truncated);
    }

    /**
     * Same rounding as formatDecimal, but returns a float, which holds only about seven
     * significant digits; roundToFloat(0.15, 1) gives 0.2f, the float nearest to 0.2 rather than
     * exactly 0.2.
     */
    public static float roundToFloat(final double d, final int digits) {
        if (digits < 0) throw new IllegalArgumentException();
        BigDecimal bd = new BigDecimal(d).setScale(digits, RoundingMode.HALF_UP);
        float truncated = bd.floatValue();
        return truncated;
    }

    /**
     * The locale must be chosen before the base context is attached, which happens before onCreate
     * runs; that is why language is static, and it is read from preferences here while still empty.
     */
    @Override
    protected void attachBaseContext(Context base) {
        if (language != null && language.equals(""))
            language = base.getSharedPreferences("com.brasario.mobile", MODE_PRIVATE).getString("choosen language", "");
        // Sets the locale field that getLocale returns and that LocaleContextWrapper applies to
        // the base context, so resource lookups in every subclass use the chosen language.
        if (language != null && !language.equals(""))
            locale = new Locale(language);
        else
            locale = Locale.getDefault();
        Context wrapped = LocaleContextWrapper.wrap(base, locale);
        super.attachBaseContext(wrapped);
    }

    /**
     * Returns the SHA-512 digest of the UTF-8 bytes as 128 lowercase hex characters (64 bytes, two
     * characters each); if either checked exception occurs, an empty string is returned. A null
     * argument throws NullPointerException.
     */
    public static String sha512(String toEncrypt) {

        MessageDigest digest;
        String string = "";
        try {
            digest = MessageDigest.getInstance("SHA-512");
            digest.reset();
            digest.update(toEncrypt.getBytes("UTF-8"));
            string = toHex(digest.digest());

        } catch (NoSuchAlgorithmException
                | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * "%02x" on a Byte formats it as an unsigned 8-bit value, so -1 becomes "ff" and 10 becomes
     * "0a", giving exactly two characters per byte.
     */
    private static String toHex(byte[] bytes) {
        Formatter output = new Formatter();
        for (byte b : bytes)
            output.format("%02x", b);
        String result = output.toString();
        output.close();
        return result;
    }

    public final String shouldDiscardPreLoginKey = "shoulddiscartprelogin";


}
