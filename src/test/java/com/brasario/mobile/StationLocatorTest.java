/*
 * Robolectric tests of the stations tab of the search screen. Each test starts from the grid that
 * SearchTest's search form shows after a click on the stations tab, and drives the screen through
 * Device step strings. The tests then check the grid's titles, a station's stops and map markers,
 * the geo Intent from the stop help dialog, and the order in which back leaves the full map and
 * then the details.
 */
package com.brasario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brasario.mobile.Activity.SearchActivity;
import com.brasario.mobile.fragments.StationLocatorFragment;
import com.brasario.mobile.model.LocalizedText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StationLocatorTest {

    /**
     * Every test in this class starts here, so each one begins from the same stations grid.
     */
    static Device stationsTab() throws Exception {
        Device device = SearchTest.searchForm();
        device.step("click:stations");
        return device;
    }

    /**
     * The titles come from the adapter, not from drawn views, so items scrolled out of sight still
     * count. The cast fails with ClassCastException if an item is not a LocalizedText.
     */
    static String[] gridNames(Device device) {
        GridView grid = (GridView) device.find("search_list_view");
        String[] names = new String[grid.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) names[i] = ((LocalizedText) grid.getAdapter().getItem(i)).getTitle();
        return names;
    }

    @Test
    public void theTabListsThePopularStations() throws Exception {
        Device device = stationsTab();
        // The order is the adapter's order, and Arrays.toString joins the titles as "[a, b]".
        assertEquals("[Zagreb, Split, Vienna, Ljubljana]", java.util.Arrays.toString(gridNames(device)));
    }

    @Test
    public void typingFiltersAllStations() throws Exception {
        Device device = stationsTab();
        // The lowercase query "sp" is expected to leave "Split", so the filter has to match
        // without regard to case.
        device.step("text:search_rel_layout=sp");
        assertEquals("[Split]", java.util.Arrays.toString(gridNames(device)));
    }

    @Test
    public void aStationsDetailsListItsStopsWithOneMarkerEach() throws Exception {
        Device device = stationsTab();
        // Position 2 of the popular grid is Vienna, the third of Zagreb, Split, Vienna and
        // Ljubljana, so the first marker is titled "Vienna Erdberg".
        device.step("item:search_list_view=2");
        StationLocatorFragment locator = ((SearchActivity) device.current()).stationsFragment;
        assertEquals(2, ((RecyclerView) device.find("list_of_stops")).getAdapter().getItemCount());
        // Two stops in the list and two markers means one marker per stop.
        assertEquals(2, locator.map.getMarkers().size());
        assertEquals("Vienna Erdberg", locator.map.getMarkers().get(0).getTitle());
        // A delta of 0 means the camera zoom must be exactly 10.
        assertEquals(10f, locator.map.getCamera().zoom, 0f);
        assertTrue(((TextView) device.find("we_have_located")).getText().toString().endsWith("2 bus stops and 2 bus terminals"));
        device.step("click:name_of_bus_stop");
        assertTrue(locator.map.getMarkers().get(0).isInfoWindowShown());
    }

    @Test
    public void theStopHelpLinkStartsAGeoIntent() throws Exception {
        // Registers an activity with a VIEW/DEFAULT filter for the geo scheme in Robolectric's
        // package manager, so that geo: Intents have a handler.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, geo);
        Device device = stationsTab();
        // Position 1 is Split, whose coordinates the Intent is expected to carry.
        device.step("item:search_list_view=1");
        device.step("click:questionMark");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        device.step("span:body");
        // The test takes the last Intent recorded in device.outside as the one the span sent.
        Intent intent = device.outside.get(device.outside.size() - 1);
        assertEquals("geo", intent.getData().getScheme());
        // The data string is the failure message, so a mismatch shows the whole URI.
        assertTrue(intent.getDataString(), intent.getDataString().contains("43.5047,16.4395"));
    }

    @Test
    public void backStepsOutOfTheFullMapThenTheDetails() throws Exception {
        Device device = stationsTab();
        device.step("item:search_list_view=0");
        StationLocatorFragment locator = ((SearchActivity) device.current()).stationsFragment;
        // The span opens the full map: detailsShown becomes true and the list layout is hidden.
        device.step("span:details_for_textview");
        assertTrue(locator.detailsShown);
        assertEquals(View.GONE, locator.listLayout.getVisibility());
        // The first back only leaves the full map. The second back, below, closes the details and
        // shows the grid again.
        device.step("back");
        assertFalse(locator.detailsShown);
        assertEquals(View.VISIBLE, locator.listLayout.getVisibility());
        device.step("back");
        assertEquals(View.GONE, locator.searchItemLayout.getVisibility());
        assertEquals(View.VISIBLE, locator.gridLayout.getVisibility());
    }
}
