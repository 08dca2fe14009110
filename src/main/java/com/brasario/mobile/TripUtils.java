/*
 * Static helpers that turn Route data into display values: station and company lookups by id, a
 * seats-left notice, prices converted by a JSON list of currency ratios, and time arithmetic on
 * HH:mm strings. Price methods take a string from route.preparedPrices and return it as is for
 * currency "hr". Otherwise they multiply it by the EUR ratio from parseRatios, and any failure
 * ends in a fixed fallback string.
 */
package com.brasario.mobile;

import android.content.Context;
import android.util.Log;

import com.brasario.mobile.Activity.BaseActivity;
import com.brasario.mobile.model.Company;
import com.brasario.mobile.model.Route;
import com.brasario.mobile.model.Station;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripUtils {

    /**
     * Linear search by stationId that returns the first match, null when nothing matches, and a
     * new empty Station when the list itself is null.
     */
    public static Station findFare(ArrayList<Station> findIn, String stationId) {
        if (findIn == null) {
            Station noFare = new Station();
            return noFare;
        }

        for (Station el : findIn) {
            if (el.stationId.equals(stationId)) {
                return el;
            }
        }
        return null;
    }

    /**
     * Returns the matching station's apsArrivalTime, or null when no station id equals companyId;
     * a route with no station list yields the new Station's field instead.
     */
    public static String getFareAmount(Route route, String companyId) {
        Station det = findFare(route.getStations(), companyId);
        if (det != null) {
            return det.apsArrivalTime;
        }
        return null;
    }

    public static String getFareNote(Route route, String companyId) {
        Station det = findFare(route.getStations(), companyId);
        if (det != null) {
            return det.apsDepartureTime;
        }
        return null;
    }

    /**
     * Returns the name of the first company whose id equals companyId; a null route, id or list,
     * an empty list or no match all give null.
     */
    public static String findStationValue(Route route, String companyId) {
        if (route != null && companyId != null) {
            if (route.getCompanies() != null && route.getCompanies().size() > 0) {
                for (Company el : route.getCompanies()) {
                    if (el.getCompanyId() != null && el.getCompanyId().equals(companyId)) {
                        return el.getName();
                    }
                }

            }
        }
        return null;
    }

    public static String getSeatsLeftText(Route route, Context context) {
        if (route != null && route.totalAllotmentLeft != null) {
            // e.g. "3" gives the only text, then 3, then the left text, joined by spaces; "10" or
            // more gives "".
            int left = Integer.parseInt(route.totalAllotmentLeft);
            String ONLY = context.getResources().getString(R.string.only);
            String LEFT = context.getResources().getString(R.string.left);

            if (left < 10) {
                return ONLY + " " + left + " " + LEFT;
            }
        }
        return "";
    }

    public static String getConvertedPrice(Route route, String ratios, String currency) {
        try {
            final String PREFFERED_TRAVELER_TYPE_IDENTIFIER = "1";
            final String PREPARED_PRICES_COMPANY_ID = "1";
            // Prices are keyed first by "1" and then by traveler type "1"; a missing map makes the
            // next lookup throw, which ends in "0".
            HashMap<String, String> travelerTypePrice = route.preparedPrices.get(PREPARED_PRICES_COMPANY_ID);

            if (currency.equals("hr")) {

                return travelerTypePrice.get(PREFFERED_TRAVELER_TYPE_IDENTIFIER);
            } else {
                String price = travelerTypePrice.get(PREFFERED_TRAVELER_TYPE_IDENTIFIER);

                //getting exchange ratio
                HashMap<String, Double> parsedRatio = null;
                parsedRatio = parseRatios(ratios);

                // A ratio list without an EUR entry leaves this null, and the multiplication then
                // throws, so the method returns "0".
                Double exchangeRatio = parsedRatio.get("EUR");
                // e.g. price "100" and EUR ratio 0.13 give 13.0, handed to formatDecimal with 2
                // digits.
                String finalString = String.valueOf(BaseActivity.formatDecimal(exchangeRatio * Double.valueOf(price), 2));
                return finalString;
            }
        } catch (Exception e) {
            return "0";
        }
    }

    public static String getConvertedPriceForLabel(Route route, String companyId, String ratios, String currency) {
        // Only the route's main company reads prices under key "2" and falls back to "Not
        // Available" on failure; any other company gets getConvertedPrice.
        if (companyId.equals(route.mainCompanyId)) {
            try {
                final String PREFFERED_TRAVELER_TYPE_IDENTIFIER = "1";
                final String PREPARED_PRICES_COMPANY_ID = "2";

                HashMap<String, String> travelerTypePrice = route.preparedPrices.get(PREPARED_PRICES_COMPANY_ID);

                if (currency.equals("hr")) {

                    return travelerTypePrice.get(PREFFERED_TRAVELER_TYPE_IDENTIFIER);
                } else {
                    String price = travelerTypePrice.get(PREFFERED_TRAVELER_TYPE_IDENTIFIER);

                    //getting exchange ratio
                    HashMap<String, Double> parsedRatio = null;

                    parsedRatio = parseRatios(ratios);

                    Double exchangeRatio = parsedRatio.get("EUR");
                    String finalString = String.valueOf(BaseActivity.formatDecimal(exchangeRatio * Double.valueOf(price), 2));
                    return finalString;
                }
            } catch (Exception e) {
                return "Not Available";
            }
        }

        return getConvertedPrice(route, ratios, currency);
    }

    public static boolean isTimeNotBefore(String todayTime, String currentItemTime) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date date1 = sdf.parse(todayTime);
            Date date2 = sdf.parse(currentItemTime);

            // True when todayTime is at or after currentItemTime, e.g. "10:30" against "09:00"; a
            // parse failure also gives true.
            return !(date1.before(date2));
        } catch (Exception e) {
            return true;
        }

    }

    public static String formatDuration(String start, String stop) {
        // Expects zero-padded HH:mm strings: characters 0-1 are hours and 3-4 minutes.
        Integer startHours = Integer.parseInt(start.substring(0, 2));
        Integer startMins = Integer.parseInt(start.substring(3, 5));
        String startSplited = startHours + "." + startMins;
        Integer stopHours = Integer.parseInt(stop.substring(0, 2));
        Integer stopMins = Integer.parseInt(stop.substring(3, 5));
        String stopSplited = stopHours + "." + stopMins;

        // Casting to int drops the minutes, so timeStart and timeStop hold whole hours; the
        // minutes only decide which of the two is later.
        int timeStart = (int) Float.parseFloat(startSplited);
        Log.d("start", String.valueOf(timeStart));
        int timeStop = (int) Float.parseFloat(stopSplited);
        Log.d("stop", String.valueOf(timeStop));
        int duration;
        if (timeStop * 60 + stopMins > timeStart * 60 + startMins) {
            duration = timeStop - timeStart;
        } else {
            // Stop at or before start is taken as the next day, e.g. 22:00 to 02:00 gives 2 + 24 -
            // 22 = 4 hours; equal times give 24.
            duration = (int) (timeStop + (24f - timeStart));
        }

        // Borrows an hour: e.g. 10:40 to 12:15 gives hours 2, minus 1 below since 15 < 40, and
        // minutes 60 - 40 + 15 = 35, so "1:35 h".
        int minDuration = 60 - startMins + stopMins;
        if (stopMins - startMins < 0) {
            duration -= 1;
        }

        // When stop minutes are not below start minutes the borrowed 60 is removed again, e.g.
        // 10:15 to 12:40 gives 85 - 60 = 25.
        if (minDuration > 59) {
            minDuration = minDuration - 60;
        }

        String minDurationString = String.valueOf(minDuration);
        if (minDuration < 10) {
            minDurationString = "0" + minDurationString;
        }

        // Hours are not padded and can reach 24, as with equal times giving "24:00 h".
        return String.valueOf(duration) + ":" + minDurationString + " h";
    }

    public static String getFirstStationName(Route route) {
        return route.companies.get(0).name;
    }

    /**
     * Picks the company whose id equals mainCompanyId, falling back to the first company; with no
     * route or companies a new Company is returned.
     */
    public static Company findSelectedStation(Route route) {
        if (route == null || route.companies == null || route.companies.size() == 0) {
            return new Company();
        } else {
            for (Company el : route.companies) {
                if (el.getCompanyId() != null && el.getCompanyId().equals(route.mainCompanyId)) {
                    return el;
                }
            }

            return route.companies.get(0);
        }
    }

    public static String getStationNameForLabel(Company station) {
        if (station == null) {
            return "";
        }
        // Names of up to 15 characters pass unchanged; longer ones keep the first 15 plus "...",
        // so 20 characters become 18.
        if (station.name.length() < 16) {
            return station.name;
        } else {
            return station.name.substring(0, 15) + "...";
        }
    }


    public static String getSelectedStationId(Route route) {
        return route.mainCompanyId;
    }

    public static HashMap<String, Double> parseRatios(String ratios) throws JSONException {
        HashMap<String, Double> parsedRatio = new HashMap<>();
        JSONArray jArray;
        try {

            // Text that is not a JSON array yields an empty map; malformed entries inside the
            // array throw JSONException to the caller.
            jArray = new JSONArray(ratios);
        } catch (JSONException e) {
            return parsedRatio;
        }

        for (int i = 0; i < jArray.length(); i++) {

            JSONObject object = jArray.getJSONObject(i);
            // Each entry maps its "val" string to its "ratio" number; a repeated val keeps the
            // last ratio.
            parsedRatio.put(object.getString("val"), object.getDouble("ratio"));
        }
        return parsedRatio;
    }

    public static String formatRatios(HashMap<String, Double> parsedRatio, String price) {
        Set<String> set = parsedRatio.keySet();

        StringBuilder sb = new StringBuilder();
        double recievedPrice = Double.parseDouble(price);

        for (String key : set) {
            double currentValue = parsedRatio.get(key);
            // Each currency starts on a new line, so the result begins with a separator; order
            // follows HashMap iteration, and format uses the default locale's decimal mark. For
            // example, {EUR: 0.13} with "100" gives the separator and then "13.00 EUR".
            sb.append(System.getProperty("line.separator"));
            sb.append(String.format("%.2f", currentValue * recievedPrice));
            sb.append(" " + key);
        }

        return sb.toString();
    }

}
