/*
 * Gson model of a station's map location, read from PascalCase JSON keys such as "NameEN" and
 * "Latitude". Every value is kept as a string, including the coordinates and the exact-location
 * flag, so callers must parse numbers themselves. getName picks one of the five names from the
 * global BaseActivity.language on each call.
 */
package com.brasario.mobile.model;

import com.brasario.mobile.Activity.BaseActivity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StationLocation implements Serializable {
    @SerializedName("Number")
    String number;
    @SerializedName("Address")
    String address;
    /**
     * Kept as the raw JSON string; this class does no boolean conversion.
     */
    @SerializedName("IsMapLocationExact")
    String isMapLocationExact;
    @SerializedName("NameEN")
    private String nameEn;
    @SerializedName("NameHR")
    private String nameHr;
    @SerializedName("NameDE")
    private String nameDe;
    @SerializedName("NameIT")
    private String nameIt;
    @SerializedName("NameFR")
    private String nameFr;
    @SerializedName("Latitude")
    private String latitude;
    @SerializedName("Longitude")
    private String longitude;

    public String getIsMapLocationExact() {
        return isMapLocationExact;
    }

    public String getAddress() {
        return address;
    }

    public String getNumber() {
        return number;
    }

    /**
     * "gr" and "de" give the German name, and any unlisted code gives the English one.
     */
    public String getName() {
        if (BaseActivity.language.equals("en")) {
            return getNameEn();
        } else if (BaseActivity.language.equals("hr")) {
            return getNameHr();
        } else if (BaseActivity.language.equals("it")) {
            return getNameIt();
        } else if (BaseActivity.language.equals("fr")) {
            return getNameFr();
        } else if (BaseActivity.language.equals("gr") || BaseActivity.language.equals("de")) {
            return getNameDe();
        }
        return getNameEn();
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getNameHr() {
        return nameHr;
    }

    public String getNameIt() {
        return nameIt;
    }

    public String getNameFr() {
        return nameFr;
    }

    public String getNameDe() {
        return nameDe;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }
}
