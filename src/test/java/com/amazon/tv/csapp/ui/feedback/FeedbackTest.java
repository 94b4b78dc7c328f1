/*
 * Checks that the feedback screen's message names the support address and site chosen by the
 * user's location, before and after a location change. feedbackText opens a new FeedbackActivity
 * from row 3 of the help menu on every call, selects its first row and returns the message text.
 * Because each call builds a new screen, the second call reads what the new location produces.
 */
package com.amazon.tv.csapp.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.tv.csapp.CSAppActivity;
import com.amazon.tv.csapp.R;
import com.amazon.tv.csapp.TestSupport;
import com.amazon.tv.util.UserLocationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    private static String feedbackText(CSAppActivity menu) {
        shadowOf((ListView) menu.findViewById(android.R.id.list)).performItemClick(3);
        Intent open = shadowOf(menu).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
        ListView list = (ListView) feedback.findViewById(android.R.id.list);
        // Selecting row 0 through its listener fills in the message text view.
        list.getOnItemSelectedListener().onItemSelected(list, null, 0, 0);
        return ((TextView) feedback.findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void showsTheSupportAddressesOfTheDeviceTypeAndMarketplace() throws Exception {
        TestSupport.setUp(null);
        CSAppActivity menu = TestSupport.startHelpMenu();
        assertEquals("We would love to hear from you. Send your feedback by e-mail to "
                + "tv-feedback-us@vendor.example or visit us.vendor.example/tvsupport.", feedbackText(menu));

        // Moves the user to country DE with the given preferred marketplace, then idles so the
        // app's receiver has handled it before the screen is opened again; the address and site in
        // the text switch from the US ones to the DE ones.
        menu.sendBroadcast(new Intent(UserLocationManager.ACTION_USER_LOCATION_CHANGED)
                .putExtra(UserLocationManager.EXTRA_COUNTRY_OF_RESIDENCE, "DE")
                .putExtra(UserLocationManager.EXTRA_PREFERRED_MARKETPLACE, "A1PA6795UKMFR9"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("We would love to hear from you. Send your feedback by e-mail to "
                + "tv-feedback-de@vendor.example or visit de.vendor.example/tvsupport.", feedbackText(menu));
    }
}
