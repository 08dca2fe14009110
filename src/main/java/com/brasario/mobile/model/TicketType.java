/*
 * Gson model of a ticket type that carries only its id.
 */
package com.brasario.mobile.model;

import com.google.gson.annotations.SerializedName;

public class TicketType {
    @SerializedName("id")
    public String id;

    public String getId() {
        return id;
    }
}
