/*
 * Shows the bus routes found between two stations for one date, and lets the user step that date
 * back or forward one day at a time. onCreate reads the station ids, dates and return-leg flag
 * from the launching intent. If a required value is missing it returns to the search screen;
 * otherwise it resolves station names through StationCache and starts a search. Each search
 * callback stores currency and link data in DataStorage, prunes the route list when a return leg
 * is being chosen, and hands what remains to SearchResultAdapter. It also rebinds the date arrows,
 * which change startDate or returnDate and search again. The fields startDate, returnDate and
 * isChoosingReturnRoute are shared state that every step reads.
 */
package com.brasario.mobile.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasario.mobile.Client.ServiceCallback;
import com.brasario.mobile.Data.DataStorage;
import com.brasario.mobile.R;
import com.brasario.mobile.TripUtils;
import com.brasario.mobile.adapter.SearchResultAdapter;
import com.brasario.mobile.datasync.StationCache;
import com.brasario.mobile.model.Route;
import com.brasario.mobile.model.SearchResponse;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;

public class SearchResultActivity extends BaseActivity {

    /**
     * variable to determine which transition to use
     */
    boolean animateForward = true;

    /**
     * Departure and Destination for current search
     */
    private String startStationId = "1217";
    /**
     * Both ids keep these preset values only when the intent lacks the matching extra.
     * handleMissingParams can therefore only see them as null when an extra is present but holds
     * null.
     */
    private String destinationStationId = "1510";


    /**
     * flag which determines if we're choosing a return route
     */
    private boolean isChoosingReturnRoute = false;

    /**
     * Request which performs the search
     */
    com.brasario.mobile.search.Request searchRequest;

    /**
     * Created lazily by initStationProvider and used only by loadStationNames.
     */
    StationCache stationProvider;
    /**
     * Only the very first search delays the loader; animateLayoutChange clears this flag the first
     * time it runs.
     */
    boolean firstLoad = true;
    // Holds the first load's delayed loader, so a response that comes sooner can cancel it.
    private final Handler loaderHandler = new Handler();
    /**
     * Uses the device locale's full date style; updateDateText uses it to render the yyyy-MM-dd
     * strings held in startDate and returnDate.
     */
    DateFormat displayDateFormat = DateFormat.getDateInstance(DateFormat.FULL);
    /*
        *
        * Views
        * */
    RecyclerView resultsList;
    TextView departureText;
    TextView destinationText;
    ImageView nextDateArrow;
    ImageView prevDateArrow;
    TextView dateText;
    FrameLayout fragmentContainer;
    RelativeLayout rootLayout;
    View departureView;
    View destinationView;
    View borderView;
    View appBarView;

    /**
     * Filled by loadStationNames and read again in onResume to build the toolbar title.
     */
    private String departureName;
    private String destinationName;
    private String startDate;
    private String returnDate;

    @Override
    protected void onResume() {
        super.onResume();

        // Any exception from refreshing or from building the "<departure> <to> <destination>"
        // title is swallowed, so resuming never fails here.
        try {
            hideKeyboard();
            setupToolbar(departureName + " " + getResources().getString(R.string.to) + " " + destinationName);
        } catch (Exception e) {
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result_new);

        // The order matters: loadStationNames writes into the bound TextViews and needs
        // stationProvider, and handleMissingParams needs the extras already read.
        bindViews();
        readIntentExtras();
        initStationProvider();

        if (handleMissingParams()) return;

        if (!loadStationNames()) return;

        startSearch();
    }

    /**
     * Picks returnDate instead of startDate when this screen is choosing the return leg; the
     * stations are used as given either way.
     */
    private void startSearch() {
        if (!isChoosingReturnRoute) {
            requestSearch(startStationId, destinationStationId, startDate);
        } else {
            requestSearch(startStationId, destinationStationId, returnDate);
        }
    }

    /**
     * Resolves both names before any search. Any exception from either lookup shows a restart
     * dialog and returns false, so onCreate never searches.
     */
    private boolean loadStationNames() {
        try {
            departureName = stationProvider.loadStation(startStationId, getApplicationContext()).getLocalizedName();
            destinationName = stationProvider.loadStation(destinationStationId, getApplicationContext()).getLocalizedName();
            departureText.setText(departureName);
            destinationText.setText(destinationName);
        } catch (Exception e) {
            showWrongDialog(new String[]{getResources().getString(R.string.stations_error) + " " + getResources().getString(R.string.press_ok_to_restart), "The app will restart"});
            return false;
        }
        return true;
    }

    // returns to the search screen when a station or the start date is missing
    private boolean handleMissingParams() {
        // returnDate is not required here; readIntentExtras sets it to null whenever the intent
        // lacks returnDateExtra.
        if (startStationId == null || destinationStationId == null || startDate == null) {
            restartToSearch();
            return true;
        }
        return false;
    }

    private void initStationProvider() {
        if (stationProvider == null) {
            stationProvider = new StationCache();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();


        if (intent.hasExtra("destinationStationId")) {
            destinationStationId = intent.getExtras().getString("destinationStationId");
        }
        if (intent.hasExtra("startStationId")) {
            startStationId = intent.getExtras().getString("startStationId");
        }

        if (intent.hasExtra("startDateExtra")) {
            startDate = intent.getExtras().getString("startDateExtra");
        }

        if (intent.hasExtra("returnDateExtra")) {
            returnDate = intent.getExtras().getString("returnDateExtra");
        } else {
            // Reset explicitly so a missing extra always means no return date.
            returnDate = null;
        }

        // The flag is true only when the extra is present and true; an absent extra means choosing
        // an outbound route.
        isChoosingReturnRoute = intent.hasExtra("isChoosingReturnRoute") && intent.getExtras().getBoolean("isChoosingReturnRoute");
    }

    private void bindViews() {
        departureView = findViewById(R.id.departure);
        destinationView = findViewById(R.id.destination);
        borderView = findViewById(R.id.border_vertical);
        appBarView = findViewById(R.id.appbar);
        fragmentContainer = findViewById(R.id.fragment_container);
        resultsList = findViewById(R.id.listViewInSearchResultActivity);
        departureText = findViewById(R.id.departure_textview);
        destinationText = findViewById(R.id.destination_textview);
        dateText = findViewById(R.id.date);
        rootLayout = findViewById(R.id.root_relative);

        nextDateArrow = findViewById(R.id.right_arrov_date_plus);
        prevDateArrow = findViewById(R.id.left_arrov_date_minus);


        // set up recycler as a vertical list
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        resultsList.setLayoutManager(manager);
    }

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
     * Requests search for {startStationId} to {destinationStationId) on selected date
     */
    private void requestSearch(String startStationId, String destinationStationId, String startDate) {
        // Runs first so the transition covers both the loader appearing and the adapter swap that
        // the response causes.
        animateLayoutChange();

        // A null request or a RouteSearchRequest is replaced with a fresh one carrying the given
        // parameters. Any other Request subtype is kept and fetched as it is.
        if ((searchRequest == null) || (searchRequest instanceof com.brasario.mobile.search.RouteSearchRequest)) {
            searchRequest = new com.brasario.mobile.search.RouteSearchRequest(startStationId, destinationStationId, startDate);
        }

        final com.brasario.mobile.search.Request request = searchRequest;
        searchRequest.fetch(new ServiceCallback<SearchResponse>(SearchResponse.class) {

            @Override
            public void onResponse(int responseCode, SearchResponse response, String... alternativeMessages) {
                // A response to a request that a newer one has replaced is dropped.
                if (request != searchRequest) return;
                // Currency is saved first because populateResults needs it. Both pruning steps
                // mutate the same list in place before the adapter, the count toast and the
                // no-return check read it, so all three see the pruned result.
                String currency = saveCurrency(response);
                saveRedirectUrl(response);
                filterReturnRoutes(response.getSingleRoutes());
                removeMatchingRoutes(response.getSingleRoutes());
                populateResults(response, currency);
                showResultCount(response.getSingleRoutes().size());
                showNoReturnMessage(response.getSingleRoutes());

                // The arrow listeners are only bound once a response arrives, and each response
                // rebinds them, replacing the previous listeners.
                updateDateText();
                setDateArrowListeners();

                finishLoading();
            }

            @Override
            public void onError(int errorCode, String errorMessage, Throwable responseBody) {

                // A version error is fully handled by its own dialog, so the loader and app bar
                // are left as they are.
                if (handleVersionError(errorMessage)) return;

                loaderHandler.removeCallbacksAndMessages(null);
                hideLoader(loaderView);
                showErrorDialog(errorCode, errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getOkDialog().cancel();
                        finish();
                    }
                });

                // After any other error the app bar is hidden; the dialog's button closes the
                // screen.
                appBarView.setVisibility(View.GONE);

            }

        });
    }

    /**
     * Uses a case-sensitive substring match on the message; a null message counts as not a version
     * error. Returns true when it has shown the update dialog.
     */
    private boolean handleVersionError(String errorMessage) {
        if (errorMessage != null && errorMessage.contains("version not supported")) {
            showOkDialog(getResources().getString(R.string.attention),
                    "Version not supported. Click OK to update via Google Play",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openMarket();
                        }
                    });
            return true;
        } else {
            return false;
        }
    }

    private void populateResults(SearchResponse response, String currency) {

        // A station counts as having the flag only when flag is exactly "1"; null or any other
        // value gives false.
        boolean departureHasBus = response.getDepartureStation().hasChildren != null && response.getDepartureStation().hasChildren.equals("1");
        boolean destinationHasBus = response.getDestinationStation().hasChildren != null && response.getDestinationStation().hasChildren.equals("1");

        SearchResultAdapter recyclerAdapter = new SearchResultAdapter(response, this, response.getSingleRoutes(), startStationId, destinationStationId, startDate, returnDate, isChoosingReturnRoute, currency, departureHasBus, destinationHasBus);


        resultsList.setAdapter(recyclerAdapter);

    }

    /**
     * Null rates leave DataStorage untouched and pass null on to the adapter. If the JSON does not
     * parse, the raw string is still stored but the coefficient list keeps its previous value.
     */
    private String saveCurrency(SearchResponse response) {
        String currency = response.getCurrencyRates();
        if (currency != null) {
            DataStorage.setCurrency_string(currency);
            try {
                DataStorage.setList_of_currency_coefficients(TripUtils.parseRatios(currency));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return currency;
    }

    /**
     * The same search link is stored in the outbound slot or the return slot, depending on which
     * leg this screen is choosing.
     */
    private void saveRedirectUrl(SearchResponse response) {
        String outbound_route_redirect_url = response.getSearchLink();
        if (!isChoosingReturnRoute) {
            DataStorage.setOutbound_route_redirect_url(outbound_route_redirect_url);
        } else {
            DataStorage.setReturn_route_redirect_url(outbound_route_redirect_url);
        }
    }

    /**
     * Only while choosing a return leg, this removes every route whose isApi value is exactly "1".
     * It uses the iterator's remove so the response list shrinks in place.
     */
    private void filterReturnRoutes(ArrayList<Route> allRoutes) {
        if (isChoosingReturnRoute) {
            for (Iterator<Route> iterator = allRoutes.iterator(); iterator.hasNext(); ) {
                Route route = iterator.next();
                if (route.getIsApi() != null && route.getIsApi().equals("1")) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * On API 21 and above, a Slide transition from the edge chosen by animateForward is started on
     * the root layout; older versions use the support library's TransitionManager instead.
     */
    private void animateLayoutChange() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int gravity = animateForward ? Gravity.LEFT : Gravity.RIGHT;
            final Slide slide = new Slide(gravity);
            TransitionManager.beginDelayedTransition(rootLayout, slide);
        } else {
            android.support.transition.TransitionManager.beginDelayedTransition(rootLayout);
        }

        //on the first load, show the loader with a delay
        if (firstLoad) {
            firstLoad = false;
            loaderHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLoader(loaderView);
                }
            }, 300);
        } else {
            showLoader(loaderView);
        }


    }


    public void showResultCount(int count) {
        // The toast is only shown while the activity is resumed.
        if (isResumed)
            showShortToast(getResources().getString(R.string.results) + " " + count);
    }

    public void finishLoading() {
        loaderHandler.removeCallbacksAndMessages(null);
        android.support.transition.TransitionManager.beginDelayedTransition(rootLayout);
        hideLoader(loaderView);
    }


    /**
     * Both listeners read and write the shared date fields, so each click builds on the date
     * chosen by the previous one.
     */
    public void setDateArrowListeners() {

        this.prevDateArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                // Steps whichever date belongs to the leg currently shown.
                String date = (isChoosingReturnRoute ? returnDate : startDate);
                try {

                    Date currentDate = new Date();
                    Date recievedDate = sdf.parse(date);
                    // The parsed start date acts as the lower bound when stepping a return date
                    // back.
                    Date d = sdf.parse(startDate);

                    // The previous calendar day, built from the parsed date's fields, so a
                    // daylight-saving change can't turn it into the same day or skip one.
                    recievedDate = new Date(recievedDate.getYear(), recievedDate.getMonth(), recievedDate.getDate() - 1);
                    String out = sdf.format(recievedDate);

                    if (!isChoosingReturnRoute) {
                        // A move to yesterday is refused because now is not before it and the
                        // day-of-month differs. A move to today is allowed because now is past
                        // midnight but the day-of-month matches. getDate compares only the day of
                        // the month.
                        if (!currentDate.before(recievedDate) && currentDate.getDate() != recievedDate.getDate()) {
                            Toast.makeText(SearchResultActivity.this, getResources().getString(R.string.cannot_choose_before_today), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        // By the same test, a return date may step back until it equals the start
                        // date, but not past it.
                        if (!d.before(recievedDate) && d.getDate() != recievedDate.getDate()) {
                            Toast.makeText(SearchResultActivity.this, getResources().getString(R.string.cannot_choose_after), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    animateForward = true;

                    // The shared field is updated before the search, so the next click steps from
                    // the new date. Any exception, such as an unparseable date, sends no request.
                    if (!isChoosingReturnRoute) {
                        startDate = out;
                    } else {
                        returnDate = out;
                    }
                    requestSearch(startStationId, destinationStationId, out);

                } catch (Exception e) {

                }
            }
        });

        this.nextDateArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                String date = (isChoosingReturnRoute ? returnDate : startDate);

                try {

                    Date recievedDate = sdf.parse(date);
                    // The next calendar day, mirroring the previous-day arrow.
                    recievedDate = new Date(recievedDate.getYear(), recievedDate.getMonth(), recievedDate.getDate() + 1);
                    String out = sdf.format(recievedDate);

                    // When a return date exists, the outbound date may step forward until it
                    // equals the return date but not beyond it. The same day-of-month test as the
                    // previous-day arrow is used.
                    if (!isChoosingReturnRoute && returnDate != null) {
                        Date returnDepartureDate = sdf.parse(returnDate);

                        if (!recievedDate.before(returnDepartureDate) && recievedDate.getDate() != returnDepartureDate.getDate()) {

                            Toast.makeText(SearchResultActivity.this, getResources().getString(R.string.cannot_choose_earlier), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    if (!isChoosingReturnRoute) {
                        startDate = out;
                    } else {
                        returnDate = out;
                    }
                    animateForward = false;
                    requestSearch(startStationId, destinationStationId, out);

                } catch (Exception e) {

                }
            }
        });
    }


    /**
     * Shows the date of the leg being chosen in the locale's full style. A parse failure,
     * including a null date, leaves the text unchanged.
     */
    public void updateDateText() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date_text_string;

        try {

            if (!isChoosingReturnRoute) {
                Date currentDate = sdf.parse(startDate);
                date_text_string = displayDateFormat.format(currentDate);
                dateText.setText(date_text_string);
            } else {
                Date currentReturnDate = sdf.parse(returnDate);
                date_text_string = displayDateFormat.format(currentReturnDate);
                dateText.setText(date_text_string);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Runs only when choosing a return leg and pruning left no routes at all. Any exception skips
     * the dialog silently.
     */
    private void showNoReturnMessage(ArrayList<Route> routes) {
        try {
            if (isChoosingReturnRoute && routes.size() == 0) {

                SimpleDateFormat sdf_datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat readdformat = new SimpleDateFormat("dd/MM/yyyy");
                SimpleDateFormat readdformat_datetime = new SimpleDateFormat("dd/MM/yyyy HH:mm");

                // Joins the start date with the stored outbound route's fare note for the
                // destination station. The result is parsed as yyyy-MM-dd HH:mm, so a note that
                // does not parse as a time skips the dialog.
                String note = startDate + " " + TripUtils.getFareNote(DataStorage.getSingleRoute(), destinationStationId);

                // Both values are reformatted as dd/MM/yyyy, the second with HH:mm, before being
                // substituted into the string resource.
                String s = readdformat.format(sdf.parse(startDate));
                String s1 = readdformat_datetime.format(sdf_datetime.parse(note));
                showOkDialog(getResources().getString(R.string.info),
                        getResources().getString(R.string.no_return_departures, s, s1));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Applies only to a same-day return when an outbound route is stored. from is the value
     * getFareAmount gives for the stored route at startStationId. If the stored route's note at
     * the destination is not before from, every route is removed. Otherwise a route is removed
     * when from is not before that route's note at startStationId.
     */
    private void removeMatchingRoutes(ArrayList<Route> routes) {
        if (isChoosingReturnRoute && startDate.equals(returnDate) && (DataStorage.getSingleRoute() != null)) {
            String from = TripUtils.getFareAmount(DataStorage.getSingleRoute(), startStationId);
            boolean arrival = TripUtils.isTimeNotBefore(TripUtils.getFareNote(DataStorage.getSingleRoute(), destinationStationId), from);

            for (Iterator<Route> iterator = routes.iterator(); iterator.hasNext(); ) {
                Route route = iterator.next();
                if (TripUtils.isTimeNotBefore(from, TripUtils.getFareNote(route, startStationId)) || arrival) {
                    iterator.remove();
                }

            }
        }
    }

}
