package com.brasario.mobile.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.brasario.mobile.model.Ticket;
import com.brasario.mobile.widget.EditTextWithKeyboardHideTrigger;
import com.brasario.mobile.widget.InputFormLayout;
import com.brasario.mobile.widget.TravellerForm;

import java.util.ArrayList;

/**
 * Ticket summary for the chosen route(s): passengers, the buyer's email and the payment.
 */
public class TicketSummaryActivity extends BaseActivity {

    public ArrayList<String> passengerLabels = new ArrayList<>();
    public ArrayList<String> returnPassengerLabels = new ArrayList<>();
    public ArrayList<String> passengerNames = new ArrayList<>();
    public ArrayList<String> returnPassengerNames = new ArrayList<>();
    public Ticket currentTicket;
    public boolean isReturnTrip;
    public ArrayList<TravellerForm> passengerForms = new ArrayList<>();
    public String ticketId;
    public ViewGroup rootLayout;
    public EditTextWithKeyboardHideTrigger emailInput;
    public boolean emailChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void updateTotalPrice() {
    }

    public void updateSeatsLeft() {
    }

    public void checkEmailAccount() {
    }

    public void lockEmailField(EditTextWithKeyboardHideTrigger field, InputFormLayout layout, Context context) {
    }

    public void lockSpinnerField(Spinner spinner, RelativeLayout layout, Context context) {
    }
}
