/*
 * Lists the passengers of the ticket stored as clicked in DataStorage and, when a row or its QR
 * button is tapped, switches the host screen from the passenger list to that passenger's QR code.
 * The adapter keeps views owned by the host and casts its context to MyTicketExpandedActivity to
 * read isSingleRoute and write that activity's fields, so it works only inside that activity.
 * isSingleRoute decides everywhere whether the single or the return group, price and ticket code
 * are used. Binding and clicks both index the clicked ticket's passenger list by adapter position.
 */
package com.brasario.mobile.adapter;

import android.content.Context;
import android.support.transition.TransitionManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasario.mobile.Activity.MyTicketExpandedActivity;
import com.brasario.mobile.Data.DataStorage;
import com.brasario.mobile.R;
import com.brasario.mobile.model.PassengerTicket;

public class PassengerAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Views of the host screen; the click handler changes their visibility and content, not the
     * row's.
     */
    private LinearLayout buttonsLayout;
    private ImageView qrImage;
    private TextView ticketIdText;
    private NestedScrollView scrollView;
    LinearLayout listContainer;
    RecyclerView passengerList;

    /**
     * PassengerAdapter
     *
     * @param context         context
     * @param ticketIdText    ticket id textView
     * @param qrImage         imageView that shows the passenger's qr code
     * @param buttonsLayout   layout hidden when a qr code is shown
     * @param scrollView      scrollview
     * @param listContainer   list container
     * @param passengerList   passenger list, recyclerView
     */
    public PassengerAdapter(Context context, TextView ticketIdText, ImageView qrImage,
                            LinearLayout buttonsLayout, NestedScrollView scrollView,
                            LinearLayout listContainer, RecyclerView passengerList) {
        this.context = context;
        this.buttonsLayout = buttonsLayout;
        this.qrImage = qrImage;
        this.ticketIdText = ticketIdText;
        this.scrollView = scrollView;
        this.listContainer = listContainer;
        this.passengerList = passengerList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPassengerViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPassenger((PassengerViewHolder) holder, position);
    }

    public PassengerViewHolder createPassengerViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.passenger_row, parent, false );
        return new PassengerViewHolder(itemView);
    }

    /**
     * Even positions get ripple_search_result_list2 and odd ones ripple_search_result_list, giving
     * alternating row backgrounds.
     */
    public void bindPassenger(PassengerViewHolder holder, int position) {
        // Set row background
        if((position % 2) == 0) {
            holder.rootLayout.setBackgroundResource(R.drawable.ripple_search_result_list2);
        } else {
            holder.rootLayout.setBackgroundResource(R.drawable.ripple_search_result_list);
        }

        // Set passenger info
        holder.numberText.setText(context.getResources().getString(R.string.passenger) + " " + String.valueOf(position + 1));
        // Row numbers are one-based, so position 0 is labelled as passenger 1; the passenger is
        // read from the clicked ticket at that same position.
        PassengerTicket passenger = DataStorage.getClicked_ticket().getPassengers().get(position);
        holder.nameText.setText(passenger.getPassengerName());

        // The text after the name is the single or return passenger group name, chosen by the
        // activity's isSingleRoute flag.
        if(((MyTicketExpandedActivity) context).isSingleRoute)
            holder.nameText.append(", " + passenger.getSinglePassengerGroup().getName());
        else
            holder.nameText.append(", " + passenger.getReturnPassengerGroup().getName());
    }

    @Override
    public int getItemCount() {
        // No clicked ticket or no passenger list gives an empty list instead of a failure.
        if(DataStorage.getClicked_ticket() != null && DataStorage.getClicked_ticket().getPassengers() != null)
            return DataStorage.getClicked_ticket().getPassengers().size();
        else
            return 0;
    }

    /**
     * Holds one passenger row and handles taps on the whole row and on its QR button with the same
     * listener.
     */
    class PassengerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout rootLayout;

        TextView numberText;
        TextView nameText;
        TextView qrButton;

        PassengerViewHolder(View view) {
            super(view);

            // Find views
            rootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);
            numberText = (TextView) view.findViewById(R.id.passenger_number);
            nameText = (TextView) view.findViewById(R.id.passenger_name);
            // Cast to Button but stored as a TextView, which works because Button extends
            // TextView.
            qrButton = (Button) view.findViewById(R.id.button_qr);

            // Assign listeners
            qrButton.setOnClickListener(this);
            rootLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // Read at click time so the index matches the row's current place in the adapter.
            final int position = getAdapterPosition();

            // Both targets open the same QR view. Any exception while setting the title, such as a
            // null action bar, is swallowed so the rest of the switch still runs.
            if(view.getId() == R.id.root_layout || view.getId() == R.id.button_qr) {
                // Show the selected passenger's name on the activity
                try {
                    ((MyTicketExpandedActivity) context).selectedPassengerName = DataStorage.getClicked_ticket().getPassengers().get(position).getPassengerName();
                    ((android.support.v7.app.AppCompatActivity) context).getSupportActionBar().setTitle(DataStorage.getClicked_ticket().
                            getPassengers().get(position).getPassengerName());

                } catch (Exception e) {
                    // IGNORE
                }

                // Animate
                TransitionManager.beginDelayedTransition(scrollView);
                // The delayed transition begun just before records the current layout, so this and
                // the following visibility changes inside the scroll view animate together;
                // changing visibility first would skip the animation.
                listContainer.setVisibility(View.GONE);

                // Show qr image
                qrImage.setVisibility(View.VISIBLE);

                // Hide buttons
                buttonsLayout.setVisibility(View.GONE);

                // Set route info with passenger price
                if(((MyTicketExpandedActivity) context).isSingleRoute)
                    ((MyTicketExpandedActivity) context).routeInfoText.setText(DataStorage.getClicked_ticket().getDepartureStation().getLocalizedName() + " - "
                            + DataStorage.getClicked_ticket().getDestinationStation().getLocalizedName() + ", "
                            + DataStorage.getClicked_ticket().getPassengers().get(position).getTotalSinglePrice() + " HRK");
                else
                    ((MyTicketExpandedActivity) context).routeInfoText.setText(DataStorage.getClicked_ticket().getDepartureStation().getLocalizedName() + " - "
                            + DataStorage.getClicked_ticket().getDestinationStation().getLocalizedName() + ", "
                            + DataStorage.getClicked_ticket().getPassengers().get(position).getTotalReturnPrice() + " HRK");

                // Hide passenger list
                passengerList.setVisibility(View.GONE);

                // Hide the other ticket views
                ((MyTicketExpandedActivity) context).progressBar.setVisibility(View.GONE);
                ((MyTicketExpandedActivity) context).infoText.setVisibility(View.GONE);
                ((MyTicketExpandedActivity) context).extraInfoText.setVisibility(View.GONE);

                // Set ticket id
                try {
                    // A failure here is swallowed so the QR image is still set below; its content
                    // is the passenger's single or return ticket code passed through the
                    // activity's generateQrCode.
                    ticketIdText.setText(DataStorage.getClicked_ticket().getTicketCode());
                } catch (Exception e) {
                    // IGNORE
                }

                // Set qr image
                if(((MyTicketExpandedActivity) context).isSingleRoute)
                    qrImage.setImageBitmap(((MyTicketExpandedActivity) context).generateQrCode(DataStorage.getClicked_ticket().getPassengers().get(position).getSingleTicketCode()));
                else
                    qrImage.setImageBitmap(((MyTicketExpandedActivity) context).generateQrCode(DataStorage.getClicked_ticket().getPassengers().get(position).getReturnTicketCode()));
            }

        }
    }

}
