/*
 * Lists the tickets in DataStorage, using a two-leg row layout for tickets with a return QR string
 * and ticket type id "2" and a one-leg layout otherwise. Each bind reads the ticket at the row
 * position and fills the station names, ticket code, departure date and time, trip duration from
 * TripUtils and an m-ticket or print indicator per leg. Tapping a row stores that ticket as the
 * clicked one in DataStorage and opens MyTicketExpandedActivity. The context must be a
 * BaseActivity, since clicks cast it to start that activity.
 */
package com.brasario.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasario.mobile.Activity.BaseActivity;
import com.brasario.mobile.Activity.MyTicketExpandedActivity;
import com.brasario.mobile.Data.DataStorage;
import com.brasario.mobile.R;
import com.brasario.mobile.TripUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TicketAdapter extends RecyclerView.Adapter {

    /**
     * Parses only the leading yyyy-MM-dd of a date-time string; SimpleDateFormat.parse stops after
     * the pattern and ignores the rest, so the time part is taken separately by substring.
     */
    private SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Full-style date in the device's default locale, used for the date text of each leg.
     */
    private DateFormat displayFormat = DateFormat.getDateInstance(DateFormat.FULL);
    private Context context;

    /**
     * Scratch value overwritten by each bind; it carries nothing from one row to the next.
     */
    private Date date;

    public TicketAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTicketViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTicket((TicketViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 needs both a non-null return QR string and a type id equal to "2"; every other
        // case, including a null type id, gives 1. A type "2" ticket with a null QR string
        // therefore uses the one-leg layout.
        if(DataStorage.getTickets().get(position).getReturnRouteQrString() != null) {
            if (DataStorage.getTickets().get(position).getTicketTypeId() != null) {
                if (DataStorage.getTickets().get(position).getTicketTypeId().equals("2")) {
                    return 2;
                } else {
                    return 1;
                }
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    public TicketViewHolder createTicketViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates the one-leg row and any other type the return row; both use the same
        // holder class, which looks up the return views as well.
        if(viewType == 1) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.my_ticket_row, parent, false );
            return new TicketViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.my_ticket_row_return, parent, false );
            return new TicketViewHolder(itemView);
        }
    }

    /**
     * Even positions use ripple_search_result_list2 and odd ones ripple_search_result_list, as in
     * the passenger list.
     */
    public void bindTicket(TicketViewHolder holder, int position) {

        // Set row background
        if((position % 2) == 0) {
            holder.rootLayout.setBackgroundResource(R.drawable.ripple_search_result_list2);
        } else {
            holder.rootLayout.setBackgroundResource(R.drawable.ripple_search_result_list);
        }

        // Set ticket ID
        holder.ticketIdText.setText(DataStorage.getTickets().get(position).getTicketCode());

        // Set route info
        bindRouteInfo(holder, position);

        // Set departure date/time, if exists
        if(DataStorage.getTickets().get(position).getSingleDepartureStationDateTime() != null) {
            // For a string shaped yyyy-MM-dd, one separator, then HH:mm, the date comes from the
            // first ten characters and the time from characters 11 to 15. A parse failure or a
            // string shorter than 16 characters is caught and empties only the date text; the
            // departure time text keeps what it had.
            try {
                date = isoFormat.parse(DataStorage.getTickets().get(position).getSingleDepartureStationDateTime());
                String parsedTime = DataStorage.getTickets().get(position).getSingleDepartureStationDateTime().substring(11, 16);
                holder.dateText.setText(displayFormat.format(date));
                holder.departureTime.setText(context.getResources().getString(R.string.departure_time) + " " + parsedTime);
            } catch (Exception e) {
                holder.dateText.setText("");
            }
        }

        // The return date is filled only for the two-leg type, whose layout has the return date
        // views, and it is parsed the same way as the single leg.
        if(getItemViewType(position) == 2) {
            if (DataStorage.getTickets().get(position).getReturnDepartureStationDateTime() != null) {
                try {
                    date = isoFormat.parse(DataStorage.getTickets().get(position).getReturnDepartureStationDateTime());
                    String parsedTime = DataStorage.getTickets().get(position).getReturnDepartureStationDateTime().substring(11, 16);
                    holder.dateReturnText.setText(displayFormat.format(date));
                    holder.departureTimeReturn.setText(context.getResources().getString(R.string.departure_time) + " " + parsedTime);
                } catch (Exception e) {
                    holder.dateReturnText.setText("");
                }
            }
        }

        // Bind ticket buttons
        bindTicketButtons(holder, position);
    }

    /**
     * Bind route info to ticket row.
     *
     * @param holder   holder object
     * @param position position in list
     */
    private void bindRouteInfo(TicketViewHolder holder, int position) {

        // Set departure and destination station names
        holder.departureNameText.setText(DataStorage.getTickets().get(position).getDepartureStation().getLocalizedName()
                + " - " + DataStorage.getTickets().get(position).getDestinationStation().getLocalizedName());

        // Set single travel duration, if the departure time exists
        if (DataStorage.getTickets().get(position).getSingleDepartureStationDateTime() != null) {
            // Both times are passed from index 11 on, the text after the date and separator, and
            // TripUtils turns the pair into the duration text.
            String travelDuration = TripUtils.formatDuration(
                    DataStorage.getTickets().get(position).getSingleDepartureStationDateTime().substring(11), // departure
                    DataStorage.getTickets().get(position).getSingleDestinationStationDateTime().substring(11) // destination
            );
            holder.travelTimeText.setText(context.getResources().getString(R.string.trip_duration) + " " + travelDuration);
        }

        // Set return travel info, if exists
        if(DataStorage.getTickets().get(position).getTicketTypeId() != null) {
            // The return line swaps the stations, showing the destination before the departure.
            if (DataStorage.getTickets().get(position).getTicketTypeId().equals("2")) {
                holder.departureNameReturnText.setText(DataStorage.getTickets().get(position).getDestinationStation().getLocalizedName()
                        + " - " + DataStorage.getTickets().get(position).getDepartureStation().getLocalizedName());
                String travelDurationReturn = TripUtils.formatDuration(
                        DataStorage.getTickets().get(position).getReturnDepartureStationDateTime().substring(11), // departure
                        DataStorage.getTickets().get(position).getReturnDestinationStationDateTime().substring(11) // destination
                );
                holder.travelTimeReturnText.setText(context.getResources().getString(R.string.trip_duration) + " " + travelDurationReturn);
            }
        }
    }

    /**
     * Bind ticket buttons
     */
    private void bindTicketButtons(TicketViewHolder holder, int position) {
        // Set single buttons
        // If ticket is m-ticket, set specific drawable
        if(DataStorage.getTickets().get(position).getSingleRouteObj().hasETicket != null
                && DataStorage.getTickets().get(position).getSingleRouteObj().hasETicket.equals("1")) {
            // That's m-ticket
            holder.mTicketIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.m_ticket));
            // Only an hasETicket value of exactly "1" marks the leg as an m-ticket with the
            // m_ticket icon and availability text; null or any other value shows the print icon
            // and print text.
            holder.printText.setText(context.getResources().getString(R.string.mticket_avaliable));
        } else {
            // That's a regular ticket
            holder.mTicketIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.print));
            holder.printText.setText(context.getResources().getString(R.string.print_ticket));
        }
        // Set return buttons
        if((DataStorage.getTickets().get(position).getReturnRouteObj() != null)) {
            // Return indicators are set only when a return route object exists and the row uses
            // the two-leg layout, with the same "1" rule as the single leg.
            if(getItemViewType(position) == 2) {
                // If ticket is m-ticket, set specific drawable
                if(DataStorage.getTickets().get(position).getReturnRouteObj().hasETicket != null
                        && DataStorage.getTickets().get(position).getReturnRouteObj().hasETicket.equals("1")) {
                    // That's m-ticket
                    holder.mTicketReturnIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.m_ticket));
                    holder.printTextReturn.setText(context.getResources().getString(R.string.mticket_avaliable));
                } else {
                    // That's a regular ticket
                    holder.mTicketReturnIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.print));
                    holder.printTextReturn.setText(context.getResources().getString(R.string.print_ticket));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null ticket list shows as empty.
        if(DataStorage.getTickets() != null)
            return DataStorage.getTickets().size();
        else
            return 0;
    }

    /**
     * Holds the views of one ticket row for either layout and opens the ticket when the row is
     * tapped.
     */
    class TicketViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout rootLayout;

        ImageView menuIcon;
        ImageView mTicketIcon;
        ImageView mTicketReturnIcon;

        TextView departureNameText;
        TextView departureNameReturnText;
        TextView dateText;
        TextView dateReturnText;
        TextView travelTimeText;
        TextView travelTimeReturnText;
        TextView ticketIdText;
        TextView departureTime;
        TextView departureTimeReturn;
        TextView printText;
        TextView printTextReturn;

        TicketViewHolder(View view) {
            super(view);

            // Find views
            mTicketIcon = (ImageView) view.findViewById(R.id.m_ticket);
            mTicketReturnIcon = (ImageView) view.findViewById(R.id.m_ticket_return);

            printTextReturn = (TextView) view.findViewById(R.id.print_text_return);
            printText = (TextView) view.findViewById(R.id.print_text);

            departureTime = (TextView) view.findViewById(R.id.departure_time);
            departureTimeReturn = (TextView) view.findViewById(R.id.departure_time_return);
            ticketIdText = (TextView) view.findViewById(R.id.ticket_id);
            dateText = (TextView) view.findViewById(R.id.date);
            dateReturnText = (TextView) view.findViewById(R.id.date_return);
            departureNameText = (TextView) view.findViewById(R.id.departure_name);
            departureNameReturnText = (TextView) view.findViewById(R.id.departure_name_return);
            travelTimeText = (TextView) view.findViewById(R.id.travel_time);
            travelTimeReturnText = (TextView) view.findViewById(R.id.travel_time_return);
            menuIcon = (ImageView) view.findViewById(R.id.menu_icon);
            rootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);

            // Set touch listeners
            menuIcon.setOnTouchListener(new View.OnTouchListener() {
                // Returning false means touches on the menu icon are never consumed here and go on
                // to normal handling.
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });

            // Set onClick listener
            rootLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.menu_icon) {
                DataStorage.setClicked_ticket(DataStorage.getTickets().get(getAdapterPosition()));
                Intent startTicketExpandedActivity = new Intent(context, MyTicketExpandedActivity.class);
                ((BaseActivity) context).startIntent(startTicketExpandedActivity, (BaseActivity) context);
            } else if(view.getId() == R.id.root_layout) {
                // The ticket is stored before the activity starts because the intent carries no
                // extras and the expanded screen's passenger adapters read the clicked ticket from
                // DataStorage.
                DataStorage.setClicked_ticket(DataStorage.getTickets().get(getAdapterPosition()));
                Intent startTicketExpandedActivity = new Intent(context, MyTicketExpandedActivity.class);
                ((BaseActivity) context).startIntent(startTicketExpandedActivity, (BaseActivity) context);
            }
        }
    }

}
