package com.amazon.tv.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

/**
 * Turns delimiter markup in display text into styling: "{{text}}" shows text in bold, and the
 * delimiters are removed.
 */
public final class TextDelimiter {
    public static final String BOLD_START = "{{";
    public static final String BOLD_END = "}}";

    private TextDelimiter() {
    }

    /**
     * @return the text without its delimiters, with the marked parts styled; null for null
     */
    public static SpannableStringBuilder performReplacements(CharSequence text) {
        if (text == null) {
            return null;
        }
        SpannableStringBuilder result = new SpannableStringBuilder(text);
        int start = result.toString().indexOf(BOLD_START);
        while (start >= 0) {
            int end = result.toString().indexOf(BOLD_END, start + BOLD_START.length());
            if (end < 0) {
                break;
            }
            result.delete(end, end + BOLD_END.length());
            result.delete(start, start + BOLD_START.length());
            end -= BOLD_START.length();
            result.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = result.toString().indexOf(BOLD_START, end);
        }
        return result;
    }
}
