package com.amazon.tv.view.inputmethod;

import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import com.amazon.tv.util.Provider;

import java.util.Date;
import java.util.Locale;

/**
 * Holds one step of an input wizard, including its type, limits, options and the Back, Next and
 * Advance links between fields. Changes made through most setters raise a modified flag that
 * callers clear with clearModifications().
 */
public class WizardField {
    private EditText mInputField;
    private int mType;
    private int mFieldIcon = 0;
    private int mMinimumCharacters = -1;
    private int mMaximumCharacters = -1;
    private int mImageId = 0;
    private Date[] mInitialDates = null;
    private boolean[] mEnablePickers = null;
    private boolean mIs24HourView = false;
    private boolean mModified = false;
    private boolean mVisited = false;
    private String[] mPickerTitles = null;
    private String[] mOptions = null;
    private WizardField[] mOptionNextFields;
    private String mLabel = "";
    private String mDatePattern = "";
    private String mDescription = "";
    private String mHint = "";
    private String mValue = "";
    private String mImagePackageName = "";
    private WizardField mBackField, mNextField, mAdvanceField;
    private TextWatcher mTextWatcher = null;
    private Locale mLocale = Locale.getDefault();
    /**
     * Resolves the locale on each call rather than capturing it at construction, so the phone
     * watcher sees locales set later through setLocale().
     */
    private final Provider<Locale> mProvider = new Provider<Locale>() {
        @Override
        public Locale provideValue() {
            return getLocale();
        }
    };

    public WizardField(int type) {
        this(type, "");
    }

    public WizardField(int type, String value) {
        this(type, null, value);
    }

    public WizardField(final int type, final String[] options) {
        this(type, options, "");
    }

    public WizardField(final int type, final String[] options, final String value) {
        mType = type;
        mValue = value;
        // Non-empty options mark a new field as modified right away. A null or empty list leaves
        // mOptionNextFields null, which the option-next methods check for.
        setOptions(options);
    }

    /**
     * Getters and Setters
     */

    /**
     * Returns the field type.
     *
     * @return a field type number.
     */
    public int getType() {
        return mType;
    }

    /**
     * Returns the {@link android.text.InputType} of the field.
     *
     * @return a bitmask.
     */
    public int getInputType() {
        int inputType = InputType.TYPE_CLASS_TEXT;

        // The NUMBER, NUMBER_DECIMAL and NUMBER_PASSWORD types replace the text class instead of
        // adding to it, because a number variation only means something with TYPE_CLASS_NUMBER.
        // TEXT_PASSWORD and TEXT_EMAIL add a variation to the text class, and any other type
        // stays plain text.
        switch (getType()) {
            case WizardForm.FIELD_TYPE_TEXT_PASSWORD:
                inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case WizardForm.FIELD_TYPE_TEXT_EMAIL:
                inputType |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case WizardForm.FIELD_TYPE_NUMBER:
            case WizardForm.FIELD_TYPE_NUMBER_DECIMAL:
                inputType = InputType.TYPE_CLASS_NUMBER;
                break;
            case WizardForm.FIELD_TYPE_NUMBER_PASSWORD:
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                break;
            default:
                break;
        }

        return inputType;
    }


    /**
     * Returns the field's {@link android.widget.EditText}.
     *
     * @return An EditText (or subclass), or null if none was set.
     */
    public EditText getInputField() {
        return mInputField;
    }

    /**
     * Sets the field's {@link android.widget.EditText} to be used for text-based field types.
     */
    void setInputField(EditText field) {
        mInputField = field;
    }

    /**
     * Sets the field to a particular data type for the keyboard.
     *
     * @param fieldType A field type value.
     */
    public void setType(int fieldType) {
        // Unlike the other setters, this marks the field modified even when the type is unchanged.
        mType = fieldType;
        setModified();
    }

    /**
     * Identifies if this field was visited.
     */
    void setVisited( boolean on) {
        mVisited = on;
    }

    boolean isVisited() {
        return mVisited;
    }
    /**
     * Returns the field icon
     *
     * @return an icon value
     */
    public int getIcon() {
        return mFieldIcon;
    }

    /**
     * Selects the field icon to display
     *
     * @param icon An icon value
     */
    public void setIcon(int icon) {
        if (mFieldIcon != icon) {
            mFieldIcon = icon;
            setModified();
        }
    }

    /**
     * Gets the minimum number of characters that must be entered before form submission is allowed.
     * A value of 0 (or less) indicates the field is not required.
     *
     * @return An integer.
     */
    public int getMinimumCharacters() {
        return mMinimumCharacters;
    }

    /**
     * Sets the field to require a minimum number of characters. Once this field is set to 0 or less,
     * the field is considered optional.
     *
     * @param count An integer. Anything less than one (the default is -1) makes the field optional.
     */
    public void setMinimumCharacters(int count) {
        if (count != mMinimumCharacters) {
            mMinimumCharacters = count;
            setModified();
        }
    }

    /**
     * Gets the maximum number of characters allowed in the field.
     *
     * @return An integer.
     */
    public int getMaximumCharacters() {
        return mMaximumCharacters;
    }

    /**
     * Sets a maximum limit on the number of characters that can be entered into the field.
     *
     * @param count An integer.
     */
    public void setMaximumCharacters(int count) {
        if (count != mMaximumCharacters) {
            mMaximumCharacters = count;
            setModified();
        }
    }

    /**
     * Returns whether the field is optional (true) or required (false).
     *
     * @return True if the field may be left empty.
     */
    public boolean getAllowEmpty() {
        // The default minimum of -1 makes a new field optional.
        return getMinimumCharacters() <= 0;
    }

    /**
     * Allows the field to be required (false) or optional (true).
     *
     * @param on True to allow the field to be empty. False forces user input.
     */
    public void setAllowEmpty(boolean on) {
        // This only acts when the optional/required state flips. A required field with a minimum
        // of 5 keeps 5 on setAllowEmpty(false). On setAllowEmpty(true) the minimum drops to 0, and
        // the old minimum is lost.
        if (getAllowEmpty() != on)
            setMinimumCharacters(on ? 0 : 1);
    }

    /**
     * Returns the extra icon that should appear within the {@link android.widget.EditText}.
     *
     * @return the icon name, or an empty String if there is none.
     */
    String getInputExtraIcon() {
        String iconName = "";

        switch (getIcon()) {
            case WizardForm.FIELD_ICON_WIFI:
                iconName = AmazonKeyboardView.InputExtras.KEYBOARD_LABEL_ICON_WIFI;
                break;
            case WizardForm.FIELD_ICON_WIFI_LOCKED:
                iconName = AmazonKeyboardView.InputExtras.KEYBOARD_LABEL_ICON_WIFI_LOCKED;
                break;
            case WizardForm.FIELD_ICON_EMAIL:
                iconName = AmazonKeyboardView.InputExtras.KEYBOARD_LABEL_ICON_EMAIL;
                break;
            case 7:
                iconName = AmazonKeyboardView.InputExtras.KEYBOARD_LABEL_ICON_CREDIT_CARD;
                break;
        }

        // If we didn't figure out an icon, use a default for the field type.
        if ( iconName.isEmpty() ) {
            switch (getType()) {
                case WizardForm.FIELD_TYPE_TEXT_EMAIL:
                    iconName = AmazonKeyboardView.InputExtras.KEYBOARD_LABEL_ICON_EMAIL;
                    break;
                case WizardForm.FIELD_TYPE_NUMBER_CREDIT_CARD:
                    iconName = AmazonKeyboardView.InputExtras.KEYBOARD_LABEL_ICON_CREDIT_CARD;
                    break;
            }
        }

        return iconName;
    }

    /**
     * Returns the label for the input field.
     *
     * @return A String.
     */
    public String getLabel() {
        return mLabel;
    }

    /**
     * Sets the label for the input field.
     *
     * @param label A String.
     */
    public void setLabel(String label) {
        if ( !mLabel.equals(label)) {
            mLabel = label;
            setModified();
        }
    }

    /**
     * Sets the format pattern of the date shown within the input field.
     *
     * @param datePattern A String full of format characters
     */
    public void setDatePattern(String datePattern) {
        // Date pattern, 24-hour view, picker settings, image and field links are set without
        // marking the field modified.
        mDatePattern = datePattern;
    }

    /**
     * Returns the format pattern of the date shown within the input field.
     *
     * @return A String full of format characters
     */
    public String getDatePattern() {
        return mDatePattern;
    }

    /**
     * Specify (true) or not (false) that the time picker should show 24 hours. The default (false)
     * shows a 12-hour format with AM and PM values.
     *
     * @param is24HourView True to show 24 hours, false for 12 hour with AM and PM fields.
     */
    public void setIs24HourView(boolean is24HourView) {
        mIs24HourView = is24HourView;
    }

    /**
     * Returns (true) or not (false) that the time picker should show 24 hours. The default (false)
     * shows a 12-hour format with AM and PM values.
     *
     * @return True to show 24 hours, false for 12 hour with AM and PM fields.
     */
    public boolean getIs24HourView() {
        return mIs24HourView;
    }

    /**
     * Sets the initial {@link Date dates} shown by the date and time pickers. A copy of the array is kept.
     *
     * @param initialDates the initial {@link Date dates} shown by the pickers.
     */
    public void setInitialDates(Date[] initialDates) {
        // The array is copied but the Date objects are shared with the caller. The getter returns
        // the stored array itself.
        mInitialDates = initialDates.clone();
    }

    /**
     * Gets the initial {@link Date dates} shown by the date and time pickers.
     *
     * @return Array of initial {@link Date dates}, or null if none were set.
     */
    public Date[] getInitialDates() {
        return mInitialDates;
    }

    /**
     * Sets values that enable or disable the {@link android.widget.DatePicker} and
     * {@link android.widget.TimePicker}. A copy of the array is kept.
     *
     * @param enablePickers Array of boolean values that control if the pickers are enabled or not.
     */
    public void setEnablePickers(boolean[] enablePickers) {
        mEnablePickers = enablePickers.clone();
    }

    /**
     * Gets values that indicate if the {@link android.widget.DatePicker} and
     * {@link android.widget.TimePicker} are enabled.
     *
     * @return Array of boolean values, or null if none were set.
     */
    public boolean[] getEnablePickers() {
        return mEnablePickers;
    }

    /**
     * Sets titles for the {@link android.widget.DatePicker} and {@link android.widget.TimePicker}.
     * A copy of the array is kept.
     *
     * @param pickerTitles An array of Strings used as titles for the pickers.
     */
    public void setPickerTitles(String[] pickerTitles) {
        mPickerTitles = pickerTitles.clone();
    }

    /**
     * Gets titles for the {@link android.widget.DatePicker} and {@link android.widget.TimePicker}.
     *
     * @return An array of Strings, or null if none were set.
     */
    public String[] getPickerTitles() {
        return mPickerTitles;
    }

    /**
     * Returns the field type.
     *
     * @return a field type number.
     * @see #getType()
     */
    @Deprecated
    public int getFieldType() {
        return mType;
    }

    /**
     * Returns the description for the wizard field.
     *
     * @return A String.
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Sets the description for the wizard field.
     *
     * @param description A String.
     */
    public void setDescription(String description) {
        if ( !mDescription.equals(description)) {
            mDescription = description;
            setModified();
        }
    }

    /**
     * Returns the input hint for the wizard field.
     *
     * @return A String.
     */
    public String getHint() {
        return mHint;
    }

    /**
     * Sets the input hint text for the wizard field.
     *
     * @param hint A String.
     */
    public void setHint(String hint) {
        if ( !mHint.equals(hint)) {
            mHint = hint;
            setModified();
        }
    }

    /**
     * Returns a set of options to present as suggestions.
     *
     * @return A String array.
     */
    public String[] getOptions() {
        return mOptions;
    }

    /**
     * Returns the number of options to present as suggestions.
     *
     * @return The option count
     */
    public int getOptionsCount() {
        return mOptions != null ? mOptions.length : 0;
    }

    /**
     * Sets or clears a list of options to present as suggestions. When the list changes, the
     * per-option next fields are reset.
     *
     * @param options A String array (null to clear the list).
     */
    public void setOptions(final String[] options) {
        int numOptions = options == null ? 0 : options.length;
        boolean isDifferent = numOptions != (mOptions == null ? 0 : mOptions.length);

        // Options are compared by count first, then in order, so the same strings in a different
        // order count as a change.
        if ( !isDifferent ) {
            for (int i = 0; i < numOptions; i++) {
                if ( !options[i].equals(mOptions[i]) ) {
                    isDifferent = true;
                    break;
                }
            }
        }

        // A change resets every per-option next field, even for options whose text did not change.
        // Passing an equal list keeps the existing links and does not mark the field modified.
        if ( isDifferent ) {
            // Keep a copy so later changes to the caller's array do not affect this field
            mOptions = numOptions == 0 ? null : options.clone();
            mOptionNextFields = new WizardField[numOptions];
            setModified();
        }
    }

    /**
     * Sets the field to which focus shall advance when the given option is selected.
     *
     * @param option The zero-based option.
     * @param nextField The field to which focus shall advance.
     */
    public void setOptionNext(int option, WizardField nextField) {
        // Out-of-range or negative options are silently ignored.
        if ( mOptionNextFields != null && option >= 0 && option < mOptionNextFields.length ) {
            mOptionNextFields[option] = nextField;
        }
    }

    /**
     * Returns the next field to which focus shall advance
     *
     * @param option The currently selected option.
     * @return The field to which focus shall advance at the specified option.
     */
    public WizardField getOptionNextField(int option) {
        // Returns null when no options were set or the option is out of range.
        WizardField next = null;
        if ( mOptionNextFields != null ) {
            if ( option >= 0 && option < mOptionNextFields.length ) {
                next = mOptionNextFields[option];
            }
        }
        return next;
    }

    /**
     * Gets the current option (if available).
     *
     * @return Returns zero-based location of current option (or -1 if there is no matching option).
     */
    public int getCurrentOption() {
        int option = -1;

        if (mOptions != null) {
            // Matches the text currently in the EditText, not the stored mValue. With duplicate
            // options the first match wins.
            String currentValue = getCurrentValue();
            int numOptions = mOptions.length;

            // See if the field has a matching option.
            for (int x = 0; x < numOptions; x++) {
                if (mOptions[x].equals(currentValue)) {
                    option = x;
                    break;
                }
            }
        }
        return option;
    }

    /**
     * Gets the value for this field.
     *
     * @return A String.
     */
    public String getValue() {
        return mValue;
    }

    /**
     * Set the value for this field.
     */
    public void setValue(String value) {
        if (!value.equals( mValue)){
            mValue = value;
            setModified();
        }
    }

    /**
     * Did values change within this field (a type, icon, label, etc?)
     */
    public boolean isModified() {
        return mModified;
    }

    /**
     * Only resets the flag. Values set earlier are kept.
     */
    public void clearModifications() {
        mModified = false;
    }

    private void setModified() {
        mModified = true;
    }

    /**
     * Gets the package name of the Context used to select the image.
     *
     * @return a package name
     */
    public String getImagePackageName() {
        return mImagePackageName;
    }

    /**
     * Selects the image to display, local to the package of the given context.
     *
     * @param context The context whose package holds the image.
     * @param imageId The image id.
     */
    public void setImage(final Context context, int imageId) {
        // The image id is only meaningful against this package, so both are stored together.
        mImagePackageName = context.getPackageName();
        mImageId          = imageId;
    }

    /**
     * Returns the image id that is local to the package returned by {@link #getImagePackageName()}.
     *
     * @return an int, the image id for the view.
     */
    public int getImageId() {
        return mImageId;
    }

    /**
     * Returns the current value entered in the field.
     */
    public String getCurrentValue() {
        String value = null;

        // Value is only defined when an input field is set.
        if (getInputField() != null) {
            value = getInputField().getText().toString();
        }

        return value;
    }



    /**
     * Returns the previous field to advance to if the 'Back' key is pressed.
     *
     * @return a WizardField, the previous field to advance to if the 'Back' key is pressed.
     */
    public WizardField getBackField() {
        return mBackField;
    }

    /**
     * Sets the previous field to advance to if the 'Back' key is pressed.
     */
    public void setBackField( WizardField backField) {
        mBackField = backField;
    }

    /**
     * Returns the next field to advance to when enter is pressed.
     *
     * @return a WizardField, the next field to advance to when enter is pressed.
     */
    public WizardField getNextField() {
        return mNextField;
    }

    /**
     * Sets the next field to advance to when enter is pressed.
     */
    public void setNextField( WizardField nextField) {
        mNextField = nextField;
    }

    /**
     * Creates and sets the next field to advance to when enter is pressed.
     */
    public WizardField createNextField( int fieldType) {
        // The new field starts with an empty value and no back link. The caller sets its back
        // field if needed.
        WizardField next = new WizardField( fieldType);
        setNextField( next);
        return next;
    }

public WizardField getAdvanceField()                                               { return mAdvanceField;    }
                public void setAdvanceField( WizardField field)                      { mAdvanceField = field;   }
                /**
                 * Works like createNextField() but for the Advance link, and leaves the Next link
                 * unchanged.
                 */
                public WizardField createAdvanceField( int fieldType)                { WizardField advance = new WizardField( fieldType); setAdvanceField( advance); return advance; }

    public void setLocale( Locale l)
    {
        mLocale = l;
          // Tells the provider's listeners about the new locale so an existing formatting watcher
          // can react without being recreated.
          mProvider.notifyChange(l);
      }

      public Locale getLocale()
      {
        return mLocale;
    }


    public void setTextWatcher(TextWatcher textWatcher) {
        this.mTextWatcher = textWatcher;
    }
    /**
     * The watcher is created once and cached, so a later setType() does not replace it. Types
     * other than NUMBER_PHONE and NUMBER_CREDIT_CARD get null unless a watcher was set.
     */
    public TextWatcher getTextWatcher() {
        if ( mTextWatcher == null ) {
            switch (getType()) {
                case WizardForm.FIELD_TYPE_NUMBER_PHONE:
                    mTextWatcher = new SimplePhoneFormattingTextWatcher(mProvider);
                    break;
                case WizardForm.FIELD_TYPE_NUMBER_CREDIT_CARD:
                    mTextWatcher = new CreditCardFormattingTextWatcher();
                    break;
            }
        }
        return mTextWatcher;
    }
}
