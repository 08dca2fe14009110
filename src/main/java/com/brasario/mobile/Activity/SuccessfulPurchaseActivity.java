/*
 * Confirms a finished purchase using the ticket kept in DataStorage. It counts the purchase in
 * preferences, builds styled notice texts and fills in the outbound and, for non-single tickets,
 * the return route with localized station names and dates. It shows the print hint unless every
 * leg has an e-ticket, and offers buttons that go back to SearchActivity. If no bought ticket is
 * stored, the activity restarts to the search screen instead.
 */
package com.brasario.mobile.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasario.mobile.Data.DataStorage;
import com.brasario.mobile.R;
import com.brasario.mobile.datasync.StationCache;
import com.brasario.mobile.format.DateFormatter;
import com.brasario.mobile.model.Ticket;
import com.brasario.mobile.widget.TypefaceSpan;

public class SuccessfulPurchaseActivity extends BaseActivity {

    /**
     * The ticket being confirmed, taken from DataStorage.getCurrentlyBoughtTicket.
     */
    Ticket t;
    TextView outDir, retDir;
    TextView num;
    TextView ret;
    ImageView retImg;
    StationCache c;
    TextView print;
    TextView important, sentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_successful_purchase);

        // Counted once a purchase, not again when the screen is recreated.
        if (savedInstanceState == null) {
            SharedPreferences p = this.getSharedPreferences("com.brasario.mobile", MODE_PRIVATE);
            // The first counted purchase stores 1, because a missing key reads as 0.
            int counterBuyTickets = p.getInt("counter", 0);
            counterBuyTickets++;
            SharedPreferences.Editor editor = p.edit();
            editor.putInt("counter", counterBuyTickets);
            editor.apply();
        }

        outDir = (TextView) this.findViewById(R.id.outbound_direction);
        retDir = (TextView) this.findViewById(R.id.return_direction);
        retImg = (ImageView) this.findViewById(R.id.return_image);
        // The cache resolves station ids to stations for both route lines below.
        if (c == null) {
            c = new StationCache();
        }
        // The static notice texts are set up before the ticket check, so they are filled in even
        // when the activity restarts to search.
        setupImportantText();
        setupSentText();
        setupPrintText();

        ret = (TextView) this.findViewById(R.id.return_word);
        num = (TextView) this.findViewById(R.id.your_ticket_number);
        // Without a stored bought ticket there is nothing to show, so the activity goes to
        // restartToSearch.
        if (DataStorage.getCurrentlyBoughtTicket() != null) {
            t = DataStorage.getCurrentlyBoughtTicket();
            // If formatting fails, dep stays empty, and the line reads, for example, "A - B, "
            // with no date.
            String dep = "";
            try {
                dep = DateFormatter.formatDate(t.getSingleDepartureStationDateTime());
            } catch (Exception e) {
            }
            outDir.setText(c.loadStation(t.getDepartureStationId(), this.getApplicationContext()).getLocalizedName() + " - " + c.loadStation(t.getDestinationStationId(), this.getApplicationContext())
                    .getLocalizedName() + ", " + dep);
            // Ticket type "1" has no return leg, so the return line, its label and its icon are
            // collapsed.
            if (t.getTicketType().getId().equals("1")) {
                hideViews(retDir, ret, retImg);
            } else {
                String arr = "";
                try {
                    arr = DateFormatter.formatDate(t.getReturnDepartureStationDateTime());
                } catch (Exception e) {
                }
                // The return leg shows the stations in reverse: destination first, then departure.
                retDir.setText(c.loadStation(t.getDestinationStationId(), this.getApplicationContext()).getLocalizedName() + " - " + c.loadStation(t.getDepartureStationId(), this.getApplicationContext())
                        .getLocalizedName() + ", " + arr);
            }

            updatePrintTextVisibility();
            // Appended after the label text that the layout already holds, so it reads as "<label>
            // <code>".
            num.append(" " + t.getTicketCode());
            Button myTickets = this.findViewById(R.id.button_my_tickets);
            myTickets.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myTickets = new Intent(SuccessfulPurchaseActivity.this, SearchActivity.class);
                    myTickets.putExtra("item", "my_tickets");
                    // CLEAR_TOP brings back an existing SearchActivity and drops the activities
                    // above it, and the extra asks it to open the my_tickets item.
                    myTickets.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(myTickets);
                }
            });

            Button search = this.findViewById(R.id.button_search);
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent search = new Intent(SuccessfulPurchaseActivity.this, SearchActivity.class);
                    search.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(search);
                }
            });
        } else {
            restartToSearch();
        }
    }


    private void setupPrintText() {
        print = findViewById(R.id.print_text);
        print.setText(getResources().getString(R.string.print_ticket2));
        print.append(" ");

        // The red span covers the whole appended word.
        SpannableString second = new SpannableString(getResources().getString(R.string.printed));
        second.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red_new_design)), 0, second.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        print.append(second);
    }

    private void setupSentText() {
        sentText = findViewById(R.id.we_have_sent);
        SpannableString second = new SpannableString(getResources().getString(R.string.my_tickets));
        try {
            // If the font cannot be loaded, the span is skipped and the phrase keeps the view's
            // default font.
            Typeface typeface = ResourcesCompat.getFont(this, R.font.hindvadodara_medium);
            second.setSpan(new TypefaceSpan("", typeface), 0, second.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {

        }
        sentText.setText(getResources().getString(R.string.we_have_sent2) + " ");
        sentText.append(second);
        sentText.append(" " + getResources().getString(R.string.area));
    }

    private void setupImportantText() {
        important = findViewById(R.id.important);
        SpannableString first = new SpannableString(getResources().getString(R.string.important));
        first.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red_new_design)),


                //starting position
                0,

                //ending position
                first.length(),

                //flag to specify range inclusivity
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        );
        important.setText(first);
        important.append(" " + getResources().getString(R.string.read_carefully));

    }

    private void setPrintTextVisible(boolean visible) {
        if (visible) {
            print.setVisibility(View.VISIBLE);
        } else {
            hideViews(print);
        }
    }

    /**
     * The print hint is hidden only when every leg has an e-ticket. Single route "1" with ticket
     * type not "2" hides it. Type "2" hides it only if the return route is also "1". A single
     * route other than "1" always shows it.
     */
    private void updatePrintTextVisibility() {
        if (t.getSingleRouteObj().hasETicket.equals("1")) {

            if (!t.getTicketType().getId().equals("2")) {
                setPrintTextVisible(false);
            } else {
                if (t.getReturnRouteObj().hasETicket.equals("1")) {
                    setPrintTextVisible(false);
                } else {
                    setPrintTextVisible(true);
                }
            }
        } else {
            setPrintTextVisible(true);
        }

    }

    @Override
    public void onBackPressed() {
        Intent search = new Intent(SuccessfulPurchaseActivity.this, SearchActivity.class);
        search.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(search);
    }


    @Override
    public void hideViews(View... views) {
        if (views != null) {
            if (views.length > 0) {
                for (View v : views) {
                    if (v.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
                        p.width = 0;
                        p.height = 0;
                        p.setMargins(0, 0, 0, 0);
                        v.setLayoutParams(p);
                        v.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }
}
