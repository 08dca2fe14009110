/*
 * Creates and versions the local SQLite store of stations, stops and the links between them. Any
 * version change, up or down, drops all three tables, empties the cache files and clears the
 * stored stations hash. The data then has to be rebuilt from scratch.
 */
package com.brasario.mobile.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brasario.mobile.Data.Constants;
import com.brasario.mobile.text.Utilities;

import java.io.PrintWriter;

public class StationDbHelper extends SQLiteOpenHelper {

    /**
     * Raising or lowering this number makes the next open wipe and recreate every table through
     * onUpgrade.
     */
    private static final int DATABASE_VERSION = 13;
    private static final String DATABASE_NAME = "GBBMobile.db";
    /**
     * Several column names come from DatabaseContract.StationColumns; the rest are literals.
     */
    private static final String createStationDataSql = "CREATE TABLE StationData ("
            + "_id INTEGER PRIMARY KEY,"
            + "NameEN TEXT,"
            + "NameHR TEXT,"
            + "NameDE TEXT,"
            + "NameIT TEXT,"
            + "NameFR TEXT,"
            + "Latitude TEXT,"
            + "Longitude TEXT,"
            + "station_city TEXT,"
            + "station_country TEXT,"
            + DatabaseContract.StationColumns.STREET_NUMBER + " TEXT,"
            + DatabaseContract.StationColumns.POSTAL_CODE + " TEXT,"
            + "station_adress TEXT,"
            + "country_de TEXT,"
            + "country_en TEXT,"
            + "country_fr TEXT,"
            + "country_hr TEXT,"
            + "country_it TEXT,"
            + "has_parent TEXT,"
            + DatabaseContract.StationColumns.TERMINAL_COUNT + " TEXT,"
            + DatabaseContract.StationColumns.HAS_CHILDREN + " INTEGER ,"
            + DatabaseContract.StationColumns.IS_MAIN_HUB + " INTEGER ,"
            + DatabaseContract.StationColumns.CITY_SIZE + " INTEGER ,"
            + DatabaseContract.StationColumns.STOPS_COUNT + " TEXT )";
    Context context;

    public StationDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createStationDataSql);

        String createStationStopsSql = "CREATE TABLE StationStops ("
                + "_id INTEGER PRIMARY KEY,"
                + "NameEN TEXT,"
                + "NameHR TEXT,"
                + "NameDE TEXT,"
                + "NameIT TEXT,"
                + "NameFR TEXT,"
                + "Latitude TEXT,"
                + "Longitude TEXT )";


        db.execSQL(createStationStopsSql);

        // Created last because its foreign keys reference the two tables above.
        String createSationsStopsLinks = "CREATE TABLE Stations_Stops_Link ("
                + "Station_Id INTEGER  ,"
                + "Stop_Id INTEGER , FOREIGN KEY(Station_Id) REFERENCES StationData(_id) ," +
                " FOREIGN KEY(Stop_Id) REFERENCES StationStops(_id)  )";
        db.execSQL(createSationsStopsLinks);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        clearCacheFiles();
        // The link table is dropped first because it references the other two.
        db.execSQL("DROP TABLE IF EXISTS Stations_Stops_Link");
        db.execSQL("DROP TABLE IF EXISTS StationStops");
        db.execSQL("DROP TABLE IF EXISTS StationData");
        onCreate(db);
        SharedPreferences sharedPreferences = context.getSharedPreferences(Utilities.preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Putting null removes the key, so no stored stations hash exists once the tables are
        // recreated.
        editor.putString("STATIONS_DATAHASH", null);
        editor.apply();
    }

    // Empties the stations, tickets and localization cache files
    private void clearCacheFiles() {

        // Opening a PrintWriter on a file truncates it to zero length, so writing an empty string
        // leaves it empty. Each file has its own try, so a failure on one does not stop the
        // others.
        try {
            PrintWriter pw = new PrintWriter(Constants.stationsCacheFile);
            pw.print("");
            pw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PrintWriter pw = new PrintWriter(Constants.ticketsCache);
            pw.print("");
            pw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PrintWriter pw = new PrintWriter(Constants.localizationCache);
            pw.print("");
            pw.close();
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this override, SQLiteOpenHelper throws on a downgrade; here a lower version gets
        // the same wipe and rebuild.
        onUpgrade(db, oldVersion, newVersion);
    }


}
