/*
 * List entry that holds one phone number with a locale-formatted title, or, when built without a
 * number, an entry titled with the "other" string.
 */
package com.amazon.tv.csapp.ui.c2c;

import android.content.Context;
import android.preference.Preference;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;

import com.amazon.tv.csapp.R;
import com.amazon.tv.csapp.util.MarketplaceHelper;

import java.io.Serializable;

/**
 * This class is a specialization of the Preference
 *
 */
public class PhonePreference extends Preference implements Serializable {

    private static final long serialVersionUID = 7439995933876965845L;
    private String phoneNum;
    private String formattedNum;

    public PhonePreference(Context context) {
        super(context);
        // phoneNum stays null here, and callers read that null as the other-number choice.
        formattedNum = context.getResources().getString(R.string.other);
        setTitle(formattedNum);
    }

    public PhonePreference(Context context, String phoneNum) {
        super(context);
        this.phoneNum = phoneNum;
        SpannableStringBuilder number = new SpannableStringBuilder(phoneNum);
        int formatType = PhoneNumberUtils.getFormatTypeForLocale(MarketplaceHelper.getDefaultLocale());
        // formatNumber rewrites the builder in place using the format type for the marketplace
        // locale. The title shows the formatted number, while getPhoneNum keeps the raw string.
        PhoneNumberUtils.formatNumber(number, formatType);
        formattedNum = number.toString();
        setTitle(formattedNum);
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getFormattedPhoneNum() {
        return formattedNum;
    }

}
