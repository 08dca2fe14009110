/*
 * Lists a route's stops in a RecyclerView and keeps them in step with map markers. The constructor
 * places one marker per stop, and tapping a stop name or a marker highlights that marker and opens
 * its info window. Each row's help icon fills and shows the hosting BaseActivity's shared OK
 * dialog, whose inline link opens the stop in the Google Maps app. Rows find their marker by
 * adapter position in the markers list, so marker order follows stop order.
 */
package com.brasario.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasario.mobile.Activity.BaseActivity;
import com.brasario.mobile.R;
import com.brasario.mobile.model.Location;
import com.brasario.mobile.model.StationStop;
import com.brasario.mobile.text.SpanLinkMovementMethod;
import com.brasario.mobile.text.ToggleClickableSpan;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class StopListAdapter extends RecyclerView.Adapter<StopListAdapter.StopViewHolder> {

    /**
     * Stops of the route passed to the constructor; row positions index this list.
     */
    private ArrayList<StationStop> stops;

    Context context;
    private Location route;
    private GoogleMap map;
    /**
     * Markers in stop order, one for each stop whose coordinates parsed.
     */
    private ArrayList<Marker> markers;
    /**
     * Shared by all holders; each new holder overwrites it with its own help icon.
     */
    private TextView helpIcon;


    public StopListAdapter(Context context, Location route, GoogleMap map) {
        this.context = context;
        this.route = route;
        this.map = map;
        this.stops = route.getStops();
        this.markers = new ArrayList<Marker>();
        StationStop s;
        MarkerOptions options;

        // Adds a map marker for every stop
        for (int i = 0; i < stops.size(); i++) {
            // Coordinates are stored as strings. A stop whose coordinates fail to parse throws
            // here and gets no marker, so every later marker sits one index lower than its stop.
            try {
                s = stops.get(i);
                LatLng l = new LatLng(Double.valueOf(s.getLatitude()), Double.valueOf(s.getLongitude()));
                options = new MarkerOptions()
                        .title(s.getName())
                        .position(l);
                Marker marker = map.addMarker(options);
                markers.add(marker);
            } catch (Exception e) {
                continue;
            }
        }
    }


    @Override
    public StopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StopViewHolder viewHolder;
        View view;
        view = LayoutInflater.from(context).inflate(R.layout.bus_stop, parent, false);
        viewHolder = new StopViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(StopViewHolder holder, int i) {
        String name = stops.get(i).getName();
        // A null or empty name is replaced with the generic stop label, so the row is never blank.
        if(name==null||name.equals("")) {
            name = context.getResources().getString(R.string.stop);
        }

        SpannableString span = new SpannableString(name);
        // The span only styles the name with its normal and pressed colours; its own onClick does
        // nothing, and taps are handled by the click listener the holder sets on nameView.
        span.setSpan(new ToggleClickableSpan(R.color.blue_text_locator,R.color.blue_button_new_pressed
                ,R.color.transparent,context) {
            @Override
            public void onClick(View widget) {

            }
        }, 0, name.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.nameView.setText(span);
        holder.nameView.setMovementMethod(new SpanLinkMovementMethod());

    }

    @Override
    public int getItemCount() {
        if (stops != null) {
            return stops.size();
        }
        return 0;
    }

    class StopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, GoogleMap.OnMarkerClickListener {
        TextView nameView;

        StopViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.name_of_bus_stop);
            helpIcon=(TextView)itemView.findViewById(R.id.questionMark);
            helpIcon.setOnClickListener(this);
            nameView.setOnClickListener(this);

            // Every holder registers itself as the map's marker listener, so the holder created
            // last handles marker taps. The handler uses only the shared markers list, so which
            // holder wins does not change the result.
            map.setOnMarkerClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.name_of_bus_stop) {
                // An index outside markers is swallowed here, such as a stop without a marker or
                // position -1 while the row is being removed.
                try {
                    // All markers are reset to the default icon with no info window first, so only
                    // the tapped stop stays highlighted; hue 30 tints that marker orange.
                    for (Marker m : markers) {
                        m.hideInfoWindow();
                        m.setIcon(BitmapDescriptorFactory.defaultMarker());

                    }
                    markers.get(getAdapterPosition()).setIcon(BitmapDescriptorFactory.defaultMarker(30));
                    markers.get(getAdapterPosition()).showInfoWindow();
                } catch (Exception e) {
                }
            }
            if (v.getId() == R.id.questionMark) {
                // The dialog body reads: the stops text, a space, the tappable "here" link, a
                // space, then the open-maps text.
                String text1 = context.getResources().getString(R.string.stops_text);
                String textLink=context.getResources().getString(R.string.here);
                SpannableString link = new SpannableString(textLink);
                ToggleClickableSpan span1 = new ToggleClickableSpan(R.color.blue_text
                        ,R.color.blue_button_new_pressed
                        ,R.color.transparent,context) {
                    @Override
                    public void onClick(View widget) {
                        String latitude=stops.get(StopViewHolder.this.getAdapterPosition()).getLatitude();
                        String longitude=stops.get(StopViewHolder.this.getAdapterPosition()).getLongitude();

                        // For a stop at 45.1, 15.2 named "A B" this builds
                        // geo:45.1,15.2?q=45.1,15.2(A%20B); the query part labels the pin with the
                        // encoded name.
                        Uri gmmIntentUri = Uri.parse("geo:" + latitude + "," + longitude+"?q="+latitude
                                +","+ longitude + "("+Uri.encode(stops.get(StopViewHolder.this.getAdapterPosition()).getName())+")");
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // The intent is limited to the Google Maps package, so when Maps is
                        // missing, resolveActivity returns null and the link does nothing.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        // The dialog is cancelled before Maps starts, so it is already closed when
                        // the user comes back.
                        if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                            ((BaseActivity) context).getOkDialog().cancel();

                            context.startActivity(mapIntent);
                        }
                    }
                };

                link.setSpan(span1,0, textLink.length(),
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                ((BaseActivity)context).getOkDialogTitle().setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
                ((BaseActivity)context).getOkDialogTitle().setText(nameView.getText().toString());

                ((BaseActivity)context).getOkDialogBody().setText(text1);
                ((BaseActivity)context).getOkDialogBody().setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

                ((BaseActivity)context).getOkDialogBody().append(" ");
                ((BaseActivity)context).getOkDialogBody().append(link);
                ((BaseActivity)context).getOkDialogBody().append(" ");
                String textSecond=context.getResources().getString(R.string.to_open_maps);
                ((BaseActivity)context).getOkDialogBody().append(textSecond);

                ((BaseActivity)context).getOkDialogBody().setMovementMethod(new SpanLinkMovementMethod());


               ((BaseActivity)context).getOkDialog().show();

                ((BaseActivity)context).getOkDialogButton().setOnClickListener(new View.OnClickListener() {
                    // The OK button only cancels the shared dialog; its listener is set again on
                    // every help tap.
                    @Override
                    public void onClick(View v) {
                        ((BaseActivity)context).getOkDialog().cancel();
                    }
                });
            }

        }

        @Override
        public boolean onMarkerClick(Marker marker) {

            // Applies the same highlighting as a name tap, directly to the tapped marker.
            // Returning true consumes the tap, so the map skips its default marker behaviour.
            try {
                for (Marker m : markers) {
                    m.hideInfoWindow();
                    m.setIcon(BitmapDescriptorFactory.defaultMarker());
                }
                marker.setIcon(BitmapDescriptorFactory.defaultMarker(30));
                marker.showInfoWindow();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the tap is handed back to the map's default handling.
                return false;
            }
        }
    }
}
