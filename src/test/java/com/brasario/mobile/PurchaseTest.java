/*
 * Drives the purchase flow from the search results through the ticket summary to payment, checking
 * the passenger forms, the pay total, what reaches the travel API in Device.api.lastQuery, and the
 * result screens. toSummary reaches the summary for the 07:00 bus and, for a round trip, for its
 * return as well. buy then fills one passenger and pays; the static PaymentGateway.paid flag
 * decides how the payment page answers. MyTicketsTest also uses both helpers. Totals are checked
 * under the hr language, where the pay button reads "Plati" and one default passenger costs 220
 * HRK.
 */
package com.brasario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;
import android.widget.TextView;

import com.brasario.mobile.Activity.SearchActivity;
import com.brasario.mobile.Activity.SuccessfulPurchaseActivity;
import com.brasario.mobile.Activity.TicketSummaryActivity;
import com.brasario.mobile.Activity.UnsuccessfullPurchaseActivity;
import com.brasario.mobile.widget.TravellerForm;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import travelapi.PaymentGateway;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** From the search form to the summary of the 07:00 Zagreb - Split bus (and the 16:00 back). */
    static TicketSummaryActivity toSummary(Device device, boolean roundTrip) throws Exception {
        // The switch turns the search into a round trip, so the result list is shown a second time
        // for the return leg.
        if (roundTrip) device.step("click:switch_button");
        SearchTest.search(device, 0, 1);
        // Row 0 opens the first route, and button_price on its detail chooses that route.
        device.step("item:listViewInSearchResultActivity=0");
        device.step("click:button_price");
        if (roundTrip) {
            device.step("item:listViewInSearchResultActivity=0");
            device.step("click:button_price");
        }
        return (TicketSummaryActivity) device.current();
    }

    /**
     * Sets the name fields directly on the form's views rather than through Device text steps.
     */
    static void name(TravellerForm form, String first, String last) {
        form.getFirstName().setText(first);
        form.getLastName().setText(last);
    }

    /** Fills the one passenger, pays and lets the payment page answer. */
    static void buy(Device device, boolean paid, boolean roundTrip) throws Exception {
        TicketSummaryActivity summary = toSummary(device, roundTrip);
        name(summary.passengerForms.get(0), "Ana", "Horvat");
        device.step("text:email_layout=ana@example.com");
        // Must be set before paying, because the payment page answers from it: true leads to the
        // success screen and false to the failure screen.
        PaymentGateway.paid = paid;
        device.step("click:button_pay");
        // The web step lets the payment page finish and hand control back to the app.
        device.step("web");
    }

    @Test
    public void twoPassengersOfDifferentTypesAreSentWithTheRightTotal() throws Exception {
        ShellTest.laterRun("hr");
        Device device = Device.launch();
        TicketSummaryActivity summary = toSummary(device, false);
        device.step("click:add_passenger");
        // add_passenger adds a second form, so the list grows from one form to two.
        assertEquals(2, summary.passengerForms.size());
        name(summary.passengerForms.get(0), "Ana Marija", "Horvat");
        name(summary.passengerForms.get(1), "Ivo", "Horvat");
        // Spinner position 1 selects the second passenger type.
        summary.passengerForms.get(1).typeSpinner.setSelection(1);
        // settle gives the total time to recompute. Two default passengers cost 440, and this
        // drops to 330, so the second type costs 110 in this data.
        device.settle(2000);
        assertEquals("Plati 330 HRK", ((TextView) device.find("button_pay")).getText().toString());
        device.step("text:email_layout=ana@example.com");
        device.step("click:button_pay");
        Map<String, String> sent = Device.api.lastQuery;
        assertEquals("Ana Marija", sent.get("passengers[0][first_name]"));
        // In this data, type position 0 is sent as group id 1 and position 1 as group id 2.
        assertEquals("1", sent.get("passengers[0][single_passenger_group_id]"));
        assertEquals("2", sent.get("passengers[1][single_passenger_group_id]"));
    }

    @Test
    public void removingAPassengerUpdatesTheTotal() throws Exception {
        ShellTest.laterRun("hr");
        Device device = Device.launch();
        TicketSummaryActivity summary = toSummary(device, false);
        device.step("click:add_passenger");
        // Two default passengers at 220 each make 440.
        assertEquals("Plati 440 HRK", ((TextView) device.find("button_pay")).getText().toString());
        ((android.view.View) summary.passengerForms.get(1).typeSpinner.getParent().getParent())
                .findViewById(R.id.remove_traveller).performClick();
        // The remove button was found through the type spinner's grandparent view, which holds the
        // second passenger's form. After settling, the total falls back to a single passenger:
        // 220.
        device.settle(2000);
        assertEquals(1, summary.passengerForms.size());
        assertEquals("Plati 220 HRK", ((TextView) device.find("button_pay")).getText().toString());
    }

    @Test
    public void aSameCarrierReturnCostsItsListedPriceInTheSummaryAndTheCharge() throws Exception {
        ShellTest.laterRun("hr");
        Device device = Device.launch();
        device.step("click:switch_button");
        SearchTest.search(device, 0, 1);
        device.step("item:listViewInSearchResultActivity=0");
        device.step("click:button_price");
        // The listed price of the return route is read before the route is chosen, so the expected
        // total can be predicted from it.
        String listed = ((TextView) device.find("priceTextView")).getText().toString();
        device.step("item:listViewInSearchResultActivity=0");
        device.step("click:button_price");
        TicketSummaryActivity summary = (TicketSummaryActivity) device.current();
        // The total is the 220 outbound fare plus the listed return price. For example, a listing
        // of "200 HRK" parses to 200, giving 420 and the label "Plati 420 HRK".
        int total = 220 + Integer.parseInt(listed.replace(" HRK", ""));
        assertEquals("Plati " + total + " HRK", ((TextView) device.find("button_pay")).getText().toString());
        name(summary.passengerForms.get(0), "Ana", "Horvat");
        device.step("text:email_layout=ana@example.com");
        device.step("click:button_pay");
        // The charge is checked in the URL loaded into the payment WebView, where the amount sits
        // between '&' separators.
        assertTrue(shadowOf((WebView) device.find("payment_view")).getLastLoadedUrl().contains("&amount=" + total + "&"));
        // Changing the passenger type after paying still updates the form's return index, which
        // follows the new position, 1.
        summary.passengerForms.get(0).typeSpinner.setSelection(1);
        device.settle(2000);
        assertEquals(1, summary.passengerForms.get(0).getReturnIndex());
    }

    @Test
    public void anEmptyNameOrABadEmailIsRefusedBeforeSending() throws Exception {
        Device device = SearchTest.searchForm();
        TicketSummaryActivity summary = toSummary(device, false);
        // Kept by reference: if validation stops both attempts, no new query replaces this map,
        // and the identity check at the end holds.
        Map<String, String> before = Device.api.lastQuery;
        device.step("text:email_layout=ana@example.com");
        // No names have been filled in yet, so the first refusal is for missing fields.
        device.step("click:button_pay");
        assertEquals(context.getString(R.string.fields_not_set), SearchTest.dialogBody());
        name(summary.passengerForms.get(0), "Ana", "Horvat");
        // With the names now set, an address that has a dot in place of '@' is refused as an
        // invalid email.
        device.step("text:email_layout=ana.example.com");
        device.step("click:button_pay");
        assertEquals(context.getString(R.string.invalid_email), SearchTest.dialogBody());
        assertTrue(before == Device.api.lastQuery);
    }

    @Test
    public void anUnpaidPaymentShowsTheSupportContact() throws Exception {
        Device device = SearchTest.searchForm();
        buy(device, false, false);
        assertTrue(device.current() instanceof UnsuccessfullPurchaseActivity);
        String body = ((TextView) device.find("body")).getText().toString();
        // The body itself is the assertion message, so a failure shows what the screen actually
        // said.
        assertTrue(body, body.contains("support@brasario.example") && body.contains("+385 1 555 0100"));
    }

    @Test
    public void aPaidPaymentShowsTheTicketNumberAndLeadsToMyTickets() throws Exception {
        Device device = SearchTest.searchForm();
        buy(device, true, false);
        assertTrue(device.current() instanceof SuccessfulPurchaseActivity);
        assertTrue(((TextView) device.find("your_ticket_number")).getText().toString().endsWith(" BR5001"));
        device.step("click:button_my_tickets");
        // button_my_tickets leads back to SearchActivity with its tickets fragment visible.
        assertTrue(((SearchActivity) device.current()).ticketsFragment.isVisible());
    }

    @Test
    public void aRoundTripTicketHoldsBothRoutes() throws Exception {
        Device device = SearchTest.searchForm();
        toSummary(device, true);
        Map<String, String> sent = Device.api.lastQuery;
        // Reaching the summary has already queried the API. For a round trip, that query carries
        // ticket type 2 along with both the outbound and the return route ids.
        assertEquals("2", sent.get("ticket_type_id"));
        assertEquals("1217", sent.get("departure_station_id"));
        assertEquals("1000700", sent.get("single_route_id"));
        assertEquals("1011600", sent.get("return_route_id"));
    }
}
