/*
 * Runs the purchase of the route or routes held in DataStorage. onCreate reads the stations and
 * dates from the intent and calls createTicket. createTicket asks the server for a ticket; when it
 * answers, the screen shows each leg and adds the first passenger form. pay checks the forms and
 * the email, then assigns the buyer, then sends the passengers. The reply carries a payment URL,
 * which opens in a WebView. The WebView's URL handler watches for two result URLs: one fetches the
 * bought ticket and opens the success screen, the other opens the unsuccessful screen. Later steps
 * rely on ticketId, which createTicket sets.
 */
package com.brasario.mobile.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brasario.mobile.Client.ApiClient;
import com.brasario.mobile.Client.ServiceCallback;
import com.brasario.mobile.Data.DataStorage;
import com.brasario.mobile.R;
import com.brasario.mobile.TripUtils;
import com.brasario.mobile.datasync.ServerRequests;
import com.brasario.mobile.format.DateFormatter;
import com.brasario.mobile.model.AppConfig;
import com.brasario.mobile.model.PassengerGroup;
import com.brasario.mobile.model.Route;
import com.brasario.mobile.model.Ticket;
import com.brasario.mobile.model.UserSession;
import com.brasario.mobile.search.TicketBuyerRequest;
import com.brasario.mobile.search.TicketService;
import com.brasario.mobile.text.Logger;
import com.brasario.mobile.widget.EditTextWithKeyboardHideTrigger;
import com.brasario.mobile.widget.InputFormLayout;
import com.brasario.mobile.widget.TicketDataLayout;
import com.brasario.mobile.widget.TravellerForm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ticket summary for the chosen route(s): the ticket is created on the server, then the passengers
 * and the buyer's email are filled in and sent, and the payment page decides between the
 * successful and the unsuccessful purchase screen.
 */
public class TicketSummaryActivity extends BaseActivity {

    /**
     * The next four lists are index-aligned pairs: group ids with localized group names, one pair
     * for each leg.
     */
    public ArrayList<String> passengerLabels = new ArrayList<>();
    public ArrayList<String> returnPassengerLabels = new ArrayList<>();
    public ArrayList<String> passengerNames = new ArrayList<>();
    public ArrayList<String> returnPassengerNames = new ArrayList<>();
    public Ticket currentTicket;
    public boolean isReturnTrip;
    /**
     * One form per passenger; each form's index equals its position in this list.
     */
    public ArrayList<TravellerForm> passengerForms = new ArrayList<>();
    public String ticketId;
    public ViewGroup rootLayout;
    public EditTextWithKeyboardHideTrigger emailInput;
    public boolean emailChecked;

    private String startStationId, destinationStationId, startDate, returnDate;
    private TicketDataLayout outboundSummary, returnSummary;
    private LinearLayout passengersContainer;
    private TextView seatsLeftText, addPassengerText;
    private Button payButton;
    private WebView paymentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_summary);
        rootLayout = (ViewGroup) findViewById(R.id.summary_root);
        outboundSummary = (TicketDataLayout) findViewById(R.id.outbound_summary);
        returnSummary = (TicketDataLayout) findViewById(R.id.return_summary);
        passengersContainer = (LinearLayout) findViewById(R.id.passengers_container);
        seatsLeftText = (TextView) findViewById(R.id.seats_left);
        addPassengerText = (TextView) findViewById(R.id.add_passenger);
        payButton = (Button) findViewById(R.id.button_pay);
        paymentView = (WebView) findViewById(R.id.payment_view);
        emailInput = ((InputFormLayout) findViewById(R.id.email_layout)).getEditText();
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        Intent intent = getIntent();
        returnDate = intent.getStringExtra("returnDateExtra");
        // The only sign of a return trip is a return date in the intent.
        isReturnTrip = returnDate != null;
        // The return leg's screen passes its own stations, the other way round.
        startStationId = intent.getStringExtra(isReturnTrip ? "destinationStationId" : "startStationId");
        destinationStationId = intent.getStringExtra(isReturnTrip ? "startStationId" : "destinationStationId");
        startDate = intent.getStringExtra("startDateExtra");
        // Both legs' routes must already be in DataStorage when this screen starts.
        fillGroups(DataStorage.getSingleRoute(), passengerLabels, passengerNames);
        if (isReturnTrip)
            fillGroups(DataStorage.getReturnRoute(), returnPassengerLabels, returnPassengerNames);
        UserSession session = UserSession.loadSession(this);
        // A signed-in user's email is filled in as the buyer's address.
        if (session != null)
            emailInput.setText(session.getUser().getEmail());

        addPassengerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPassenger();
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay();
            }
        });
        createTicket();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupToolbar(getResources().getString(R.string.ticket));
    }

    /**
     * Appends without clearing, so each list must be filled only once; onCreate is the only
     * caller.
     */
    private static void fillGroups(Route route, ArrayList<String> labels, ArrayList<String> names) {
        for (PassengerGroup group : route.getPassengerGroups()) {
            labels.add(group.getGroupId());
            names.add(group.getLocalizedName());
        }
    }

    private void createTicket() {
        showLoader(loaderView);
        // The type id is "2" for a return trip and "1" for one way; a one-way ticket sends null
        // for the return route and date.
        new TicketService().purchaseTicket(this, isReturnTrip ? "2" : "1", startStationId, destinationStationId,
                DataStorage.getSingleRoute().getRouteId(), startDate,
                isReturnTrip ? DataStorage.getReturnRoute().getRouteId() : null, returnDate,
                new ServiceCallback<Ticket>(Ticket.class) {
                    @Override
                    public void onResponse(int responseCode, Ticket ticket, String... hash) {
                        hideLoader(loaderView);
                        // currentTicket and ticketId are set only here, and pay and the payment
                        // steps rely on them.
                        currentTicket = ticket;
                        ticketId = ticket.getId();
                        showLeg(outboundSummary, ticket.getSingleRouteObj(), startStationId, destinationStationId, startDate);
                        if (isReturnTrip) {
                            showLeg(returnSummary, ticket.getReturnRouteObj(), destinationStationId, startStationId, returnDate);
                            returnSummary.ticketTitle.setText(getResources().getString(R.string.return_trip));
                        }
                        else
                            returnSummary.setVisibility(View.GONE);
                        // Every ticket starts with one passenger form, provided a seat is left.
                        addPassenger();
                    }

                    @Override
                    public void onError(int responseCode, String errorBody, Throwable t) {
                        // Without a ticket the screen has nothing to fill, so confirming the error
                        // also closes the activity.
                        showErrorDialog(responseCode, errorBody, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getOkDialog().cancel();
                                finish();
                            }
                        });
                    }
                });
    }

    private static String stationName(Route route, String stationId) {
        // Looks the station up by id in the route's station list and returns its localized name.
        return TripUtils.findFare(route.getStations(), stationId).getLocalizedName();
    }

    private void showLeg(TicketDataLayout leg, Route route, String from, String to, String date) {
        // The first five characters of what getFareNote and getFareAmount return for the two
        // stations are shown as departure and arrival and passed to formatDuration, so each value
        // must be at least five characters long.
        String departure = TripUtils.getFareNote(route, from).substring(0, 5);
        String arrival = TripUtils.getFareAmount(route, to).substring(0, 5);
        leg.outboundRoute.setText(stationName(route, from) + " - " + stationName(route, to));
        leg.carrierValue.setText(TripUtils.findStationValue(route, route.getMainCompanyId()));
        // If the date cannot be formatted, the raw string is shown.
        try {
            leg.alignedText.setText(DateFormatter.formatDate(date));
        } catch (Exception e) {
            leg.alignedText.setText(date);
        }
        leg.amountText.setText(departure);
        leg.fareValue.setText(stationName(route, from));
        leg.tripValue.setText(arrival);
        leg.detailText.setText(stationName(route, to));
        leg.tripDurationText.setText(getResources().getString(R.string.trip_duration) + " " + TripUtils.formatDuration(departure, arrival));
    }

    private void addPassenger() {
        // Refuses to add a form when no seat is left, and tells the user why.
        if (seatsLeft() < 1) {
            showShortToast(getResources().getString(R.string.not_enough_tickets));
            return;
        }
        TravellerForm form = new TravellerForm(this, getLayoutInflater(), passengersContainer, false);
        // The new form's index is the count before adding, so indices run from 0; the label counts
        // from 1. Example: with two forms, the new form gets index 2 and the label "Passenger 3".
        form.setPassengerIndex(passengerForms.size());
        passengerForms.add(form);
        form.travellerLabel.setText(getResources().getString(R.string.passenger) + " " + passengerForms.size());
        updateTotalPrice();
        updateSeatsLeft();
    }

    private int seatsLeft() {
        // The seats left are the smaller of the two legs' remaining allotments, minus the forms
        // already added. Example: outbound 5, return 3 and two forms give 1. A value that is not
        // an integer throws NumberFormatException.
        int left = Integer.parseInt(DataStorage.getSingleRoute().getTotalAllotmentLeft());
        if (isReturnTrip)
            left = Math.min(left, Integer.parseInt(DataStorage.getReturnRoute().getTotalAllotmentLeft()));
        return left - passengerForms.size();
    }

    /** A price in kuna, shown in kuna for Croatian and in euro otherwise, as the route list does. */
    private String price(int kuna) {
        if (language.equals("hr"))
            return kuna + " HRK";
        try {
            // Multiplies the amount by the "EUR" ratio parsed from the stored currency string and
            // prints it with two decimals; any failure in parsing or lookup falls back to the kuna
            // text.
            return formatDecimal(kuna * TripUtils.parseRatios(DataStorage.getCurrency_string()).get("EUR"), 2) + " EUR";
        } catch (Exception e) {
            return kuna + " HRK";
        }
    }

    private static int amount(String price) {
        // A missing price counts as 0, and the rest are rounded to the nearest whole unit; for
        // example "12.5" gives 13.
        return price == null ? 0 : Math.round(Float.parseFloat(price));
    }

    public void updateTotalPrice() {
        int single = 0, back = 0;
        // The strings returned by getOutboundTypeCode and getReturnTypeCode are summed as prices,
        // one total per leg. Example: "60.4" and "45.6" give 60 + 46 = 106. The return total is
        // filled in even when that summary is hidden.
        for (TravellerForm form : passengerForms) {
            single += amount(form.getOutboundTypeCode());
            back += amount(form.getReturnTypeCode());
        }
        outboundSummary.totalValue.setText(" " + price(single));
        returnSummary.totalValue.setText(" " + price(back));
        payButton.setText(getResources().getString(R.string.pay) + " " + price(single + back));
    }

    public void updateSeatsLeft() {
        int left = seatsLeft();
        // The count is shown only below 10, for example "only 3 left", and the add link disappears
        // once no seat is left.
        seatsLeftText.setText(left < 10 ? getResources().getString(R.string.only) + " " + left + " " + getResources().getString(R.string.left) : "");
        addPassengerText.setVisibility(left > 0 ? View.VISIBLE : View.GONE);
    }

    public void checkEmailAccount() {
        ServerRequests requests = new ServerRequests();
        // The result is kept in emailChecked, which pay reads right after this call; an invalid
        // address also shows an error.
        emailChecked = requests.isValidEmail(emailInput.getText().toString().trim());
        if (!emailChecked)
            requests.showInvalidEmailError(this);
    }

    /** A passenger the server already has keeps its name. */
    public void lockEmailField(EditTextWithKeyboardHideTrigger field, InputFormLayout layout, Context context) {
        // All three calls are needed to stop the field from taking focus, touch or typing.
        field.setFocusable(false);
        field.setFocusableInTouchMode(false);
        field.setEnabled(false);
    }

    public void lockSpinnerField(Spinner spinner, RelativeLayout layout, Context context) {
        // Clearing the row's click listener keeps a tap on the row from opening the disabled
        // spinner.
        spinner.setEnabled(false);
        layout.setOnClickListener(null);
    }

    private void pay() {
        // Stops at the first form whose first or last name is blank after trimming, before any
        // server call.
        for (TravellerForm form : passengerForms) {
            if (form.getFirstName().getText().toString().trim().isEmpty() || form.getLastName().getText().toString().trim().isEmpty()) {
                showOkDialog(getResources().getString(R.string.error), getResources().getString(R.string.fields_not_set));
                return;
            }
        }
        checkEmailAccount();
        if (!emailChecked)
            return;
        showLoader(loaderView);
        // Passengers are sent only after the server accepts the buyer; logMessages is the success
        // path and logThrowable the failure path.
        new TicketBuyerRequest().assignBuyer(ticketId, emailInput.getText().toString().trim(), new Logger() {
            @Override
            public void logMessages(int responseCode, String content, String... more) {
                sendPassengers();
            }

            @Override
            public void logThrowable(int responseCode, String content, Throwable t) {
                showErrorDialog(responseCode, content);
            }
        });
    }

    private void sendPassengers() {
        ApiClient.TicketApi.addPassengers(ticketId, passengerForms, new Logger() {
            @Override
            public void logMessages(int responseCode, String content, String... more) {
                try {
                    JSONObject result = new JSONObject(content);
                    // The reply's "passengers" array is matched to the forms by position, and the
                    // loop stops at the shorter of the two. Each form gets its fare code, and
                    // locked forms are unlocked again.
                    JSONArray fares = result.getJSONArray("passengers");
                    for (int i = 0; i < passengerForms.size() && i < fares.length(); i++) {
                        passengerForms.get(i).setFareCode(fares.getJSONObject(i).getString("fare_code"));
                        if (!passengerForms.get(i).isEditable())
                            passengerForms.get(i).setEditable(true);
                    }
                    // Payment opens only when the whole reply parses; a missing key or bad JSON
                    // shows an error with an empty body.
                    openPayment(result.getString("payment_url"));
                } catch (Exception e) {
                    showErrorDialog(responseCode, "");
                }
            }

            @Override
            public void logThrowable(int responseCode, String content, Throwable t) {
                showErrorDialog(responseCode, content);
            }
        });
    }

    private void openPayment(String url) {
        hideLoader(loaderView);
        paymentView.setVisibility(View.VISIBLE);
        // JavaScript is switched on for the payment page, and the client below checks every
        // navigation.
        paymentView.getSettings().setJavaScriptEnabled(true);
        paymentView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading a result URL itself.
                return handlePaymentResult(url);
            }
        });
        paymentView.loadUrl(url);
    }

    /** The gateway ends on AppConfig's success or cancel URL; any other page stays in the WebView. */
    private boolean handlePaymentResult(String url) {
        // Both checks match by prefix. The success URL fetches the ticket. The check-order URL
        // sets the DataStorage cancel flag and opens the unsuccessful screen with the ticket id,
        // while this activity stays open.
        if (url.startsWith(AppConfig.getInstance().getSuccessUrl())) {
            paymentView.setVisibility(View.GONE);
            loadBoughtTicket();
            return true;
        }
        if (url.startsWith(AppConfig.getInstance().getCheckOrderUrl())) {
            paymentView.setVisibility(View.GONE);
            DataStorage.isCorvusCancelClicked = true;
            startActivity(new Intent(this, UnsuccessfullPurchaseActivity.class).putExtra("ticket_id", ticketId));
            return true;
        }
        return false;
    }

    private void loadBoughtTicket() {
        showLoader(loaderView);
        UserSession session = UserSession.loadSession(this);
        // Without a saved session, the request goes out with no token and user id "0".
        new TicketService().fetchTicket(ticketId, session == null ? "" : session.getToken(),
                session == null ? "0" : session.getUser().getId(), new ServiceCallback<Ticket>(Ticket.class) {
                    @Override
                    public void onResponse(int responseCode, Ticket ticket, String... hash) {
                        hideLoader(loaderView);
                        // The fetched ticket is stored in DataStorage before the success screen
                        // opens.
                        DataStorage.setCurrentTicket(ticket);
                        // The caller receives RESULT_OK, and this screen closes behind the success
                        // screen.
                        setResult(RESULT_OK);
                        startActivity(new Intent(TicketSummaryActivity.this, SuccessfulPurchaseActivity.class));
                        finish();
                    }

                    @Override
                    public void onError(int responseCode, String errorBody, Throwable t) {
                        showErrorDialog(responseCode, errorBody);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // While the payment page is shown, back only hides it and keeps the summary open.
        if (paymentView.getVisibility() == View.VISIBLE) {
            paymentView.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }
}
