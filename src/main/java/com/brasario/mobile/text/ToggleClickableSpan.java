/*
 * Clickable text span that draws in one of two color sets, chosen by a highlighted flag.
 * SpanLinkMovementMethod sets the flag during a press. Concrete subclasses supply onClick.
 */
package com.brasario.mobile.text;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import com.brasario.mobile.R;

public abstract class ToggleClickableSpan extends ClickableSpan {
    private boolean highlighted;
    private int normalColor;
    private int highlightColor;
    private int highlightBackground;
    Context context;
    /**
     * The three int arguments are color resource ids, resolved to color values once here.
     */
    public ToggleClickableSpan(int normalColor, int highlightColor, int highlightBackground, Context ctx) {
        this.normalColor = ContextCompat.getColor(ctx, normalColor);
        this.highlightColor = ContextCompat.getColor(ctx, highlightColor);
        this.highlightBackground = ContextCompat.getColor(ctx, highlightBackground);
        context = ctx;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Text and background switch together: highlight colors while pressed, otherwise the
        // normal color on the transparent color resource.
        ds.setColor(this.highlighted ? this.highlightColor : this.normalColor);

        ds.bgColor = highlighted?highlightBackground:ContextCompat.getColor(context,R.color.transparent);

        // Underlining is always turned off, overriding ClickableSpan's default link styling.
        ds.setUnderlineText(false);
    }
}
