/*
 * Drives the phone-number wizard end to end under Robolectric and checks its number rules. Each
 * test starts from a fresh help menu from TestSupport and tears it down afterwards. openPhoneList
 * walks from the menu to the topic list to the phone list, clicking rows and building each next
 * activity from the intent its predecessor started. All input goes through enter, which types the
 * text, fires the Done action and drains the main looper, so validation, dialogs and callbacks
 * have run before any assertion. submit applies the same steps to a fresh wizard for each value
 * and gathers only the numbers the wizard hands to its callback.
 */
package com.amazon.tv.csapp.ui.c2c.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.amazon.tv.csapp.CSAppActivity;
import com.amazon.tv.csapp.R;
import com.amazon.tv.csapp.TestSupport;
import com.amazon.tv.csapp.ui.c2c.IssueListActivity;
import com.amazon.tv.csapp.ui.c2c.PhoneListActivity;
import com.amazon.tv.util.UserLocationManager;
import com.amazon.tv.view.inputmethod.WizardField;
import com.amazon.tv.view.inputmethod.WizardForm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OtherPhoneNumFormTest {
    /**
     * Help menu activity, started anew in setUp; the tests send location broadcasts through it and
     * use it as the context for views they build.
     */
    private CSAppActivity menu;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp(null);
        menu = TestSupport.startHelpMenu();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void otherNumberFromThePhoneListOpensTheConfirmationOnlyForAValidNumber() {
        PhoneListActivity phones = openPhoneList();
        ListView list = (ListView) phones.findViewById(android.R.id.list);
        // Clicking the last row opens the wizard inside the phone list's own view tree, so the
        // text field is looked up under root_view.
        shadowOf(list).performItemClick(list.getCount() - 1); // "Other"
        EditText input = findEditText(phones.findViewById(R.id.root_view));

        // Two digits fail validation: the wizard puts the invalid-number message into the field's
        // input extras under "errorMessage" and opens no confirmation dialog.
        enter(input, "12");
        assertEquals(phones.getString(R.string.invalid_phone_num),
                input.getInputExtras(false).getString("errorMessage"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A formatted valid number opens a confirmation; confirming it starts the next activity
        // with only the ten digits in the "phone" extra.
        enter(input, "(555) 123-4567");
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted, so the activity has been started before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5551234567", shadowOf(phones).getNextStartedActivity().getStringExtra("phone"));
    }

    @Test
    public void numberRulesForTheUsAndElsewhere() {
        // With the default location only the first two inputs pass, and both come out as the same
        // ten digits with the brackets, spaces, dash and leading 1 removed; the nine- and
        // ten-digit strings and the eleven-digit one starting 11 are all rejected.
        assertEquals("[5551234567, 5551234567]",
                submit("(555) 123-4567", "1 555 123 4567", "1555123456", "11551234567", "555123456").toString());

        // Moves the user to country DE with the given preferred marketplace through the
        // location-change broadcast, then idles so the receiver has run before the next wizard
        // opens.
        Intent moved = new Intent(UserLocationManager.ACTION_USER_LOCATION_CHANGED)
                .putExtra(UserLocationManager.EXTRA_COUNTRY_OF_RESIDENCE, "DE")
                .putExtra(UserLocationManager.EXTRA_PREFERRED_MARKETPLACE, "A1PA6795UKMFR9");
        menu.sendBroadcast(moved);
        shadowOf(Looper.getMainLooper()).idle();
        // Under the DE rules "0030 1234" is accepted as 301234 with its leading zeros and space
        // gone, "030" is rejected, and "1234" passes unchanged.
        assertEquals("[301234, 1234]", submit("0030 1234", "030", "1234").toString());
    }

    @Test
    public void wizardWhoseFieldsLoopBackLabelsAndMovesOn() {
        // A hand-built wizard whose second field points back to the first; finishing the first
        // field must move focus on to the second.
        WizardForm form = new WizardForm(new FrameLayout(menu), menu);
        WizardField first = new WizardField(WizardForm.FIELD_TYPE_TEXT);
        WizardField second = first.createNextField(WizardForm.FIELD_TYPE_TEXT);
        second.setNextField(first);
        form.setFirstField(first);
        form.setDefaultActionLabel("OK");
        form.showWizard();
        enter(first.getInputField(), "a");
        assertTrue(second.getInputField().isFocused());

        WizardField options = new WizardField(WizardForm.FIELD_TYPE_STATIC_OPTIONS, new String[] {"a", "b"});
        // A static-options field with no choice made reports -1.
        assertEquals(-1, options.getCurrentOption());
    }

    /** Each value in a new wizard as the screens start it; returns the numbers that went through. */
    private List<String> submit(String... values) {
        List<String> accepted = new ArrayList<>();
        for (String value : values) {
            FrameLayout root = new FrameLayout(menu);
            // A rejected value never reaches the callback, so the result can be shorter than the
            // input; a new root per value keeps that wizard's field the only EditText findEditText
            // can reach.
            OtherPhoneNumForm.invokeWizard(root, pref -> accepted.add(pref.getPhoneNum()));
            enter(findEditText(root), value);
        }
        return accepted;
    }

    private PhoneListActivity openPhoneList() {
        // Row 2 of the help menu opens the topic list; its intent is replayed into a real
        // IssueListActivity.
        shadowOf((ListView) menu.findViewById(android.R.id.list)).performItemClick(2);
        IssueListActivity topics = Robolectric.buildActivity(IssueListActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView list = (ListView) topics.findViewById(android.R.id.list);
        // The first topic is clicked twice with the looper drained in between, so whatever the
        // first click posted has run before the second click starts the phone list.
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).performItemClick(0);
        return Robolectric.buildActivity(PhoneListActivity.class,
                shadowOf(topics).getNextStartedActivity()).setup().get();
    }

    private static void enter(EditText input, String text) {
        input.setText(text);
        // Done is the editor action the wizard responds to; idling afterwards lets the work it
        // posts finish.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first, pre-order search that returns the first EditText it meets, or null when the
     * tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
