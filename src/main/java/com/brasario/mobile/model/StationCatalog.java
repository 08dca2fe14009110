/*
 * Serializable wrapper for a stations hash string and a list of Location entries; both getters
 * return the raw fields, null when absent.
 */
package com.brasario.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class StationCatalog implements Serializable {
    @SerializedName("stations_hash")
    String stationsHash;

    @SerializedName("stations")
    private ArrayList<Location> stations;

    public String getStationsHash() {
        return stationsHash;
    }

    public ArrayList<Location> getStations() {
        return stations;
    }

}
