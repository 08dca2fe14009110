/*
 * Toolbar that shows its title in its own TextView and centers it across the full toolbar width.
 * The constructor applies the theme's titleTextAppearance to that view and adds it with 20 dp side
 * margins. setTitle sends text to that view with a fixed font, size and color. onLayout
 * repositions the view after every layout pass.
 */
package com.brasario.mobile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.brasario.mobile.R;
import com.brasario.mobile.text.Utilities;

public class CenteredToolbar extends android.support.v7.widget.Toolbar {

    /**
     * Field initializers run only after the superclass constructor returns, so this is still null
     * whenever the superclass calls setTitle during construction.
     */
    public TextView titleView = new TextView(getContext());
    public CenteredToolbar(Context context) {
        this(context,null);
    }

    public CenteredToolbar(Context context, AttributeSet attrs) {
        this(context,attrs,R.attr.toolbarStyle);
    }

    public CenteredToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads only titleTextAppearance, from the XML attributes or else the default style
        // attribute; recycle runs in finally even if the read throws.
        TypedArray a=context.getTheme().obtainStyledAttributes(
                attrs,
                new int[] {R.attr.titleTextAppearance},
                defStyleAttr, 0);
        int appearance;

        try {
            appearance=a.getResourceId(0, 0);
        }
        finally {
            a.recycle();
        }

        // A resource id of 0 means no appearance was set, so the TextView keeps its defaults.
        if (appearance>0) {
            titleView.setTextAppearance(context, appearance);
        }

        LayoutParams lp;

        lp=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = (int) Utilities.dpToPx(context, 20f);
        lp.rightMargin = (int) Utilities.dpToPx(context, 20f);

        addView(titleView, lp);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Centers against the whole toolbar width, not the space left by icons, e.g. width 1080
        // and title 300 give x 390.
        titleView.setX((getWidth() - titleView.getWidth() )/ 2);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The superclass constructor sets a title from the layout before titleView exists.
        if (titleView == null)
            return;
        titleView.setText(title);
        // If the font cannot be loaded the error is ignored and the default typeface stays.
        try {
            Typeface customFont = ResourcesCompat.getFont(getContext(), R.font.hindvadodara_semibold);
            titleView.setTypeface(customFont);
        }
        catch (Exception ignored) {
        }
        // Size and color are fixed here and replace whatever the constructor's text appearance
        // set.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        titleView.setText(title);

    }

    @Override
    public void setNavigationIcon(Drawable icon) {
        super.setNavigationIcon(icon);
    }
}
