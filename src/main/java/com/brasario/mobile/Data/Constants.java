/*
 * Holds app-wide static keys, time limits, file names, service addresses and cache file paths.
 */
package com.brasario.mobile.Data;

import android.os.Environment;

import java.io.File;

public class Constants {

    public static final String STATIC_DATA_HASH = "static_data_hash";
    /**
     * SharedPreferences key that DataStorage.deleteTicketsIfCacheExpired reads as a numeric
     * string, defaulting to 0.
     */
    public static final String TICKETS_TIME_PREFS = "tickets_time";
    public static final String TICKETS_HASH = "tickets_hash";
    public static long updateStaticDataInterval = 24 * 60 * 60 * 1000; // static data check is every 24h
    public static int maxProxyWaitTime = 1000 * 60;
    public static int alpha_80 = 205; // out of 255
    public static int alpha_50 = 128; // out of 255
    public static final String static_data_file_name = "static_data.txt";
    /**
     * Ticket file that DataStorage reads and writes inside the app's files directory, not the
     * cache directory below.
     */
    public static final String tickets_file_name = "tickets.txt";

    public static String CLOSE_ALL = "Close_All";
    public static String RECREATE_ALL = "Recreate_All";

    //delimiters
    public static String delimiter = "|";
    public static String forgotPassword = "https://travelshop.example/resetting/request";
    public static String ticketServiceUrl = "https://tickets.example/api/";
    public static String pdfViewerUrl = "http://drive.google.com/viewerng/viewer";
    /**
     * Regex-escaped form of delimiter for String.split, where a bare | would mean alternation and
     * split between every character.
     */
    public static String splitDelimiter = "\\|";

    /**
     * Built once when the class loads, under the external storage root; the files below are its
     * children.
     */
    public static File cacheDirectory = new File(Environment.getExternalStorageDirectory().toString() + "/TravelShopMobile");
    public static File stationsCacheFile = new File(cacheDirectory + "/stationsCache.txt");
    public static File database = new File(cacheDirectory + "/database.db");
    public static File ticketsCache = new File(cacheDirectory + "/ticketsCache.txt");
    public static File localizationCache = new File(cacheDirectory + "/localizationCache.txt");
    /**
     * Same path as database.
     */
    public static File databaseCache = new File(cacheDirectory + "/database.db");

}
