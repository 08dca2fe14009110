/*
 * Keeps the current session's state in static fields shared by the whole process: chosen routes,
 * redirect URLs, tickets, passenger groups and currency data. Tickets are loaded from a JSON file
 * in the app's files directory through GetDataFromFile and JsonParseTask. Each setTickets call
 * queues a rewrite of that file on the shared AddDataPool, so writes happen in call order. Station
 * lookups open the station SQLite database through StationDbHelper, pick the name column from
 * BaseActivity.language and close everything before returning. deleteTicketsIfCacheExpired empties
 * the ticket file once the stored time plus the configured cache time has passed.
 */
package com.brasario.mobile.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.brasario.mobile.Activity.BaseActivity;
import com.brasario.mobile.Client.json.JsonParseTask;
import com.brasario.mobile.Client.json.ParseCallback;
import com.brasario.mobile.callback.Callback;
import com.brasario.mobile.database.DatabaseContract.StationColumns;
import com.brasario.mobile.database.StationDbHelper;
import com.brasario.mobile.model.AppConfig;
import com.brasario.mobile.model.LocalizedText;
import com.brasario.mobile.model.Location;
import com.brasario.mobile.model.PassengerGroup;
import com.brasario.mobile.model.Route;
import com.brasario.mobile.model.SearchQuery;
import com.brasario.mobile.model.StationStop;
import com.brasario.mobile.model.Ticket;
import com.brasario.mobile.text.Utilities;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

/**
 DataStorage is the storage class that is holding data that is currently used during the runtime
 . Also, all data saved here must be a static variable.
 */
public class DataStorage {

    // variable holding a string ex.'EUR'.
    private static String currency_string;
    /**
     * Maps a string key to a Double coefficient; it is stored and returned by reference.
     */
    private static HashMap<String, Double> list_of_currency_coefficients;
    //outbound route holds information about the selected outbound route
    private static Route singleRoute;
    private static Route returnRoute;
    //holds a json url of an outbound route that was returned from the server
    private static String outbound_route_redirect_url;
    //holds a json url of a return route that was returned from the server
    private static String return_route_redirect_url;
    //keeps the clicked ticket
    private static Ticket clicked_ticket;
    /**
     * Public flag with a fixed initial value; nothing in this class reads or changes it.
     */
    public static boolean isCorvusCancelClicked = false;


    /**
     * Null until initTickets, clearTickets or setTickets runs; initTickets replaces it with an
     * empty list before the file is read, so getTickets returns an empty list while loading.
     */
    private static ArrayList<Ticket> tickets;
    /**
     * Created empty on first get, so its getter never returns null.
     */
    private static ArrayList<PassengerGroup> passengerGroupArray;
    private static ArrayList<PassengerGroup> returnPassengerGroupArray;
    /**
     * Public list that this class never touches.
     */
    public static ArrayList<SearchQuery> travellers_to_recreate;
    //variable holding information about the currently bought ticket by user
    private static Ticket current_ticket;
    //key for the stations data set hash
    public static final String STATIONS_DATAHASH_KEY = "STATIONS_DATAHASH";
    private static String appVersion;
    /**
     * Created on the first getDataPool call; its queue is static in AddDataPool anyway.
     */
    private static AddDataPool dataPool;

    public static Ticket getCurrentlyBoughtTicket() {
        return current_ticket;
    }

    public static void setCurrentTicket(Ticket current_ticket) {
        DataStorage.current_ticket = current_ticket;
    }

    public static String getCurrency_string() {
        return currency_string;
    }

    public static void setCurrency_string(String currency_string) {
        DataStorage.currency_string = currency_string;
    }

    public static HashMap<String, Double> getList_of_currency_coefficients() {
        return list_of_currency_coefficients;
    }

    public static void setList_of_currency_coefficients(HashMap<String, Double> list_of_currency_coeffs) {
        DataStorage.list_of_currency_coefficients = list_of_currency_coeffs;
    }

    public static Route getSingleRoute() {
        return singleRoute;
    }

    public static void setSingleRoute(Route singleRoute) {
        DataStorage.singleRoute = singleRoute;
    }

    public static String getOutbound_route_redirect_url() {
        return outbound_route_redirect_url;
    }

    public static void setOutbound_route_redirect_url(String outbound_route_redirect_url) {
        DataStorage.outbound_route_redirect_url = outbound_route_redirect_url;
    }

    public static String getReturn_route_redirect_url() {
        return return_route_redirect_url;
    }

    public static void setReturn_route_redirect_url(String return_route_redirect_url) {
        DataStorage.return_route_redirect_url = return_route_redirect_url;
    }

    public static Ticket getClicked_ticket() {
        return clicked_ticket;
    }

    public static void setClicked_ticket(Ticket clicked_ticket) {
        DataStorage.clicked_ticket = clicked_ticket;
    }

    public static Route getReturnRoute() {
        return returnRoute;
    }

    public static void setReturnRoute(Route returnRoute) {
        DataStorage.returnRoute = returnRoute;
    }

    /**
     * When a callback is given, onComplete is called exactly once on every path: the file read
     * fails, the content is empty, parsing fails or parsing succeeds. Only a non-empty parsed
     * array changes tickets.
     */
    public static void initTickets(final Callback callback, final Context context) {
        tickets = new ArrayList<>();

        File tickets_file = new File(context.getFilesDir() + "/" + Constants.tickets_file_name);

        executeAsyncTask(new GetDataFromFile(tickets_file, new FileListener() {
            @Override
            public void onSuccess(Object o) {
                // The read result is cast to String, so GetDataFromFile must deliver the file
                // content as a String.
                parseTickets((String) o);
            }

            public void parseTickets(String json) {
                JsonParseTask parseTask = new JsonParseTask<>(Ticket[].class);
                parseTask.setCallback(new ParseCallback<Ticket[]>() {
                    @Override
                    public void onSuccess(Ticket[] data) {
                        // setTickets also queues a rewrite of the file, so a successful load
                        // writes the same tickets back.
                        if (data != null && data.length != 0) {
                            setTickets(new ArrayList<>(Arrays.asList(data)), context);
                        }
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                });

                // Empty or null content skips parsing and leaves tickets as the empty list set
                // above.
                if (json == null || "".equals(json)) {
                    if (callback != null) {
                        callback.onComplete();
                    }
                } else {
                    executeAsyncTask(parseTask, json);
                }
            }

            @Override
            public void onFail(Exception e) {
                // A file that can't be read completes like an empty one.
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }));
    }

    /**
     * Runs on AsyncTask's shared thread pool, so tasks started here can run in parallel instead of
     * one after another as with execute().
     */
    private static <T> void executeAsyncTask(AsyncTask<T, ?, ?> task, T... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public static ArrayList<Ticket> getTickets() {
        return tickets;
    }

    /**
     * Only the in-memory list is reset; the ticket file is left as it is.
     */
    public static void clearTickets() {
        tickets = new ArrayList<>();
    }

    /**
     * Stores the list by reference and queues a save of it as a JSON array; the listener ignores
     * both outcomes.
     */
    public static void setTickets(ArrayList<Ticket> tickets, Context context) {
        DataStorage.tickets = tickets;

        Ticket[] data = new Ticket[DataStorage.tickets.size()];
        data = DataStorage.tickets.toArray(data);

        File tickets_file = new File(context.getFilesDir() + "/" + Constants.tickets_file_name);

        // clearFile and mAppend are both true, so the file is emptied and then holds only this
        // array. Because AddDataToFile serializes with a plain Gson, fields lacking
        // @SerializedName are written but skipped when initTickets reads the file back.
        AddDataToFile saveTask = new AddDataToFile(Ticket[].class, data, tickets_file, true, true, new FileListener<Ticket[]>() {
            @Override
            public void onSuccess(Ticket[] t) {
                handleSaved(t);
            }

            public void handleSaved(Ticket[] data) {
            }

            @Override
            public void onFail(Exception e) {
            }
        });

        // Queued on the shared pool, so successive saves run one at a time in call order.
        getDataPool().addTask(saveTask);
    }


    /**
     * Method is responsible for converting data of StationData table to the array list
     *
     * @return array list of data of StationData table
     */
    public static ArrayList<LocalizedText> getAllStationsNames(Context context) {
        //create empty array list
        ArrayList<LocalizedText> list_of_all_stations = new ArrayList<>();

        StationDbHelper databaseHelper = new StationDbHelper(context);
        SQLiteDatabase myDatabase;
        // If the database can't be opened, the method returns an empty list instead of throwing.
        try {
            myDatabase = databaseHelper.getReadableDatabase();
        } catch (Exception ex) {
            return new ArrayList<>();
        }

        // Select records from database
        String sqlSelect = "SELECT "
                + "NameEN, "
                + "NameHR, "
                + "NameIT, "
                + "NameFR, "
                + "NameDE, "
                + "country_de, "
                + "country_en, "
                + "country_fr, "
                + "country_hr, "
                + "country_it, "
                + StationColumns.HAS_CHILDREN;

        // Query all but Station_Stations
        Cursor curry = myDatabase.rawQuery(sqlSelect + " FROM StationData " + "WHERE has_parent = '0' " + "ORDER BY " + StationColumns.HAS_CHILDREN + " DESC, " + StationColumns.IS_MAIN_HUB + " DESC, " + StationColumns.CITY_SIZE + " DESC", new String[0]);

        // The query reads only rows with has_parent '0', sorted descending by HAS_CHILDREN, then
        // IS_MAIN_HUB, then CITY_SIZE. The loop's column indexes follow the select order, 0 for
        // NameEN up to 10 for HAS_CHILDREN, so the two must change together.
        if(curry.getCount() >= 1)
            while (curry.moveToNext()){
                LocalizedText my_item = new LocalizedText();

                int counter = 0;

                // Fill everything but Station_Stations
                my_item.nameEn = curry.getString(counter);
                counter++;
                my_item.nameHr = curry.getString(counter);
                counter++;
                my_item.nameIt = curry.getString(counter);
                counter++;
                my_item.nameFr = curry.getString(counter);
                counter++;
                my_item.nameDe = curry.getString(counter);
                counter++;
                my_item.countryDe = curry.getString(counter);
                counter++;
                my_item.countryEn = curry.getString(counter);
                counter++;
                my_item.countryFr = curry.getString(counter);
                counter++;
                my_item.countryHr = curry.getString(counter);
                counter++;
                my_item.countryIt = curry.getString(counter);
                counter++;
                my_item.hasChildren = curry.getString(counter);

                list_of_all_stations.add(my_item);
            }

        // Everything is closed before returning; the list holds strings already copied out of the
        // cursor.
        curry.close();
        myDatabase.close();
        databaseHelper.close();

        return list_of_all_stations;
    }


    /**
     * Returns an empty string for a null name or when no row matches; otherwise it returns the _id
     * of the first match as text.
     */
    public static String getStationIdByName(String stationName, Context context) {
        if (stationName == null)
            return "";

        String ID = "";

        StationDbHelper databaseHelper = new StationDbHelper(context);
        SQLiteDatabase myDatabase = databaseHelper.getReadableDatabase();

        // NameHR is selected too, but only column 0 is read.
        String sqlSelect = "SELECT T1._id , T1." + "NameHR"
                            +" FROM StationData T1  WHERE T1.";
        // The WHERE column follows BaseActivity.language; both gr and de use NameDE.
        if(BaseActivity.language.equals("en"))
            sqlSelect += "NameEN";
        else if(BaseActivity.language.equals("hr"))
            sqlSelect += "NameHR";
        else if(BaseActivity.language.equals("it"))
            sqlSelect += "NameIT";
        else if(BaseActivity.language.equals("fr"))
            sqlSelect += "NameFR";
        else if(BaseActivity.language.equals("gr") || BaseActivity.language.equals("de"))
            sqlSelect += "NameDE";

        // The name is bound as an argument, so it can't alter the SQL, but LIKE still treats % and
        // _ in it as wildcards and, in SQLite, ignores ASCII case: abc matches ABC.
        sqlSelect += " LIKE ?";

        Cursor cursor = myDatabase.rawQuery(sqlSelect, new String[]{stationName});

        if (cursor.moveToFirst())
            ID = String.valueOf(cursor.getInt(0));

        cursor.close();
        myDatabase.close();
        databaseHelper.close();

        return ID;
    }

    /**
     * Matches the localized name with = rather than LIKE; returns null for a null name or when no
     * row matches.
     */
    public static Location getStationByName(String stationName, Context context) {
        if (stationName == null)
            return null;

        StationDbHelper databaseHelper = new StationDbHelper(context);
        SQLiteDatabase myDatabase = databaseHelper.getReadableDatabase();

        // The select order fixes the indexes read below: 0 is _id, 1 to 5 are the names in EN, HR,
        // DE, IT, FR order, 6 and 7 are the coordinates, up to 14 for STOPS_COUNT.
        String sqlSelect = "SELECT _id ,T1."
                + "NameEN" + ", T1."
                + "NameHR" + ", T1."
                + "NameDE" + ", T1."
                + "NameIT" + ", T1."
                + "NameFR" + ", T1."
                + "Latitude" + ", T1."
                + "Longitude" + ", T1."
                + "station_adress" + ", T1."
                + "station_city" + ", T1."
                + "station_country" + ", T1."
                + StationColumns.STREET_NUMBER + ", T1."
                + StationColumns.POSTAL_CODE + ", T1."
                + StationColumns.TERMINAL_COUNT + ", T1."
                + StationColumns.STOPS_COUNT + " FROM StationData T1  WHERE T1.";

        if(BaseActivity.language.equals("en"))
            sqlSelect += "NameEN";
        else if(BaseActivity.language.equals("hr"))
            sqlSelect += "NameHR";
        else if(BaseActivity.language.equals("it"))
            sqlSelect += "NameIT";
        else if(BaseActivity.language.equals("fr"))
            sqlSelect += "NameFR";
        else if(BaseActivity.language.equals("gr") || BaseActivity.language.equals("de"))
            sqlSelect += "NameDE";

        sqlSelect += " = ?";

        Cursor cursor = myDatabase.rawQuery(sqlSelect, new String[]{stationName});
        Location newLocation = null;

        if (cursor.moveToFirst()){
            newLocation = new Location();
            newLocation.setLocationId(cursor.getString(0));
            newLocation.setNameEn(cursor.getString(1));
            newLocation.setNameHr(cursor.getString(2));
            newLocation.setNameDe(cursor.getString(3));
            newLocation.setNameIt(cursor.getString(4));
            newLocation.setNameFr(cursor.getString(5));
            newLocation.setLatitude(cursor.getString(6));
            newLocation.setLongitude(cursor.getString(7));
            newLocation.setStreetName(cursor.getString(8));
            newLocation.setCityName(cursor.getString(9));
            newLocation.setCountryName(cursor.getString(10));
            newLocation.setStreetNumber(cursor.getString(11));
            newLocation.setPostalCode(cursor.getString(12));
            newLocation.setTerminalsCount(cursor.getString(13));
            newLocation.setStopsCount(cursor.getString(14));
        }

        // The first cursor is closed here, but the database stays open for the stops query and is
        // closed only at the end.
        cursor.close();

        //get Station_Stations for this location


        if(newLocation != null){
            // Collects the stops linked to this station through Stations_Stops_Link, matched by
            // the location id read above.
            String sqlSelect2="SELECT Stop_Id,NameEN,NameHR,NameDE,NameIT,NameFR,Latitude,Longitude FROM " + "StationStops INNER JOIN Stations_Stops_Link ON Stations_Stops_Link.Stop_Id = StationStops._id WHERE Station_Id = ?";

            Cursor my_cursor = myDatabase.rawQuery(sqlSelect2, new String[]{newLocation.getLocationId()});

            ArrayList<StationStop> stops = new ArrayList<>();

            //get all Station_Stations in the array
            if(my_cursor.getCount() >= 1)
                while (my_cursor.moveToNext()){
                    // Each row fills one stop, columns 0 to 7 in select order.
                    StationStop stop = new StationStop();



                    stop.id = my_cursor.getString(0);
                    stop.setNameEn(my_cursor.getString(1));
                    stop.setNameHr(my_cursor.getString(2));
                    stop.setNameDe(my_cursor.getString(3));
                    stop.setNameIt(my_cursor.getString(4));
                    stop.setNameFr(my_cursor.getString(5));
                    stop.setLatitude(my_cursor.getString(6));
                    stop.setLongitude(my_cursor.getString(7));
                    stops.add(stop);
                }

            my_cursor.close();

            // Set even when empty, so a found location always has a non-null stops list.
            newLocation.setStops(stops);
        }

        myDatabase.close();
        databaseHelper.close();

        return newLocation;
    }


    public static ArrayList<PassengerGroup> getPassengerGroupArray() {
        if (passengerGroupArray == null) passengerGroupArray = new ArrayList<>();
        return passengerGroupArray;
    }

    public static void setPassengerGroupArray(ArrayList<PassengerGroup> passenger_group_array) {
        DataStorage.passengerGroupArray = passenger_group_array;
    }

    public static ArrayList<PassengerGroup> getReturnPassengerGroupArray() {
        if (returnPassengerGroupArray == null) returnPassengerGroupArray = new ArrayList<>();
        return returnPassengerGroupArray;
    }

    public static void setReturnPassengerGroupArray(
            ArrayList<PassengerGroup> returnPassengerGroupArray) {
        DataStorage.returnPassengerGroupArray = returnPassengerGroupArray;
    }

    /*
    * Queue of file-writing tasks, run one after another
    * */
    public static AddDataPool getDataPool(){
        if(dataPool == null)
            dataPool = new AddDataPool();
        return dataPool;
    }

    public static String getAppVersion(){return  appVersion;}
    public static void setAppVersion(String version){appVersion = version;}

    /*
    * Method deletes tickets if cache expired, else does nothing
    *
    * */
    public static void deleteTicketsIfCacheExpired(Context context){
        // Any exception, including a stored time that isn't a number or a file that can't be
        // opened, is swallowed and the file is left as it is.
        try{
            // Nothing happens unless AppConfig has a cache time.
            if(AppConfig.getInstance() != null && AppConfig.getInstance().getMyTicketsCacheTime() != null) {
                SharedPreferences prefs = context.getSharedPreferences(Utilities.preferencesName, Context.MODE_PRIVATE);
                // A missing preference reads as 0.
                Long tickets_cached_time = Long.valueOf(prefs.getString(Constants.TICKETS_TIME_PREFS, "0"));
                // currentTime is epoch milliseconds divided by 3600, and it is compared in that
                // unit with the stored value plus the cache time. With a stored 100 and a cache
                // time of 24, the file is emptied once currentTime exceeds 124.
                Long currentTime = new Date().getTime() / 3600;

                if (currentTime > tickets_cached_time + Integer.valueOf(AppConfig.getInstance().getMyTicketsCacheTime())) {
                    File tickets_file = new File(context.getFilesDir() + "/" + Constants.tickets_file_name);
                    // PrintWriter truncates the file to empty rather than deleting it; initTickets
                    // then treats the empty content as no tickets.
                    PrintWriter out = new PrintWriter(tickets_file);
                    out.print("");
                    out.close();
                }
            }
        }catch (Exception e){}
    }

}
