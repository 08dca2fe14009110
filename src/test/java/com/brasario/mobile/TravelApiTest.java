/*
 * Robolectric tests of station sync, static data, route search and login against the API. The
 * tests set things up with Device.launch or Device.startServer, and call settle(5000) after each
 * asynchronous request. Only then do they read the station cache, shared preferences, the
 * StationData table, the static data file, or the query that Device.api last received.
 */
package com.brasario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brasario.mobile.Client.ApiClient;
import com.brasario.mobile.Client.ServiceCallback;
import com.brasario.mobile.callback2.ResultListener;
import com.brasario.mobile.database.StationDbHelper;
import com.brasario.mobile.datasync.ServerRequests;
import com.brasario.mobile.datasync.StationCache;
import com.brasario.mobile.model.AppConfig;
import com.brasario.mobile.model.Route;
import com.brasario.mobile.model.SearchResponse;
import com.brasario.mobile.model.UserSession;
import com.brasario.mobile.search.RouteSearchRequest;
import com.brasario.mobile.text.Logger;

import java.io.File;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TravelApiTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startSyncsStationsAndStaticDataFromTheServer() throws Exception {
        Device.launch();
        // Station ids are strings; in this data, 1510 is Split.
        assertEquals("Split", new StationCache().loadStation("1510", context).getNameEn());
        assertEquals(2, new StationCache().loadStation("3100", context).getStops().size());
        assertEquals(4, AppConfig.getInstance().buildStationEntries().size());
        // The static data must have been written to a non-empty file in the app's files directory.
        assertTrue(new File(context.getFilesDir(), "static_data.txt").length() > 0);
    }

    @Test
    public void aSecondSyncWithTheSameHashChangesNothing() throws Exception {
        Device device = Device.launch();
        // The hash stored by the first sync is compared after a second sync.
        String hash = context.getSharedPreferences("GBB_shared_preffs", 0).getString("STATIONS_DATAHASH", null);
        assertNotNull(hash);
        SQLiteDatabase db = new StationDbHelper(context).getWritableDatabase();
        // The row is deleted only in the local table. The test then expects a sync with an
        // unchanged hash to leave it missing. TravelApiServer.stations sends an empty list when
        // the stations_hash it receives equals its own.
        db.execSQL("DELETE FROM StationData WHERE _id = 1300");
        new StationCache().syncStations(context, null);
        device.settle(5000);
        assertEquals(hash, context.getSharedPreferences("GBB_shared_preffs", 0).getString("STATIONS_DATAHASH", null));
        assertEquals(0, db.rawQuery("SELECT * FROM StationData WHERE _id = 1300", null).getCount());
        // Row 1510 still being there shows that the table was not cleared.
        assertEquals(1, db.rawQuery("SELECT * FROM StationData WHERE _id = 1510", null).getCount());
    }

    @Test
    public void aLaterStartAsksForStaticDataWithTheCachedConfigsHash() throws Exception {
        Device.launch();
        String hash = AppConfig.getInstance().getDataHash();
        Device.launch();
        // TravelApiServer replaces lastQuery on every API call, so this holds only if the static
        // data request is the last call the second launch makes.
        assertEquals(hash, Device.api.lastQuery.get("data_hash"));
    }

    @Test
    public void aStationWithoutAPostalCodeFailsTheSyncButItStillCompletes() throws Exception {
        Device device = Device.launch();
        // With postal removed, TravelApiServer.catalog sends postal_code as JSON null for 1300.
        // The catalog's hash also changes, so the full list is sent again.
        Device.api.station("1300").remove("postal");
        // The one-element array lets the lambda record the call.
        final boolean[] completed = {false};
        // The completion callback is expected to run even though the sync fails.
        new StationCache().syncStations(context, () -> completed[0] = true);
        device.settle(5000);
        assertTrue(completed[0]);
    }

    /**
     * Gathers the single routes of one search, and turns an error reply into an AssertionError.
     */
    private List<Route> search(Device device, String from, String to, LocalDate date) throws Exception {
        final List<Route> routes = new ArrayList<>();
        new RouteSearchRequest(from, to, date.toString()).fetch(new ServiceCallback<SearchResponse>(SearchResponse.class) {
            @Override
            public void onResponse(int responseCode, SearchResponse response, String... hash) {
                routes.addAll(response.getSingleRoutes());
            }

            @Override
            public void onError(int responseCode, String errorBody, Throwable t) {
                throw new AssertionError(errorBody);
            }
        });
        // The routes are read only after settle, because fetch answers through its callback.
        device.settle(5000);
        return routes;
    }

    @Test
    public void routeSearchReturnsTheTimetableForThatDate() throws Exception {
        Device.startServer();
        Device device = new Device();
        // TemporalAdjusters.next never returns today, so on a Saturday this is the Saturday a week
        // on. TravelApiServer.ahead only drops departures when the date is today.
        LocalDate saturday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.SATURDAY));
        List<Route> routes = search(device, "1217", "1510", saturday);
        assertEquals(3, routes.size());
        // TravelApiServer sorts routes by departure time at the from station, so index 0 is the
        // earliest departure. The arrival at index 2 is 12:30.
        assertEquals("07:00:00", routes.get(0).getStations().get(0).apsDepartureTime);
        assertEquals("12:30:00", routes.get(0).getStations().get(2).apsArrivalTime);
        assertEquals(0, search(device, "1217", "3100", saturday).size());
        // Saturday plus 2 is a Monday, and one route runs on that day where none runs on the
        // Saturday.
        assertEquals(1, search(device, "1217", "3100", saturday.plusDays(2)).size());
    }

    @Test
    public void aWrongPasswordReachesOnErrorWithTheServerCode() throws Exception {
        Device.startServer();
        Device device = new Device();
        // Signs the user up first so that the account exists; the Logger ignores both outcomes.
        ApiClient.SignUpApi.signUp("ana@example.com", "Ana Horvat", "secret1", new Logger() {
            public void logThrowable(int code, String body, Throwable t) {
            }

            public void logMessages(int code, String body, String... more) {
            }
        });
        device.settle(5000);
        final String[] error = new String[2];
        new ServerRequests().fetchAccount("ana@example.com", "wrong", new ResultListener() {
            @Override
            public void onResult(UserSession session) {
                error[0] = "logged in";
            }

            @Override
            public void onError(int errorCode, String message) {
                error[0] = String.valueOf(errorCode);
                error[1] = message;
            }
        });
        device.settle(5000);
        // In TravelApiServer, logIn answers a wrong password with code 701 inside an HTTP 200
        // reply. So onError gets 200 as its code, with the server's code in the message.
        assertEquals("200", error[0]);
        assertTrue(error[1], error[1].contains("701"));
    }
}
