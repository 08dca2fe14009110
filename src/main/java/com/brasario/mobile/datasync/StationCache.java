/*
 * Mirrors the server's station catalog in a local SQLite database and reads it back. syncStations
 * sends the last stored catalog hash to the station API. The response is written on a background
 * AsyncTask inside one transaction, and the new hash is saved in shared preferences only after
 * every insert succeeds. loadStation rebuilds one Location with its linked stops, and hasStations
 * tells whether any station row exists. Every database access opens its own StationDbHelper and
 * closes the database and helper before returning.
 */
package com.brasario.mobile.datasync;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.view.View;

import com.brasario.mobile.Activity.ProxyActivity;
import com.brasario.mobile.Client.ApiClient;
import com.brasario.mobile.Client.ServiceCallback;
import com.brasario.mobile.callback.Callback;
import com.brasario.mobile.database.DatabaseContract.StationColumns;
import com.brasario.mobile.database.StationDbHelper;
import com.brasario.mobile.model.Location;
import com.brasario.mobile.model.StationCatalog;
import com.brasario.mobile.model.StationStop;
import com.brasario.mobile.text.Utilities;

import java.util.ArrayList;

public class StationCache {

    /**
     * Returns null for a null id or when no StationData row has that id. Otherwise it returns that
     * row together with its stops from the link table.
     */
    public Location loadStation(String locationId, Context context)
    {
        if(locationId == null ) {
            return null;
        }
        StationDbHelper stationDbHelper = new StationDbHelper(context);
        SQLiteDatabase db = stationDbHelper.getReadableDatabase();
        Location result = null;

        String query;

        // Column order here fixes the cursor indices read below (0 is _id through 14 is the stops
        // count). Adding or moving a column means renumbering the getString calls.
        query = "SELECT T1._id ,T1.NameEN, T1.NameHR, T1.NameDE, T1.NameIT, T1.NameFR, T1.Latitude, T1.Longitude, "+
                "T1.station_adress, T1.station_city, T1.station_country, T1." + StationColumns.STREET_NUMBER +", T1." + StationColumns.POSTAL_CODE + ", T1." + StationColumns.TERMINAL_COUNT + ", T1."+ StationColumns.STOPS_COUNT +
                " FROM StationData T1  WHERE T1._id = ?";


        // The id is bound as an argument, and only the first matching row is read.
        Cursor cursor = db.rawQuery(query, new String[]{locationId});
        if (cursor.moveToFirst()) {
            result = new Location();
            result.setLocationId(cursor.getString(0));
            result.setNameEn(cursor.getString(1));
            result.setNameHr(cursor.getString(2));
            result.setNameDe(cursor.getString(3));
            result.setNameIt(cursor.getString(4));
            result.setNameFr(cursor.getString(5));
            result.setLatitude(cursor.getString(6));
            result.setLongitude(cursor.getString(7));
            result.setStreetName(cursor.getString(8));
            result.setCityName(cursor.getString(9));
            result.setCountryName(cursor.getString(10));
            result.setStreetNumber(cursor.getString(11));
            result.setPostalCode(cursor.getString(12));
            result.setTerminalsCount(cursor.getString(13));
            result.setStopsCount(cursor.getString(14));

        }
        cursor.close();

        if(result != null) {
            // Stops come from joining StationStops with Stations_Stops_Link on the stop id,
            // filtered by station id. A station without links gets an empty list, not null.
            Cursor measurecursor = db.rawQuery("SELECT Stop_Id,NameEN,NameHR,NameDE,NameIT,NameFR,Latitude,Longitude " +
                    "FROM StationStops INNER JOIN Stations_Stops_Link " +
                    "ON Stations_Stops_Link.Stop_Id = StationStops._id " +
                    "WHERE Station_Id = ?", new String[]{result.getLocationId()});
            ArrayList<StationStop> stops = new ArrayList<>();
            if (measurecursor.getCount() >= 1) {
                // The cursor starts before the first row, so moveToNext visits every row starting
                // from the first.
                while (measurecursor.moveToNext()) {
                    StationStop stop = new StationStop();
                    stop.id = measurecursor.getString(0);
                    stop.setNameEn(measurecursor.getString(1));
                    stop.setNameHr(measurecursor.getString(2));
                    stop.setNameDe(measurecursor.getString(3));
                    stop.setNameIt(measurecursor.getString(4));
                    stop.setNameFr(measurecursor.getString(5));
                    stop.setLatitude(measurecursor.getString(6));
                    stop.setLongitude(measurecursor.getString(7));
                    stops.add(stop);
                }

            }
            measurecursor.close();
            result.setStops(stops);
        }
        // Both the database and the helper are closed here, so the returned Location holds no open
        // database resources.
        db.close();
        stationDbHelper.close();

        return result;
    }

    public void syncStations(final Context context, final Callback listener)
    {

        String storedHash = null;
        SharedPreferences prefs = context.getSharedPreferences(Utilities.preferencesName, Context.MODE_PRIVATE);

        if (prefs != null) {
            storedHash = prefs.getString("STATIONS_DATAHASH", null);
        }
        // A missing hash and an empty hash both become "". That value is sent as the hash and
        // marks a first sync.
        storedHash = storedHash == null || storedHash.equals("") ? "" : storedHash;


        boolean showLoader = storedHash.equals("");

        // Only on a first sync is the loading layout shown and the content hidden. The cast
        // assumes the context is a ProxyActivity; any exception here is caught, so the request
        // still goes out.
        if(showLoader) {
            try {
                ((ProxyActivity) context).loadingLayout.setVisibility(View.VISIBLE);

                ((ProxyActivity) context).showLoader(((ProxyActivity) context).loaderView);
                ((ProxyActivity) context).contentLayout.setVisibility(View.GONE);
            } catch (Exception e) {

            }
        }


        // A successful response goes to importStations, which calls the listener when the write
        // finishes. An error calls it at once, and the listener may be null.
        ApiClient.StationApi.getStations(storedHash, new ServiceCallback<StationCatalog>(StationCatalog.class) {
            @Override
            public void onResponse(int level, StationCatalog obj, String... data) {
                importStations(obj,context,listener);
            }

            @Override
            public void onError(int level, String message, Throwable t) {
                if(listener != null) {
                    listener.onComplete();
                }
            }
        });
    }

    private void importStations(StationCatalog s, Context c, Callback l)
    {
        // The database work runs in doInBackground, and the listener is told on the main thread
        // through onPostExecute.
        AsyncTask<StationCatalog,Void,Boolean> task = new AsyncTask<StationCatalog, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(StationCatalog... params) {
                return saveStations(params);

            }

            @Override
            protected void onPostExecute(Boolean bool) {
                onImported(bool);
            }

            protected Boolean saveStations(StationCatalog ...catalog)
            {
                // An empty argument array means failure. A null catalog, or one with no stations,
                // means nothing changed, so it returns true without touching the database or the
                // stored hash.
                if(catalog==null || catalog.length==0) {
                    return false;
                }

                if(catalog[0]==null||catalog[0].getStations()==null||catalog[0].getStations().size()==0){
                    // no new data
                    return true;
                }

                StationDbHelper stationDbHelper = new StationDbHelper(c);
                SQLiteDatabase db = stationDbHelper.getWritableDatabase();
                // All deletes and inserts share this transaction, so the rows of an import either
                // land completely or the previous tables stay as they were.
                db.beginTransaction();

                try {

                    // Twenty-four columns and twenty-four placeholders. Bind indices 1 to 24
                    // follow this column list, so the two must change together.
                    String sql = "INSERT OR REPLACE INTO StationData (_id,NameEN,NameHR,NameDE,NameIT,NameFR,Latitude,Longitude,station_adress,station_city,station_country,"
                            + StationColumns.STREET_NUMBER
                            + "," + StationColumns.POSTAL_CODE + ","
                            + StationColumns.TERMINAL_COUNT + ","
                            + StationColumns.STOPS_COUNT + ","
                            + StationColumns.CITY_SIZE + ","
                            + StationColumns.IS_MAIN_HUB + ","
                            + StationColumns.HAS_CHILDREN
                            + ",has_parent,country_de,country_fr,country_hr,country_it,country_en"
                            + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    // With INSERT OR REPLACE, a row that conflicts with a unique constraint
                    // replaces the stored row instead of being rejected.
                    String stops = "INSERT OR REPLACE INTO StationStops (_id,NameEN,NameHR,NameDE,NameIT,NameFR,Latitude,Longitude"
                            + ") VALUES (?,?,?,?,?,?,?,?)";
                    String link = "INSERT OR REPLACE INTO Stations_Stops_Link (Station_Id,Stop_Id" +
                            ") VALUES (?,?)";
                    SQLiteStatement statement = db.compileStatement(sql);
                    SQLiteStatement statementStops = db.compileStatement(stops);
                    SQLiteStatement statementLink = db.compileStatement(link);

                    // Only the link table is emptied. Station and stop rows are written with
                    // INSERT OR REPLACE, so rows absent from this catalog stay stored, while links
                    // are rebuilt from this catalog alone.
                    String deleteStationsStopsLinks = "delete from Stations_Stops_Link";
                    SQLiteStatement deleteStatement = db.compileStatement(deleteStationsStopsLinks);
                    deleteStatement.executeUpdateDelete();
                    // For example, a catalog of 2 stations with 3 stops each runs 2 station
                    // inserts, 6 stop inserts and 6 link inserts.
                    for (int i = 0; i < catalog[0].getStations().size(); i++) {
                        // Ids must parse as longs and names must be present; otherwise the bind
                        // throws, the transaction ends without success and the whole import is
                        // rolled back and reported as failed.
                        statement.bindLong(1, Long.parseLong(catalog[0].getStations().get(i).getLocationId()));
                        statement.bindString(2, catalog[0].getStations().get(i).getNameEn());
                        statement.bindString(3, catalog[0].getStations().get(i).getNameHr());
                        statement.bindString(4, catalog[0].getStations().get(i).getNameDe());
                        statement.bindString(5, catalog[0].getStations().get(i).getNameIt());
                        statement.bindString(6, catalog[0].getStations().get(i).getNameFr());
                        statement.bindString(7, catalog[0].getStations().get(i).getLatitude());
                        statement.bindString(8, catalog[0].getStations().get(i).getLongitude());
                        statement.bindString(9, catalog[0].getStations().get(i).getStreetName());
                        statement.bindString(10, catalog[0].getStations().get(i).getCityName());
                        statement.bindString(11, catalog[0].getStations().get(i).getCountryName());
                        statement.bindString(12, catalog[0].getStations().get(i).getStreetNumber());
                        statement.bindString(13, catalog[0].getStations().get(i).getPostalCode());
                        statement.bindString(14, catalog[0].getStations().get(i).getTerminalsCount());
                        statement.bindString(15, catalog[0].getStations().get(i).getStopsCount());
                        statement.bindLong(16, catalog[0].getStations().get(i).getCitySize());
                        statement.bindLong(17, catalog[0].getStations().get(i).getIsMainHub());
                        statement.bindLong(18, catalog[0].getStations().get(i).getHasChildren());
                        statement.bindString(19, catalog[0].getStations().get(i).getHasParent());
                        statement.bindString(20, catalog[0].getStations().get(i).getCountryNameDe());
                        statement.bindString(21, catalog[0].getStations().get(i).getCountryNameFr());
                        statement.bindString(22, catalog[0].getStations().get(i).getCountryNameHr());
                        statement.bindString(23, catalog[0].getStations().get(i).getCountryNameIt());
                        statement.bindString(24, catalog[0].getStations().get(i).getCountryNameEn());

                        statement.executeInsert();
                        // Resets every parameter after each row, so no value carries over to the
                        // next station.
                        statement.clearBindings();
                        // Each stop is written to StationStops and linked to its station, so a
                        // stop listed under two stations is written twice and linked to both. A
                        // null stop list throws here, and the catch turns that into a failed
                        // import.
                        for (int j = 0; j < catalog[0].getStations().get(i).getStops().size(); j++) {
                            statementStops.bindLong(1, Long.parseLong(catalog[0].getStations().get(i).getStops().get(j).getId()));
                            statementStops.bindString(2, catalog[0].getStations().get(i).getStops().get(j).getNameEn());
                            statementStops.bindString(3, catalog[0].getStations().get(i).getStops().get(j).getNameHr());
                            statementStops.bindString(4, catalog[0].getStations().get(i).getStops().get(j).getNameDe());
                            statementStops.bindString(5, catalog[0].getStations().get(i).getStops().get(j).getNameIt());
                            statementStops.bindString(6, catalog[0].getStations().get(i).getStops().get(j).getNameFr());
                            statementStops.bindString(7, catalog[0].getStations().get(i).getStops().get(j).getLatitude());
                            statementStops.bindString(8, catalog[0].getStations().get(i).getStops().get(j).getLongitude());
                            statementStops.executeInsert();
                            statementStops.clearBindings();

                            statementLink.bindLong(1, Long.parseLong(catalog[0].getStations().get(i).getLocationId()));
                            statementLink.bindLong(2, Long.parseLong(catalog[0].getStations().get(i).getStops().get(j).getId()));
                            statementLink.executeInsert();
                            statementLink.clearBindings();
                        }

                    }
                    // Success is marked before the hash is saved; the commit itself happens in
                    // endTransaction in the finally block.
                    db.setTransactionSuccessful();
                    saveDataHash(catalog,c);
                } catch (RuntimeException e) {
                    // A failure while writing rows skips setTransactionSuccessful, so
                    // endTransaction rolls everything back. The stored hash stays unchanged, and
                    // the next sync sends the old hash again.
                    return false;
                } finally {
                    db.endTransaction();
                    db.close();
                    stationDbHelper.close();
                }
                return true;
            }

            // The listener is called whether the import succeeded or failed; the result flag is
            // not passed on.
            protected void onImported(Boolean result) {
                if(l!=null) {
                    l.onComplete();
                }

            }
        };
        // The catalog is the single task argument, so a null response arrives as catalog[0] ==
        // null and counts as no new data.
        ServiceCallback.executeTask(task,new StationCatalog[]{s});

    }

    private void saveDataHash(StationCatalog[] catalog, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Utilities.preferencesName, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // The hash is written only when the catalog carries one, so a missing hash leaves
                // the previous value in place. apply() saves it asynchronously.
                if (catalog.length > 0 && catalog[0]!=null&&catalog[0].getStationsHash() != null) {
                    editor.putString("STATIONS_DATAHASH", catalog[0].getStationsHash());
                    editor.apply();
                }
            }
        }

    }

    /**
     * Returns true when StationData holds at least one row. It returns false for a null context, a
     * null database or an empty table.
     */
    public boolean hasStations(Context context)
    {
        if(context == null)
        {
            return false;
        }
        boolean result = false;

        StationDbHelper stationDbHelper = new StationDbHelper(context);
        if(stationDbHelper==null) {
            return false;
        }
        SQLiteDatabase db = stationDbHelper.getReadableDatabase();
        if(db==null) {
            stationDbHelper.close();
            return false;
        }
        // Every row is selected only to read the count, and one row is enough for true.
        String sql = "SELECT *" + " FROM StationData";

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.getCount() >= 1) {
            result = true;
        }
        cursor.close();
        db.close();
        stationDbHelper.close();
        return result;
    }
}
