/*
 * Hosts the app's main screen: a bottom navigation bar switches between the search, tickets,
 * station locator, settings and login fragments, all shown in one container. The activity creates
 * each fragment lazily on first selection and keeps it in a field. It shows fragments through a
 * back stack tagged by class name, so reselecting a tab pops back to its existing entry. Back
 * presses pass through per-fragment handlers in a fixed order, so each handler can first close an
 * inner panel (calendar, station details, web view) before the back stack is popped or the task is
 * finished. On resume, static station data is reloaded when it is absent.
 */
package com.brasario.mobile.Activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.transition.TransitionManager;
import android.support.v4.content.ContextCompat;
import android.transition.Slide;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brasario.mobile.Client.ApiClient.TicketApi;
import com.brasario.mobile.R;
import com.brasario.mobile.callback2.Callback;
import com.brasario.mobile.datasync.StaticDataLoader;
import com.brasario.mobile.fragments.LoginFragment;
import com.brasario.mobile.fragments.SearchFragment;
import com.brasario.mobile.fragments.SettingsFragment;
import com.brasario.mobile.fragments.StationLocatorFragment;
import com.brasario.mobile.fragments.TicketsFragment;
import com.brasario.mobile.model.AppConfig;
import com.brasario.mobile.model.LocalizedText;
import com.brasario.mobile.model.UserSession;
import com.brasario.mobile.search.StaticDataRequest;
import com.brasario.mobile.widget.BottomNavigation.CustomBottomNavigation;

import java.util.ArrayList;

public class SearchActivity extends GoogleSignInActivity {

  /**
   * Menu items captured from the most recent selection of each tab.
   */
  public MenuItem
      homeMenuItem,
      ticketsMenuItem,
      stationsMenuItem,
      settingsMenuItem,
      loginMenuItem;

  public CustomBottomNavigation bottomNavigation;

  public SearchFragment homeFragment;

  public TicketsFragment ticketsFragment;

  public StationLocatorFragment stationsFragment;

  public LoginFragment loginFragment;

  public SettingsFragment settingsFragment;

  FragmentManager fragmentManager;

  RelativeLayout rootLayout;

  /**
   * Tab views inside the bottom navigation; performing a click on one re-selects that tab.
   */
  public View
      homeTab,
      ticketsTab,
      stationsTab,
      settingsTab,
      loginTab;

  LinearLayout departureLayout, destinationLayout;
  public ArrayList<LocalizedText> stationList;

  CustomBottomNavigation.OnMenuItemSelectedListener navigationListener;

  @Override
  public void onCreate(Bundle savedInstanceState) {

    // Passes null instead of the saved state, so the superclass restores nothing and every start
    // builds its tabs anew.
    super.onCreate(null);

    if (getIntent().hasExtra("item") && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setEnterTransition(new Slide(Gravity.RIGHT));
    }

    setContentView(R.layout.activity_search_new);

    // The order matters: the manager and views must exist before the listener is attached, and the
    // listener before the home tab is clicked.
    initFragmentManager();

    bindViews();

    clearFragments();

    setupNavigation();

    if ("my_tickets".equals(getIntent().getStringExtra("item"))) ticketsTab.performClick();
    else clickHomeTab();

  }

  /**
   * Clicks the tab view instead of calling showFragment, so the home screen opens through the same
   * path as a user tap.
   */
  public void clickHomeTab() {

    homeTab.performClick();

  }


  /**
   * Drops the fragment references so that each tab builds a fresh instance on its first selection.
   */
  public void clearFragments() {


    homeFragment = null;
    ticketsFragment = null;
    stationsFragment = null;
    settingsFragment = null;
    loginFragment = null;

  }

  public void initFragmentManager() {

    fragmentManager = getFragmentManager();

  }

  public void bindViews() {

    bottomNavigation = (CustomBottomNavigation) findViewById(R.id.navigation);
    rootLayout = (RelativeLayout) findViewById(R.id.root);
    departureLayout = (LinearLayout) findViewById(R.id.lin_lay_dep);
    destinationLayout = (LinearLayout) findViewById(R.id.lin_lay_des);

    homeTab = bottomNavigation.findViewById(R.id.home);
    settingsTab = bottomNavigation.findViewById(R.id.settings);
    loginTab = bottomNavigation.findViewById(R.id.login);
    stationsTab = bottomNavigation.findViewById(R.id.stations);
    ticketsTab = bottomNavigation.findViewById(R.id.my_tickets);

  }

  public void setupNavigation() {

    navigationListener = new CustomBottomNavigation.OnMenuItemSelectedListener() {

      @Override
      public boolean onMenuItemSelected(MenuItem item) {

        TicketApi ticketApi = null;
        ticketApi.cancelRequests();

        // Each tab case records its menu item, creates the fragment if none exists, and skips
        // showFragment when that fragment is already on screen.
        switch (item.getItemId()) {
          case R.id.home:

            homeMenuItem = item;

            if(homeFragment == null) homeFragment = new SearchFragment();
            if(!homeFragment.isVisible()) {
              showFragment(homeFragment);
            }

            break;
          case R.id.my_tickets:

            ticketsMenuItem = item;

            if(ticketsFragment == null) ticketsFragment = new TicketsFragment();
            if(!ticketsFragment.isVisible()) {
              showFragment(ticketsFragment);
            }

            break;
          case R.id.stations:

            stationsMenuItem = item;

            if(stationsFragment == null) stationsFragment = new StationLocatorFragment();
            if(!stationsFragment.isVisible()) {
              showFragment(stationsFragment);
            }

            break;
          case R.id.settings:

            settingsMenuItem = item;

            if (settingsFragment == null) settingsFragment = new SettingsFragment();
            if (!settingsFragment.isVisible()) {
              showFragment(settingsFragment);
            }

            break;
          case R.id.login:

            loginMenuItem = item;

            // With no stored session the login form opens directly; otherwise a confirmation
            // dialog offers to log out the current user.
            UserSession session = UserSession.loadSession(SearchActivity.this);
            if(session == null) {
              showLoginFragment();
            } else {
              // If the dialog is cancelled, the tab whose fragment is still visible is clicked
              // again, so the bar returns to that tab rather than staying on login; with no
              // visible fragment this falls back to a back press.
              setYesNoCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                  if(homeFragment != null && homeFragment.isVisible()) {
                    homeTab.performClick();
                  } else if (ticketsFragment != null && ticketsFragment.isVisible()) {
                    ticketsTab.performClick();
                  } else if (stationsFragment != null && stationsFragment.isVisible()) {
                    stationsTab.performClick();
                  } else if (settingsFragment != null && settingsFragment.isVisible()) {
                    settingsTab.performClick();
                  } else {
                    onBackPressed();
                  }
                }
              });

              showYesNoDialog(
                  getResources().getString(R.string.info),
                  getResources().getString(R.string.you_are_logged_as) + " " + UserSession.loadSession(SearchActivity.this).getUser().getFullName() + " (" + UserSession.loadSession(SearchActivity.this).getUser().getEmail() + "). " + getResources().getString(R.string.do_you_want),
                  new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                      // Logging out clears the credentials and saved tickets and removes the
                      // cancel listener before opening the login form, so closing the dialog does
                      // not trigger a tab re-click.
                      clearCredentials();

                      clearSavedTickets(SearchActivity.this);
                      setYesNoCancelListener(null);
                      dismissYesNoDialog();
                      showLoginFragment();
                    }
                  },
                  new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                      // Declining re-installs the same re-click-on-cancel behaviour and then
                      // dismisses the dialog.
                      setYesNoCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                          if(homeFragment != null && homeFragment.isVisible()) {
                            homeTab.performClick();
                          } else if (ticketsFragment != null && ticketsFragment.isVisible()) {
                            ticketsTab.performClick();
                          } else if (stationsFragment != null && stationsFragment.isVisible()) {
                            stationsTab.performClick();
                          } else if (settingsFragment != null && settingsFragment.isVisible()) {
                            settingsTab.performClick();
                          } else {
                            onBackPressed();
                          }
                        }
                      });
                      dismissYesNoDialog();

                    }
                  });

            }

            break;
        }

        // Always reports the selection as handled, including ids that match no case.
        return true;

      }

    };

    bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);

  }

  /**
   * The tag is the fragment's class name, so each tab has at most one back-stack entry.
   * popBackStackImmediate with flag 0 pops everything above that entry and leaves the entry on
   * top; with a stack of home then tickets, choosing home pops tickets and returns true, and
   * nothing is added. A new transaction is committed only when no entry was popped and no fragment
   * with that tag is attached.
   */
  private void showFragment(Fragment fragment) {

    String tag = fragment.getClass().getName();
    boolean fragmentPopped = fragmentManager.popBackStackImmediate(tag, 0);

    if (!fragmentPopped && fragmentManager.findFragmentByTag(tag) == null) {

      // The animation helper runs before the replace transaction is committed.
      setFragmentEnterSlide(fragment, true, Gravity.RIGHT, rootLayout, 3);

      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.replace(R.id.fragment_container, fragment, tag);
      transaction.addToBackStack(tag);

      transaction.commit();

    }

  }

  private void showLoginFragment() {

    if (loginFragment == null) {

      loginFragment = new LoginFragment();

    }

    if(!loginFragment.isVisible()) {

      showFragment(loginFragment);

    }

  }


  /**
   * Only a GONE bar is made visible; an INVISIBLE bar is left as it is.
   */
  public void showBottomNavigation(boolean animate) {

    if(bottomNavigation != null && bottomNavigation.getVisibility() == View.GONE) {
      bottomNavigation.setVisibility(View.VISIBLE);
    }

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);

    // Result code 1000 is forwarded to the tickets fragment as request 33, and only while that
    // fragment is on screen and a user session exists.
    if (requestCode == 1000 && resultCode == Activity.RESULT_OK
        && ticketsFragment != null && ticketsFragment.isVisible() && UserSession.loadSession(SearchActivity.this) != null) {

      ticketsFragment.onActivityResult(33, Activity.RESULT_OK, data);

    }

  }



  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {

      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);

    }

  }


  @Override
  protected void onResume() {
    super.onResume();

    // Hides the bottom bar again if the search screen was left with its calendar or a station
    // field open.
    hideKeyboard();
    updateNavigationVisibility();

    loadUserIfMissing();


  }

  /**
   * Posting with zero delay runs the check after onResume returns. Static data is refreshed only
   * when the config or its station entries are missing, and the completion callback does nothing.
   */
  private void loadUserIfMissing() {
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      public void run() {
        if (AppConfig.getInstance() == null || AppConfig.getInstance().buildStationEntries() == null) {
          new StaticDataLoader(new StaticDataRequest()).refreshStaticData(SearchActivity.this, new Callback() {
            @Override
            public void onDone() {

            }
          });
        }
      }
    }, 0);
  }

  /**
   * This only hides the bar. Showing it again is left to the back handlers and
   * showBottomNavigation.
   */
  private void updateNavigationVisibility() {
    if (homeFragment != null && homeFragment.isVisible()) {
      if (homeFragment.calendarView != null && homeFragment.calendarView.getVisibility() == View.VISIBLE) bottomNavigation.setVisibility(View.GONE);
      if (homeFragment.destinationExpanded || homeFragment.departureExpanded) bottomNavigation.setVisibility(View.GONE);
    }

  }


  /**
   * The handlers run in order and the first that consumes the press stops the chain.
   * super.onBackPressed is reached only when the back stack holds two or more entries, and it pops
   * the top one.
   */
  @Override
  public void onBackPressed() {

    if (handleLoginBack()) return;
    if (handleHomeBack()) return;
    if (handleStationsBack()) return;
    if (finishIfNoBackStack()) return;
    super.onBackPressed();

  }

  /**
   * With zero or one back-stack entry the whole task is closed, so backing out of the first tab
   * exits instead of leaving an empty container.
   */
  public boolean finishIfNoBackStack() {

    if(fragmentManager == null || fragmentManager.getBackStackEntryCount() == 0 || fragmentManager.getBackStackEntryCount() == 1) {
      finishAffinity();
      return true;
    }
    return false;

  }

  public boolean handleStationsBack() {

    if(stationsFragment != null && stationsFragment.isVisible()) {

      hideLoader(loaderView);

      // When station details are open, back restores the list view, including the map's saved
      // layout params, and clears the flag.
      if (stationsFragment.detailsShown) {

        stationsFragment.detailsShown = false;

        beginSlideTransition(rootLayout, Gravity.RIGHT);
        stationsFragment.gridLayout.setVisibility(View.GONE);
        stationsFragment.searchLayout.setVisibility(View.GONE);
        if(stationsFragment.fragmentContainer.getVisibility() ==  View.GONE) stationsFragment.fragmentContainer.setVisibility(View.VISIBLE);
        stationsFragment.searchItemLayout.setVisibility(View.VISIBLE);
        stationsFragment.stopsList.setVisibility(View.VISIBLE);
        stationsFragment.weHaveLocated.setVisibility(View.VISIBLE);
        stationsFragment.detailsText.setVisibility(View.VISIBLE);
        stationsFragment.busStationsText.setVisibility(View.VISIBLE);
        stationsFragment.listLayout.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        stationsFragment.closeButton.setVisibility(View.GONE);
        stationsFragment.mapContainer.setLayoutParams(stationsFragment.mapLayoutParams);

        return true;

      }

      // When the activity was started with a departure station id, back from the locator returns
      // to the caller.
      if (getIntent().hasExtra("departure_station_id")) {

        finish();
        return true;

      }

      // When a search result is showing, back resets the locator to its grid and search state: it
      // clears the query, resets the map if one exists, and restores the title and bottom bar.
      if (stationsFragment.searchItemLayout.getVisibility() == View.VISIBLE) {

        TransitionManager.beginDelayedTransition(rootLayout);
        toolbar.setNavigationIcon(null);

        bottomNavigation.setVisibility(View.VISIBLE);

        stationsFragment.rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white_background));
        stationsFragment.listLayout.setVisibility(View.VISIBLE);
        stationsFragment.weHaveLocated.setVisibility(View.GONE);
        stationsFragment.searchItemLayout.setVisibility(View.GONE);
        stationsFragment.searchLayout.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        stationsFragment.searchEditText.setText("");
        stationsFragment.gridLayout.setVisibility(View.VISIBLE);
        if (stationsFragment.map != null) stationsFragment.map.clear();

        toolbar.setTitle(getResources().getString(R.string.station_locator));

        hideKeyboard();

        return true;

      }

    }

    return false;

  }

  public boolean handleHomeBack() {

    if(homeFragment != null && homeFragment.isVisible()) {

      // An open progress dialog is dismissed first, then an open calendar is closed through its
      // done button, then an expanded station field is collapsed, one step per back press.
      if (yesNoDialog.isShowing()) {

        dismissYesNoDialog();

        return true;

      }

      if (homeFragment.calendarView != null && homeFragment.calendarView.getVisibility() == View.VISIBLE) {

        homeFragment.doneButton.callOnClick();

        return true;

      }

      // An expanded field is collapsed only while the main content is hidden; otherwise the press
      // falls through.
      if(homeFragment.departureExpanded && homeFragment.contentLayout.getVisibility() == View.GONE){

        homeFragment.restoreSearchLayout();

        return true;

      }

      if(homeFragment.destinationExpanded && homeFragment.contentLayout.getVisibility() == View.GONE){

        homeFragment.restoreSearchLayout();

        return true;

      }

    }

    return false;

  }

  public boolean handleLoginBack() {

    if(loginFragment != null && loginFragment.isVisible()) {

      // While the login web view is showing, back returns to the scrolling form, hides the toolbar
      // and brings the bottom bar back.
      if (loginFragment.webView != null && loginFragment.webView.getVisibility() != View.GONE) {

        TransitionManager.beginDelayedTransition(rootLayout);

        hideLoader(loaderView);

        if(toolbar != null) toolbar.setVisibility(View.GONE);

        bottomNavigation.setVisibility(View.VISIBLE);

        loginFragment.webView.setVisibility(View.GONE);
        loginFragment.scrollView.setVisibility(View.VISIBLE);

        return true;

      }

    }

    return false;

  }

}
