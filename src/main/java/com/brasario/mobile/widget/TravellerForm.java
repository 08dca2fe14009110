/*
 * Builds the entry block for one passenger on the ticket summary screen. The block has name
 * fields, a fare-type spinner for the outbound leg, an optional one for the return leg, and a
 * remove button. Its label lists, current ticket, return flag and passenger list all come from the
 * hosting TicketSummaryActivity, so the context must be that activity. Picking an item stores its
 * index, label and price code from the ticket's preparedPrices and asks the activity to recompute
 * the total. When both legs share a main company id, the two spinners mirror each other. Removal
 * happens locally, or after a server reply when the form is editable.
 */
package com.brasario.mobile.widget;

import android.content.Context;
import android.support.transition.TransitionManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brasario.mobile.Activity.BaseActivity;
import com.brasario.mobile.Activity.TicketSummaryActivity;
import com.brasario.mobile.Client.ApiClient;
import com.brasario.mobile.Data.DataStorage;
import com.brasario.mobile.R;
import com.brasario.mobile.model.Ticket;
import com.brasario.mobile.text.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * One instance per passenger row; the activity keeps these in passengerForms, and each form knows
 * its own position there through passengerIndex.
 */
public class TravellerForm {

    /**
     * Fixed at construction from the activity's isReturnTrip; when false the return spinner and
     * its layout are never looked up and stay null.
     */
    private final boolean hasReturn;
    public Spinner typeSpinner;
    public TextView travellerLabel;
    private Spinner returnTypeSpinner;
    private EditTextWithKeyboardHideTrigger firstNameField;
    EditTextWithKeyboardHideTrigger lastNameField;
    private Context context;
    private LayoutInflater inflater;
    private LinearLayout container;
    View rootView;
    InputFormLayout firstNameLayout, lastNameLayout;
    RelativeLayout typeSpinnerLayout;
    private RelativeLayout returnTypeSpinnerLayout;
    TextView returnTitleLabel;
    TextView removeButton;
    int passengerIndex;
    /**
     * The four label lists start empty but the constructor swaps them for the activity's own
     * lists. The spinner shows the display lists, and the same position is then read from
     * outboundLabels or returnLabels, so each pair must match in length and order.
     */
    private ArrayList<String> outboundLabels = new ArrayList<String>();
    private ArrayList<String> returnLabels = new ArrayList<String>();
    private ArrayList<String>  outboundDisplayLabels = new ArrayList<String> ();
    ArrayList<String>  returnDisplayLabels = new ArrayList<String> ();
    int outboundIndex, returnIndex;
    /**
     * Price codes looked up by the selected label; they stay null until a spinner fires its first
     * selection, or if the label has no entry in the map.
     */
    private String outboundTypeCode, returnTypeCode;
    String fareCode,
            outboundType,
            returnType;
    boolean editable;
    /**
     * True only on a return trip whose outbound and return routes report the same main company id;
     * it makes the two spinners follow each other.
     */
    boolean sameRoute = false;
    Ticket priceData;

    public EditTextWithKeyboardHideTrigger getFirstName(){
        return firstNameField;
    }

    public  EditTextWithKeyboardHideTrigger getLastName(){
        return lastNameField;
    }

    public void setFirstName(String name){
        firstNameField.setText(name);
    }
    
    public void setLastName(String lastName){
        lastNameField.setText(lastName);
    }

    /**
     * Every field read from the activity must be set before buildView runs, because buildView
     * builds adapters from the lists, checks hasReturn and adds the finished view to the
     * container. A context that is not a TicketSummaryActivity fails at the first cast.
     */
    public TravellerForm(Context context, LayoutInflater inflater, LinearLayout container, boolean editable){
        this.context = context;
        this.inflater = inflater;
        this.container = container;
        this.outboundLabels = ((TicketSummaryActivity)this.context).passengerLabels;
        this.returnLabels = ((TicketSummaryActivity)this.context).returnPassengerLabels;
        this.returnDisplayLabels = ((TicketSummaryActivity)this.context).returnPassengerNames;
        this.outboundDisplayLabels = ((TicketSummaryActivity)this.context).passengerNames;
        this.priceData = ((TicketSummaryActivity)this.context).currentTicket;
        this.hasReturn = ((TicketSummaryActivity)this.context).isReturnTrip;
        this.editable = editable;
        if (hasReturn)
            sameRoute = DataStorage.getSingleRoute().getMainCompanyId().equals(DataStorage.getReturnRoute().getMainCompanyId());
        buildView();
    }

    public String getOutboundTypeCode(){
        return outboundTypeCode;
    }

    public String getReturnTypeCode(){
        return returnTypeCode;
    }

    public int getOutboundIndex(){
        return outboundIndex;
    }

    public int getReturnIndex(){
        return returnIndex;
    }

    public String getFareCode(){
        return fareCode;
    }

    public void setFareCode(String fareCode) {
        this.fareCode = fareCode;
    }

    public boolean isEditable() {
        return  editable;
    }

    /**
     * Only a true value changes the views, since bindFieldsToActivity acts only when editable;
     * setting false later does not hide the remove button again.
     */
    public void setEditable (boolean editable) {
        this.editable = editable;
        bindFieldsToActivity();
    }

    public String getOutboundType() {
        return outboundType;
    }
    
    public String getReturnType() {
        return returnType;
    }
    
    public void hideRemoveButton () {
        this.removeButton.setVisibility(View.GONE);
    }
    
    /**
     * Form-encodes the last name as UTF-8, so "Da Silva" becomes "Da+Silva". A missing or empty
     * field gives "", and an encoding failure returns the raw text.
     */
    public String getEncodedLastName () {
        if (lastNameField != null && lastNameField.getText() != null && !lastNameField.getText().toString().equals("")) {
            try {
                return URLEncoder.encode(lastNameField.getText().toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return lastNameField.getText().toString();
            }
        }
        return "";
    }
    
    public String getEncodedFirstName () {
        if (firstNameField != null && firstNameField.getText() != null && !firstNameField.getText().toString().equals("")) {
            try {
                return URLEncoder.encode(firstNameField.getText().toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return firstNameField.getText().toString();
            }
        }
        return "";
    }

    /**
     * removePassenger deletes the activity's list entry at this index and renumbers the rest, so
     * the value must track the form's current position.
     */
    public void setPassengerIndex(int i) {
        this.passengerIndex = i;
    }
    
    public int getPassengerIndex() {
        return passengerIndex;
    }

    /**
     * The layout is inflated without attaching so that every listener is wired before
     * container.addView at the end. The name fields and the remove button are looked up before
     * bindFieldsToActivity, which uses them.
     */
    private void buildView(){
        this.rootView = this.inflater.inflate(R.layout.traveller, this.container, false);
        initFirstNameField();
        initLastNameField();
        removeButton = (TextView) this.rootView.findViewById(R.id.remove_traveller);
        travellerLabel = (TextView) this.rootView.findViewById(R.id.traveller);
        typeSpinner = ((Spinner) this.rootView.findViewById(R.id.spinner_choose_type));
        typeSpinnerLayout = (RelativeLayout) this.rootView.findViewById(R.id.spinner_layout);
        // The adapter holds display names, and a selected position is mapped back to
        // outboundLabels in the listener below.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this.context,
                R.layout.spinner_text_dropdown,
                outboundDisplayLabels
        );
        adapter.setDropDownViewResource(R.layout.spinner_text);
        typeSpinner.setAdapter(adapter);
        if (this.hasReturn) {
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
                    this.context,
                    R.layout.spinner_text_dropdown,
                    returnDisplayLabels);
            adapter2.setDropDownViewResource(R.layout.spinner_text);
            returnTypeSpinner = (Spinner) this.rootView.findViewById(R.id.spinner_choose_type_return);
            returnTypeSpinnerLayout = (RelativeLayout) this.rootView.findViewById(R.id.return_spinner_layout);
            returnTypeSpinnerLayout.setVisibility(View.VISIBLE);
            returnTypeSpinner.setAdapter(adapter2);
            // With two spinners on screen, the shared title is changed to the outbound caption to
            // tell them apart.
            returnTitleLabel = (TextView) this.rootView.findViewById(R.id.spinner_title);
            returnTitleLabel.setText(
                    context.getResources().getString(R.string.ticket_type_outbound)
            );
        }

        // Placed after the return spinner exists, because binding also passes returnTypeSpinner to
        // the activity when there is a return leg.
        bindFieldsToActivity();

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The outbound code always comes from key "1" of the single route's
                // preparedPrices, looked up by the label at the chosen position.
                String selectedType = outboundLabels.get(position);
                outboundIndex = position;
                outboundType = selectedType;
                outboundTypeCode = priceData.getSingleRouteObj().preparedPrices.get("1").get(selectedType);
                // Mirrors the choice onto the return spinner. Its listener then sets this spinner
                // to the index it already holds.
                if (hasReturn && sameRoute){
                        returnTypeSpinner.setSelection(outboundIndex);
                }
                ((TicketSummaryActivity)context).updateTotalPrice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Tapping anywhere on the surrounding layout opens the spinner, not just the spinner
        // itself.
        typeSpinnerLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                typeSpinner.performClick();
            }
        });

        if (hasReturn) {
            returnTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String selectedType = returnLabels.get(position);
                    returnIndex = position;
                    returnType = selectedType;
                    // This check matches the one behind sameRoute. When the companies match, the
                    // code comes from key "2" of the return route's prices; otherwise from key
                    // "1". For example, two legs from the same company read get("2").
                    if (DataStorage.getSingleRoute().getMainCompanyId().equals(DataStorage.getReturnRoute().getMainCompanyId()))
                        returnTypeCode = priceData.getReturnRouteObj().preparedPrices.get("2").get(selectedType);
                    else
                        returnTypeCode = priceData.getReturnRouteObj().preparedPrices.get("1").get(selectedType);
                    if (sameRoute)
                        typeSpinner.setSelection(returnIndex);
                    ((TicketSummaryActivity)context).updateTotalPrice();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            returnTypeSpinnerLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    returnTypeSpinner.performClick();
                }
            });

        }

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last remaining form can never be removed; the user gets a toast and nothing
                // changes.
                if (((TicketSummaryActivity)context).passengerForms.size() == 1) {
                    ((BaseActivity) context).showShortToast(
                            context.getResources().getString(R.string.cannot_delete_first_psssenger)
                    );
                    return;
                }
                // A non-editable form is dropped at once. An editable one first sends the ticket
                // id and this form to the server and is removed only if the reply confirms it.
                if (!isEditable())
                    removePassenger();
                else {
                    ((BaseActivity) context).showShortToast(context.getResources().getString(R.string.removing_passenger));
                    ApiClient.TicketApi.removePassenger(
                            ((TicketSummaryActivity)context).ticketId,
                            TravellerForm.this,
                            new Logger() {
                                @Override
                                public void logMessages(int flag, String message, String... tags) {
                                    try {
                                        JSONObject obj = new JSONObject(message);
                                        // The first entry of "deleted_passengers" decides success.
                                        // A reply that cannot be parsed leaves the form in place
                                        // and shows the refusal message.
                                        if (obj.getJSONArray("deleted_passengers").getBoolean(0))
                                            removePassenger();
                                        else
                                            ((BaseActivity)context).showShortToast(
                                                    context.getResources().getString(
                                                            R.string.could_not_delete_passenger));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ((BaseActivity)context).showShortToast(
                                                context.getResources().getString(
                                                        R.string.could_not_delete_passenger));
                                    }
                                }

                                // A failed request shows the same refusal toast and leaves the
                                // form in place.
                                @Override
                                public void logThrowable(int flag, String message, Throwable t) {
                                    ((BaseActivity)context).showShortToast(
                                            context.getResources().getString(
                                                    R.string.could_not_delete_passenger));
                                }
                            }
                    );
                }
            }
        });

        container.addView(rootView);
    }



    /**
     * Both name fields are text fields that capitalise sentences.
     */
    private void initLastNameField(){
        lastNameLayout = (InputFormLayout) this.rootView.findViewById(R.id.second_name_layout);
        // The text field is taken from the custom layout and kept so the getters, setters and
        // encoders can reach it.
        this.lastNameField = lastNameLayout.getEditText();
        this.lastNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }
    
    private void initFirstNameField(){
        firstNameLayout = (InputFormLayout) this.rootView.findViewById(R.id.first_name_layout);
        this.firstNameField = firstNameLayout.getEditText();
        this.firstNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }

    /**
     * Setting a new position fires the listener above, which refreshes the stored codes and the
     * total price.
     */
    public void setOutboundSelection(int index) {
        this.typeSpinner.setSelection(index);
    }

    /**
     * Ignored on one-way trips, where returnTypeSpinner was never set.
     */
    public void setReturnSelection(int index) {
        if(hasReturn)
            this.returnTypeSpinner.setSelection(index);
    }

    /**
     * The transition starts before the view is removed so the change is animated. For example,
     * with forms at 0, 1 and 2, removing index 1 relabels the old third form as passenger 2 and
     * sets its index to 1. Totals and seat counts are then recomputed. A single remaining
     * non-editable form loses its remove button, since it could not be deleted anyway.
     */
    private void removePassenger() {
        TransitionManager.beginDelayedTransition(((TicketSummaryActivity) context).rootLayout);
        container.removeView(this.rootView);
        ((TicketSummaryActivity)context).passengerForms.remove(getPassengerIndex());
        for (int i = 0; i < ((TicketSummaryActivity)context).passengerForms.size(); i++) {
            ((TicketSummaryActivity)context).passengerForms.get(i).travellerLabel.setText(
                    context.getResources().getString(R.string.passenger) + " " + (i + 1));
            ((TicketSummaryActivity)context).passengerForms.get(i).setPassengerIndex(i);
        }
        ((TicketSummaryActivity)context).updateTotalPrice();
        ((TicketSummaryActivity)context).updateSeatsLeft();
        if (((TicketSummaryActivity) context).passengerForms.size() == 1
                && !((TicketSummaryActivity) context).passengerForms.get(0).isEditable())
            ((TicketSummaryActivity) context).passengerForms.get(0).hideRemoveButton();
    }

    /**
     * When editable, passes both name fields, each spinner and its layout to the activity's lock
     * methods and shows the remove button. When not editable it does nothing, so the button keeps
     * the visibility set in the layout.
     */
    private void bindFieldsToActivity() {
        if (editable) {
            ((TicketSummaryActivity) context).lockEmailField(
                    firstNameField,
                    firstNameLayout,
                    context
            );

            ((TicketSummaryActivity) context).lockEmailField(
                    lastNameField,
                    lastNameLayout,
                    context
            );

            ((TicketSummaryActivity) context).lockSpinnerField(
                    typeSpinner,
                    typeSpinnerLayout,
                    context
            );

            removeButton.setVisibility(View.VISIBLE);

            if (hasReturn) {
                ((TicketSummaryActivity) context).lockSpinnerField(
                        returnTypeSpinner,
                        returnTypeSpinnerLayout,
                        context
                );
            }
        }
    }
}
