/*
 * Collects a phone number other than the saved one through a one-field WizardForm. The constructor
 * builds and shows the wizard and registers this object as its WizardListener. The wizard calls
 * validateField and submitForm, and both run the input through getValidatedValue. A valid number
 * is wrapped in a PhonePreference and passed to OtherPhoneNumFormListener. Validation strips every
 * non-digit, then applies US rules when the marketplace locale is US and a leading-zero rule for
 * other locales.
 */
package com.amazon.tv.csapp.ui.c2c.dialog;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.tv.csapp.R;
import com.amazon.tv.csapp.metrics.PerformanceConstants;
import com.amazon.tv.csapp.metrics.PerformanceHelper;
import com.amazon.tv.csapp.ui.c2c.PhonePreference;
import com.amazon.tv.csapp.util.Logger;
import com.amazon.tv.csapp.util.MarketplaceHelper;
import com.amazon.tv.view.inputmethod.WizardField;
import com.amazon.tv.view.inputmethod.WizardForm;
import com.amazon.tv.view.inputmethod.WizardListener;

import java.util.Locale;

public class OtherPhoneNumForm implements WizardListener {

    public interface OtherPhoneNumFormListener {
        public void onComplete(PhonePreference pref);
    }

    OtherPhoneNumFormListener listener;
    ViewGroup                 viewParent;
    WizardForm                wizardForm;
    WizardField               inputPhoneNum;

    private OtherPhoneNumForm(View parent, OtherPhoneNumFormListener listener) {
        this.viewParent = (ViewGroup) parent;
        this.listener = listener;

        // Initialize the wizard
        wizardForm = new WizardForm(viewParent, parent.getContext());

        // Label, description and error texts all come from the parent view's resources.
        final Resources res = parent.getResources();
        // Wizard first page
        {
            // Phone number input field
            inputPhoneNum = new WizardField(WizardForm.FIELD_TYPE_NUMBER_PHONE);
            inputPhoneNum.setLocale(MarketplaceHelper.getDefaultLocale());
            inputPhoneNum.setIcon(6);
            inputPhoneNum.setLabel(res.getString(R.string.enter_phone));
            inputPhoneNum.setDescription(res.getString(R.string.ready_to_call));
            wizardForm.setFirstField(inputPhoneNum);
        }

        // Default confirm label for wizard
        wizardForm.setDefaultActionLabel(res.getString(android.R.string.ok));
        // Listen for wizard events
        wizardForm.setWizardListener(this);
        // Show Wizard
        wizardForm.showWizard();

    }

    /**
     * The new form is not kept here; it stays reachable through the wizard, which holds it as its
     * listener.
     */
    public static void invokeWizard(View parent, OtherPhoneNumFormListener listener) {
        new OtherPhoneNumForm(parent, listener);
        PerformanceHelper.stop(PerformanceConstants.TIME_LAUNCH_OTHER_PHONE_NO);
    }

    @Override
    public boolean validateField(WizardField field) {
        // A field is valid exactly when normalization gives a non-null value.
        return (getValidatedValue(field.getCurrentValue()) != null);
    }

    /**
     * Returns the error message for a field that failed validation.
     * 
     * @param field Field that failed validation.
     */
    @Override
    public String getValidateErrorMessage(WizardField field) {
        // One message covers every failure, whether length or leading digits.
        return viewParent.getResources().getString(R.string.invalid_phone_num);
    }

    /**
     * Passes the validated phone number to the listener.
     */
    @Override
    public boolean submitForm() {
        // The value is normalized again rather than reused from validation, so the listener gets
        // digits only.
        final String phoneNum = getValidatedValue(inputPhoneNum.getCurrentValue());
        if (phoneNum != null && !phoneNum.isEmpty()) {
            // For example, "+1 (234) 567-8900" strips to 12345678900 and is stored as 2345678900.
            PhonePreference pref = new PhonePreference(viewParent.getContext(), phoneNum);
            if (listener != null)
                listener.onComplete(pref);
            return true;

        }
        return false;
    }

    @Override
    public WizardField getSubmitErrorField() {
        // Submission can fail only through validation, so no field or message is reported here.
        return null;
    }

    @Override
    public String getSubmitErrorMessage() {
        return null;
    }

    @Override
    public void cancelForm() {
    }

    private String getValidatedValue(String value) {
        String newValue = null;
        String strippedVal = removeNonNumericChars(value);
        if (strippedVal != null && !strippedVal.isEmpty()) {

            final int phoneNumLen = strippedVal.length();
            Locale region = MarketplaceHelper.getDefaultLocale();
            if (Locale.US.equals(region)) {
                // US numbers must be 10 digits not starting with 1, or 11 digits starting with 1
                // whose second digit is not 1; the leading 1 is dropped. For example, 11234567890
                // and any 9-digit string are rejected.
                if (((phoneNumLen == 10) && (strippedVal.charAt(0) != '1'))
                        || ((phoneNumLen == 11) && (strippedVal.charAt(0) == '1' && (strippedVal.charAt(1) != '1')))) {
                    newValue = (phoneNumLen == 11) ? strippedVal.substring(1) : strippedVal;
                }
                else {
                    Logger.i(this, "Invalid US phone number, Length:" + phoneNumLen);
                }
            }
            else {
                // The regex removes leading zeros but keeps a final zero, for example 00123
                // becomes 123. The length test uses the digit count before removal, so 0012 (4
                // digits) passes as 12, while 999 fails.
                Logger.i(this, "getValidatedValue, validation for non-US region locale : " + region + " , length :"
                        + phoneNumLen);

                // remove leading zeroes
                newValue = strippedVal.replaceFirst("^0+(?!$)", "");

                // validate
                if (newValue.replaceFirst("^0+(?!$)", "").isEmpty() || phoneNumLen <= 3) {

                    Logger.w(this, "Invalid non-US phone number, Length:" + phoneNumLen);
                    newValue = null;
                }
            }
        }
        return newValue;
    }

    private String removeNonNumericChars(String phoneNum) {
        String newValue = null;
        // Null or empty input returns null, which getValidatedValue treats as invalid.
        if (phoneNum != null && !phoneNum.isEmpty()) {
            // replace all non-numeric chracters
            newValue = phoneNum.replaceAll("[^0-9]", "");
        }
        return newValue;
    }

}
