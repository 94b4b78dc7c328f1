/*
 * Span that swaps the paint's typeface; drawing and measuring both go through the same apply step,
 * so the measured width matches the drawn glyphs.
 */
package com.amazon.tv.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws and measures the text it covers in the given typeface.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    private final Typeface mTypeface;

    public CustomTypefaceSpan(Typeface typeface) {
        mTypeface = typeface;
    }

    /**
     * FontUtils builds the typeface from the type's family and style, creating a new one on each
     * call.
     */
    public static CustomTypefaceSpan getTypefaceSpan(FontUtils.FontType fontType) {
        return new CustomTypefaceSpan(FontUtils.getTypeface(fontType));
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
        paint.setTypeface(mTypeface);
    }
}
