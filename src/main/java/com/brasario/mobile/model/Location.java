/*
 * Serializable location mapped from JSON: names in five languages, coordinates, address parts,
 * country names in five languages, hub and size flags, terminal and stop counts and a stop list.
 * Name and most address getters turn null into "", the flag getters parse their strings to Long,
 * and getStops merges two differently cased keys. getLocalizedName picks a name by the shared
 * BaseActivity.language code.
 */
package com.brasario.mobile.model;

import com.brasario.mobile.Activity.BaseActivity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Location implements Serializable {
    @SerializedName("name_en")
    public String nameEn;

    @SerializedName("name_hr")
    public String nameHr;

    @SerializedName("name_de")
    public String nameDe;

    @SerializedName("name_it")
    public String nameIt;

    @SerializedName("name_fr")
    public String nameFr;

    /**
     * Coordinates stay strings; no parsing or range check happens here.
     */
    @SerializedName("longitude")
    public String longitude;

    @SerializedName("latitude")
    public String latitude;

    @SerializedName("city_name")
    public String cityName;

    @SerializedName("street_number")
    public String streetNumber;

    @SerializedName("postal_code")
    public String postalCode;

    @SerializedName("street_name")
    String streetName;

    @SerializedName("country_name")
    public String countryName;

    public String getCountryNameDe() {
        return countryNameDe;
    }

    public String getCountryNameIt() {
        return countryNameIt;
    }

    public String getCountryNameEn() {
        return countryNameEn;
    }

    public String getCountryNameFr() {
        return countryNameFr;
    }

    public String getCountryNameHr() {
        return countryNameHr;
    }

    /**
     * Returns the raw string, unlike the three Long getters below.
     */
    public String getHasParent() {
        return hasParent;
    }

    /**
     * Long.valueOf parses the decimal string, so "1" gives 1; a null or non-numeric value throws
     * NumberFormatException.
     */
    public Long getHasChildren() {
        return Long.valueOf(hasChildren);
    }

    /**
     * Same parsing as getHasChildren, with the same exception on null or bad input.
     */
    public Long getIsMainHub() {
        return Long.valueOf(isMainHub);
    }

    /**
     * Parsed again on every call; nothing is cached.
     */
    public Long getCitySize() {
        return Long.valueOf(citySize);
    }

    @SerializedName("country_name_de")
    public String countryNameDe;

    @SerializedName("country_name_it")
    public String countryNameIt;

    @SerializedName("country_name_en")
    public String countryNameEn;

    @SerializedName("country_name_fr")
    public String countryNameFr;

    @SerializedName("country_name_hr")
    public String countryNameHr;


    @SerializedName("has_parent")
    public String hasParent;

    @SerializedName("has_children")
    public String hasChildren;

    @SerializedName("is_main_hub")
    public String isMainHub;

    @SerializedName("city_size")
    public String citySize;

    public void setTerminalsCount(String terminalsCount) {
        this.terminalsCount = terminalsCount;
    }

    public void setStopsCount(String stopsCount) {
        this.stopsCount = stopsCount;
    }

    public String getTerminalsCount() {
        return terminalsCount;
    }

    public String getStopsCount() {
        return stopsCount;
    }

    /**
     * Filled from JSON or from setTerminalsCount and setStopsCount; returned raw, possibly null.
     */
    @SerializedName("terminals_count")
    private String terminalsCount;
    @SerializedName("stops_count")
    private String stopsCount;

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    /**
     * Null reads as "", whereas getPostalCode returns its raw value, possibly null.
     */
    public String getStreetNumber() {
        if (streetNumber == null) return "";
        return streetNumber;
    }

    public String getCityName() {
        if (cityName != null) return cityName;
        return "";
    }

    public String getCountryName() {
        if (countryName != null) return countryName;
        return "";
    }

    public String getStreetName() {
        if (streetName != null) return streetName;
        return "";
    }

    public String getPostalCode() {
        return postalCode;
    }

    /**
     * Gson matches keys case-sensitively, so "stops" and "Stops" need separate fields; getStops
     * merges them.
     */
    @SerializedName("stops")
    private ArrayList<StationStop> stops;

    @SerializedName("Stops")
    private ArrayList<StationStop> stopsAlternate;

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    @SerializedName("id")
    private String locationId;

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getNameEn() {
        if (nameEn == null) return "";
        return nameEn;
    }

    /**
     * "gr" and "de" select German, unknown codes English. There is no fallback on empty: with
     * language "it" and no name_it, the result is "" because getNameIt turns null into empty.
     */
    public String getLocalizedName() {
        if (BaseActivity.language.equals("en")) {
            return this.getNameEn();
        }
        if (BaseActivity.language.equals("hr")) {
            return this.getNameHr();
        }
        if (BaseActivity.language.equals("it")) {
            return this.getNameIt();
        }
        if (BaseActivity.language.equals("fr")) {
            return this.getNameFr();
        }
        if (BaseActivity.language.equals("gr") || BaseActivity.language.equals("de")) {
            return this.getNameDe();
        }
        return this.getNameEn();
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getNameHr() {
        if (nameHr == null) return "";
        return nameHr;
    }

    public void setNameHr(String nameHr) {
        this.nameHr = nameHr;
    }

    public String getNameDe() {
        if (nameDe == null) return "";
        return nameDe;
    }

    public void setNameDe(String nameDe) {
        this.nameDe = nameDe;
    }

    public String getNameIt() {
        if (nameIt == null) return "";
        return nameIt;
    }

    public void setNameIt(String nameIt) {
        this.nameIt = nameIt;
    }

    public String getNameFr() {
        if (nameFr == null) return "";
        return nameFr;
    }

    public void setNameFr(String nameFr) {
        this.nameFr = nameFr;
    }

    /**
     * Prefers the lowercase list even when empty, then the capitalised one; otherwise a new empty
     * list that is not stored, so items added to it are lost. E.g. "stops": [] alongside three
     * "Stops" entries returns the empty list.
     */
    public ArrayList<StationStop> getStops() {
        if (this.stops != null) return this.stops;
        if (this.stopsAlternate != null) return this.stopsAlternate;
        return new ArrayList<StationStop>();
    }

    /**
     * Sets only the lowercase field, which getStops reads first; passing null lets a capitalised
     * list show through again.
     */
    public void setStops(ArrayList<StationStop> stops) {

        this.stops = stops;
    }

}
