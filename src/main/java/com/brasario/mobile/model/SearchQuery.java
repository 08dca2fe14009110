/*
 * Mutable holder for one route search: the departure and destination stations as strings, plus
 * counts of adults and children.
 */
package com.brasario.mobile.model;

public class SearchQuery {
    String departureStation;
    String destinationStation;
    /**
     * Both counts start at zero, and the setters accept any int, so this class enforces no range.
     */
    int adults = 0;
    int children = 0;

    public String getDepartureStation() {
        return departureStation;
    }

    public void setDepartureStation(String departureStation) {
        this.departureStation = departureStation;
    }

    public String getDestinationStation() {
        return destinationStation;
    }

    public void setDestinationStation(String destinationStation) {
        this.destinationStation = destinationStation;
    }

    public int getAdults() {
        return adults;
    }

    public void setAdults(int adults) {
        this.adults = adults;
    }

    public int getChildren() {
        return children;
    }

    public void setChildren(int children) {
        this.children = children;
    }
}
