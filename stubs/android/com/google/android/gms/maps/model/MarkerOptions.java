/*
 * Stand-in for the Maps SDK's MarkerOptions: what a new marker shows and where.
 */
package com.google.android.gms.maps.model;

/**
 * The icon starts as the default marker here, where the real options leave it null.
 */
public final class MarkerOptions {
    String title;
    String snippet;
    LatLng position;
    BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker();

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
