/*
 * Drives a multi-step input form through a custom on-screen keyboard: each WizardField gets a
 * hidden EditText inside a zero-size container, and that EditText's input extras bundle carries
 * the keyboard's settings (labels, hints, limits, layout type, field number and count, error
 * text). setFirstField must run first: it creates the EditTexts by walking the next, advance and
 * option links, then numbers the fields. showWizard then makes the container visible, focuses a
 * field and creates the audio manager that later actions use. Keyboard actions arrive in
 * onEditorAction, which validates, moves to the advance, back, option or next field and renumbers
 * along the path taken; at the end of a chain it saves every field's text and asks the listener to
 * submit. All traversals share one visited flag per field, so each walk clears the flags when it
 * is done.
 */
package com.amazon.tv.view.inputmethod;

import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.amazon.tv.audio.LauncherAudioManager;
import com.amazon.tv.uilibrary.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class WizardForm implements TextView.OnEditorActionListener {

    public static final int FIELD_ICON_NONE = 0;
    public static final int FIELD_ICON_WIFI = 1;
    public static final int FIELD_ICON_WIFI_LOCKED = 2;
    public static final int FIELD_ICON_EMAIL = 3;
    public static final int FIELD_ICON_CREDIT_CARD = 4;

    /**
     * Compared against WizardField.getType(); redefineFieldExtras picks the keyboard layout from
     * these, and the plain text, password, email, number, decimal and numeric password types get
     * no keyboardType entry there.
     */
    public static final int FIELD_TYPE_TEXT = 0;
    public static final int FIELD_TYPE_TEXT_PASSWORD = 1;
    public static final int FIELD_TYPE_TEXT_EMAIL = 2;
    public static final int FIELD_TYPE_NUMBER = 3;
    public static final int FIELD_TYPE_NUMBER_DECIMAL = 4;
    public static final int FIELD_TYPE_NUMBER_PASSWORD = 5;
    public static final int FIELD_TYPE_NUMBER_PHONE = 6;
    public static final int FIELD_TYPE_NUMBER_CREDIT_CARD = 7;
    public static final int FIELD_TYPE_NUMBER_IP = 8;
    public static final int FIELD_TYPE_STATIC_OPTIONS = 9;
    public static final int FIELD_TYPE_CONFIRMATION = 10;
    public static final int FIELD_TYPE_INFORMATION = 11;
    public static final int FIELD_TYPE_DATE_TIME_PICKER = 12;

    private final Context mContext;
    /**
     * Maps each EditText this form created to its field, filled by createInputField and emptied by
     * clearFields; it is how onEditorAction finds the field behind an action and how checkSubmit
     * tells whether an error field belongs to this form.
     */
    private final HashMap<EditText, WizardField> mFieldsMap;
    private final ViewGroup mContainer;
    /**
     * Back label sent to the keyboard for the head field and for any field without a back field,
     * where going back cancels the form.
     */
    private final String mFirstBackButtonLabel;

    private String mDefaultActionLabel = null;  // Or null if there's no special action label
    /**
     * Start of the form; going back from it cancels instead of navigating, even if it has a back
     * field.
     */
    private WizardField mHeadField;
    /**
     * Field that has the keyboard; set by setFirstField, showWizard and restartEditor, and used by
     * hideWizard for its window token.
     */
    private WizardField mCurrentField;
    private WizardListener mWizardListener;

    /**
     * Created anew on each showWizard and released in hideWizard; the validation, submit and
     * success paths call it without a null check, so editor actions expect showWizard to have run.
     */
    private LauncherAudioManager mAudioManager;

    public WizardForm(ViewGroup parent, Context context) {
        mContext = context;
        // Inflated without a parent, then added at index 0 with zero width and height, so its
        // EditTexts can hold focus and feed the soft keyboard without being seen; it stays GONE
        // until showWizard.
        mContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.wizard_container, null);
        parent.addView(mContainer, 0, 0);
        mContainer.setVisibility(View.GONE);
        mFirstBackButtonLabel = mContext.getResources().getString(R.string.key_label_first_back);
        mFieldsMap = new HashMap<EditText, WizardField>();
    }

    /**
     * Saves the label used when a {@link WizardField} does not have any more fields following it,
     * except null
     */
    public void setDefaultActionLabel(String label) {
        // Only the ends of chains reachable from the head are relabelled; defineFieldActionLabel
        // marks fields visited, so the flags are cleared afterwards for the next traversal.
        mDefaultActionLabel = label;
        if (mHeadField != null) {
            defineFieldActionLabel(mHeadField);
            clearVisitedFields();
        }
    }

    public String getDefaultActionLabel() {
        return mDefaultActionLabel;
    }

    public void setWizardListener(WizardListener listener) {
        mWizardListener = listener;
    }

    public WizardListener getWizardListener() {
        return mWizardListener;
    }

    /**
     * clearFields drops the EditTexts of any earlier form, so every field reachable from the one
     * passed here gets a new EditText, and numbering starts at 1 for it.
     */
    public void setFirstField(WizardField field) {
        clearFields();
        mHeadField = field;
        mCurrentField = field;

        // Defined the arrow labels depending where the start point of the form is
        defineField(mHeadField);
        //Reset the visited flags for the forward fields numbering
        clearVisitedFields();
        // generateFieldNumbers needs the EditTexts made by defineField and would stop early at
        // fields defineField left visited, which is why the flags are cleared between the two
        // walks.
        generateFieldNumbers(mHeadField, 1);
        clearVisitedFields();
    }

    private void clearVisitedFields() {
        // Reset the visited flag of every field
        Iterator<Map.Entry<EditText, WizardField>> entries = mFieldsMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<EditText, WizardField> entry = entries.next();
            entry.getValue().setVisited(false);
        }
    }

    private void clearFields(){
        // Clear all fields already define
        Iterator<Entry<EditText, WizardField>> entries = mFieldsMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<EditText, WizardField> entry = entries.next();
            WizardField field = entry.getValue();
            field.setVisited(false); //Reset the visited flag for the next form
            // Detaching the EditText lets createInputField build a new one if the same field
            // object is used in the next form.
            field.setInputField(null);
        }
        mContainer.removeAllViews();
        mFieldsMap.clear();
    }

    /**
     * Prepare the inputExtras for AmazonKeyboard
     * @param field entry fields values
     */
    private void redefineFieldExtras(WizardField field){
        // A field that reports no modification keeps its existing extras untouched, including the
        // back, next and advance entries set below.
        if (field.isModified()) {
            EditText inputField = field.getInputField();
            if (inputField != null) {
                // A confirmation field shows its value as read-only text, so its EditText is
                // refilled from the stored value each time the extras are rebuilt.
                if (field.getType() == FIELD_TYPE_CONFIRMATION) {
                    inputField.setText(field.getValue());
                }

                // getInputExtras(true) creates the bundle when the EditText has none; the keyboard
                // reads these keys from it when input starts on the field.
                Bundle extras = inputField.getInputExtras(true);
                if (extras != null) {
                    extras.putString(AmazonKeyboardView.InputExtras.KEYBOARD_LABEL_ICON, field.getInputExtraIcon());
                    extras.putInt(AmazonKeyboardView.InputExtras.KEYBOARD_MINIMUM_CHAR_COUNT, field.getMinimumCharacters());
                    extras.putInt(AmazonKeyboardView.InputExtras.KEYBOARD_MAXIMUM_CHAR_COUNT, field.getMaximumCharacters());
                    extras.putString(AmazonKeyboardView.InputExtras.KEYBOARD_LABEL, field.getLabel());
                    extras.putString(AmazonKeyboardView.InputExtras.KEYBOARD_DESCRIPTION, field.getDescription());
                    extras.putString(AmazonKeyboardView.InputExtras.KEYBOARD_HINT, field.getHint());

                    switch(field.getType()) {
                        case FIELD_TYPE_NUMBER_IP:
                            extras.putString("keyboardType", AmazonKeyboard.LayoutType.IP.toString());
                            break;
                        case FIELD_TYPE_NUMBER_CREDIT_CARD:
                            extras.putString("keyboardType", AmazonKeyboard.LayoutType.NUMERIC.toString());
                            break;
                        case FIELD_TYPE_NUMBER_PHONE:
                            extras.putString("keyboardType", AmazonKeyboard.LayoutType.NUMERIC.toString());
                            break;
                        case FIELD_TYPE_CONFIRMATION:
                            extras.putString("keyboardType", AmazonKeyboard.LayoutType.READ_ONLY.toString());
                            break;
                        case FIELD_TYPE_INFORMATION:
                            extras.putString(AmazonKeyboardView.InputExtras.KEYBOARD_IMAGE_PACKAGE_NAME, field.getImagePackageName());
                            extras.putInt(AmazonKeyboardView.InputExtras.KEYBOARD_IMAGE_ID, field.getImageId());
                            extras.putString("keyboardType", AmazonKeyboard.LayoutType.INFORMATION.toString());
                            break;
                        case FIELD_TYPE_DATE_TIME_PICKER:
                            extras.putString(AmazonKeyboardView.InputExtras.KEYBOARD_DATE_PATTERN, field.getDatePattern());
                            extras.putBooleanArray(AmazonKeyboardView.InputExtras.KEYBOARD_ENABLE_PICKERS, field.getEnablePickers());
                            extras.putStringArray(AmazonKeyboardView.InputExtras.KEYBOARD_PICKER_TITLES, field.getPickerTitles());
                            extras.putBoolean(AmazonKeyboardView.InputExtras.KEYBOARD_IS_24HOUR_VIEW, field.getIs24HourView());
                            // Dates are stored as epoch milliseconds from Date.getTime; when there
                            // are no initial dates a null array is stored under the key.
                            long[] milliseconds = null;
                            Date[] dateObjects = field.getInitialDates();
                            if (dateObjects != null) {
                                milliseconds = new long[dateObjects.length];
                                for (int i = 0; i < dateObjects.length; i++) {
                                    milliseconds[i] = dateObjects[i].getTime();
                                }
                            }
                            extras.putLongArray(AmazonKeyboardView.InputExtras.KEYBOARD_INITIAL_DATES, milliseconds);
                            extras.putString("keyboardType", AmazonKeyboard.LayoutType.DATE_TIME_PICKER.toString());
                            // falls through to also pass the options
                        case FIELD_TYPE_STATIC_OPTIONS:
                            if (field.getOptions() != null) {
                                extras.putStringArray(AmazonKeyboardView.InputExtras.KEYBOARD_FIELD_OPTIONS, field.getOptions());
                            }
                            break;
                    }
                    // The head field always gets the first-back label, even if it has a back
                    // field, because back from the head cancels the form; elsewhere removing the
                    // key leaves the keyboard's own back label.
                    if (field.getBackField() != null && field != mHeadField) {
                        extras.remove("backLabel");
                    } else {
                        extras.putString("backLabel", mFirstBackButtonLabel);
                    }

                    // An options field counts as having a next step if its plain next link or any
                    // option leads somewhere; for example, if only the second option has a field,
                    // no action label is set.
                    if (field.getType() == FIELD_TYPE_STATIC_OPTIONS && field.getOptions() != null) {
                        boolean hasNextField = false;
                        for (int i = 0, optLen = field.getOptionsCount(); i < optLen; i++) {
                            if (field.getOptionNextField(i) != null){
                                hasNextField = true;
                                break;
                            }
                        }
                        if (hasNextField || field.getNextField() != null) {
                            extras.remove("nextLabel");  //Let Amazon keyboard set the entry label if remove
                        } else {
                            extras.putString("nextLabel", mDefaultActionLabel);
                        }
                    } else if (field.getNextField() != null) {
                        extras.remove("nextLabel");
                    } else {
                        extras.putString("nextLabel", mDefaultActionLabel);
                    }

                    // True only when the field has an advance field, matching the advance branch
                    // in onEditorAction.
                    if (field.getAdvanceField() != null) {
                        extras.putBoolean("advanceVisible", true);
                    } else {
                        extras.putBoolean("advanceVisible", false);
                    }
                }
            }
        }
    }

    /**
     * Create an EditText field to use with the Software Keyboard
     * @param field form field
     */
    private void createInputField(WizardField field) {
        // Runs once per field per form: a field that still holds an EditText keeps it with its
        // listener and text watcher, and restartEditor is what reapplies the input type later.
        if (field.getInputField() == null) {
            EditText inputField = new EditText(mContext);
            inputField.setOnEditorActionListener(this);
            inputField.setInputType(field.getInputType());

            TextWatcher tw = field.getTextWatcher();
            if (tw != null) {
                inputField.addTextChangedListener(tw);
            }
            // Without this entry onEditorAction would ignore the field's actions and checkSubmit
            // would not accept it as an error field.
            mFieldsMap.put(inputField, field);
            mContainer.addView(inputField);
            field.setInputField(inputField);
        }
    }

    /**
     * Depth-first walk over the next, advance and every option link; the visited flag, set before
     * recursing, stops loops and shared fields from being set up twice. Each field's extras are
     * built when it is reached and depend only on its links, not on the followers' EditTexts.
     */
    private void defineField(WizardField field) {
        createInputField(field);
        redefineFieldExtras(field);
        field.setVisited(true);

        if (field.getNextField() != null && !field.getNextField().isVisited()) {
            defineField(field.getNextField());
        }

        if (field.getAdvanceField() != null && !field.getAdvanceField().isVisited()) {
            defineField(field.getAdvanceField());
        }

        for (int i = 0, optLen = field.getOptionsCount(); i < optLen; i++) {
            WizardField optField = field.getOptionNextField(i);
            if (optField != null && !optField.isVisited()) {
                defineField(optField);
            }
        }
    }

    /**
     * Used when the next field was already numbered: the total becomes this field's position, plus
     * one for the next field, plus the fields after it. Example: at counter 4, a next field stored
     * as number 2 of 5 gives 5 - 2 + 4 + 1 = 8. It applies only while total still equals counter
     * and both stored values are positive; otherwise total comes back unchanged.
     */
    private int getVisitedFieldCountNumbers(WizardField visitedField, int counter, int total) {
        int fieldTotal = total;
        if (counter >= total && visitedField != null && visitedField.getInputField() != null) {
            Bundle inputExtras = visitedField.getInputField().getInputExtras(true);
            if (inputExtras != null) {
                int fieldNumber = inputExtras.getInt(AmazonKeyboardView.InputExtras.KEYBOARD_FIELD_NUMBER, 0);
                int fieldCount = inputExtras.getInt(AmazonKeyboardView.InputExtras.KEYBOARD_FIELD_COUNT, 0);
                if (fieldNumber > 0 && fieldCount > 0) {
                    fieldTotal = fieldCount - fieldNumber + counter + 1;
                }
            }
        }
        return fieldTotal;
    }

    /**
     * Numbers one outgoing link of the field at fieldNumber and returns the total for that field,
     * either unchanged or set from this link.
     */
    private int defineNextFieldNumber(WizardField nextField, int fieldNumber, int total) {
        int newTotal = total;
        if (nextField != null) {
            if (nextField.isVisited()) {
                newTotal = getVisitedFieldCountNumbers(nextField, fieldNumber, newTotal);
            } else {
                int nextCounter = generateFieldNumbers (nextField, fieldNumber + 1);
                // Only the first branch that yields a total sets it. total still equals the
                // field's own number until then, so later branches get numbered but leave the
                // total alone.
                if (fieldNumber == total) {
                    newTotal = nextCounter;
                }
            }
        }
        return newTotal ;
    }

    /**
     * Numbers the field at counter and everything forward from it, and returns the count along its
     * first numbered branch. Each follower starts at counter + 1. Example: an options field at 2
     * whose first option leads to a two-field chain and whose second leads to a three-field chain
     * gets count 4, while the three-field branch, numbered 3 to 5, keeps its own count 5. Every
     * reachable field must already have an EditText.
     */
    public int generateFieldNumbers(WizardField field, int counter) {
        int count = counter;
        // Marked before following links, so a loop back here ends in getVisitedFieldCountNumbers
        // instead of recursing forever.
        field.setVisited(true);

        if (field.getType() == FIELD_TYPE_STATIC_OPTIONS) {
            for (int i = 0, optLen = field.getOptionsCount(); i < optLen; i++) {
                WizardField optField = field.getOptionNextField(i);
                count = defineNextFieldNumber(optField, counter, count);
            }
        }
        count = defineNextFieldNumber(field.getNextField(), counter, count);

        // Written after the followers are numbered, because count depends on them.
        Bundle inputExtras = field.getInputField().getInputExtras(true);
        if (inputExtras != null) {
            inputExtras.putInt(AmazonKeyboardView.InputExtras.KEYBOARD_FIELD_NUMBER, counter);
            inputExtras.putInt(AmazonKeyboardView.InputExtras.KEYBOARD_FIELD_COUNT, count);
        }

        // The advance field is numbered counter + 1, but unlike the next and option links it does
        // not change this field's count.
        if (field.getAdvanceField() != null && !field.getAdvanceField().isVisited()) {
            generateFieldNumbers(field.getAdvanceField(), counter + 1);
        }
        return count;
    }

    /**
     * Counts back along the back links from the last field, where fieldCount is this field's
     * distance from the end plus one, and returns the path length. Example: H <- X <- Y with Y
     * last: Y starts at 1, X at 2, H at 3; the walk stops at H, so all three get count 3 and
     * numbers 3 - 3 + 1 = 1, 3 - 2 + 1 = 2 and 3 - 1 + 1 = 3.
     */
    private int defineLookBackFieldNumbers(WizardField field, int fieldCount) {
        field.setVisited(true);
        int count = fieldCount;
        // Stops at the head, at a field with no back link, or at a field already counted, so a
        // loop in back links cannot recurse forever.
        if (field.getBackField() != null && field != mHeadField && !field.getBackField().isVisited()) {
            count = defineLookBackFieldNumbers(field.getBackField(), count + 1);
        }
        Bundle inputExtras = field.getInputField().getInputExtras(true);
        if (inputExtras != null) {
            inputExtras.putInt(AmazonKeyboardView.InputExtras.KEYBOARD_FIELD_COUNT, count);
            inputExtras.putInt(AmazonKeyboardView.InputExtras.KEYBOARD_FIELD_NUMBER, count - fieldCount + 1);
        }
        return count;
    }

    /**
     * Define the field numbers by walking forward to the last reachable field
     * and then counting back along the back fields
     * @param field field to start from
     */
    private void defineLookBackFieldNumbers(WizardField field) {
        field.setVisited(true);
        WizardField nextField = null;
        // An options field follows the currently chosen option first; if that yields no field, it
        // follows the first option that has one.
        if (field.getType() == FIELD_TYPE_STATIC_OPTIONS) {
            nextField = field.getOptionNextField(field.getCurrentOption());
            if (nextField == null) {
                // The loop body is empty: the update step fetches option i, and the condition
                // stops once a non-null field is found.
                for (int i = 0, optLen = field.getOptionsCount();
                        i < optLen && nextField == null; nextField = field.getOptionNextField(i), i++);
            }
        }
        if (nextField == null) {
            nextField = field.getNextField();
        }
        // A field that links to itself, or to a field already walked, counts back from itself
        // instead of recursing.
        if (nextField != null && !nextField.isVisited()) {
            defineLookBackFieldNumbers(nextField);
        } else {
            // Flags from the forward walk are cleared so the back walk can pass through those same
            // fields.
            clearVisitedFields();
            defineLookBackFieldNumbers(field, 1);
        }
        // Each recursion level clears the flags again on return, leaving none set for the next
        // traversal.
        clearVisitedFields();
    }

    /**
     * Labels only the ends of the next chain. Where a chain ends in options, only the first option
     * with a field is followed. A null label leaves earlier labels in place. Visited flags stop a
     * chain that loops back, so callers clear them after.
     */
    private void defineFieldActionLabel(WizardField field) {
        if (mDefaultActionLabel != null && !field.isVisited()) {
            field.setVisited(true);
            if (field.getNextField() == null) {
                boolean hasNextField = false;
                for (int i = 0, optLen = field.getOptionsCount(); i < optLen && !hasNextField; i++) {
                    WizardField optField = field.getOptionNextField(i);
                    if (optField != null) {
                        defineFieldActionLabel(optField);
                        hasNextField = true;
                    }
                }
                if (!hasNextField) {
                    // Requires the field to have an EditText, as defineField creates for every
                    // reachable field.
                    Bundle inputExtras = field.getInputField().getInputExtras(true);
                    if (inputExtras != null) {
                        inputExtras.putString("nextLabel", mDefaultActionLabel);
                    }
                }
            } else {
                defineFieldActionLabel(field.getNextField());
            }
        }
    }

    /**
     * Shows the form at the given field after clearing that field's error message.
     */
    public void showWizard(WizardField field) {
        showWizard(field, true);
    }

    /**
     * Starts at the head field set by setFirstField.
     */
    public void showWizard() {
        showWizard(mHeadField);
    }

    /**
     * A null or empty message leaves any error already stored on the field; erase is false, so
     * showWizard keeps it.
     */
    public void showWizardWithError(String errorMessage, WizardField field) {
        if (errorMessage != null && !errorMessage.isEmpty()) {
            setError(errorMessage, field);
        }
        showWizard(field, false);
    }

    public void showWizardWithError(String errorMessage) {
        showWizardWithError(errorMessage, mHeadField);
    }

    /**
     * Errors are set or cleared before the keyboard is shown, so it starts with the current
     * extras. resetInputFields refills every EditText from the saved values, which drops any text
     * typed since the last save.
     */
    protected void showWizard(WizardField field, boolean erase) {
        if (erase) {
            setError(null, field);
        }
        resetInputFields();
        mContainer.setVisibility(View.VISIBLE);
        field.getInputField().requestFocus();
        InputMethodManager mgr = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(field.getInputField(), 0);
        mCurrentField = field;
        // A new audio manager is made on each show, and hideWizard releases it.
        mAudioManager = new LauncherAudioManager(mContext);
    }

    protected void setError(String message, WizardField field) {
        EditText inputField = field.getInputField();
        if (inputField != null) {
            // Clearing with a null message does not create a bundle; if the EditText never had
            // one, nothing is stored.
            Bundle inputExtras = inputField.getInputExtras(message != null);
            if (inputExtras != null) {
                inputExtras.putString(AmazonKeyboardView.InputExtras.KEYBOARD_ERROR_MSG, message);
            }
        }
    }


    /**
     * The container is hidden in every case, but the soft input and the audio are released only
     * when the current field has an EditText.
     */
    public void hideWizard() {
        mContainer.setVisibility(View.GONE);
        if (mCurrentField != null && mCurrentField.getInputField() != null) {
            InputMethodManager mgr = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(mCurrentField.getInputField().getWindowToken(), 0);
            if (mAudioManager != null) {
                mAudioManager.cleanupAudioContext();
                mAudioManager = null;
            }
        }
    }

    /**
     * With no listener every field passes. On failure the message goes into the extras and
     * restartInput makes the keyboard restart on the same field so it shows the message; the
     * current field does not change.
     */
    private boolean checkValidation(WizardField field){
        boolean isValid = true;
        if (getWizardListener() != null){
            EditText inputField = field.getInputField();
            Bundle inputExtras = inputField.getInputExtras(true);
            isValid = getWizardListener().validateField(field);
            if (!isValid){
                mAudioManager.playErrorSound();
                inputExtras.putString(AmazonKeyboardView.InputExtras.KEYBOARD_ERROR_MSG, getWizardListener().getValidateErrorMessage(field));

                InputMethodManager mgr = (InputMethodManager) mContext.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                mgr.restartInput(inputField);
            }
        }
        return isValid;
    }

    /**
     * With no listener the form counts as submitted. On failure the error goes to the field the
     * listener names if its EditText is in this form's map, else to the field where next was
     * pressed, and restartEditor moves the keyboard there.
     */
    private boolean checkSubmit(WizardField field){
        boolean submitted = true;
        if (getWizardListener() != null){
            submitted = getWizardListener().submitForm();
            if (!submitted){
                mAudioManager.playErrorSound();
                WizardField errorField = getWizardListener().getSubmitErrorField();
                EditText inputField;
                if (errorField != null && errorField.getInputField() != null && mFieldsMap.containsKey(errorField.getInputField())) {
                    inputField = errorField.getInputField();
                } else {
                    inputField = field.getInputField();
                    errorField = field;
                }

                Bundle inputExtras = inputField.getInputExtras(true);
                inputExtras.putString(AmazonKeyboardView.InputExtras.KEYBOARD_ERROR_MSG, getWizardListener().getSubmitErrorMessage());

                restartEditor(errorField);
            }
        }
        return submitted;
    }

    /**
     * Rebuilds the extras, reapplies the input type and restarts input so the keyboard reloads the
     * bundle, including any numbering or error just written. A null field, or one without an
     * EditText, is ignored and the current field stays as it was.
     */
    private void restartEditor(WizardField field){

        EditText inputField = (field != null) ? field.getInputField() : null;
        if (inputField != null) {
            redefineFieldExtras(field);
            inputField.setInputType(field.getInputType());
            inputField.requestFocus();
            InputMethodManager mgr = (InputMethodManager) mContext.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            mgr.restartInput(inputField);
            mCurrentField = field;
        }
    }

    /**
     * Copies every EditText's text into its field, including fields off the path the user took; it
     * runs only just before submitting.
     */
    private void saveInputFields() {
        Iterator<Entry<EditText, WizardField>> entries = mFieldsMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<EditText, WizardField> entry = entries.next();
            EditText inputField = entry.getKey();
            WizardField field = entry.getValue();
            field.setValue(inputField.getText().toString());
        }
    }

    /**
     * Restore all field entries from the saved field values
     */
    private void resetInputFields() {
        Iterator<Entry<EditText, WizardField>> entries = mFieldsMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<EditText, WizardField> entry = entries.next();
            EditText inputField = entry.getKey();
            WizardField field = entry.getValue();
            inputField.setText(field.getValue());
        }
    }

    /**
     * Always returns true, so the action is consumed even for EditTexts not in this form.
     * UNSPECIFIED means advance, PREVIOUS means back, and any other action means next.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (mFieldsMap.containsKey(v)) {
            WizardField field = mFieldsMap.get(v);
            Bundle inputExtras = field.getInputField().getInputExtras(true);
            if (inputExtras != null) {
                switch (actionId) {
                case EditorInfo.IME_ACTION_UNSPECIFIED:  //advance
                    if (checkValidation(field)){
                        if (field.getAdvanceField() != null) {
                            // Setting the back link before renumbering lets the back walk count
                            // the path actually taken, and makes back from the advance field
                            // return here.
                            field.getAdvanceField().setBackField(field);
                            defineLookBackFieldNumbers(field.getAdvanceField());
                            restartEditor(field.getAdvanceField());
                        }
                    }
                    break;
                case EditorInfo.IME_ACTION_PREVIOUS:  //back
                    if (field.getBackField() != null && field != mHeadField){
                        // The current field's error is cleared before leaving it, so it does not
                        // reappear when the user returns.
                        inputExtras.putString(AmazonKeyboardView.InputExtras.KEYBOARD_ERROR_MSG, "");
                        restartEditor(field.getBackField());
                    }
                    else {
                        // At the head field, or on a field with no back field, going back cancels
                        // the form and hides it.
                        if (getWizardListener() != null){
                            getWizardListener().cancelForm();
                        }
                        hideWizard();
                    }
                    break;
                default: //next
                    if (checkValidation(field)){
                        inputExtras.putString(AmazonKeyboardView.InputExtras.KEYBOARD_ERROR_MSG, "");
                        // A current option of -1 means none is chosen; then, as for non-options
                        // fields or options with no field, the plain next link is used.
                        int currOption = field.getCurrentOption();
                        WizardField nextField = (currOption != -1) ? field.getOptionNextField(currOption) : null;
                        if (field.getType() == FIELD_TYPE_STATIC_OPTIONS  && nextField != null) {
                            nextField.setBackField(field);
                            defineLookBackFieldNumbers(nextField);
                            restartEditor(nextField);
                        } else if(field.getNextField() != null){
                            field.getNextField().setBackField(field);
                            defineLookBackFieldNumbers(field.getNextField());
                            restartEditor(field.getNextField());
                        } else {
                            // At the end of a chain the values are saved before submitting, so the
                            // listener sees the typed text; if the submit fails the wizard stays
                            // shown at the error field.
                            saveInputFields();
                            if (checkSubmit(field)){
                                mAudioManager.playSuccessSound(mContext);
                                hideWizard();
                            }
                        }
                    }
                    break;
                }
            }
        }
        return true;
    }
}
