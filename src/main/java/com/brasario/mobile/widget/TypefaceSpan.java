package com.brasario.mobile.widget;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * TypefaceSpan that draws with the given Typeface instead of looking a family up by name.
 */
public class TypefaceSpan extends android.text.style.TypefaceSpan {
    private final Typeface typeface;

    public TypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        paint.setTypeface(typeface);
    }
}
