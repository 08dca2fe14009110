/*
 * Per-passenger ticket read from JSON: name, single and return totals, passenger groups and ticket
 * codes, all strings except the groups. The return group is a type parameter because its JSON
 * value may be a boolean or an object, and getReturnPassengerGroup reduces either to a
 * PassengerGroup or null.
 */
package com.brasario.mobile.model;

import com.brasario.mobile.Client.ApiClient;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

public class PassengerTicket<T> {
    @SerializedName("passengerName")
    String passengerName;

    @SerializedName("totalSinglePrice")
    String totalSinglePrice;

    public String getTotalSinglePrice() {
        return totalSinglePrice;
    }

    public String getSingleTicketCodeConnection() {
        return singleTicketCodeConnection;
    }

    public String getReturnTicketCodeConnection() {
        return returnTicketCodeConnection;
    }
    @SerializedName("totalReturnPrice")
    String totalReturnPrice;

    @SerializedName("singlePassengerGroup")
    PassengerGroup singlePassengerGroup;

    /**
     * With T left unresolved Gson uses its generic object handling: a JSON boolean becomes
     * Boolean, an object becomes LinkedTreeMap.
     */
    @SerializedName("returnPassengerGroup")
    private T returnPassengerGroup;

    @SerializedName("single_ticket_code")
    private String singleTicketCode;

    @SerializedName("return_ticket_code")
    private String returnTicketCode;


    @SerializedName("single_ticket_code_connection_1")
    private String singleTicketCodeConnection;

    @SerializedName("return_ticket_code_connection_1")
    private String returnTicketCodeConnection;


    public String getPassengerName() {
        return passengerName;
    }

    public String getTotalReturnPrice() {
        return totalReturnPrice;
    }

    public PassengerGroup getSinglePassengerGroup() {
        return singlePassengerGroup;
    }

    /**
     * Boolean gives null; a ready PassengerGroup is cast; a map is rewritten to JSON with
     * ApiClient.gson and read back as PassengerGroup. Any other value, or any exception in the
     * round trip, also gives null, so callers see a group or null.
     */
    public PassengerGroup getReturnPassengerGroup() {
        try {
            if (returnPassengerGroup instanceof Boolean) return null;
            if (returnPassengerGroup instanceof PassengerGroup) {
                return (PassengerGroup) returnPassengerGroup;
            }
            // a generic JSON object: serialize it back and parse it as a passenger group
            if (returnPassengerGroup instanceof LinkedTreeMap) {
                String returnGroupJson = ApiClient.gson.toJson(returnPassengerGroup);
                return ApiClient.gson.fromJson(returnGroupJson, PassengerGroup.class);
            }
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    public String getReturnTicketCode() {
        return returnTicketCode;
    }

    public String getSingleTicketCode() {
        return singleTicketCode;
    }
}
