/*
 * Lets the user pick a station from a two-column searchable grid, then shows it on a Google map
 * beside its list of stops. onCreateView binds the views and calls setupSearch, which fills the
 * grid from the host's stationList and attaches a TextWatcher that refilters it. The grid's item
 * click loads the chosen Location, swaps the grid for the map container and, once the map is
 * ready, fills the stop list and the summary text. adjustLayoutForStops then splits the height
 * between map and list by stop count. The MapFragment is removed in onPause and onDestroyView and
 * re-added in onResume, which rebuilds the stop list for the same station, with station, map and
 * stopsAdapter carrying state between these callbacks.
 */
package com.brasario.mobile.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.transition.TransitionManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasario.mobile.Activity.BaseActivity;
import com.brasario.mobile.Activity.SearchActivity;
import com.brasario.mobile.Data.DataStorage;
import com.brasario.mobile.R;
import com.brasario.mobile.adapter.StationSearchAdapter;
import com.brasario.mobile.adapter.StopListAdapter;
import com.brasario.mobile.datasync.StationCache;
import com.brasario.mobile.model.AppConfig;
import com.brasario.mobile.model.Location;
import com.brasario.mobile.text.SpanLinkMovementMethod;
import com.brasario.mobile.text.ToggleClickableSpan;
import com.brasario.mobile.widget.EditTextWithKeyboardHideTrigger;
import com.brasario.mobile.widget.InputFormLayout;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;

public class StationLocatorFragment extends Fragment {

    public InputFormLayout searchLayout;
    public EditTextWithKeyboardHideTrigger searchEditText;
    public LinearLayout gridLayout;
    public FrameLayout fragmentContainer;
    private TextView searchesText;
    public TextView busStationsText;
    public LinearLayout searchItemLayout;
    public FrameLayout mapContainer;
    public GridView searchList;
    View rootView;
    /**
     * Holds the map container's layout params as read in onCreateView, before any weight changes
     * from adjustLayoutForStops.
     */
    public LinearLayout.LayoutParams mapLayoutParams;
    private StationSearchAdapter searchAdapter;
    private TextWatcher textWatcher;
    LinearLayout warningLayout;
    /**
     * Created lazily on the first station pick or in onResume, and reused each time it is re-added
     * to the container.
     */
    com.google.android.gms.maps.MapFragment mapFragment;
    /**
     * The station being shown. It is set by the grid's item click and read by both map callbacks,
     * adjustLayoutForStops and onResume.
     */
    Location station;
    public RecyclerView stopsList;
    public RelativeLayout listLayout;
    /**
     * Non-null once a station's map has been shown; onResume uses that as its signal to re-add the
     * map and rebuild the stop list.
     */
    public com.google.android.gms.maps.GoogleMap map;
    public LinearLayout rootLayout;
    public TextView weHaveLocated;
    public TextView detailsText;
    TextView warningText;
    public TextView closeButton;
    /**
     * Set when the station name link expands the map to full screen; while true, onResume keeps
     * the bottom navigation hidden.
     */
    public boolean detailsShown = false;
    StopListAdapter stopsAdapter;
    private FragmentManager fragmentManager;
    /**
     * Stays true in this class, so the search bar is hidden whenever the launching intent carries
     * departure_station_id.
     */
    boolean hideSearchOnDeparture = true;
    private boolean enabled = true;

    public StationLocatorFragment() {

    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views left in the container by layout are cleared before inflating, so earlier content
        // does not sit under this fragment's view.
        super.onCreateView(inflater, container, savedInstanceState);
        if (container != null)
            container.removeAllViewsInLayout();

        // Inflated unattached, because the fragment manager adds the view. If the fragment has no
        // activity, the view is returned without binding anything.
        rootView = inflater.inflate(R.layout.activity_station_locator, container, false);

        // return if activity is null
        if (getActivity() == null)
            return rootView;

        warningLayout = (LinearLayout)rootView.findViewById(R.id.warning_layout);
        warningText = (TextView)rootView.findViewById(R.id.warning_text);
        listLayout = (RelativeLayout)rootView.findViewById(R.id.rel_lay_list);
        weHaveLocated = (TextView)rootView.findViewById(R.id.we_have_located);
        mapContainer = (FrameLayout)rootView.findViewById(R.id.map_container);
        // Captured once, before any weight changes.
        mapLayoutParams = (LinearLayout.LayoutParams)mapContainer.getLayoutParams();
        fragmentManager = getFragmentManager();
        closeButton = (TextView)rootView.findViewById(R.id.close_button);
        detailsText = (TextView)rootView.findViewById(R.id.details_for_textview);
        stopsList = (RecyclerView)rootView.findViewById(R.id.list_of_stops);
        // The list is vertical and does not take part in nested scrolling, so it scrolls with its
        // enclosing parent.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        stopsList.setLayoutManager(layoutManager);
        stopsList.setNestedScrollingEnabled(false);
        busStationsText = (TextView)rootView.findViewById(R.id.textview_bus_stations);
        searchesText = (TextView)rootView.findViewById(R.id.searches_textview);
        rootLayout = (LinearLayout)rootView.findViewById(R.id.root_layout);
        // Lets the root layout take focus, which is how a station pick pulls focus away from the
        // search field.
        rootLayout.setFocusableInTouchMode(true);
        gridLayout = (LinearLayout)rootView.findViewById(R.id.grid_layout);
        searchList = (GridView)rootView.findViewById(R.id.search_list_view);
        searchItemLayout = (LinearLayout)rootView.findViewById(R.id.search_item_layout);
        searchLayout = (InputFormLayout)rootView.findViewById(R.id.search_rel_layout);
        searchEditText = searchLayout.getEditText();

        fragmentContainer = (FrameLayout)rootView.findViewById(R.id.fragment_container22);

        // When the activity was started for a departure station, the search bar is hidden from the
        // start.
        if(getActivity().getIntent() != null){
            if(getActivity().getIntent().hasExtra("departure_station_id") && hideSearchOnDeparture)
                searchLayout.setVisibility(View.GONE);
        }

        // Tapping the search bar focuses the field, shows the result grid and opens the keyboard.
        // The focus listener below reuses this path through callOnClick.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.requestFocus();
                gridLayout.setVisibility(View.VISIBLE);
                ((BaseActivity)getActivity()).showKeyboardFor(searchEditText);
            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus runs the same path as a tap, puts the cursor after the last
                // character and hides the bottom navigation.
                if(hasFocus) {
                    searchLayout.callOnClick();
                    EditText editText = (EditText)view;
                    editText.setSelection(editText.getText().length());
                    ((SearchActivity)getActivity()).bottomNavigation.setVisibility(View.GONE);
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The keyboard action behaves like tapping the first visible grid cell. Returning
                // false leaves the action unconsumed.
                if(searchList != null && searchList.getChildAt(0) != null) {
                    searchList.performItemClick(searchList.getChildAt(0), 0, searchList.getChildAt(0).getId());
                }
                ((BaseActivity)getActivity()).hideKeyboard();
                return false;
            }
        });

        // setup the search list and the text watcher on the search field
        setupSearch();

        // The grid is visible from the start, so the popular entries show before any typing.
        gridLayout.setVisibility(View.VISIBLE);

        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                if(getActivity() == null)
                    return;

                // The check returns 0 (success) only when Google Play services are usable. Any
                // other code shows a dialog and stops before a map is created.
                if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) != 0) {
                    ((BaseActivity)getActivity()).showOkDialog(getActivity().getResources().getString(R.string.google_play), getActivity().getResources().getString(R.string.please_install_services));
                    return;
                }

                // The tapped title is resolved to an id through AppConfig. A known id loads from
                // StationCache; otherwise the station is looked up by name in DataStorage.
                String stationName = searchAdapter.getItemAt(position).getTitle();
                String locationId = AppConfig.getInstance().findStationIdByName(stationName);

                if(locationId != null){
                    station = new StationCache().loadStation(locationId, getActivity());
                }
                else {
                    station = DataStorage.getStationByName(stationName, getActivity());
                }

                // A missing station or localized name ends the pick here, so the later
                // getLocalizedName().length() calls always have a name.
                if (station == null || station.getLocalizedName() == null) {
                    ((BaseActivity) getActivity()).showWrongDialog();
                    return;
                }

                String shownStationName = station.getLocalizedName();

                ((BaseActivity)getActivity()).toolbar.setTitle(shownStationName);
                // Moving focus to the root layout takes focus off the search field, so its focus
                // listener does not reopen the grid.
                rootLayout.requestFocus();

                // The watcher is detached while the chosen name is written into the field, so that
                // write does not refilter the grid. It is reattached afterwards.
                searchEditText.removeTextChangedListener(textWatcher);
                searchEditText.setText(shownStationName);
                searchEditText.addTextChangedListener(textWatcher);

                if(mapFragment == null)
                    mapFragment = new com.google.android.gms.maps.MapFragment();

                // This callback runs only after the map fragment has been attached by the
                // transaction further down, so the view changes after it happen first.
                mapFragment.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
                    @Override
                    public void onMapReady(final com.google.android.gms.maps.GoogleMap googleMap) {

                        if(((BaseActivity)getActivity()).toolbar != null) {
                            ((BaseActivity) getActivity()).toolbar.setNavigationIcon(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.arrow_back));
                        }

                        map = googleMap;
                        // Clears whatever the previous station drew on the reused map.
                        map.clear();

                        searchItemLayout.setVisibility(View.VISIBLE);
                        weHaveLocated.setVisibility(View.VISIBLE);
                        weHaveLocated.setText(getActivity().getResources().getString(R.string.we_have_located));

                        // The counts are strings. For example, stops "0" and terminals "2" append
                        // only "2" with the terminal plural; stops "3" and terminals "1" append
                        // "3" with the stops plural, then " and 1" with the terminal plural. With
                        // no stops and no terminals, only the base sentence remains.
                        if(station.getStopsCount() == null || station.getStopsCount().equals("0")){
                            if(station.getTerminalsCount() != null && !station.getTerminalsCount().equals("0")){
                                weHaveLocated.append(" " + station.getTerminalsCount() + " " + getActivity().getResources().getQuantityString(R.plurals.bus_terminals, Integer.valueOf(station.getTerminalsCount())));
                            }
                        }
                        else {
                            weHaveLocated.append(" " + station.getStopsCount() + " " + getActivity().getResources().getQuantityString(R.plurals.bus_stops, Integer.valueOf(station.getStopsCount())));

                            if (station.getTerminalsCount() != null && !station.getTerminalsCount().equals("0")) {
                                weHaveLocated.append(" and " + station.getTerminalsCount() + " " + getActivity().getResources().getQuantityString(R.plurals.bus_terminals, Integer.valueOf(station.getTerminalsCount())));
                            }
                        }

                        // The list panel and details line appear; the close button stays hidden
                        // until the station name link is tapped.
                        stopsList.setVisibility(View.VISIBLE);
                        detailsText.setVisibility(View.VISIBLE);
                        listLayout.setVisibility(View.VISIBLE);
                        closeButton.setVisibility(View.GONE);
                        ((SearchActivity)getActivity()).bottomNavigation.setVisibility(View.GONE);

                        // The coordinates are strings parsed here. If one is null or unparsable,
                        // the exception is ignored and the camera stays where it was; otherwise it
                        // centres at zoom 10.
                        try {
                            map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(station.getLatitude()), Double.valueOf(station.getLongitude())), 10));
                        } catch (Exception e) {
                        }

                        // The adapter is built from the station and the map, and its item count
                        // decides the split in adjustLayoutForStops at the end of this callback.
                        stopsAdapter = new StopListAdapter(getActivity(), station, map);

                        // The whole station name is coloured green and made clickable. Tapping it
                        // animates the map container to fill the root layout, hides the list,
                        // toolbar and bottom navigation, and marks detailsShown.
                        SpannableString ss = new SpannableString(station.getLocalizedName());
                        ss.setSpan(new ForegroundColorSpan(android.support.v4.content.ContextCompat.getColor(getActivity(),R.color.green_button_new)), 0, station.getLocalizedName().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new ToggleClickableSpan(R.color.green_button_new, R.color.blue_text, R.color.transparent, getActivity()) {
                            @Override
                            public void onClick(View view) {
                                TransitionManager.beginDelayedTransition(rootLayout);

                                listLayout.setVisibility(View.GONE);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                mapContainer.setLayoutParams(params);

                                closeButton.setVisibility(View.VISIBLE);
                                detailsShown = true;

                                ((SearchActivity)getActivity()).bottomNavigation.setVisibility(View.GONE);

                                ((BaseActivity) getActivity()).toolbar.setVisibility(View.GONE);

                                // The close button goes through the host's back handling rather
                                // than restoring the layout here.
                                closeButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        getActivity().onBackPressed();
                                    }
                                });
                            }
                        }, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // This movement method is what delivers taps to the clickable span inside
                        // the details text.
                        detailsText.setMovementMethod(new SpanLinkMovementMethod());
                        detailsText.setText(getActivity().getResources().getString(R.string.showing_details_for));
                        detailsText.append(" ");
                        detailsText.append(ss);

                        stopsList.setAdapter(stopsAdapter);

                        rootLayout.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white));

                        adjustLayoutForStops();
                    }
                });
                // Places the map fragment in fragment_container22. commit() is asynchronous, so
                // onMapReady above fires only after this transaction runs.
                fragmentManager.beginTransaction().replace(R.id.fragment_container22,
                        mapFragment, "mapFragment").commit();

                // Animates the grid and search bar away while the map container is shown.
                TransitionManager.beginDelayedTransition(rootLayout);
                gridLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);

                if(fragmentContainer.getVisibility() == View.GONE)
                    fragmentContainer.setVisibility(View.VISIBLE);

                // Heading reading "bus stations and stops in" followed by the station name in
                // green.
                SpannableString ss = new SpannableString(station.getLocalizedName());
                ss.setSpan(new ForegroundColorSpan(android.support.v4.content.ContextCompat.getColor(getActivity(),R.color.green_button_new)), 0, station.getLocalizedName().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                // textview for station name
                busStationsText.setVisibility(View.VISIBLE);
                busStationsText.setText(getResources().getString(R.string.bus_stations_and_stops_in));
                busStationsText.append(" ");
                busStationsText.append(ss);

                ((BaseActivity)getActivity()).hideKeyboard();
            }
        });

        return rootView;
    }

    /**
     * With 0 or 1 stops, the warning is collapsed and the map gets weight 0.55 against the list's
     * 0.45. With 2 or more, the split is 0.35 to 0.65 and the warning appears. The existing params
     * objects are changed in place, so the new weights apply on the next layout pass.
     */
    private void adjustLayoutForStops(){

        if(stopsAdapter.getItemCount() == 0 || stopsAdapter.getItemCount() == 1) {
            collapseViews(warningLayout);
            if (mapContainer != null) {
                LinearLayout.LayoutParams mapContainerLayoutParams = (LinearLayout.LayoutParams) mapContainer.getLayoutParams();
                mapContainerLayoutParams.weight = (float) 0.55;
            }
            if(listLayout != null) {
                LinearLayout.LayoutParams listContainerLayoutParams = (LinearLayout.LayoutParams) listLayout.getLayoutParams();
                listContainerLayoutParams.weight = (float) 0.45;
            }
        }
        else {
            if(mapContainer != null) {
                LinearLayout.LayoutParams mapContainerLayoutParams = (LinearLayout.LayoutParams) mapContainer.getLayoutParams();
                mapContainerLayoutParams.weight = (float) 0.35;
            }
            if(listLayout != null) {
                LinearLayout.LayoutParams listContainerLayoutParams = (LinearLayout.LayoutParams) listLayout.getLayoutParams();
                listContainerLayoutParams.weight = (float) 0.65;
            }

            // Shows the warning again and restores wrap-content size after any earlier 1x1
            // collapse by collapseViews.
            warningLayout.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams wParams = (RelativeLayout.LayoutParams)warningLayout.getLayoutParams();
            wParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            wParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            // The station name is upper-cased and coloured before it is placed inside the warning
            // sentence.
            SpannableString ss = new SpannableString(station.getLocalizedName().toUpperCase());
            ss.setSpan(new ForegroundColorSpan(android.support.v4.content.ContextCompat.getColor(getActivity(),R.color.green_button_new)), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            warningText.setText(getActivity().getResources().getString(R.string.buses_to_from) + " ");
            warningText.append(ss);
            warningText.append(" " + getActivity().getResources().getString(R.string.only_stop) + " " + getActivity().getResources().getString(R.string.specific_stop_text));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The map fragment is detached when the view goes away, and any exception from this
        // transaction is ignored.
        try {
            if(mapFragment != null)
                fragmentManager.beginTransaction().remove(mapFragment).commit();
        }
        catch(Exception e){}
    }

    @Override
    public void onPause() {
        super.onPause();


        // The map fragment is also detached on pause, so onResume can re-add it to the container.
        try {
            if(mapFragment != null)
                fragmentManager.beginTransaction().remove(mapFragment).commit();
        }
        catch(Exception e){}

    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() == null)
            return;

        SearchActivity activity = (SearchActivity)getActivity();

        // A picked station (search item layout visible) or the full-screen map keeps the bottom
        // navigation hidden. Otherwise navigation, the toolbar title and the stations tab are
        // restored.
        if(searchItemLayout.getVisibility() != View.GONE || detailsShown){
            activity.bottomNavigation.setVisibility(View.GONE);
        }
        else {
            activity.showBottomNavigation(true);

            // The stations tab is clicked only when it is not already checked, so its selection is
            // not triggered again needlessly.
            if(isVisible() && activity.stationsMenuItem != null && !activity.stationsMenuItem.isChecked()){
                activity.stationsTab.performClick();
            }

            ((BaseActivity) getActivity()).setupToolbar(getResources().getString(R.string.station_locator));
            if (activity.toolbar != null) {

                // The back arrow is shown only while the map fragment is actually visible.
                if (map == null || mapFragment == null || !mapFragment.isVisible())
                    activity.toolbar.setNavigationIcon(null);
                else
                    activity.toolbar.setNavigationIcon(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.arrow_back));
            }
        }

        // A non-null map means a station was shown before the pause. The fragment is re-added and
        // the map and stop list are rebuilt for that same station.
        if(map != null) {

            if(mapFragment == null)
                mapFragment = new com.google.android.gms.maps.MapFragment();

            // fragmentManager is still null if onCreateView returned early because no activity was
            // attached.
            if(fragmentManager == null)
                fragmentManager = getFragmentManager();

            fragmentManager.beginTransaction().replace(R.id.fragment_container22,
                    mapFragment, "mapFragment").commit();

            mapFragment.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
                @Override
                public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
                    if (getActivity() == null)
                        return;

                    map = googleMap;
                    map.clear();
                    try {
                        googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(station.getLatitude()), Double.valueOf(station.getLongitude())), 10));
                    }
                    catch(Exception e){}

                    stopsAdapter = new StopListAdapter(getActivity(), station, map);
                    // With the flag set to true, existing item views are recycled instead of being
                    // reused for the new adapter.
                    stopsList.swapAdapter(stopsAdapter, true);
                    adjustLayoutForStops();
                }
            });
        }
    }

    /**
     * Loads the host's stationList from DataStorage only when it is null or empty. If it is still
     * empty, an error dialog is shown and searchAdapter is left unset.
     */
    void setupSearch() {

        if (((SearchActivity)getActivity()).stationList == null || ((SearchActivity)getActivity()).stationList.size() == 0) {
            ((SearchActivity)getActivity()).stationList = DataStorage.getAllStationsNames(getActivity());
        }

        if (((SearchActivity)getActivity()).stationList.size() == 0) {
            ((BaseActivity) getActivity()).showWrongDialog(getResources().getString(R.string.stations_error) + " " + getResources().getString(R.string.press_ok_to_restart), "The app will restart");
            return;
        }

        // The adapter gets the entries built by AppConfig together with the host's station names.
        searchAdapter = new StationSearchAdapter(getActivity(), R.id.search_list_view, AppConfig.getInstance().buildStationEntries(), ((SearchActivity)getActivity()).stationList);
        searchList.setAdapter(searchAdapter);

        searchList.setNumColumns(2);

        // Watch text change
        textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // An empty query shows the popular-searches label and resets the items with true;
                // any other text hides the label and resets them with false. Either way, the
                // adapter's filter then runs on the current text.
                if (s.length() == 0) {

                    searchesText.setText(getResources().getString(R.string.most_popular_searches));
                    searchesText.setVisibility(View.VISIBLE);
                    searchAdapter.setItems(AppConfig.getInstance().buildStationEntries(), true);
                } else {
                    searchesText.setVisibility(View.GONE);
                    searchAdapter.setItems(AppConfig.getInstance().buildStationEntries(), false);
                }

                searchAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        // The watcher is attached only after the adapter exists, because its callback uses
        // searchAdapter.
        searchEditText.addTextChangedListener(textWatcher);
    }

    /**
     * Only views whose params are RelativeLayout params are shrunk to 1x1 and made invisible; any
     * other view is left as it is. A null or empty argument does nothing.
     */
    public void collapseViews(View... views) {
        if (views != null && views.length > 0) {
            for (View view : views) {
                if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    params.width = 1;
                    params.height = 1;
                    view.setLayoutParams(params);
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
