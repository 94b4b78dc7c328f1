/*
 * Passes every TextWatcher callback to a platform PhoneNumberFormattingTextWatcher built for the
 * country of the current locale. When the locale provider reports a change, a new formatter
 * replaces the old one. The last Editable seen in afterTextChanged is kept, so the new formatter
 * can reformat it at once for the new country.
 */
package com.amazon.tv.view.inputmethod;

import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;

import com.amazon.tv.util.Provider;

import java.util.Locale;

/**
 * Formats a phone number as it is typed, for the country of the locale its provider gives. A
 * locale change reformats the text already entered.
 */
public class SimplePhoneFormattingTextWatcher implements TextWatcher, Provider.OnChangeListener<Locale> {

    private TextWatcher mFormatter;
    private Editable mLastText;

    public SimplePhoneFormattingTextWatcher(Provider<Locale> localeProvider) {
        mFormatter = createFormatter(localeProvider.provideValue());
        localeProvider.addOnChangeListener(this);
    }

    private static TextWatcher createFormatter(Locale locale) {
        return new PhoneNumberFormattingTextWatcher(locale == null ? "" : locale.getCountry());
    }

    @Override
    public void onChange(Locale locale) {
        mFormatter = createFormatter(locale);
        if (mLastText != null) {
            // Before any edit there is no text to reformat, and the new formatter acts on the next
            // change.
            mFormatter.afterTextChanged(mLastText);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mFormatter.beforeTextChanged(s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mFormatter.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        mLastText = s;
        mFormatter.afterTextChanged(s);
    }
}
