/*
 * Search response mapped from JSON: currency rates text, a params block with link and two
 * stations, and the single-route list. The params getters return null when the block is absent,
 * while getSingleRoutes replaces a missing list with a stored empty one.
 */
package com.brasario.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchResponse {
    @SerializedName("currRates")
    public String currencyRates;

    @SerializedName("Params")
    public SearchParams params;

    public String getSearchLink() {
        if (params != null && params.searchLink != null) return params.searchLink;

        return null;
    }

    class SearchParams {
        @SerializedName("searchLink")
        String searchLink;

        @SerializedName("DepartureStation")
        private StationNode departureStation;

        @SerializedName("DestinationStation")
        private StationNode destinationStation;
    }

    @SerializedName("singleRoutes")
    private ArrayList<Route> singleRoutes;

    /**
     * The new list is stored, so routes added to it stay visible on later calls.
     */
    public ArrayList<Route> getSingleRoutes() {
        if (singleRoutes == null) {
            singleRoutes = new ArrayList<>();
        }
        return singleRoutes;
    }

    public String getCurrencyRates() {
        return currencyRates;
    }

    public StationNode getDepartureStation() {
        if (params != null) return params.departureStation;

        return null;
    }

    public StationNode getDestinationStation() {
        if (params != null) return params.destinationStation;

        return null;
    }

}
