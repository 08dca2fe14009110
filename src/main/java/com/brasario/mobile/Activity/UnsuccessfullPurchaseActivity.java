/*
 * Tells the user a purchase failed. It shows the support email and phone from AppConfig, the
 * ticket code passed in as ticket_id, and a button that opens SearchActivity.
 */
package com.brasario.mobile.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brasario.mobile.R;
import com.brasario.mobile.model.AppConfig;

public class UnsuccessfullPurchaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unsuccessfull_purchase);
        Bundle extras = getIntent().getExtras();
        String ticketId = extras.getString("ticket_id");
        // A missing ticket_id becomes an empty string, so the last line ends with the label and a
        // space and no code.
        if (ticketId==null)
            ticketId="";
        Button close = (Button) this.findViewById(R.id.yes);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started without flags, so the search screen is launched on top of the current
                // back stack.
                Intent i = new Intent(getApplicationContext(), SearchActivity.class);
                startActivity(i);
            }
        });
        TextView body = findViewById(R.id.body);
        // Both contact values are coloured across their full length and passed as the two format
        // arguments of gbb_api_ticket_buyer_error.
        SpannableString e = new SpannableString(AppConfig.getInstance().getSupportEmail());
        SpannableString p = new SpannableString(AppConfig.getInstance().getSupportPhone());
                e.setSpan(
                        new ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue_button_new)), 0, e.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        p.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue_button_new)), 0, p.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        body.setText(getResources().getString(R.string.gbb_api_ticket_buyer_error, e, p));
        body.append("\n" + getResources().getString(R.string.your_ticket_code) + " " + ticketId);
    }
}
