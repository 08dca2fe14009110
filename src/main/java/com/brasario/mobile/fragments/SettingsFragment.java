/*
 * Shows the settings screen hosted by SearchActivity, where most rows open another activity and
 * the login row either switches to the login tab or, when a session is saved, asks whether to log
 * out. onCreateView inflates the layout and sends every row's click to onClick, which picks the
 * action by view id. onResume then relabels the login row from UserSession.loadSession and
 * restores the host's bottom navigation, toolbar title and selected settings tab. getActivity() is
 * cast to SearchActivity and BaseActivity throughout, so the host must be a SearchActivity.
 */
package com.brasario.mobile.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasario.mobile.Activity.AboutActivity;
import com.brasario.mobile.Activity.BaseActivity;
import com.brasario.mobile.Activity.ChooseLanguageActivity;
import com.brasario.mobile.Activity.FaqActivity;
import com.brasario.mobile.Activity.GoogleSignInActivity;
import com.brasario.mobile.Activity.SearchActivity;
import com.brasario.mobile.Activity.SignUpActivity;
import com.brasario.mobile.Activity.SuggestUsActivity;
import com.brasario.mobile.R;
import com.brasario.mobile.model.UserSession;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    View rootView;
    TextView faq;
    TextView about;
    TextView suggestUs;
    TextView please;
    TextView chooseLanguage;
    TextView register;
    TextView login;


    public SettingsFragment() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // return if activity is null
        if (getActivity() == null)
            return;

        // login stays null until onCreateView has run. The label is recomputed on every resume, so
        // a login or logout done on another screen is reflected on return.
        if (login != null) {
            if (UserSession.loadSession(getActivity()) == null) {
                login.setText(getActivity().getResources().getString(R.string.login1));
            } else {
                login.setText(getActivity().getResources().getString(R.string.logout));
            }
        }
        ((SearchActivity) getActivity()).showBottomNavigation(true);
        ((BaseActivity) getActivity()).setupToolbar(getResources().getString(R.string.settings));

        ((BaseActivity) getActivity()).toolbar.setNavigationIcon(null);

        ((SearchActivity) getActivity()).settingsTab.performClick();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is not attached here (false) because the fragment manager adds the returned
        // view to the container itself.
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        ((BaseActivity) getActivity()).adjustLayoutForLanguage(rootView);


        about = (TextView)rootView.findViewById(R.id.about);
        faq = (TextView)rootView.findViewById(R.id.faq);
        suggestUs = (TextView)rootView.findViewById(R.id.suggest_us);
        chooseLanguage = (TextView)rootView.findViewById(R.id.choose_language);
        please = (TextView)rootView.findViewById(R.id.please);
        register = (TextView)rootView.findViewById(R.id.register);
        login = (TextView)rootView.findViewById(R.id.login);

        // All six rows share this listener, and onClick dispatches on the clicked view's id.
        chooseLanguage.setOnClickListener(this);
        faq.setOnClickListener(this);
        about.setOnClickListener(this);
        suggestUs.setOnClickListener(this);
        register.setOnClickListener(this);
        login.setOnClickListener(this);

        return rootView;
    }



    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
    }

    @Override
    public void onClick(View view) {

        // The host is captured once as a final local so the anonymous dialog listeners below can
        // reach it.
        final SearchActivity activity = (SearchActivity)getActivity();

        if(view.getId() == R.id.faq){
            startActivity(new Intent(getActivity(), FaqActivity.class));
        }
        else if(view.getId() == R.id.suggest_us){
            startActivity(new Intent(getActivity(), SuggestUsActivity.class));
        }
        else if(view.getId() == R.id.about){
            startActivity(new Intent(getActivity(), AboutActivity.class));
        }
        else if(view.getId() == R.id.choose_language){
            startActivity(new Intent(getActivity(), ChooseLanguageActivity.class));
        }
        else if(view.getId() == R.id.register){
            Intent intent = new Intent(getActivity(), SignUpActivity.class);
            startActivity(intent);
        }
        else if(view.getId() == R.id.login){
            // With no saved session, the login tab's click is simulated so the host's own tab
            // switching runs.
            if(UserSession.loadSession(getActivity()) == null){
                activity.loginTab.performClick();
            }
            else {
                // This runs only after the user confirms in the yes/no dialog, whose message shows
                // the saved user's full name and email.
                View.OnClickListener ok = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Any exception from the Google sign-out is ignored, so the local
                        // credentials and saved tickets are still cleared afterwards.
                        try {
                            ((GoogleSignInActivity) getActivity()).googleSignInClient.signOut();
                        } catch (Exception e) {

                        }
                        activity.clearCredentials();
                        activity.clearSavedTickets(getActivity());
                        ((BaseActivity) getActivity()).showShortToast(getResources().getString(R.string.you_are_logged_out));
                        // The label is switched back to the login text immediately rather than
                        // waiting for the next onResume.
                        login.setText(getActivity().getResources().getString(R.string.login1));
                        ((BaseActivity) getActivity()).dismissYesNoDialog();
                    }
                };

                // Cancelling only closes the dialog and leaves the session in place.
                View.OnClickListener cancel = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BaseActivity) getActivity()).dismissYesNoDialog();
                    }
                };

                ((BaseActivity) getActivity()).showYesNoDialog(getResources().getString(R.string.info),
                getResources().getString(R.string.you_are_logged_as) + " " + UserSession.loadSession(getActivity()).getUser().getFullName() +
                " (" + UserSession.loadSession(getActivity()).getUser().getEmail() + "). " + getResources().getString(R.string.do_you_want_to_logout),
                ok, cancel);
            }
        }

    }

}
