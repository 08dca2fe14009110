/*
 * Covers station search and its results: picking stations from the popular grid, checking the
 * departure field, the next-day arrow, choosing a return route, the route detail with its
 * amenities and map, partner routes that open the browser, and the duration format. searchForm
 * starts the app past the first-run screens in English. search then fills both stations and
 * submits, so most tests begin on the results list. The other test classes also use searchForm,
 * search and dialogBody.
 */
package com.brasario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brasario.mobile.Activity.SearchResultActivity;
import com.brasario.mobile.Activity.SearchResultExpandedActivity;
import com.brasario.mobile.Activity.TicketSummaryActivity;
import com.brasario.mobile.TripUtils;
import com.google.android.gms.maps.GoogleMap;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Marks the run as a later one in English before launching, so the launch lands on the search
     * form.
     */
    static Device searchForm() throws Exception {
        ShellTest.laterRun("en");
        return Device.launch();
    }

    /** Picks two stations from the popular grid (Zagreb 0, Split 1, Vienna 2, Ljubljana 3) and searches. */
    static void search(Device device, int from, int to) throws Exception {
        // Opening the departure field shows the station list: the first pick sets the departure
        // and the second sets the destination.
        device.step("click:lin_lay_dep");
        device.step("item:search_list_view=" + from);
        device.step("item:search_list_view=" + to);
        device.step("click:btn_search");
    }

    static int rows(Device device, String list) {
        return ((RecyclerView) device.find(list)).getAdapter().getItemCount();
    }

    /**
     * Reads the body text of the newest dialog, whichever screen showed it.
     */
    static String dialogBody() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.body)).getText().toString();
    }

    @Test
    public void aSearchListsTheTimetableRoutesForTheDate() throws Exception {
        Device device = searchForm();
        search(device, 0, 1);
        assertTrue(device.current() instanceof SearchResultActivity);
        Intent intent = device.current().getIntent();
        assertEquals("1217", intent.getStringExtra("startStationId"));
        assertEquals("1510", intent.getStringExtra("destinationStationId"));
        // With no date chosen, the search is for tomorrow.
        assertEquals(LocalDate.now().plusDays(1).toString(), intent.getStringExtra("startDateExtra"));
        // A one-way search carries no return date extra.
        assertFalse(intent.hasExtra("returnDateExtra"));
        assertEquals(3, rows(device, "listViewInSearchResultActivity"));
    }

    @Test
    public void aDepartureFieldLeftEmptyOrMatchingNoStationIsNotSet() throws Exception {
        Device device = searchForm();
        device.step("click:lin_lay_dep");
        // "Zag" is typed first and then "Zagx", which matches no station, so the departure must
        // stay unset even after a partial match was typed.
        device.step("text:lin_lay_dep=Zag");
        device.step("text:lin_lay_dep=Zagx");
        device.step("click:btn_search");
        assertEquals(device.current().getString(R.string.departure_is_not_set), dialogBody());
        device.step("click:yes");
        device.step("click:lin_lay_dep");
        // Opening the picker and backing out also leaves the departure unset, so the second search
        // is refused in the same way.
        device.step("back");
        device.step("click:btn_search");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(device.current().getString(R.string.departure_is_not_set), dialogBody());
        // Neither attempt may have started the results screen.
        assertEquals(0, device.started(SearchResultActivity.class));
    }

    @Test
    public void theNextDayArrowSearchesAgain() throws Exception {
        Device device = searchForm();
        search(device, 0, 1);
        device.step("click:right_arrov_date_plus");
        // The default date is tomorrow, so one step forward queries the day after that, which is
        // now plus two days.
        assertEquals(LocalDate.now().plusDays(2).toString(), Device.api.lastQuery.get("date"));
        assertEquals(3, rows(device, "listViewInSearchResultActivity"));
    }

    @Test
    public void aRoundTripGoesThroughTheReturnLegToTheSummary() throws Exception {
        Device device = searchForm();
        device.step("click:switch_button");
        search(device, 0, 1);
        device.step("item:listViewInSearchResultActivity=0");
        device.step("click:button_price");
        assertTrue(device.current() instanceof SearchResultActivity);
        // The same results activity is reused for the return leg, marked by this extra.
        assertTrue(device.current().getIntent().getBooleanExtra("isChoosingReturnRoute", false));
        // Same-day return: the 08:00 bus leaves Split before the 07:00 bus from Zagreb arrives at 12:30.
        assertEquals(1, rows(device, "listViewInSearchResultActivity"));
        device.step("item:listViewInSearchResultActivity=0");
        device.step("click:button_price");
        assertTrue(device.current() instanceof TicketSummaryActivity);
        assertNotNull(device.current().getIntent().getStringExtra("returnDateExtra"));
    }

    @Test
    public void theRouteDetailListsAmenitiesAndMapsEveryStation() throws Exception {
        Device device = searchForm();
        search(device, 0, 1);
        device.step("item:listViewInSearchResultActivity=0");
        assertTrue(device.current() instanceof SearchResultExpandedActivity);
        assertEquals(3, rows(device, "list_of_amenities"));
        // The span step clicks the link span inside route_map_link, which opens the map.
        device.step("span:route_map_link");
        // googleMap is private, so it is read through reflection in order to count the markers.
        java.lang.reflect.Field field = SearchResultExpandedActivity.class.getDeclaredField("googleMap");
        field.setAccessible(true);
        GoogleMap map = (GoogleMap) field.get(device.current());
        assertEquals(3, map.getMarkers().size());
        // There are three markers, one per station, with the stop between the two ends second.
        assertEquals("Rijeka", map.getMarkers().get(1).getTitle());
        // Back closes the map and stays on the route detail.
        device.step("back");
        assertTrue(device.current() instanceof SearchResultExpandedActivity);
    }

    @Test
    public void aStopWithoutItsCroatianNameIsMappedUnderItsDefaultName() throws Exception {
        ShellTest.laterRun("hr");
        Device device = Device.launch();
        // Removes the hr entry from this station's names in the API data before the search, so the
        // app has to fall back to the default name.
        Device.api.station("1300").getAsJsonObject("names").remove("hr");
        search(device, 0, 1);
        device.step("item:listViewInSearchResultActivity=0");
        device.step("span:route_map_link");
        java.lang.reflect.Field field = SearchResultExpandedActivity.class.getDeclaredField("googleMap");
        field.setAccessible(true);
        assertEquals("Rijeka", ((GoogleMap) field.get(device.current())).getMarkers().get(1).getTitle());
    }

    @Test
    public void aPartnerRouteOpensTheBrowser() throws Exception {
        Device device = searchForm();
        search(device, 0, 1);
        // Row 1 is a partner route: choosing it sends a view intent out of the app instead of
        // opening the summary.
        device.step("item:listViewInSearchResultActivity=1");
        device.step("click:button_price");
        // device.outside keeps the intents sent out of the app, with the newest last.
        Intent browser = device.outside.get(device.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().contains("partner.example"));
    }

    @Test
    public void durationsCountMinutesAndCrossMidnight() {
        assertEquals("0:40 h", TripUtils.formatDuration("10:10", "10:50"));
        assertEquals("1:20 h", TripUtils.formatDuration("10:50", "12:10"));
        // An end time earlier than the start is taken as the next day: 22:00 to 02:00 is 240
        // minutes, shown as 4:00 h. Minutes always have two digits, as in 0:40.
        assertEquals("4:00 h", TripUtils.formatDuration("22:00", "02:00"));
    }
}
