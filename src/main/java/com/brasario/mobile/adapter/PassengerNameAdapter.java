/*
 * Shows a read-only list of the passengers of the ticket stored as clicked in DataStorage, one row
 * per passenger with the name and the single or return passenger group name, chosen by the host
 * MyTicketExpandedActivity's isSingleRoute flag. Rows have no listeners. The context must be that
 * activity because binding casts it.
 */
package com.brasario.mobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasario.mobile.Activity.MyTicketExpandedActivity;
import com.brasario.mobile.Data.DataStorage;
import com.brasario.mobile.R;
import com.brasario.mobile.model.PassengerTicket;

public class PassengerNameAdapter extends RecyclerView.Adapter {

    Context context;

    public PassengerNameAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPassengerNameViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPassengerName((PassengerNameViewHolder) holder, position);
    }

    public PassengerNameViewHolder createPassengerNameViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.passenger_name_row, parent, false );
        return new PassengerNameViewHolder(itemView);
    }

    public void bindPassengerName(PassengerNameViewHolder holder, int position) {
        // Indexed by position into the same list getItemCount measures, so this runs only when the
        // clicked ticket and its passenger list are non-null.
        PassengerTicket passenger = DataStorage.getClicked_ticket().getPassengers().get(position);

        holder.nameText.setText(passenger.getPassengerName());

        if(((MyTicketExpandedActivity) context).isSingleRoute)
            holder.nameText.append(", " + passenger.getSinglePassengerGroup().getName());
        else
            holder.nameText.append(", " + passenger.getReturnPassengerGroup().getName());
    }

    @Override
    public int getItemCount() {
        // A missing clicked ticket or passenger list yields an empty list.
        if(DataStorage.getClicked_ticket() != null && DataStorage.getClicked_ticket().getPassengers() != null)
            return DataStorage.getClicked_ticket().getPassengers().size();
        else
            return 0;
    }

    class PassengerNameViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;

        public PassengerNameViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.passenger_name);
        }
    }
}
