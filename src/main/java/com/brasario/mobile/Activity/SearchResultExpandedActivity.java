/*
 * Shows the details of one bus route from DataStorage and lets the user move on from a single
 * price button. The route is the outbound one from getSingleRoute, or the return one from
 * getReturnRoute when the intent marks a chosen return route. onCreate reads station ids and dates
 * from the intent and sends the user back to search if any is missing. It then runs bindViews,
 * fillRouteDetails, fillAmenitiesAndChanges, hideEmptyAmenities and updatePriceButton in that
 * order, because each step reads fields the earlier ones set (price, isPartnerRoute, changesCount,
 * isMTicket). The price button opens a partner redirect URL in a browser, starts a search for the
 * return leg, or starts the ticket summary; a clickable map text swaps the content for a map of
 * the route's stations. onBackPressed and hideMapShowContent bring the content views back from the
 * map or a web view.
 */
package com.brasario.mobile.Activity;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.transition.TransitionManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.LineHeightSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brasario.mobile.Data.DataStorage;
import com.brasario.mobile.R;
import com.brasario.mobile.TripUtils;
import com.brasario.mobile.adapter.AmenityAdapter;
import com.brasario.mobile.datasync.StationCache;
import com.brasario.mobile.model.Station;
import com.brasario.mobile.model.StationLocation;
import com.brasario.mobile.text.SpanLinkMovementMethod;
import com.brasario.mobile.text.ToggleClickableSpan;
import com.brasario.mobile.text.Utilities;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchResultExpandedActivity extends BaseActivity {

        /**
         * A LineHeightSpan that adds a fixed number of pixels below each line it covers. A
         * negative value pulls the following line up, which is how fillStationDetails tightens the
         * gap after each map link.
         */
        private static class ExtraLineSpacingSpan implements LineHeightSpan
        {
            private final int extraSpacing;

            ExtraLineSpacingSpan(int extraSpacing)
            {
                this.extraSpacing = extraSpacing;
            }

            @Override
            public void chooseHeight(CharSequence charSequence, int start, int end, int spanStartV, int lineHeight, Paint.FontMetricsInt fontMetricsInt)
            {
                // Bottom and descent grow by the same amount, so the extra space lands under the
                // text. For example, extraSpacing 10 on a line with descent 8 gives descent 18;
                // with -13dp it shrinks instead.
                fontMetricsInt.bottom += extraSpacing;
                fontMetricsInt.descent += extraSpacing;
            }
        }

        /**
         * Appends text and spans only the newly added range, so text already in the Editable keeps
         * its spacing.
         */
        public static void appendWithLineSpacing(final Editable ssb, final String appendText, final int extraSpacing)
        {
            int start = ssb.length();
            ssb.append(appendText);
            int end = ssb.length();
            // The range runs from the old length to the new length. For example, appending "\n" to
            // 20 characters spans 20..21. EXCLUSIVE_EXCLUSIVE keeps later appends at the end out
            // of this span.
            ssb.setSpan(new ExtraLineSpacingSpan(extraSpacing), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        /**
         * Converted outbound price as a string, replaced in bindViews; updatePriceButton parses it
         * with Float.valueOf.
         */
        String price = "0";
        String startStationId, destinationStationId;
        String departureTime, destinationTime;
        /**
         * True exactly when the intent carries returnDateExtra.
         */
        private boolean isReturnTrip;
        String returnDate;
        String startDate;
        /**
         * Set by fillAmenitiesAndChanges; onCreate uses it to pick which ticket icon the separator
         * lines anchor to.
         */
        boolean isMTicket = false;
        /**
         * When true, every fill step and the map read DataStorage.getReturnRoute() instead of the
         * single route.
         */
        boolean isChosenReturnRoute = false;
        /**
         * Holds the number of amenities on the shown route. It stays 0 when the route has no
         * amenities list, and hideEmptyAmenities and onCreate then hide the amenity views.
         */
        Integer changesCount = 0;
        private Button priceButton;
        View line1, line2, line3;
        RelativeLayout rootRelative;
        private TextView companyName;
        private FragmentManager fragmentManager;
        FrameLayout mapContainer;
        TextView closeButton;
        GoogleMap googleMap;
        MapFragment mapFragment;
        /**
         * Set by fillRouteDetails; updatePriceButton, the partner view hiding in onCreate and the
         * price button click all depend on it being set first.
         */
        boolean isPartnerRoute = false;
        /**
         * Redirect links are filled from the stored route the first time they are needed; a
         * partner return route sets returnRedirectUrl in fillRouteDetails.
         */
        String outboundRedirectUrl = null;
        String returnRedirectUrl = null;

        @Override
        protected void onPause() {
            super.onPause();
            // Clears the shared DataStorage flag every time this screen leaves the foreground.
            DataStorage.isCorvusCancelClicked = false;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Any RESULT_OK closes this screen too, whatever the request code. Both activities
            // started from here use code 100, so finishing the ticket summary or the return search
            // also ends this screen.
            if (resultCode == RESULT_OK) {
                finish();
            }
        }

        @Override
        protected void onCreate(final Bundle b)
        {
            super.onCreate(b);
            setContentView(R.layout.search_result_expanded);

            setStatusBarColor(R.color.green_button_new);

            Intent intent = getIntent();
            if (intent == null)
                return;
            if (intent.hasExtra("destinationStationId"))
                destinationStationId = intent.getExtras().getString("destinationStationId");
            if (intent.hasExtra("startStationId"))
                startStationId = intent.getExtras().getString("startStationId");
            if (intent.hasExtra("startDateExtra"))
                startDate = intent.getExtras().getString("startDateExtra");
            // Only the presence of the key decides a return trip; the stored date may still be
            // null.
            if (intent.hasExtra("returnDateExtra"))
            {
                isReturnTrip = true;
                returnDate = intent.getExtras().getString("returnDateExtra");
            }
            else
            {
                isReturnTrip = false;
                returnDate = null;
            }

            // A missing key counts as false, the same as an explicit false.
            if (intent.hasExtra("isChoosenReturnRoute") && intent.getExtras().getBoolean("isChoosenReturnRoute"))
                isChosenReturnRoute = true;
            else
                isChosenReturnRoute = false;

            // Every later step needs both station ids, the start date and the stored single route.
            // Without them the user goes back to search and no views are bound.
            if (startStationId == null || destinationStationId == null || startDate == null || DataStorage.getSingleRoute() == null)
            {
                restartToSearch();
                return;
            }
            // The order matters: bindViews binds views and computes price, fillRouteDetails sets
            // isPartnerRoute and the times, fillAmenitiesAndChanges sets changesCount and
            // isMTicket, and hideEmptyAmenities reads changesCount.
            bindViews();

            fillRouteDetails();
            fillAmenitiesAndChanges();
            hideEmptyAmenities();
            // Partner routes show no ticket type, bus changes or separator lines.
            if (isPartnerRoute)
            {
                mTicketText.setVisibility(View.INVISIBLE);
                mTicketImage.setVisibility(View.INVISIBLE);
                ticketPrintedText.setVisibility(View.INVISIBLE);
                ticketPrintedImage.setVisibility(View.INVISIBLE);
                line3.setVisibility(View.GONE);
                busChangesText.setVisibility(View.GONE);
                changesCountText.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
            }
            updatePriceButton();

            // Whichever ticket icon fillAmenitiesAndChanges left visible.
            View lastElement = isMTicket ? mTicketImage : ticketPrintedImage;

            // When the amenities row is hidden, line1 is moved below the changes count and line2
            // sits between the ticket icon and the changes count. line3 is dropped so no empty gap
            // remains.
            if (amenitiesCount.getVisibility() == View.GONE) {
                RelativeLayout.LayoutParams paramsLine1 = (RelativeLayout.LayoutParams) line1.getLayoutParams();
                paramsLine1.addRule(RelativeLayout.BELOW, changesCountText.getId());

                RelativeLayout.LayoutParams paramsLine2 = (RelativeLayout.LayoutParams) line2.getLayoutParams();
                paramsLine2.addRule(RelativeLayout.ABOVE, changesCountText.getId());
                paramsLine2.addRule(RelativeLayout.BELOW, lastElement.getId());

                line3.setVisibility(View.GONE);
            }

            // Runs last because the listeners read isPartnerRoute, the times and the redirect
            // fields set above.
            setupClickListeners();
        }

        private void setupClickListeners()
        {

            // The click has three outcomes: a partner route opens a redirect URL in a browser, a
            // return trip with no return leg yet starts a search for it, and anything else goes to
            // the ticket summary.
            priceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v)
                {
                    // Partner routes are opened in the browser through the redirect page
                    if (isPartnerRoute)
                    {
                        String url = "";
                        RequestParams requestParams = new RequestParams();

                        // Falls back to the stored routes' redirect links when fillRouteDetails
                        // left the fields null.
                        if (outboundRedirectUrl == null)
                            outboundRedirectUrl = DataStorage.getSingleRoute().getRedirectUrl();
                        if (returnRedirectUrl == null)
                        {
                            if (isReturnTrip && isChosenReturnRoute)
                                returnRedirectUrl = DataStorage.getReturnRoute().getRedirectUrl();
                        }

                        // The outbound request sends startDate and the outbound source URL. The
                        // return request sends returnDate and the return source URL. Both use this
                        // screen's station ids and times.
                        if (!isChosenReturnRoute)
                        {
                            requestParams.add("departure", startStationId);
                            requestParams.add("destination", destinationStationId);
                            requestParams.add("departureTime", departureTime);
                            requestParams.add("destinationTime", destinationTime);
                            requestParams.add("sourceUrl", DataStorage.getOutbound_route_redirect_url());
                            requestParams.add("date", startDate);
                            requestParams.add("sourceLanguage", language);
                            try
                            {
                                // The first company's name is URL-encoded once here, and
                                // RequestParams encodes the value again when turned into a query
                                // string. UTF-8 is a required charset, so the empty catch is not
                                // expected to run; if it did, partner would simply be left out.
                                requestParams.add("partner", URLEncoder.encode(DataStorage.getSingleRoute().getCompanies().get(0).getName(), "UTF-8"));
                            } catch (UnsupportedEncodingException e) { }
                            requestParams.add("providerId", DataStorage.getSingleRoute().getProviderId());
                            Log.d("logged", "https://tickets.example/redirect?redirect_link=" + URLEncoder.encode(outboundRedirectUrl) + "&" + requestParams);
                            // The URL is the redirect page with the encoded partner link as
                            // redirect_link, then "&" and the query string that RequestParams
                            // builds from the values above.
                            url = "https://tickets.example/redirect?redirect_link=" + URLEncoder.encode(outboundRedirectUrl) + "&" + requestParams;
                        }
                        else if (isChosenReturnRoute)
                        {
                            requestParams.add("departure", startStationId);
                            requestParams.add("sourceUrl", DataStorage.getReturn_route_redirect_url());
                            requestParams.add("destination", destinationStationId);
                            requestParams.add("date", returnDate);
                            requestParams.add("departureTime", departureTime);
                            requestParams.add("destinationTime", destinationTime);
                            requestParams.add("sourceLanguage", language);
                            try
                            {
                                requestParams.add("partner", URLEncoder.encode(DataStorage.getReturnRoute().getCompanies().get(0).getName(), "UTF-8"));
                            } catch (UnsupportedEncodingException e) { }
                            requestParams.add("providerId", DataStorage.getReturnRoute().getProviderId());
                            url = "https://tickets.example/redirect?redirect_link=" + URLEncoder.encode(returnRedirectUrl)  + "&" + requestParams;
                        }
                        // If no app can open the URL, startActivity throws and the user gets a
                        // generic error toast instead of a crash.
                        try
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                        catch (Exception e)
                        {
                            showShortToast(getResources().getString(R.string.error));
                        }
                    }
                    else if (isReturnTrip && !isChosenReturnRoute || isPartnerRoute)
                    {
                        if (isReturnTrip && !isChosenReturnRoute)
                        {
                            // Start and destination are swapped so the search lists the journey
                            // back. Both dates and isChoosingReturnRoute are passed, and a
                            // RESULT_OK from that screen closes this one through onActivityResult.
                            Intent intent = new Intent(SearchResultExpandedActivity.this, SearchResultActivity.class);
                            intent.putExtra("destinationStationId", startStationId);
                            intent.putExtra("startStationId", destinationStationId);
                            intent.putExtra("startDateExtra", startDate);
                            intent.putExtra("returnDateExtra", returnDate);
                            intent.putExtra("isChoosingReturnRoute", true);
                            startActivityForResult(intent, 100);
                        }
                    }
                    else
                    {

                        // This runs for a one-way trip or a return trip with both legs chosen.
                        // returnDate is null for one-way trips.
                        Intent intent = new Intent(SearchResultExpandedActivity.this, TicketSummaryActivity.class);
                        intent.putExtra("destinationStationId", destinationStationId);
                        intent.putExtra("startStationId", startStationId);
                        intent.putExtra("startDateExtra", startDate);
                        intent.putExtra("returnDateExtra", returnDate);
                        startActivityForResult(intent, 100);
                    }


                }
            });

            // Tapping the departure location sign does nothing.
            locationSignDeparture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {

                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // Clickable text that replaces the screen content with a map of the shown route.
            SpannableString mapLink = new SpannableString(getResources().getString(R.string.click_to_see));
            mapLink.setSpan(new ToggleClickableSpan(R.color.green_button_new, R.color.blue, R.color.transparent, SearchResultExpandedActivity.this) {
                @Override
                public void onClick(View v)
                {
                    // The fragment and the fragment manager are created on the first click and
                    // reused on later clicks.
                    if (mapFragment == null) {
                        mapFragment = new MapFragment();
                    }
                    if (fragmentManager == null) {
                        fragmentManager = getFragmentManager();
                    }
                    // The map fragment goes into its container under a fixed tag, and every
                    // content view is hidden so only the map shows. hideMapShowContent undoes
                    // exactly these visibility changes.
                    fragmentManager.beginTransaction().replace(R.id.fragment_container22, mapFragment, "mapFragment").commit();
                    mapContainer.setVisibility(View.VISIBLE);
                    mainContent.setVisibility(View.GONE);
                    scrollRoot.setVisibility(View.GONE);
                    toolbar.setVisibility(View.GONE);
                    priceButton.setVisibility(View.GONE);
                    // The markers are added only after the map reports it is ready, because the
                    // map can't be used before then.
                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap map) {
                            map.clear();
                            googleMap = map;
                            ArrayList<Station> stations;

                            // Same route choice as fillRouteDetails, so the map shows the stations
                            // of the route on screen.
                            if (isReturnTrip && isChosenReturnRoute)
                                stations = DataStorage.getReturnRoute().getStations();
                            else
                                stations = DataStorage.getSingleRoute().getStations();

                            // The camera centers at zoom 5 on the first station whose id equals
                            // startStationId; if none matches, the camera is not moved.
                            // Coordinates are strings parsed with Double.valueOf, so a non-numeric
                            // value throws NumberFormatException.
                            for (int i = 0; i < stations.size(); i++) {
                                if (stations.get(i).getStationId().equals(startStationId)) {
                                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                                            Double.valueOf(stations.get(i).getLatitude()), Double.valueOf(stations.get(i).getLongitude())), 5f));
                                    break;
                                }
                            }
                            // Each station on the route gets one marker.
                            for (int i = 0; i < stations.size(); i++)
                            {
                                LatLng latlng = new LatLng(Double.valueOf(stations.get(i).getLatitude()), Double.valueOf(stations.get(i).getLongitude()));
                                String departureTimeStr = "";
                                try
                                {
                                    String departTime, arrTime;
                                    if (!isPartnerRoute)
                                    {
                                        // Only the first five characters of each time are kept, so
                                        // "14:30:00" becomes "14:30".
                                        departTime = stations.get(i).apsDepartureTime.substring(0, 5);
                                        arrTime = stations.get(i).apsArrivalTime.substring(0, 5);
                                    }
                                    else
                                    {
                                        departTime = stations.get(i).apsDepartureTime.substring(0, 5);
                                        arrTime = stations.get(i).apsArrivalTime.substring(0, 5);
                                    }
                                    // The snippet has two lines: arrival time, then departure
                                    // time.
                                    departureTimeStr = getResources().getString(R.string.destination_time) + " " + arrTime + "\n"
                                            + getResources().getString(R.string.departure_time) + " " + departTime;
                                }
                                catch (NullPointerException | IndexOutOfBoundsException e)
                                {
                                    // A null time or one shorter than five characters leaves the
                                    // marker without a snippet instead of failing.
                                    departureTimeStr = "";
                                }

                                // The start and destination stations get the default marker tinted
                                // to hue 30 degrees; stations in between keep the default marker.
                                map.addMarker(!stations.get(i).getStationId().equals(startStationId) && !stations.get(i).getStationId().equals(destinationStationId) ?
                                        new MarkerOptions().title(stations.get(i).getLocalizedName()).snippet(departureTimeStr).position(latlng)
                                        : new MarkerOptions().title(stations.get(i).getLocalizedName()).snippet(departureTimeStr).position(latlng).icon(BitmapDescriptorFactory.defaultMarker(30.0f)));
                            }

                            // b builds the window as a vertical layout of two text views: a
                            // centered black one from marker.getTitle() and a gray one from marker.getSnippet(). a
                            // returns null.
                            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                                @Override
                                public View getInfoWindow(Marker marker)
                                {
                                    return null;
                                }

                                @Override
                                public View getInfoContents(Marker marker) {
                                    LinearLayout info = new LinearLayout(SearchResultExpandedActivity.this);
                                    info.setOrientation(LinearLayout.VERTICAL);

                                    TextView title = new TextView(SearchResultExpandedActivity.this);
                                    title.setTextColor(Color.BLACK);
                                    title.setGravity(Gravity.CENTER);
                                    title.setText(marker.getTitle());

                                    TextView snippet = new TextView(SearchResultExpandedActivity.this);
                                    snippet.setTextColor(Color.GRAY);
                                    snippet.setText(marker.getSnippet());

                                    info.addView(title);
                                    info.addView(snippet);

                                    return info;
                                }
                            });
                        }
                    });
                }
            }, 0, mapLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView routeMapLink = (TextView) findViewById(R.id.route_map_link);
            routeMapLink.setText(mapLink);
            routeMapLink.setMovementMethod(new SpanLinkMovementMethod());
        }

        /**
         * Picks the button label from four cases in order: partner route, return leg still to
         * choose, return trip with both legs, and single route.
         */
        private void updatePriceButton()
        {
            if (isPartnerRoute)
            {
                // From Lollipop on, the existing background is tinted with MULTIPLY. Below that,
                // the background is replaced by the drawable the support call returns, and the
                // color is applied to that one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    priceButton.getBackground().setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.orange_new_desing), PorterDuff.Mode.MULTIPLY);
                else
                {
                    Drawable wrapped = android.support.v4.graphics.drawable.DrawableCompat.wrap(priceButton.getBackground());
                    priceButton.setBackground(wrapped);
                    android.support.v4.graphics.drawable.DrawableCompat.setTint(priceButton.getBackground(), getResources().getColor(R.color.orange_new_desing));
                }
                priceButton.setText(getResources().getString(R.string.buy_from_partner));
            }
            else if (isReturnTrip && !isChosenReturnRoute)
                priceButton.setText(getResources().getString(R.string.please_choose_return_ticket));
            else if (isReturnTrip && !isPartnerRoute)
            {
                // Both prices are converted strings parsed as floats and added, then rounded. For
                // example, 12.4 + 15.3 = 27.7 shows as 28. The return price is looked up for the
                // station selected on the outbound route.
                Float departurePrice = Float.valueOf(TripUtils.getConvertedPrice(DataStorage.getSingleRoute(), DataStorage.getCurrency_string(), language));
                Float returnPrice = Float.valueOf(TripUtils.getConvertedPriceForLabel(DataStorage.getReturnRoute(), TripUtils.getSelectedStationId(DataStorage.getSingleRoute()), DataStorage.getCurrency_string(), language));
                Integer totalEstPrice = Math.round(departurePrice + returnPrice);
                // The currency label depends only on ChooseLanguageActivity.language: "hr" shows
                // HRK, anything else shows EUR. The number itself comes from TripUtils using
                // DataStorage's currency string.
                if (ChooseLanguageActivity.language.equals("hr"))
                    priceButton.setText(getResources().getString(R.string.total_no) + " " + totalEstPrice + " HRK");
                else
                    priceButton.setText(getResources().getString(R.string.total_no) + " " + totalEstPrice + " EUR");
            }
            else
            {
                // The single route price from bindViews is rounded, so "19.6" shows as 20.
                Integer totalEstPrice = Math.round(Float.valueOf(price));
                if (ChooseLanguageActivity.language.equals("hr"))
                    priceButton.setText(getResources().getString(R.string.total_no) + " " +  totalEstPrice + " HRK");
                else
                    priceButton.setText(getResources().getString(R.string.total_no) + " " +  totalEstPrice + " EUR");
            }
        }

        /**
         * changesCount holds the amenity count here. Zero hides the list, the count and its label.
         */
        private void hideEmptyAmenities()
        {
            if (changesCount == 0)
            {
                amenitiesList.setVisibility(View.GONE);
                hideViews(amenitiesCount, amenitiesText);
            }
        }

        RecyclerView amenitiesList;
        TextView stationLocationDeparture;
        private TextView stationAddressDeparture;
        ImageView locationSignDeparture;
        TextView amenitiesText;
        TextView changesCountText;
        ScrollView scrollRoot;
        TextView busChangesText;
        TextView ticketPrintedText;
        TextView mTicketText;
        ViewPager viewPager;
        TabLayout tabLayout;
        RelativeLayout mainContent;
        ImageView mTicketImage;
        ImageView ticketPrintedImage;
        WebView webView;
        WebView[] webViews = new WebView[2];
        /**
         * Besides finding views, this computes price, which updatePriceButton later parses.
         */
        private void bindViews()
        {
            priceButton = (Button)findViewById(R.id.button_price);
            line1 = findViewById(R.id.line_1);
            line2 = findViewById(R.id.line2);
            line3 = findViewById(R.id.line3);
            rootRelative = (RelativeLayout)findViewById(R.id.root_relative);
            // Makes the root able to take focus, which onResume requests.
            rootRelative.setFocusable(true);
            rootRelative.setFocusableInTouchMode(true);
            mapContainer = (FrameLayout)findViewById(R.id.map_container);
            closeButton = (TextView) findViewById(R.id.close_button);
            mainContent = (RelativeLayout) findViewById(R.id.main_content);
            mTicketImage = (ImageView) findViewById(R.id.m_ticket_image);
            ticketPrintedImage = (ImageView) findViewById(R.id.ticket_printed_image);
            ticketPrintedText = (TextView) findViewById(R.id.ticket_printed_text);
            changesCountText = (TextView)findViewById(R.id.num_of_bus_changes);
            busChangesText = (TextView)findViewById(R.id.bus_changes_text);
            scrollRoot = (ScrollView) findViewById(R.id.scroll_root);
            locationSignDeparture = (ImageView)findViewById(R.id.location_sign_departure);

            amenitiesList = (RecyclerView) findViewById(R.id.list_of_amenities);
            LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            amenitiesList.setLayoutManager(llm);
            price = TripUtils.getConvertedPrice(DataStorage.getSingleRoute(), DataStorage.getCurrency_string(), language);
            amenitiesText = (TextView)findViewById(R.id.amenities_text);
            amenitiesCount = (TextView)findViewById(R.id.amenities);

            companyName = (TextView)findViewById(R.id.companyNameTextView);
            stationLocationDeparture = (TextView)findViewById(R.id.station_location_departure);
            stationAddressDeparture = (TextView)findViewById(R.id.station_address_departure);

            mTicketText = (TextView)findViewById(R.id.m_ticket_text);
        }
        private TextView amenitiesCount;
        /**
         * Filled by fillRouteDetails and reused in onResume for the toolbar title.
         */
        private String departureStationName, destinationStationName;
        /**
         * Picks the route to show, then decides the partner flag, the two times and the company
         * label. It then loads the station names, formats the times and fills the departure
         * station details.
         */
        private void fillRouteDetails()
        {
            if (isChosenReturnRoute && isReturnTrip)
            {
                // A route counts as partner only if isPartner is "1" and it has a redirect link.
                // Partner times come from the first station's departure and the second station's
                // arrival; other routes use TripUtils.getFareNote and getFareAmount for the start
                // and destination ids.
                if (DataStorage.getReturnRoute().getHasRedirectLink() != null && DataStorage.getReturnRoute().getHasRedirectLink().equals("1") && DataStorage.getReturnRoute().getRedirectUrl() != null)
                {
                    isPartnerRoute = true;
                    departureTime = DataStorage.getReturnRoute().getStations().get(0).apsDepartureTime;
                    destinationTime = DataStorage.getReturnRoute().getStations().get(1).apsArrivalTime;
                    returnRedirectUrl = DataStorage.getReturnRoute().getRedirectUrl();
                }
                else
                {
                    isPartnerRoute = false;
                    departureTime = TripUtils.getFareNote(DataStorage.getReturnRoute(), startStationId);
                    destinationTime = TripUtils.getFareAmount(DataStorage.getReturnRoute(), destinationStationId);
                }

                // The label uses TripUtils.findStationValue for the company id and falls back to
                // the first company's name when that is null.
                if (TripUtils.findStationValue(DataStorage.getReturnRoute(), DataStorage.getReturnRoute().getMainCompanyId()) != null)
                {
                    companyName.setText(TripUtils.findStationValue(DataStorage.getReturnRoute(), DataStorage.getReturnRoute().getMainCompanyId()));
                }
                else
                {
                    companyName.setText(DataStorage.getReturnRoute().getCompanies().get(0).getName());
                }
            }
            else
            {
                if (DataStorage.getSingleRoute().getHasRedirectLink() != null && DataStorage.getSingleRoute().getHasRedirectLink().equals("1") && DataStorage.getSingleRoute().getRedirectUrl() != null)
                {
                    isPartnerRoute = true;
                    departureTime = DataStorage.getSingleRoute().getStations().get(0).apsDepartureTime;
                    destinationTime = DataStorage.getSingleRoute().getStations().get(1).apsArrivalTime;
                }
                else
                {
                    isPartnerRoute = false;
                    departureTime = TripUtils.getFareNote(DataStorage.getSingleRoute(), startStationId);
                    destinationTime = TripUtils.getFareAmount(DataStorage.getSingleRoute(), destinationStationId);
                }
                // If the single route has no companies, the label keeps its layout text.
                if (DataStorage.getSingleRoute().getCompanies() != null && DataStorage.getSingleRoute().getCompanies().size() > 0)
                {
                    if (TripUtils.findStationValue(DataStorage.getSingleRoute(), DataStorage.getSingleRoute().getMainCompanyId()) != null)
                        companyName.setText(TripUtils.findStationValue(DataStorage.getSingleRoute(), DataStorage.getSingleRoute().getMainCompanyId()));
                    else
                        companyName.setText(DataStorage.getSingleRoute().getCompanies().get(0).getName());
                }
            }

            // The station cache is created once and kept in stationInfoLoader.
            if (stationInfoLoader == null)
                stationInfoLoader = new StationCache();

            // Display names come from the station cache, not from the route.
            departureStationName = stationInfoLoader.loadStation(startStationId, this).getLocalizedName();

            destinationStationName = stationInfoLoader.loadStation(destinationStationId, this).getLocalizedName();

            try
            {
                // Times are cut to HH:MM. A null or short value throws, and the catch leaves the
                // remaining values as they were; if departureTime fails, destinationTime is not
                // trimmed.
                departureTime = departureTime.substring(0,5);
                destinationTime = destinationTime.substring(0,5);
            }
            catch (Exception e) {}

            // In English, " a.m." is added to times before noon, so "09:15" becomes "09:15 a.m."
            // and "14:00" stays as it is. A non-numeric hour ends the block at that point, so a
            // bad departure hour also skips the destination.
            if (language != null && language.equals("en"))
            {
                try
                {
                    int departingTimeHour = Integer.valueOf(departureTime.substring(0, 2));
                    if (departingTimeHour < 12)
                        departureTime += " a.m.";
                    int destinationTimeHour = Integer.valueOf(destinationTime.substring(0, 2));
                    if (destinationTimeHour < 12)
                        destinationTime += " a.m.";
                }
                catch (Exception e)
                {

                }
            }

            ((TextView)findViewById(R.id.startTimeTextViewAndStation)).setText(departureTime + " " + departureStationName);
            ((TextView)findViewById(R.id.endTimeTextView)).setText(destinationTime + " " + destinationStationName);

            // Details are always shown for the start station; only isChosenReturnRoute picks which
            // route's station list is searched.
            if (!isChosenReturnRoute)
                fillStationDetails(DataStorage.getSingleRoute().getStations(), SearchResultExpandedActivity.this, stationAddressDeparture, stationLocationDeparture, startStationId, departureStationName);
            else
                fillStationDetails(DataStorage.getReturnRoute().getStations(), SearchResultExpandedActivity.this, stationAddressDeparture, stationLocationDeparture, startStationId, departureStationName);

        }
        /**
         * Fills the amenity list and count, shows one of the two ticket types and shows the number
         * of bus changes for the chosen route.
         */
        private void fillAmenitiesAndChanges()
        {
            if (isReturnTrip && isChosenReturnRoute)
            {
                AmenityAdapter adapter = new AmenityAdapter(this, DataStorage.getReturnRoute());
                amenitiesList.setAdapter(adapter);
                // Without an amenities list, changesCount keeps its previous value, which is 0 on
                // first run.
                if (DataStorage.getReturnRoute().getRouteIcons() != null)
                    changesCount = DataStorage.getReturnRoute().getRouteIcons().size();
                amenitiesCount.setText(String.valueOf(changesCount));
                // An mTicket of "1" shows the mobile ticket icon and text and hides the printed
                // ones. The icons use INVISIBLE, so they keep their place for the line anchoring
                // in onCreate.
                if (DataStorage.getReturnRoute().hasETicket != null && DataStorage.getReturnRoute().hasETicket.equals("1"))
                {
                    ticketPrintedImage.setVisibility(View.INVISIBLE);
                    ticketPrintedText.setVisibility(View.GONE);
                    mTicketImage.setVisibility(View.VISIBLE);
                    mTicketText.setVisibility(View.VISIBLE);
                    isMTicket = true;
                }
                else
                {
                    mTicketImage.setVisibility(View.INVISIBLE);
                    hideViews(mTicketText);
                    ticketPrintedImage.setVisibility(View.VISIBLE);
                    ticketPrintedText.setVisibility(View.VISIBLE);
                    isMTicket = false;
                }

                // One change shows the count; more than one shows the count with the plural text;
                // a null or empty list shows the direct route text with "!" in place of a count.
                if (DataStorage.getReturnRoute().getBusChange() != null && DataStorage.getReturnRoute().getBusChange().size() == 1)
                    changesCountText.setText(String.valueOf(DataStorage.getReturnRoute().getBusChange().size()));
                else if (DataStorage.getReturnRoute().getBusChange() != null && DataStorage.getReturnRoute().getBusChange().size() > 1)
                {
                    changesCountText.setText(String.valueOf(DataStorage.getReturnRoute().getBusChange().size()));
                    busChangesText.setText(getResources().getString(R.string.changes_buses));
                }
                else
                {
                    busChangesText.setText(getResources().getString(R.string.direct_route));
                    changesCountText.setText("!");
                }
            }
            else
            {
                AmenityAdapter adapter = new AmenityAdapter(this, DataStorage.getSingleRoute());
                amenitiesList.setAdapter(adapter);
                ViewCompat.setNestedScrollingEnabled(amenitiesList, false);
                if (DataStorage.getSingleRoute().getRouteIcons() != null)
                    changesCount = DataStorage.getSingleRoute().getRouteIcons().size();
                amenitiesCount.setText(String.valueOf(changesCount));
                if (DataStorage.getSingleRoute().hasETicket != null && DataStorage.getSingleRoute().hasETicket.equals("1"))
                {
                    ticketPrintedImage.setVisibility(View.INVISIBLE);
                    ticketPrintedText.setVisibility(View.GONE);
                    mTicketImage.setVisibility(View.VISIBLE);
                    mTicketText.setVisibility(View.VISIBLE);
                    isMTicket = true;
                }
                else
                {
                    isMTicket = false;
                    mTicketImage.setVisibility(View.INVISIBLE);
                    hideViews(mTicketText);
                    ticketPrintedImage.setVisibility(View.VISIBLE);
                    ticketPrintedText.setVisibility(View.VISIBLE);
                }

                // The single route branch also sets the singular change text when there is exactly
                // one change.
                if (DataStorage.getSingleRoute().getBusChange() != null && DataStorage.getSingleRoute().getBusChange().size() == 1)
                {
                    changesCountText.setText(String.valueOf(DataStorage.getSingleRoute().getBusChange().size()));
                    busChangesText.setText(getResources().getString(R.string.change_bus));
                }
                else if (DataStorage.getSingleRoute().getBusChange() != null && DataStorage.getSingleRoute().getBusChange().size() > 1)
                {
                    changesCountText.setText(String.valueOf(DataStorage.getSingleRoute().getBusChange().size()));
                    busChangesText.setText(getResources().getString(R.string.changes_buses));
                }
                else
                {
                    busChangesText.setText(getResources().getString(R.string.direct_route));
                    changesCountText.setText("!");
                }
            }
        }

        /**
         * The toolbar home button goes through onBackPressed, so it closes the map or web view
         * before leaving the screen.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item)
        {
            switch(item.getItemId())
            {
                case android.R.id.home:
                    onBackPressed();
                    return true;
            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * Back first leaves a visible web view, then a visible map; only when neither is showing
         * does the activity close.
         */
        @Override
        public void onBackPressed() {
            if (webView != null && webView.getVisibility() == View.VISIBLE)
            {
                String goBeforePaymentLink = null;
                // The previous history entry is read so the code can tell whether going back would
                // land on the redirect page.
                WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
                if (mWebBackForwardList != null && mWebBackForwardList.getSize() != 0)
                {
                    if (mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() -1) != null)
                    {
                        goBeforePaymentLink = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() -1).getUrl();
                    }
                }
                // && binds tighter than ||. The content is restored when the previous page is the
                // redirect page or when the web view has no history; otherwise the web view goes
                // back one page. For example, a first page with no history closes straight away.
                boolean linkIsGoodOne = (goBeforePaymentLink != null) && (goBeforePaymentLink.contains("https://tickets.example/redirect?redirect_link=")) || (!webView.canGoBack());
                if (linkIsGoodOne)
                {
                    TransitionManager.beginDelayedTransition(rootRelative);
                    // The root background is reset to white before the content comes back.
                    rootRelative.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.white_background));
                    hideMapShowContent();
                }
                else
                {
                    webView.goBack();
                }
            }
            else if (mapContainer != null && mapContainer.getVisibility() == View.VISIBLE)
            {
                hideMapShowContent();
            }
            else
            {
                super.onBackPressed();
            }
        }
        /**
         * Static so any BaseActivity can use it; the context must be a BaseActivity, because the
         * toast path casts to it. It handles three cases: station not found (or without a stops
         * list), one stop, and several stops.
         */
        public static void fillStationDetails(ArrayList<Station> stations, Context context, TextView stationAddressDeparture, TextView stationLocationDeparture, String stationId, String departureStationName)
        {
            // Both views are appended to below, so they are cleared first.
            stationAddressDeparture.setText("");
            stationLocationDeparture.setText("");

            // The clickable spans appended below only react to taps with a link movement method
            // set.
            stationAddressDeparture.setMovementMethod(new SpanLinkMovementMethod());
            Station current = null;
            // Takes the first station with a matching id; stations with a null id are skipped.
            for (Station station : stations)
            {
                if (station.getStationId() != null && station.getStationId().equals(stationId))
                {
                    current = station;
                    break;
                }
            }

            // For an unknown station or one without stops, only the station name is shown and the address view is
            // hidden but keeps its space.
            if (current == null || current.getStops() == null)
            {
                stationLocationDeparture.setText(context.getResources().getString(R.string.departure_station) + " " + departureStationName);
                stationAddressDeparture.setVisibility(View.INVISIBLE);
            }
            else if (current.getStops().size() == 1)
            {
                // The address and the map link appear only when the stop has an exact map location
                // "1" and a non-empty address. The house number is added when present.
                final StationLocation stationLocation = current.getStops().get(0);
                stationLocationDeparture.setText(context.getResources().getString(R.string.departure_station) + " " + departureStationName + ", " +stationLocation.getName());
                if (stationLocation.getIsMapLocationExact() != null && stationLocation.getIsMapLocationExact().equals("1") && stationLocation.getAddress() != null && !stationLocation.getAddress().equals("")) {
                    stationAddressDeparture.append(context.getResources().getString(R.string.address) + " " + stationLocation.getAddress() + (stationLocation.getNumber() != null && !stationLocation.getNumber().equals("") ? " " + stationLocation.getNumber() + "\n" : "\n"));
                    SpannableString spanString = new SpannableString(context.getResources().getString(R.string.view_station_location) + "\n");
                    spanString.setSpan(new ToggleClickableSpan(R.color.green_button_new, R.color.blue_button_new_pressed, R.color.transparent, context) {
                        @Override
                        public void onClick(View textView) {
                            // Builds a geo URI centered on the stop and labelled with its name,
                            // then limits the intent to the Google Maps package. If that app can't
                            // handle it, resolveActivity returns null and a toast is shown
                            // instead.
                            Uri gmmIntentUri = Uri.parse("geo:" + stationLocation.getLatitude() + "," + stationLocation.getLongitude() + "?q=" + stationLocation.getLatitude() + "," + stationLocation.getLongitude()
                                    + "(" + Uri.encode(stationLocation.getName()) + ")");
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(mapIntent);
                            } else {
                                ((BaseActivity) context).showShortToast(context.getString(R.string.maps_not_installed));
                            }
                        }
                    }, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stationAddressDeparture.append(spanString);
                }
            }
            else
            {
                StationLocation stationLocation;

               // With several stops, each stop gets its name, its address when exact, and its own
               // map link.
               SpannableString stationLoc = new SpannableString(context.getResources().getString(R.string.departure_station));
                stationLocationDeparture.setText(stationLoc);
                stationLocationDeparture.append(" " + departureStationName);

                stationAddressDeparture.setText("");
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)stationAddressDeparture.getLayoutParams();
                // Adds 7dp to the address view's top margin.
                params.topMargin += Utilities.dpToPx(context, 7);
                // 1-based stop counter, so a blank line goes between stops but not after the last
                // one; three stops get two extra newlines.
                int metricIndex = 1;
                for (final StationLocation location : current.getStops())
                {
                    stationLocation = location;

                    stationAddressDeparture.append(stationLocation.getName() + '\n');

                    if (stationLocation.getIsMapLocationExact() != null && stationLocation.getIsMapLocationExact().equals("1") && stationLocation.getAddress() != null && !stationLocation.getAddress().equals(""))
                    {
                        stationAddressDeparture.append(context.getResources().getString(R.string.address) + " " + stationLocation.getAddress() + (stationLocation.getNumber() != null && !stationLocation.getNumber().equals("") ? " " + stationLocation.getNumber() + "\n" : "\n"));
                    }
                    SpannableString stationLocationString = new SpannableString("" + context.getResources().getString(R.string.view_station_location));
                    stationLocationString.setSpan(new ToggleClickableSpan(R.color.green_button_new, R.color.blue_button_new_pressed, R.color.transparent, context) {
                        @Override
                        public void onClick(View textView)
                        {
                            // Each link captures its own final location, so a tap opens that stop
                            // and not the last one in the loop.
                            Uri gmmIntentUri = Uri.parse("geo:" + location.getLatitude() + "," + location.getLongitude() + "?q=" + location.getLatitude() + "," + location.getLongitude()
                                    + "(" + Uri.encode(location.getName()) + ")");
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            if (mapIntent.resolveActivity(context.getPackageManager()) != null)
                            {
                                context.startActivity(mapIntent);
                            }
                            else
                            {
                                ((BaseActivity)context).showShortToast(context.getString(R.string.maps_not_installed));
                            }
                        }
                    },
                            0,
                            stationLocationString.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stationAddressDeparture.append(stationLocationString);
                    // The newline after each link gets -13dp extra spacing, which pulls the next
                    // text closer.
                    appendWithLineSpacing(stationAddressDeparture.getEditableText(), "\n", (int)Utilities.dpToPx(context, -13));
                    if (metricIndex != current.getStops().size())
                        stationAddressDeparture.append("\n");
                    metricIndex++;
                }
            }
        }
        /**
         * Undoes the map click: hides the map container, any visible web views, the tabs and the
         * pager, then shows the content, scroll view, toolbar and price button again.
         */
        private void hideMapShowContent()
        {
            TransitionManager.beginDelayedTransition(rootRelative);
            if (mapContainer != null)
                mapContainer.setVisibility(View.GONE);
            if (webViews != null)
            {
                for (WebView webView: webViews) {
                    if (webView != null && webView.getVisibility() == View.VISIBLE) {
                        webView.setVisibility(View.GONE);
                    }
                }
            }
            if (tabLayout != null)
                tabLayout.setVisibility(View.GONE);
            if (viewPager != null)
                viewPager.setVisibility(View.GONE);
            mainContent.setVisibility(View.VISIBLE);
            scrollRoot.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
            priceButton.setVisibility(View.VISIBLE);
        }
        /**
         * Sets the toolbar title to "departure to destination" and moves focus to the root. If
         * onCreate returned before binding views, rootRelative is null and the exception is
         * swallowed here.
         */
        @Override
        protected void onResume()
        {
            super.onResume();
            try {
                rootRelative.requestFocus();
                setupToolbar(departureStationName + " " + getResources().getString(R.string.to) + " " + destinationStationName);
            }
            catch (Exception e) { }
        }
        /**
         * Created in fillRouteDetails the first time it is needed.
         */
        StationCache stationInfoLoader;
}
