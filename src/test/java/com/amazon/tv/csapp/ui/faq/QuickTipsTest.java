/*
 * Checks the Quick Tips list reached from the help menu, once with the server's tips and once with
 * the offline tips it falls back to. openQuickTips does not set up TestSupport, so each test calls
 * TestSupport.setUp first: null for the server's tips, or an empty temporary folder to leave the
 * screen without them. Asynchronous steps are awaited with TestSupport.waitUntil or by idling the
 * main looper.
 */
package com.amazon.tv.csapp.ui.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.tv.csapp.CSAppActivity;
import com.amazon.tv.csapp.R;
import com.amazon.tv.csapp.TestSupport;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickTipsTest {
    /**
     * Supplies the empty folder for the offline test; it is deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    private static FaqActivity openQuickTips() throws Exception {
        CSAppActivity menu = TestSupport.startHelpMenu();
        // Row 1 of the help menu opens Quick Tips; the started intent is replayed into a real
        // FaqActivity.
        shadowOf((ListView) menu.findViewById(android.R.id.list)).performItemClick(1);
        Intent open = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(FaqActivity.class, open).setup().get();
    }

    @Test
    public void listsTheServersTipsAndOpensTheClickedOneAsARead() throws Exception {
        TestSupport.setUp(null);
        FaqActivity tips = openQuickTips();
        PreferenceScreen screen = tips.getPreferenceScreen();
        assertEquals(4, screen.getPreferenceCount());
        ListView list = (ListView) tips.findViewById(android.R.id.list);
        // Calls the list's selection listener directly for row 1, then idles so the title view has
        // been updated.
        list.getOnItemSelectedListener().onItemSelected(list, null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("How do I turn on subtitles?",
                ((TextView) tips.findViewById(R.id.title)).getText().toString());

        shadowOf(list).performItemClick(1);
        // The read dialog is added as a fragment tagged "read text" some time after the click, so
        // the test polls for it before reading it.
        TestSupport.waitUntil(() -> tips.getFragmentManager().findFragmentByTag("read text") != null);
        DialogFragment read = (DialogFragment) tips.getFragmentManager().findFragmentByTag("read text");
        assertTrue(read.getDialog().isShowing());
        // The tip is shown as HTML loaded into the dialog's WebView, and both the tip's title and
        // its answer text must appear in it.
        String html = shadowOf((WebView) read.getView().findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("How do I turn on subtitles?"));
        assertTrue(html.contains("press the Menu button and select Subtitles"));
    }

    @Test
    public void withoutTheServersTipsListsTheOfflineTips() throws Exception {
        TestSupport.setUp(tmp.newFolder());
        PreferenceScreen screen = openQuickTips().getPreferenceScreen();
        // The offline list has six tips, starting with the one about the Home screen.
        assertEquals(6, screen.getPreferenceCount());
        assertEquals("How do I go back to the Home screen?", screen.getPreference(0).getTitle().toString());
    }
}
