/*
 * Gson model of a ticket as returned by the server. It covers the buyer, payment flag, stations,
 * outbound and return times, prices, QR strings, and nested route and station objects. Prices,
 * times and the payment flag stay as strings. The getters for the two routes and the two stations
 * create and store an empty object on the first call if the JSON had none. Later calls return that
 * same instance, so callers can chain calls without null checks.
 */
package com.brasario.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Ticket {
    @SerializedName("id")
    String id;
    @SerializedName("ticketCode")
    String ticketCode;
    @SerializedName("buyerId")
    String buyerId;
    @SerializedName("isPayed")
    String isPayed;
    @SerializedName("ticketTypeId")
    String ticketTypeId;
    @SerializedName("departureStationId")
    String departureStationId;
    @SerializedName("destinationStationId")
    String destinationStationId;
    @SerializedName("singleDepartureStationDateTime")
    String singleDepartureStationDateTime;
    @SerializedName("singleDestinationStationDateTime")
    String singleDestinationStationDateTime;
    /**
     * Filled by Gson from the JSON array. getPassengers returns this field itself, so it is null
     * when the key was missing.
     */
    @SerializedName("passengers")
    ArrayList<PassengerTicket> passengers;
    /**
     * Return-trip fields hold whatever the JSON held and are null when the key is absent.
     */
    @SerializedName("returnDepartureStationDateTime")
    String returnDepartureStationDateTime;
    @SerializedName("returnDestinationStationDateTime")
    String returnDestinationStationDateTime;
    @SerializedName("totalSinglePrice")
    String totalSinglePrice;
    @SerializedName("totalReturnPrice")
    String totalReturnPrice;

    @SerializedName("ticketType")
    TicketType ticketType;
    @SerializedName("singleRouteQrString")
    String singleRouteQrString;
    @SerializedName("returnRouteQrString")
    String returnRouteQrString;

    @SerializedName("departureStation")
    StationNode departureStation;
    @SerializedName("destinationStation")
    StationNode destinationStation;
    @SerializedName("singleRouteObj")
    Route singleRouteObj;
    @SerializedName("returnRouteObj")
    Route returnRouteObj;

    public String getTotalSinglePrice() {
        return totalSinglePrice;
    }

    public String getTotalReturnPrice() {
        return totalReturnPrice;
    }

    /**
     * A missing returnRouteObj becomes an empty Route that is kept in the field, so a ticket
     * without a return trip still yields a Route object.
     */
    public Route getReturnRouteObj() {
        if (returnRouteObj == null)
            returnRouteObj = new Route();
        return returnRouteObj;
    }

    public Route getSingleRouteObj() {
        if (singleRouteObj == null)
            singleRouteObj = new Route();
        return singleRouteObj;
    }

    /**
     * Uses the same lazy default for stations. The empty StationNode's getLocalizedName then
     * returns null for every language, because none of its name fields are set.
     */
    public StationNode getDepartureStation(){
        if(departureStation == null)
            departureStation = new StationNode();
        return departureStation;
    }

    public StationNode getDestinationStation(){
        if(destinationStation == null)
            destinationStation = new StationNode();
        return destinationStation;
    }

    public String getId() {
        return id;
    }

    public String getTicketCode() {
        return ticketCode;
    }

    public String getBuyerId() {
        return buyerId;
    }

    public String getIsPayed() {
        return isPayed;
    }

    public String getTicketTypeId() {
        return ticketTypeId;
    }

    public String getDepartureStationId() {
        return departureStationId;
    }

    public String getDestinationStationId() {
        return destinationStationId;
    }

    public String getSingleDepartureStationDateTime() {
        return singleDepartureStationDateTime;
    }

    public String getSingleDestinationStationDateTime() {
        return singleDestinationStationDateTime;
    }

    public String getReturnDepartureStationDateTime() {
        return returnDepartureStationDateTime;
    }

    public String getReturnDestinationStationDateTime() {
        return returnDestinationStationDateTime;
    }

    public TicketType getTicketType() {
        return ticketType;
    }

    public String getSingleRouteQrString() {
        return singleRouteQrString;
    }

    public String getReturnRouteQrString() {
        return returnRouteQrString;
    }

    public ArrayList<PassengerTicket> getPassengers() {
        return passengers;
    }
}
