/*
 * Plain preference that marks itself, through a boolean in its extras, as enabled in demo mode for
 * customers.
 */
package com.amazon.tv.csapp.ui;

import android.content.Context;
import android.preference.Preference;

import com.amazon.tv.csapp.R;

public class BasePreference extends Preference {

    public BasePreference(final Context context) {
        super(context);
        this.getExtras().putBoolean(context.getResources().getString(R.string.preference_enabled_in_demo_mode_for_customer_key), true);
    }
}
