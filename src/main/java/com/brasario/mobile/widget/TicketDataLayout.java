/*
 * Builds a ticket summary card entirely in code inside a RelativeLayout. The constructor calls one
 * helper per view; each helper creates the view, gives it a generated id, attaches RelativeLayout
 * rules that point at ids of views built before it, adds it to this layout and returns it so the
 * next helper can anchor to it. The result is a label column on the left and a value column
 * starting 85dp from the left edge, split by dividers and ending in a centered total row. Public
 * fields expose the created views so callers can fill in values after construction. Each helper
 * that creates text loads its font inside a try/catch that swallows any exception, so a font that
 * fails to load leaves that view with the default typeface.
 */
package com.brasario.mobile.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasario.mobile.R;
import com.brasario.mobile.text.Utilities;

/**
 * Inside this class, an unqualified LayoutParams resolves to RelativeLayout.LayoutParams and an
 * unqualified BELOW to RelativeLayout.BELOW, both through inheritance.
 */
public class TicketDataLayout extends RelativeLayout {

    /**
     * The constructor fills every field. ticketTitle, outboundRoute, tripDurationText and
     * totalLabel get fixed resource strings. carrierValue, alignedText, amountText, fareValue,
     * tripValue, detailText and totalValue get no text here, so they render empty until a caller
     * sets it.
     */
    public TextView ticketTitle;
    public View titleDivider;
    public TextView outboundRoute;
    public ImageView outboundIcon;
    public TextView carrierValue;
    public TextView alignedText;
    public TextView amountText;
    public TextView fareValue;
    public TextView tripValue;
    public TextView detailText;
    public TextView tripDurationText;
    public View bottomDivider;
    public TextView totalLabel;
    public TextView totalValue;
    /**
     * Assigned twice with the same object: once inside addSummaryBlock, and again from that
     * method's return value in the constructor.
     */
    public LinearLayout summaryBlock;

    /**
     * This is the only declared constructor, the form used when inflating from XML; attrs goes to
     * the superclass and is not otherwise read.
     */
    public TicketDataLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Order matters here. Each call receives views from earlier calls and reads their ids into
        // its rules, so a helper cannot move above the helpers whose views it takes.
        ticketTitle = addTitle(context);
        titleDivider = addHorizontalDivider(context, ticketTitle);
        outboundRoute = addOutboundRouteText(context, titleDivider);
        TextView carrierLabel = addCarrierLabel(context, outboundRoute);

        // The icon sits below the title divider and is made exactly as wide as carrierLabel
        // through ALIGN_LEFT and ALIGN_RIGHT. Its bottom lines up with outboundRoute, which puts
        // it in the label column on the route row.
        outboundIcon = addOutboundIcon(context, titleDivider,  carrierLabel, outboundRoute);
        carrierValue = addDetailValue(context, carrierLabel);
        // The arguments map to addDateLabel's parameters in order. ALIGN_LEFT therefore uses
        // carrierLabel and BELOW uses carrierValue, which starts a new row under the carrier row
        // at the label column's edge.
        TextView date_label = addDateLabel(context, carrierLabel, carrierValue);
        // alignedText is left-aligned with carrierValue, placing it in the value column on the
        // date row.
        alignedText = addAlignedText(context, date_label, carrierValue);

        // amountText goes below date_label and is left-aligned with it, even though the helper's
        // parameter is named alignedText.
        amountText = addAmountText(context, date_label);
        fareValue = addFareValue(context, carrierValue, amountText);
        // tripValue goes below fareValue and is left-aligned with amountText, so the label column
        // continues downward.
        tripValue = addTripValue(context, amountText, fareValue);
        // The returned view is not kept. The bar spans the vertical gap between amountText and
        // tripValue (see addVerticalLine).
        addVerticalLine(context, amountText, tripValue);
        detailText = addDetailText(context, tripValue, carrierValue);
        // The clock goes below detailText and takes tripValue's horizontal extent, because
        // tripValue fills the helper's detailValue parameter.
        ImageView imageIconTripDuration = addClockIcon(context, detailText, tripValue);
        // The duration text shares the clock's row and starts at carrierValue's left edge.
        tripDurationText = addTripDuration(context, imageIconTripDuration, carrierValue);
        bottomDivider = addDivider(context, imageIconTripDuration);

        // The total row anchors below bottomDivider, the last view of the card body.
        summaryBlock = addSummaryBlock(context, bottomDivider);
    }

    /**
     * The LinearLayout keeps its default horizontal orientation, so totalLabel and totalValue sit
     * side by side. CENTER_HORIZONTAL gravity centers that pair inside the full-width block.
     */
    private LinearLayout addSummaryBlock(Context context, View rootView) {
        LayoutParams summaryBlockParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        summaryBlockParams.addRule(RelativeLayout.BELOW, rootView.getId());
        summaryBlockParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        summaryBlock = new LinearLayout(context);
        // The bottom padding from summary_block_padding leaves space under the total row.
        // getDimension returns a float in pixels, and the cast to int drops any fraction.
        summaryBlock.setPadding(0,0,0,
                (int) context.getResources().getDimension(R.dimen.summary_block_padding));
        summaryBlock.setGravity(Gravity.CENTER_HORIZONTAL);
        summaryBlock.setId(View.generateViewId());
        summaryBlock.setLayoutParams(summaryBlockParams);

        // These RelativeLayout.LayoutParams carry no rules or margins, so only their WRAP_CONTENT
        // sizes matter to the LinearLayout parent.
        LayoutParams totalLabelParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        totalLabel = new TextView(context);
        totalLabel.setText(context.getResources().getString(R.string.total));
        // COMPLEX_UNIT_PX is used because getDimension has already converted the dimen to pixels;
        // passing the same value as SP would scale it a second time. The other helpers follow the
        // same pattern.
        totalLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_big_summary_screen));
        totalLabel.setTextColor(ContextCompat.getColor(context, R.color.green_button_new));
        totalLabel.setLayoutParams(totalLabelParams);
        summaryBlock.addView(totalLabel);

        LayoutParams totalValueParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        totalValue = new TextView(context);
        totalValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_big_summary_screen));
        totalValue.setTextColor(ContextCompat.getColor(context, R.color.greyish_browon));
        totalValue.setLayoutParams(totalValueParams);
        summaryBlock.addView(totalValue);

        // One typeface object is loaded and shared by both texts. If getFont throws, both keep the
        // default typeface and the block is still added below.
        try {
            Typeface tf = ResourcesCompat.getFont(context, R.font.hindvadodara_semibold);
            totalLabel.setTypeface(tf);
            totalValue.setTypeface(tf);
        } catch (Exception e) {

        }

        // The block is added to this layout only after both children are inside it.
        addView(summaryBlock);
        return summaryBlock;
    }

    /**
     * A 2dp-high bar spans the full width minus 12dp on each side. The top margin is a fixed 11dp,
     * while the bottom margin comes from summary_margin and spaces the bar from the total row.
     */
    private View addDivider(Context context, ImageView imageIconTripDuration) {
        LayoutParams dividerParams = new LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, (int) Utilities.dpToPx(context, 2));
        dividerParams.addRule(RelativeLayout.BELOW, imageIconTripDuration.getId());
        dividerParams.rightMargin = (int) Utilities.dpToPx(context, 12);
        dividerParams.leftMargin = (int) Utilities.dpToPx(context, 12);
        dividerParams.topMargin = (int) Utilities.dpToPx(context, 11f);
        dividerParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.summary_margin);
        View dividerSep = new View(context);
        dividerSep.setId(View.generateViewId());
        dividerSep.setLayoutParams(dividerParams);
        dividerSep.setBackgroundColor(ContextCompat.getColor(context, R.color.divider_color));
        addView(dividerSep);
        return dividerSep;
    }

    /**
     * ALIGN_TOP and ALIGN_BOTTOM on the icon fix both vertical edges, so this view's height equals
     * the icon's. Gravity.CENTER then centers the text within that band, keeping it level with the
     * clock at any text size. ALIGN_LEFT uses the passed view, which is carrierValue in the
     * constructor.
     */
    private TextView addTripDuration(Context context, ImageView imageIconTripDuration, TextView detailValue) {
        LayoutParams tripDurationParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tripDurationParams.addRule(RelativeLayout.ALIGN_TOP, imageIconTripDuration.getId());
        tripDurationParams.addRule(RelativeLayout.ALIGN_BOTTOM, imageIconTripDuration.getId());
        tripDurationParams.addRule(RelativeLayout.ALIGN_LEFT, detailValue.getId());
        TextView workingText = new TextView(context);
        workingText.setId(View.generateViewId());
        try {
            Typeface tf = ResourcesCompat.getFont(context, R.font.hindvadodara_medium);
            workingText.setTypeface(tf);
        } catch (Exception e) {

        }
        workingText.setText(context.getResources().getString(R.string.trip_duration));
        workingText.setTextColor(ContextCompat.getColor(context, R.color.warm_grey_two));
        workingText.setLayoutParams(tripDurationParams);
        workingText.setGravity(Gravity.CENTER);
        workingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_small_summary_screen));
        addView(workingText);
        return workingText;
    }

    /**
     * ALIGN_LEFT and ALIGN_RIGHT on the same anchor fix both horizontal edges, so the icon is
     * exactly as wide as that anchor. ImageView's default FIT_CENTER scaling centers the clock
     * drawable inside that width. The 2dp top and bottom padding add space above and below it.
     */
    private ImageView addClockIcon(Context context, TextView detailText, TextView detailValue) {
        LayoutParams clockIconParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        clockIconParams.addRule(RelativeLayout.BELOW, detailText.getId());
        clockIconParams.addRule(RelativeLayout.ALIGN_LEFT, detailValue.getId());
        clockIconParams.addRule(RelativeLayout.ALIGN_RIGHT, detailValue.getId());
        ImageView workingImage = new ImageView(context);
        workingImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.clock));
        workingImage.setId(View.generateViewId());
        workingImage.setLayoutParams(clockIconParams);
        workingImage.setPadding(0, (int) Utilities.dpToPx(context, 2), 0, (int) Utilities.dpToPx(context, 2));
        addView(workingImage);
        return workingImage;
    }

    /**
     * The view sits in the value column at the passed view's left edge and starts level with the
     * top of tripValue. The bottom margin spaces it from the clock row below, and the right margin
     * comes from right_summary_margin.
     */
    private TextView addDetailText(Context context, TextView tripValue, TextView detailValue) {
        LayoutParams detailTextParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        detailTextParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.summary_margin);
        detailTextParams.rightMargin = (int) context.getResources().getDimension(R.dimen.right_summary_margin);
        detailTextParams.addRule(RelativeLayout.ALIGN_TOP, tripValue.getId());
        detailTextParams.addRule(RelativeLayout.ALIGN_LEFT, detailValue.getId());
        TextView workingText = new TextView(context);
        workingText.setId(View.generateViewId());
        try {
            Typeface tf = ResourcesCompat.getFont(context, R.font.hindvadodara_medium);
            workingText.setTypeface(tf);
        } catch (Exception e) {

        }
        workingText.setTextColor(ContextCompat.getColor(context, R.color.greyish_browon));
        workingText.setLayoutParams(detailTextParams);
        workingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_big_summary_screen));
        addView(workingText);
        return workingText;
    }

    /**
     * The bar is 2dp wide. Because it has both BELOW and ABOVE rules, RelativeLayout fixes its top
     * at amountText's bottom and its bottom at the other view's top, and measures it at exactly
     * that height despite WRAP_CONTENT. With no horizontal rule, the 29dp left margin counts from
     * the parent edge. The parameter named fareValue receives tripValue from the constructor.
     */
    private View addVerticalLine(Context context, TextView amountText, TextView fareValue) {
        LayoutParams verticalLineParams = new LayoutParams((int) Utilities.dpToPx(context, 2), ViewGroup.LayoutParams.WRAP_CONTENT);
        verticalLineParams.addRule(RelativeLayout.ABOVE, fareValue.getId());
        verticalLineParams.addRule(RelativeLayout.BELOW, amountText.getId());
        verticalLineParams.leftMargin = (int) Utilities.dpToPx(context, 29f);

        // A TextView with no text serves here as a plain coloured bar.
        View verticalLine = new TextView(context);
        verticalLine.setId(View.generateViewId());
        verticalLine.setBackgroundColor(ContextCompat.getColor(context, R.color.line_color));
        verticalLine.setLayoutParams(verticalLineParams);

        addView(verticalLine);
        return verticalLine;
    }

    /**
     * BELOW the second argument and ALIGN_LEFT to the first give a new label-column row under the
     * fare row.
     */
    private TextView addTripValue(Context context, TextView amountText, TextView detailValue) {
        LayoutParams tripValueParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tripValueParams.addRule(RelativeLayout.ALIGN_LEFT, amountText.getId());
        tripValueParams.addRule(RelativeLayout.BELOW, detailValue.getId());
        TextView workingText = new TextView(context);
        workingText.setId(View.generateViewId());
        try {
            Typeface tf = ResourcesCompat.getFont(context, R.font.hindvadodara_semibold);
            workingText.setTypeface(tf);
        } catch (Exception e) {

        }
        workingText.setTextColor(ContextCompat.getColor(context, R.color.greyish_browon));
        workingText.setLayoutParams(tripValueParams);
        workingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_big_summary_screen));
        addView(workingText);
        return workingText;
    }

    /**
     * The view joins the value column at carrierValue's left edge, its top level with amountText,
     * so fare and amount share a row. The bottom margin spaces the next row.
     */
    private TextView addFareValue(Context context, TextView carrierValue, TextView amountText) {
        LayoutParams fareValueParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fareValueParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.summary_margin);
        fareValueParams.rightMargin = (int) context.getResources().getDimension(R.dimen.right_summary_margin);
        fareValueParams.addRule(RelativeLayout.ALIGN_TOP, amountText.getId());
        fareValueParams.addRule(RelativeLayout.ALIGN_LEFT, carrierValue.getId());
        TextView workText = new TextView(context);
        workText.setId(View.generateViewId());
        try {
            Typeface tf = ResourcesCompat.getFont(context, R.font.hindvadodara_medium);
            workText.setTypeface(tf);
        } catch (Exception e) {

        }
        workText.setTextColor(ContextCompat.getColor(context, R.color.greyish_browon));
        workText.setLayoutParams(fareValueParams);
        workText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_big_summary_screen));
        addView(workText);
        return workText;
    }

    /**
     * BELOW and ALIGN_LEFT on the same anchor start a new row directly under that view, at its
     * left edge.
     */
    private TextView addAmountText(Context context, TextView alignedText) {
        LayoutParams amountTextParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        amountTextParams.addRule(RelativeLayout.BELOW, alignedText.getId());
        amountTextParams.addRule(RelativeLayout.ALIGN_LEFT, alignedText.getId());
        TextView amountText = new TextView(context);
        amountText.setId(View.generateViewId());
        try {
            Typeface tf = ResourcesCompat.getFont(context, R.font.hindvadodara_semibold);
            amountText.setTypeface(tf);
        } catch (Exception e) {

        }
        amountText.setTextColor(ContextCompat.getColor(context, R.color.greyish_browon));
        amountText.setLayoutParams(amountTextParams);
        amountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_big_summary_screen));
        addView(amountText);
        return amountText;
    }

    /**
     * The view gets a BELOW rule on detailValue and also a baseline rule on date_label. Both
     * constrain its vertical position, so changing either anchor can move it.
     */
    private TextView addAlignedText(Context context, TextView date_label, TextView detailValue) {
        LayoutParams alignedTextParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alignedTextParams.addRule(RelativeLayout.ALIGN_BASELINE, date_label.getId());
        alignedTextParams.addRule(RelativeLayout.BELOW, detailValue.getId());
        alignedTextParams.addRule(RelativeLayout.ALIGN_LEFT, detailValue.getId());
        TextView workingText = new TextView(context);
        workingText.setId(View.generateViewId());
        try {
            Typeface tf = ResourcesCompat.getFont(context, R.font.hindvadodara_medium);
            workingText.setTypeface(tf);
        } catch (Exception e) {

        }
        workingText.setTextColor(ContextCompat.getColor(context, R.color.greyish_browon));
        workingText.setLayoutParams(alignedTextParams);
        workingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_big_summary_screen));
        addView(workingText);
        return workingText;
    }

    /**
     * The label text is fixed from R.string.date. ALIGN_LEFT uses the first view argument and
     * BELOW the second, so the caller's argument order decides the column and the row.
     */
    private TextView addDateLabel(Context context, TextView detailValue, TextView carrierLabel) {
        LayoutParams dateLabelParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dateLabelParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.summary_margin);
        dateLabelParams.addRule(RelativeLayout.ALIGN_LEFT, detailValue.getId());
        dateLabelParams.addRule(RelativeLayout.BELOW, carrierLabel.getId());
        TextView workingText = new TextView(context);
        workingText.setId(View.generateViewId());
        try {
            Typeface tf = ResourcesCompat.getFont(context, R.font.hindvadodara_semibold);
            workingText.setTypeface(tf);
        } catch (Exception e) {

        }
        workingText.setTextColor(ContextCompat.getColor(context, R.color.greyish_browon));
        workingText.setText(context.getResources().getString(R.string.date));
        workingText.setLayoutParams(dateLabelParams);
        workingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_big_summary_screen));
        addView(workingText);
        return workingText;
    }

    /**
     * With no horizontal rule, the 85dp left margin counts from the parent's left edge. It matches
     * outboundRoute's margin, and later value views align left to this one, so changing it moves
     * the whole value column. ALIGN_TOP on the label puts label and value on one row.
     */
    private TextView addDetailValue(Context context, TextView carrierLabel) {
        LayoutParams carrierValueParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        carrierValueParams.leftMargin = (int) Utilities.dpToPx(context, 85f);
        carrierValueParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.summary_margin);
        carrierValueParams.rightMargin = (int) context.getResources().getDimension(R.dimen.right_summary_margin);
        carrierValueParams.addRule(RelativeLayout.ALIGN_TOP, carrierLabel.getId());
        TextView workingCarrierText = new TextView(context);
        workingCarrierText.setId(View.generateViewId());
        try {
            Typeface tf = ResourcesCompat.getFont(context, R.font.hindvadodara_medium);
            workingCarrierText.setTypeface(tf);
        } catch (Exception e) {

        }
        workingCarrierText.setTextColor(ContextCompat.getColor(context, R.color.greyish_browon));
        workingCarrierText.setLayoutParams(carrierValueParams);
        workingCarrierText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_big_summary_screen));
        addView(workingCarrierText);
        return workingCarrierText;
    }

    /**
     * Both this icon and outboundRoute are placed BELOW the same top view, and ALIGN_BOTTOM ties
     * the icon's bottom to the route text. The icon therefore takes the route text's height, while
     * its width comes from carrierLabel.
     */
    private ImageView addOutboundIcon(Context context, View topView, TextView carrierLabel, TextView outboundRoute) {
        LayoutParams outboundImageParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        outboundImageParams.addRule(RelativeLayout.BELOW, topView.getId());
        outboundImageParams.addRule(RelativeLayout.ALIGN_LEFT, carrierLabel.getId());
        outboundImageParams.addRule(RelativeLayout.ALIGN_RIGHT, carrierLabel.getId());
        outboundImageParams.addRule(RelativeLayout.ALIGN_BOTTOM, outboundRoute.getId());
        ImageView outboundImageView = new ImageView(context);
        outboundImageView.setId(View.generateViewId());
        outboundImageView.setLayoutParams(outboundImageParams);
        outboundImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.outbound));
        addView(outboundImageView);
        return outboundImageView;
    }

    /**
     * The label column starts summary_margin from the parent's left edge. BELOW outboundRoute puts
     * the carrier row under the route row, and the bottom margin spaces the next row.
     */
    private TextView addCarrierLabel(Context context, TextView outboundRoute) {
        LayoutParams carrierLabelParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        carrierLabelParams.leftMargin = (int) context.getResources().getDimension(R.dimen.summary_margin);
        carrierLabelParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.summary_margin);
        carrierLabelParams.addRule(RelativeLayout.BELOW, outboundRoute.getId());
        TextView carrierLabel = new TextView(context);
        carrierLabel.setId(View.generateViewId());
        carrierLabel.setText(context.getResources().getString(R.string.carrier));
        try {
            Typeface tf = ResourcesCompat.getFont(context, R.font.hindvadodara_semibold);
            carrierLabel.setTypeface(tf);
        } catch (Exception e) {

        }
        carrierLabel.setTextColor(ContextCompat.getColor(context, R.color.greyish_browon));
        carrierLabel.setLayoutParams(carrierLabelParams);
        carrierLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_big_summary_screen));
        addView(carrierLabel);
        return carrierLabel;
    }

    /**
     * The route text starts the value column at 85dp from the left edge, just below the title
     * divider. It shows a fixed string from R.string.outbound_route in the small size and green
     * colour.
     */
    private TextView addOutboundRouteText(Context context, View aboveView) {
        LayoutParams outRouteParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        outRouteParams.leftMargin = (int) Utilities.dpToPx(context, 85f);
        outRouteParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.summary_margin);
        outRouteParams.addRule(RelativeLayout.BELOW, aboveView.getId());
        TextView outboundRoute = new TextView(context);
        outboundRoute.setId(View.generateViewId());
        try {
            Typeface tf = ResourcesCompat.getFont(context, R.font.hindvadodara_semibold);
            outboundRoute.setTypeface(tf);
        } catch (Exception e) {

        }
        outboundRoute.setTextColor(ContextCompat.getColor(context, R.color.green_button_new));
        outboundRoute.setLayoutParams(outRouteParams);
        outboundRoute.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_small_summary_screen));
        outboundRoute.setText(context.getResources().getString(R.string.outbound_route));
        addView(outboundRoute);
        return outboundRoute;
    }

    /**
     * A 2dp-high bar sits below the title, spanning the full width minus 12dp on each side. Its
     * top and bottom margins both come from summary_margin.
     */
    private View addHorizontalDivider(Context context, View titleTicket) {
        LayoutParams dividerLayoutParams = new LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, (int) Utilities.dpToPx(context, 2));
        dividerLayoutParams.addRule(BELOW, titleTicket.getId());
        dividerLayoutParams.rightMargin = (int) Utilities.dpToPx(context, 12.0f);
        dividerLayoutParams.leftMargin = (int) Utilities.dpToPx(context, 12.0f);
        dividerLayoutParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.summary_margin);
        dividerLayoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.summary_margin);
        View divider = new View(context);
        divider.setLayoutParams(dividerLayoutParams);
        divider.setId(View.generateViewId());
        divider.setBackgroundColor(ContextCompat.getColor(context, R.color.divider_color));
        addView(divider);
        return divider;
    }

    /**
     * With only CENTER_HORIZONTAL and no vertical rule, the title sits centered at the top of the
     * layout, and every other view stacks below it.
     */
    private TextView addTitle(Context context) {
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        TextView ticketTitle = new TextView(context);
        ticketTitle.setLayoutParams(titleParams);
        ticketTitle.setId(View.generateViewId());
        ticketTitle.setText(context.getResources().getString(R.string.ticket_info));
        ticketTitle.setTextColor(ContextCompat.getColor(context, R.color.green_button_new));
        ticketTitle.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        // The size is 18 in SP units, given directly rather than from a dimen, so it follows the
        // user's font scale unlike the pixel sizes used elsewhere.
        ticketTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        try {
            Typeface tf = ResourcesCompat.getFont(context, R.font.hindvadodara_bold);
            ticketTitle.setTypeface(tf);
        } catch (Exception e) {

        }
        // The 13dp top padding sits inside the title's white background, above the text.
        ticketTitle.setPadding(0, (int)Utilities.dpToPx(context, 13f), 0, 0);
        addView(ticketTitle);
        return ticketTitle;
    }
}
