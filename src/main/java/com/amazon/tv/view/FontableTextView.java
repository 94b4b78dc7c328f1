/*
 * A TextView whose setDelimitedText runs the text through TextDelimiter.performReplacements and
 * shows the result; plain setText is inherited unchanged.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.amazon.tv.util.TextDelimiter;

/**
 * TextView that can show text with TextDelimiter's replacements.
 */
public class FontableTextView extends TextView {

    public FontableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelimitedText(CharSequence text) {
        setText(TextDelimiter.performReplacements(text));
    }
}
