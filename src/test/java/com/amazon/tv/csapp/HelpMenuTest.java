package com.amazon.tv.csapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpMenuTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp(null);
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void theApplicationStartsTheHelpMenuWithItsFourEntries() throws Exception {
        PreferenceScreen menu = TestSupport.startHelpMenu().getPreferenceScreen();

        // Checks that the sandbox runs the app's own application class rather than a default one.
        assertTrue(RuntimeEnvironment.getApplication() instanceof CSAppApplication);
        assertEquals(4, menu.getPreferenceCount());
        assertEquals("Help Videos", menu.getPreference(0).getTitle().toString());
        assertEquals("Quick Tips", menu.getPreference(1).getTitle().toString());
        assertEquals("Contact Us", menu.getPreference(2).getTitle().toString());
        assertEquals("Feedback", menu.getPreference(3).getTitle().toString());
    }

    @Test
    public void helpVideosOfflineShowsTheNetworkDroppedDialog() throws Exception {
        CSAppActivity menu = TestSupport.startHelpMenu();
        ConnectivityManager cm = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The menu has already finished loading, so only the later item click sees the missing
        // network.
        shadowOf(cm).setActiveNetworkInfo(null);

        // Position 0 is Help Videos, as the first test's titles show.
        shadowOf((ListView) menu.findViewById(android.R.id.list)).performItemClick(0);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("No Network Connection", shadowOf(dialog).getTitle());
        // No started activity means the click stopped at the dialog and did not open the videos.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }
}
