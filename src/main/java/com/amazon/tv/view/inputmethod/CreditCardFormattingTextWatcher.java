/*
 * Rewrites the edited text after every change so that it holds only its digits, with a space
 * before each group of four after the first. The replace it makes re-enters afterTextChanged, and
 * the mSelfChange flag turns that call away. The before and on callbacks do nothing.
 */
package com.amazon.tv.view.inputmethod;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats a card number as it is typed: its digits in groups of four, separated by spaces.
 */
public class CreditCardFormattingTextWatcher implements TextWatcher {

    private static final int GROUP_SIZE = 4;

    private boolean mSelfChange = false;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mSelfChange) {
            return;
        }
        final String digits = s.toString().replaceAll("[^0-9]", "");
        final StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A space goes before digits 4, 8 and so on, never after the last one, so "12345"
            // becomes "1234 5" with no trailing space.
            if (i > 0 && i % GROUP_SIZE == 0) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
        }
        // An unchanged text is left alone, so a formatted edit causes no further replace.
        if (!formatted.toString().equals(s.toString())) {
            mSelfChange = true;
            s.replace(0, s.length(), formatted);
            mSelfChange = false;
        }
    }
}
