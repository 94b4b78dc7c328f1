package com.amazon.tv.csapp.ui.c2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.tv.csapp.CSAppActivity;
import com.amazon.tv.csapp.R;
import com.amazon.tv.csapp.TestSupport;
import com.amazon.tv.csapp.model.Issue;
import com.amazon.tv.csapp.ui.c2c.dialog.C2cDialogActivity;
import com.amazon.tv.csapp.util.CSAppSettings;
import com.amazon.tv.csapp.util.MarketplaceHelper;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.CustomerServiceServer;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp(null);
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * Joins the screen's preference titles, each followed by '|', so one assertion checks both the
     * names and their order.
     */
    private static String titles(PreferenceScreen screen) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            s.append(screen.getPreference(i).getTitle()).append('|');
        }
        return s.toString();
    }

    private static IssueListActivity openContactUs() throws Exception {
        CSAppActivity menu = TestSupport.startHelpMenu();
        // Position 2 is Contact Us. The click only records the intent, so the issue list is built
        // from it.
        shadowOf((ListView) menu.findViewById(android.R.id.list)).performItemClick(2);
        return Robolectric.buildActivity(IssueListActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    /** The phone list for the first leaf topic, opened from the topic list. */
    private static PhoneListActivity openPhoneList() throws Exception {
        IssueListActivity issues = openContactUs();
        ListView list = (ListView) issues.findViewById(android.R.id.list);
        // The first click opens the first topic's sub-topics once the looper runs. The second
        // click, on the same position, picks the first leaf, which starts the phone action.
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).performItemClick(0);
        Intent phone = shadowOf(issues).getNextStartedActivity();
        assertEquals("com.amazon.device.settings.action.PHONE", phone.getAction());
        return Robolectric.buildActivity(PhoneListActivity.class, phone).setup().get();
    }

    private static void waitForMessage(AlertDialog dialog, int id) throws Exception {
        String text = dialog.getContext().getString(id);
        // Waits for the status dialog's message to become the given string, looked up through the
        // dialog's context.
        TestSupport.waitUntil(() -> text.equals(shadowOf(dialog).getMessage().toString()));
    }

    @Test
    public void topicsOpenTheirSubTopicsAndBackReturnsToTheTopicLeft() throws Exception {
        IssueListActivity issues = openContactUs();
        ListView list = (ListView) issues.findViewById(android.R.id.list);
        assertEquals("Account and billing|Device and remote|Apps and videos|", titles(issues.getPreferenceScreen()));

        // Calls the selection listener directly to select row 1, which fills the details text.
        list.getOnItemSelectedListener().onItemSelected(list, null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView details = (TextView) issues.findViewById(R.id.issuetextView);
        // The details show the support URL for the current marketplace.
        assertTrue(details.getText().toString().contains(MarketplaceHelper.getSupportUrl()));

        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Remote control|Picture and sound|Wi-Fi and network|", titles(issues.getPreferenceScreen()));

        // Back is consumed, so the activity stays open and goes up one level.
        assertTrue(issues.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Account and billing|Device and remote|Apps and videos|", titles(issues.getPreferenceScreen()));
        assertEquals(1, list.getSelectedItemPosition());
        assertFalse(issues.isFinishing());
    }

    @Test
    public void aLeafTopicListsTheAccountNumbersAndANumberAsksForConfirmation() throws Exception {
        PhoneListActivity phones = openPhoneList();
        // The account's two numbers, formatted, followed by Other.
        assertEquals("206-555-0123|206-555-0187|Other|", titles(phones.getPreferenceScreen()));

        // Position 1 is the second number, and its confirmation names that number.
        shadowOf((ListView) phones.findViewById(android.R.id.list)).performItemClick(1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("We will call you at 206-555-0187.", shadowOf(confirm).getMessage().toString());
    }

    @Test
    public void aLeafTopicOpensThePhoneListOnceAFailedAccountLoadHasSucceeded() throws Exception {
        TestSupport.tearDown();
        File data = tmp.newFolder();
        for (String name : new String[] {"videos.json", "faqs.json", "issues.json"}) {
            Files.copy(new File(CustomerServiceServer.DEFAULT_DATA_DIR, name).toPath(), new File(data, name).toPath());
        }
        TestSupport.setUp(data); // without account.json the account load fails
        TestSupport.startHelpMenu();
        assertTrue(CSAppSettings.getInstance().isFailedFetchingAccountInfo());

        // Adds account.json and opens the menu again; this new start retries the account load, and
        // the test waits until it succeeds.
        Files.copy(new File(CustomerServiceServer.DEFAULT_DATA_DIR, "account.json").toPath(), new File(data, "account.json").toPath());
        Robolectric.buildActivity(CSAppActivity.class, new Intent(CSAppSettings.ACTION_MAIN_ACTIVITY)).setup();
        TestSupport.waitUntil(() -> CSAppSettings.getInstance().getAccountInfo() != null);
        // openPhoneList asserts the PHONE intent, so reaching the end of the test is the check.
        openPhoneList();
    }

    @Test
    public void callNowShowsEachStatusAndEndsInTheCompletionAlertWhoseOkGoesToHelp() throws Exception {
        PhoneListActivity phones = openPhoneList();
        shadowOf((ListView) phones.findViewById(android.R.id.list)).performItemClick(0);
        // Confirming the first number starts the call activity with the leaf issue and the number
        // without dashes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(phones).getNextStartedActivity();
        assertEquals("c2c-101", ((Issue) call.getSerializableExtra("issue")).getC2cId());
        assertEquals("2065550123", call.getStringExtra("phone"));

        C2cDialogActivity c2c = Robolectric.buildActivity(C2cDialogActivity.class, call).setup().get();
        // The call goes through initiating, dialing and connected in one dialog, then a separate
        // completion alert replaces it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog status = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(c2c.getString(R.string.call_initiating), shadowOf(status).getMessage().toString());
        waitForMessage(status, R.string.call_dialing);
        waitForMessage(status, R.string.call_connected);
        // Waits until a new dialog is the latest one: the completion alert.
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != status);

        AlertDialog complete = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(c2c.getString(R.string.call_complete), shadowOf(complete).getMessage().toString());
        // OK on the completion alert returns to the Help action and finishes the call activity.
        complete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.amazon.device.settings.action.HELP", shadowOf(c2c).getNextStartedActivity().getAction());
        assertTrue(c2c.isFinishing());
    }

    @Test
    public void aFailedInitiateShowsTheInvalidMessageWithTheButtonsEnabled() throws Exception {
        // The menu loads first, so the issue list is there to pick a leaf from.
        TestSupport.startHelpMenu();
        int port = TestSupport.server.getPort();
        TestSupport.server.stop();
        Issue leaf = CSAppSettings.getInstance().getC2cIssueList().getPrimaryIssueList().get(0).getIssues().get(0);
        Intent call = new Intent().putExtra("issue", leaf).putExtra("phone", "2065550123");

        AlertDialog status;
        // The request waits on a socket that never answers until the dialog is up, then fails.
        try (ServerSocket silent = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
            // setup runs while the socket holds the port, so the request is still pending and OK
            // stays disabled.
            Robolectric.buildActivity(C2cDialogActivity.class, call).setup();
            status = ShadowAlertDialog.getLatestAlertDialog();
            assertFalse(status.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        }
        // The request's failure after the socket closes shows the call_invalid message.
        waitForMessage(status, R.string.call_invalid);
        assertTrue(status.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    }
}
