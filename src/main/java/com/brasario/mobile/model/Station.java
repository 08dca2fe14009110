/*
 * Serializable station mapped from JSON: id, names in five languages, coordinates, Aps departure
 * and arrival times and a stop list. Name getters turn null into "", and getLocalizedName falls
 * back to Name when the chosen translation is empty.
 */
package com.brasario.mobile.model;

import com.brasario.mobile.Activity.BaseActivity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Station implements Serializable {
    @SerializedName("id")
    public String stationId;

    @SerializedName("Name")
    public String name;

    @SerializedName("NameHR")
    public String nameHr;

    @SerializedName("NameDE")
    public String nameDe;

    @SerializedName("NameIT")
    public String nameIt;

    @SerializedName("NameFR")
    public String nameFr;

    @SerializedName("Longitude")
    public String longitude;

    @SerializedName("Latitude")
    public String latitude;

    /**
     * Times kept as the raw JSON strings; nothing here parses them.
     */
    @SerializedName("ApsDepartureTime")
    public String apsDepartureTime;

    @SerializedName("ApsArrivalTime")
    public String apsArrivalTime;

    @SerializedName("Stops")
    public ArrayList<StationLocation> stops;

    public String getStationId() {
        return stationId;
    }

    /**
     * The name getters return "" for null, so an empty localized name falls back to Name.
     */
    public String getLocalizedName() {
        // Each language branch returns only when its text is non-empty, otherwise control falls to
        // the final return. E.g. language "fr" with NameFR missing: getNameFr gives "", the later
        // checks fail, and Name is returned. Language "en" returns Name directly, even when empty.
        if (BaseActivity.language.equals("en")) {
            return this.getName();
        }
        if (BaseActivity.language.equals("hr")) {
            if (!this.getNameHr().isEmpty()) {
                return this.getNameHr();
            }
        }
        if (BaseActivity.language.equals("it")) {
            if (!this.getNameIt().isEmpty()) {
                return this.getNameIt();
            }
        }
        if (BaseActivity.language.equals("fr")) {
            if (!this.getNameFr().isEmpty()) {
                return this.getNameFr();
            }
        }
        if (BaseActivity.language.equals("gr") || BaseActivity.language.equals("de")) {
            if (!this.getNameDe().isEmpty()) {
                return this.getNameDe();
            }
        }
        return this.getName();
    }

    public String getName() {
        if (name == null) return "";
        return name;
    }

    public String getNameHr() {
        if (nameHr == null) return "";
        return nameHr;
    }

    public String getNameDe() {
        if (nameDe == null) return "";
        return nameDe;
    }

    public String getNameIt() {
        if (nameIt == null) return "";
        return nameIt;
    }

    public String getNameFr() {
        if (nameFr == null) return "";
        return nameFr;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    /**
     * Raw list, null when the JSON has no Stops key, unlike Location.getStops which never returns
     * null.
     */
    public ArrayList<StationLocation> getStops() {
        return stops;
    }
}
