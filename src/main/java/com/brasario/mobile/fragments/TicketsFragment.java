/*
 * Shows the signed-in user's tickets in a RecyclerView inside SearchActivity. onCreateView
 * inflates the layout, installs its toolbar as the action bar and hands its loader view to the
 * activity; onViewCreated then either asks a signed-out user to log in or shows the loader and
 * calls loadTickets. loadTickets fetches through TicketService, keeps only paid tickets and stores
 * them with DataStorage.setTickets before attaching a new TicketAdapter; on a request error it
 * loads the stored tickets instead. onResume drops the list once the session is gone, and
 * onActivityResult for request code 33 rebinds it and reloads after a login.
 */
package com.brasario.mobile.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.brasario.mobile.Activity.BaseActivity;
import com.brasario.mobile.Activity.SearchActivity;
import com.brasario.mobile.Client.ApiClient;
import com.brasario.mobile.Client.ServiceCallback;
import com.brasario.mobile.Data.DataStorage;
import com.brasario.mobile.R;
import com.brasario.mobile.adapter.TicketAdapter;
import com.brasario.mobile.callback.Callback;
import com.brasario.mobile.model.Ticket;
import com.brasario.mobile.model.TicketsResponse;
import com.brasario.mobile.model.UserSession;
import com.brasario.mobile.search.TicketService;
import com.brasario.mobile.text.Utilities;
import com.brasario.mobile.widget.CenteredToolbar;

import java.util.ArrayList;
import java.util.Date;

import pl.droidsonroids.gif.GifImageView;

/**
 * Like the other screens in this host, every handler casts getActivity() to BaseActivity or
 * SearchActivity.
 */
public class TicketsFragment extends Fragment {
    RecyclerView ticketList;
    CenteredToolbar toolbar;
    /**
     * Created lazily by the first loadTickets call and reused by later reloads.
     */
    TicketService ticketService;
    private TicketAdapter ticketAdapter;
    View rootView;

    @Override
    public void onStop() {
        ApiClient.TicketApi ticketService = null;
        ticketService.cancelRequests();
        super.onStop();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Returns before touching the activity when the fragment is no longer attached.
        if (getActivity() == null)
            return;
        ((SearchActivity)  getActivity()).showBottomNavigation(true);
        // If the tickets menu item exists but is not checked, clicking ticketsTab brings the
        // bottom navigation's selection in line with this screen.
        if (isVisible()) {
            if (((SearchActivity)  getActivity()).ticketsMenuItem != null) {
                if (!((SearchActivity) getActivity()).ticketsMenuItem.isChecked())
                    ((SearchActivity) getActivity()).ticketsTab.performClick();
            }
        }
        // Repeats the toolbar setup from onCreateView on every resume, reinstalling it as the
        // action bar with the same title.
        toolbar = ((CenteredToolbar) rootView.findViewById(R.id.toolbar));
        ((BaseActivity) getActivity()).setSupportActionBar(toolbar);
        if (((BaseActivity) getActivity()).getSupportActionBar() != null) {
            ((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((BaseActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Clearing the navigation icon after enabling home-as-up leaves no up arrow on the
        // toolbar.
        toolbar.setNavigationIcon(null);
        toolbar.setTitle(getResources().getString(R.string.my_tickets));
        // Once the session is gone the shown rows are removed and both list and adapter are
        // nulled; with ticketList null, loadTickets callbacks that arrive later return early.
        if (UserSession.loadSession(getActivity()) == null) {
            if (ticketAdapter != null) {
                if (ticketList != null) {
                    ticketList.removeAllViews();
                    ticketAdapter = null;
                    ticketList = null;
                }
            }
        }
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data){
        // Reload only when request 33 returns RESULT_OK and a session can be loaded; any other
        // result shows the not-logged-in dialog instead.
        if (requestCode == 33) {
            if (resultCode == SearchActivity.RESULT_OK && UserSession.loadSession(getActivity()) != null) {
                if (ticketAdapter != null) {
                    if (ticketList != null) {
                        ticketList.removeAllViews();
                        ticketAdapter = null;
                    }
                }
                // The list dropped at logout is taken from the view again, so the reload can fill it.
                ticketList = (RecyclerView) rootView.findViewById(R.id.list_of_tickets);
                ((BaseActivity) getActivity()).showLoader(((BaseActivity) getActivity()).loaderView);
                loadTickets();
            } else {
                ((BaseActivity) getActivity()).showOkDialog(getActivity().getResources().getString(R.string.unable_to_show_tickets) ,
                        getActivity().getResources().getString(R.string.user_not_log_in));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // When signed out, the dialog's OK cancels it and clicks loginTab; exceptions are
        // swallowed in case the activity is gone by the time the user taps.
        if (UserSession.loadSession(getActivity()) == null) {
            ((BaseActivity) getActivity()).showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.not_logged_in), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ((SearchActivity)getActivity()).getOkDialog().cancel();
                        ((SearchActivity)getActivity()).loginTab.performClick();
                    } catch (Exception ignored) {

                    }
                }
            });
        } else {
            ((BaseActivity) getActivity()).showLoader(((BaseActivity) getActivity()).loaderView);
            loadTickets();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.activity_tickets_overview_new, container, false);
        ticketList = (RecyclerView) rootView.findViewById(R.id.list_of_tickets);

        // Vertical list in normal order, not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        ticketList.setLayoutManager(layoutManager);

        toolbar = ((CenteredToolbar) rootView.findViewById(R.id.toolbar));
        ((BaseActivity) getActivity()).setSupportActionBar(toolbar);
        if (((BaseActivity) getActivity()).getSupportActionBar() != null) {
            ((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((BaseActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationIcon(null);
        toolbar.setTitle(getResources().getString(R.string.my_tickets));
        ((BaseActivity) getActivity()).loaderView = (GifImageView) rootView.findViewById(R.id.gifView);

        return rootView;
    }

    private void loadTickets() {
        if (ticketService == null) {
            ticketService = new TicketService();
        }
        ticketService.fetchUserTickets(getActivity(), new ServiceCallback<TicketsResponse>(TicketsResponse.class) {
            @Override
            public void onResponse(int statusCode, TicketsResponse response, String... message) {
                // Late responses are ignored when the fragment is detached, the list was dropped
                // at logout, or the screen is hidden, so the loader stays as it is in those cases.
                if (getActivity() == null || ticketList == null || !isVisible()) return;
                // The time is saved for every handled response, including empty ones.
                saveTicketsTime();
                // A null response, a null ticket list or an empty list all go to showNoTickets.
                if (response == null || response.getTickets() == null || response.getTickets().size() == 0) {
                    showNoTickets();
                } else {
                    // The paid tickets are stored as a copy before a new adapter is attached to
                    // the list.
                    ArrayList<Ticket> payedTickets = filterValidTickets(response);
                    DataStorage.setTickets(new ArrayList<>(payedTickets), getActivity());
                    ticketAdapter = new TicketAdapter(getActivity());
                    ticketList.setAdapter(ticketAdapter);
                    // When every ticket was unpaid, the same no-tickets dialog appears over the
                    // empty list.
                    if (payedTickets.size() == 0) {
                        ((BaseActivity) getActivity()).showOkDialog(getResources().getString(R.string.no_tickets_title), getResources().getString(R.string.no_tickets));
                    }
                }
                ((BaseActivity) getActivity()).hideLoader(((BaseActivity) getActivity()).loaderView);
            }

            @Override
            public void onError(int statusCode, String message, Throwable t) {
                if (getActivity() == null || ticketList == null || !isVisible()) return;
                // Fall back to the locally stored tickets
                DataStorage.initTickets(new Callback() {
                    @Override
                    public void onComplete() {
                        if (getActivity() == null || !isVisible()) return;
                        ((BaseActivity) getActivity()).hideLoader(((BaseActivity) getActivity()).loaderView);
                        ticketAdapter = new TicketAdapter(getActivity());
                        // With nothing stored, an adapter is built but not attached and a
                        // no-connection dialog is shown.
                        if (DataStorage.getTickets() == null || DataStorage.getTickets().size() == 0) {
                            ((BaseActivity)getActivity()).showOkDialog(getResources().getString(R.string.info), getResources().getString(R.string.no_internet_connection));
                        } else {
                            ticketList.setAdapter(ticketAdapter);
                        }
                    }
                }, getActivity());
            }
        });
    }

    private void showNoTickets() {
        // Storing an empty list replaces any tickets saved by an earlier successful load.
        DataStorage.setTickets(new ArrayList<>(), getActivity());
        ticketAdapter = new TicketAdapter(getActivity());
        ticketList.setAdapter(ticketAdapter);
        ((BaseActivity) getActivity()).showOkDialog(getResources().getString(R.string.no_tickets_title), getResources().getString(R.string.no_tickets));
    }

    private ArrayList<Ticket> filterValidTickets(TicketsResponse response) {
        ArrayList<Ticket> payedTickets = new ArrayList<>();
        for (Ticket current : response.getTickets()) {
            // A ticket is kept only when getIsPayed is non-null and not "0": "1" is kept, while
            // "0" and null are skipped.
            if (current.getIsPayed() == null || current.getIsPayed().equals("0")) continue;
            else payedTickets.add(current);
        }
        return payedTickets;
    }

    private void saveTicketsTime() {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences(Utilities.preferencesName, Context.MODE_PRIVATE).edit();
        // Stores the epoch time in milliseconds divided by 3600 as a string; at 7,200,000 ms the
        // value is "2000".
        editor.putString("tickets_time", String.valueOf(new Date().getTime() / 3600));
        editor.apply();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // The home item runs the activity's back handling and consumes the event; other items
            // go to the default handling.
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
