package com.amazon.tv.view;

import android.content.Context;
import android.widget.TextView;

/**
 * A text view the keyboard measures, lays out and draws itself for its multi-line messages.
 */
public class IconTextView extends TextView {

    public IconTextView(Context context) {
        super(context);
    }
}
