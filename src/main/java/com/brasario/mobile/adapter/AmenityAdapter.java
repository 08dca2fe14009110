/*
 * Shows a route's amenities in a RecyclerView, one row per entry of the Route's icon list, each
 * with the entry's localized name and an icon picked by its id. The Route is given once at
 * construction and read again on every count and bind, so changes to its icon list appear only
 * after the adapter is told to refresh. onCreateViewHolder and onBindViewHolder delegate to the
 * public create and bind helpers, and the bind side casts to the inner holder type.
 */
package com.brasario.mobile.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasario.mobile.R;
import com.brasario.mobile.model.Route;

public class AmenityAdapter extends RecyclerView.Adapter {

    Route detail;
    Context context;

    public AmenityAdapter(Context context, Route detail) {
        this.context = context;
        this.detail = detail;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAmenityViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAmenity((AmenityViewHolder) holder, position);
    }

    public AmenityViewHolder createAmenityViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.single_amenity, parent, false );
        return new AmenityViewHolder(itemView);
    }

    /**
     * Reads the icon list at the position RecyclerView passes; getItemCount returns 0 for a null
     * list, so this is not reached in that case.
     */
    public void bindAmenity(AmenityViewHolder holder, int position) {
        holder.label.setText(detail.getRouteIcons().get(position).getLocalizedName());
        holder.icon.setImageDrawable(getAmenityIcon(detail.getRouteIcons().get(position).getIconId()));
    }

    @Override
    public int getItemCount() {
        // A null icon list counts as empty instead of failing, so an adapter built before the
        // route's icons are set still works.
        if(detail.getRouteIcons() != null)
            return detail.getRouteIcons().size();
        else
            return 0;
    }

    /**
     * Caches the icon and label views once per inflated row so binding does not search the view
     * tree again.
     */
    class AmenityViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView label;

        AmenityViewHolder(View view) {
            super(view);

            icon = (ImageView) view.findViewById(R.id.amenity_image);
            label = (TextView) view.findViewById(R.id.amenity_text);
        }
    }

    // Maps a route icon id to its drawable
    private Drawable getAmenityIcon(String iconId) {
        // The id arrives as text and is parsed here, so "8" becomes 8 and selects the wifi
        // drawable; text that is not an integer makes Integer.valueOf throw NumberFormatException
        // to the binding caller.
        switch (Integer.valueOf(iconId)) {
            case 3:
                return ContextCompat.getDrawable(context, R.drawable.pets);
            case 4:
                return ContextCompat.getDrawable(context, R.drawable.drinks);
            case 5:
                return ContextCompat.getDrawable(context, R.drawable.food);
            case 6:
                return ContextCompat.getDrawable(context, R.drawable.luggage);
            case 7:
                return ContextCompat.getDrawable(context, R.drawable.air_cond);
            case 8:
                return ContextCompat.getDrawable(context, R.drawable.wifi);
            case 9:
                return ContextCompat.getDrawable(context, R.drawable.power_socket);
            case 10:
                return ContextCompat.getDrawable(context, R.drawable.bike);
            case 11:
                return ContextCompat.getDrawable(context, R.drawable.toilet);
            case 12:
                return ContextCompat.getDrawable(context, R.drawable.coffe_break);
            case 13:
                return ContextCompat.getDrawable(context, R.drawable.seat_belts);
            case 14:
                return ContextCompat.getDrawable(context, R.drawable.wheel_chair);
            case 15:
                return ContextCompat.getDrawable(context, R.drawable.multimedia);
            // Ids 16 and 17 and any id outside 3 to 20 all use the note drawable.
            case 16:
                return ContextCompat.getDrawable(context, R.drawable.note);
            case 17:
                return ContextCompat.getDrawable(context, R.drawable.note);
            case 18:
                return ContextCompat.getDrawable(context, R.drawable.high_way);
            case 19:
                return ContextCompat.getDrawable(context, R.drawable.country_route);
            case 20:
                return ContextCompat.getDrawable(context, R.drawable.picture_squareview);
            default:
                return ContextCompat.getDrawable(context, R.drawable.note);
        }
    }

}
