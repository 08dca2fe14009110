/*
 * Shows one bought ticket taken from DataStorage, one leg at a time, with its passengers listed
 * and a QR code per passenger. onCreate reads the ticket, wires two passenger adapters and the
 * buttons, then calls showLeg. showLeg reads isSingleRoute to pick the leg. The leg switch flips
 * that flag and calls showLeg again. The passenger adapter gets the views that switch the screen
 * to a QR code, and onBackPressed restores them and refills the leg.
 */
package com.brasario.mobile.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasario.mobile.Data.DataStorage;
import com.brasario.mobile.R;
import com.brasario.mobile.TripUtils;
import com.brasario.mobile.adapter.PassengerAdapter;
import com.brasario.mobile.adapter.PassengerNameAdapter;
import com.brasario.mobile.format.DateFormatter;
import com.brasario.mobile.model.Route;
import com.brasario.mobile.model.Ticket;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Detail of a bought ticket (DataStorage's clicked ticket): the route of one leg and its
 * passengers; a passenger's row shows that passenger's QR code, and back brings the list again.
 */
public class MyTicketExpandedActivity extends BaseActivity {

    /**
     * True while the outbound leg is shown and false for the return leg; legSwitch flips it and
     * showLeg reads it.
     */
    public boolean isSingleRoute = true;
    /**
     * Cleared to null when back leaves the QR view.
     */
    public String selectedPassengerName;
    public TextView routeInfoText;
    public View progressBar;
    public View infoText;
    public View extraInfoText;

    private Ticket ticket;
    private LinearLayout listContainer, buttonsLayout;
    private RecyclerView passengerList, passengerNames;
    private ImageView qrImage;
    private TextView legSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ticket = DataStorage.getClicked_ticket();
        // Leaves before any layout is set when DataStorage holds no clicked ticket, so every view
        // field stays null in that case.
        if (ticket == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_my_ticket_expanded);
        routeInfoText = (TextView) findViewById(R.id.route_info);
        progressBar = findViewById(R.id.progress_bar);
        infoText = findViewById(R.id.info_text);
        extraInfoText = findViewById(R.id.extra_info_text);
        legSwitch = (TextView) findViewById(R.id.leg_switch);
        listContainer = (LinearLayout) findViewById(R.id.list_container);
        buttonsLayout = (LinearLayout) findViewById(R.id.buttons_layout);
        qrImage = (ImageView) findViewById(R.id.qr_image);
        passengerList = (RecyclerView) findViewById(R.id.passenger_list);
        passengerList.setLayoutManager(new LinearLayoutManager(this));
        // The passenger adapter receives the views that onBackPressed later restores: the code
        // text, the QR image, the buttons, the scroll view, the list container and the list
        // itself.
        passengerList.setAdapter(new PassengerAdapter(this, (TextView) findViewById(R.id.ticket_code), qrImage, buttonsLayout,
                (NestedScrollView) findViewById(R.id.scroll_view), listContainer, passengerList));
        passengerNames = (RecyclerView) findViewById(R.id.passenger_names);
        passengerNames.setLayoutManager(new LinearLayoutManager(this));
        passengerNames.setAdapter(new PassengerNameAdapter(this));

        // The switch appears only for a ticket with a return QR string and type id "2", the id
        // TicketSummaryActivity sends when buying a return trip; otherwise the screen stays on the
        // outbound leg.
        if (ticket.getReturnRouteQrString() != null && "2".equals(ticket.getTicketTypeId())) {
            legSwitch.setVisibility(View.VISIBLE);
            legSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isSingleRoute = !isSingleRoute;
                    showLeg();
                }
            });
        }
        findViewById(R.id.button_ticket_pdf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPdf(true);
            }
        });
        findViewById(R.id.button_info_pdf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPdf(false);
            }
        });
        // Fills the outbound leg once at start.
        showLeg();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The guard matches the early exit in onCreate, where ticket stays null; the title is the
        // ticket code.
        if (ticket != null)
            setupToolbar(ticket.getTicketCode());
    }

    /**
     * ticketPdf is true for the ticket button and false for the info button, and
     * WebFullTicketActivity receives it under "ticket" together with the ticket id.
     */
    private void openPdf(boolean ticketPdf) {
        Intent intent = new Intent(this, WebFullTicketActivity.class);
        intent.putExtra("ticket_id", ticket.getId());
        intent.putExtra("ticket", ticketPdf);
        startActivity(intent);
    }

    /** Fills the route, time and ticket kind of the leg shown and lists its passengers. */
    private void showLeg() {
        Route route = isSingleRoute ? ticket.getSingleRouteObj() : ticket.getReturnRouteObj();
        String departure = isSingleRoute ? ticket.getSingleDepartureStationDateTime() : ticket.getReturnDepartureStationDateTime();
        String arrival = isSingleRoute ? ticket.getSingleDestinationStationDateTime() : ticket.getReturnDestinationStationDateTime();
        // The ticket stores a single station pair, so the return leg prints the pair reversed.
        String from = ticket.getDepartureStation().getLocalizedName(), to = ticket.getDestinationStation().getLocalizedName();
        routeInfoText.setText(isSingleRoute ? from + " - " + to : to + " - " + from);
        // The departure string must be at least 16 characters long, because characters 11 to 15
        // are shown as the departure time; from character 11 on, both strings go to
        // formatDuration.
        String date = departure;
        // If formatting fails, the raw departure string is shown as the date.
        try {
            date = DateFormatter.formatDate(departure);
        } catch (Exception e) {
        }
        ((TextView) infoText).setText(date + ", " + getResources().getString(R.string.departure_time) + " " + departure.substring(11, 16)
                + "\n" + getResources().getString(R.string.trip_duration) + " " + TripUtils.formatDuration(departure.substring(11), arrival.substring(11)));
        ((TextView) extraInfoText).setText(getResources().getString("1".equals(route.getHasETicket()) ? R.string.mticket_avaliable : R.string.print_ticket));
        // The label names the other leg, the one a tap will show.
        legSwitch.setText(getResources().getString(isSingleRoute ? R.string.return_trip : R.string.outbound_route));
        // Rebinds both lists so they are redrawn for the leg now chosen.
        passengerList.getAdapter().notifyDataSetChanged();
        passengerNames.getAdapter().notifyDataSetChanged();
    }

    /**
     * Encodes text as a 400 by 400 QR matrix and copies it pixel by pixel into an RGB_565 bitmap,
     * set modules black and the rest white; it returns null when ZXing rejects the text, so
     * callers must check for null.
     */
    public Bitmap generateQrCode(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.RGB_565);
            for (int x = 0; x < matrix.getWidth(); x++)
                for (int y = 0; y < matrix.getHeight(); y++)
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // While a QR code is shown, back returns to the passenger list instead of leaving: it
        // restores the hidden views, clears the selected passenger, resets the title and refills
        // the leg. The null check covers the case where onCreate finished before any view was
        // found.
        if (qrImage != null && qrImage.getVisibility() == View.VISIBLE) {
            qrImage.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
            passengerList.setVisibility(View.VISIBLE);
            buttonsLayout.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.VISIBLE);
            extraInfoText.setVisibility(View.VISIBLE);
            selectedPassengerName = null;
            setupToolbar(ticket.getTicketCode());
            showLeg();
            return;
        }
        super.onBackPressed();
    }
}
