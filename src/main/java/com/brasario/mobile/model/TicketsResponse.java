/*
 * Wraps the JSON tickets array; getTickets returns null when the key is missing.
 */
package com.brasario.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TicketsResponse {

    @SerializedName("tickets")
    private ArrayList<Ticket> tickets;

    public ArrayList<Ticket> getTickets() {
        return tickets;
    }

}
