package com.amazon.bueller.launcher.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.amazon.tv.util.TextDelimiter;

/**
 * Text view under a settings list that shows the selected entry's details.
 */
public class SimpleMiniDetailsView extends TextView {
    public SimpleMiniDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows text with its delimiter markup replaced, see {@link TextDelimiter}. */
    public void setDelimitedText(String text) {
        setText(TextDelimiter.performReplacements(text));
    }
}
