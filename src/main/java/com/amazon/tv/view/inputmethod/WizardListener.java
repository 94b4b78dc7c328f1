package com.amazon.tv.view.inputmethod;

/**
 * Callbacks a {@link WizardForm} makes while the user moves through its fields.
 */
public interface WizardListener {

    /**
     * Returns true when the field's current value may be accepted.
     */
    boolean validateField(WizardField field);

    /**
     * Returns the message shown for a field that failed {@link #validateField(WizardField)}.
     */
    String getValidateErrorMessage(WizardField field);

    /**
     * Called after the last field; returns false to keep the wizard open.
     */
    boolean submitForm();

    /**
     * Returns the field to show the submit error on, or null for the field that submitted.
     */
    WizardField getSubmitErrorField();

    /**
     * Returns the message shown when {@link #submitForm()} failed.
     */
    String getSubmitErrorMessage();

    /**
     * Called when the user backs out of the first field.
     */
    void cancelForm();
}
