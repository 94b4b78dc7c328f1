/*
 * Launches the help menu the way the settings host does and checks that it preselects the
 * requested entry and places its card within the rectangle passed in. For the rectangle with left
 * 100, top 50, right 600 and bottom 450, the card gets left margin 100, top margin 50 and width
 * 500. The container holding the list gets height 400, which is 450 minus 50.
 */
package com.amazon.tv.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.tv.csapp.CSAppActivity;
import com.amazon.tv.csapp.TestSupport;
import com.amazon.tv.uilibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsHostLaunchTest {

    @Test
    public void hostLaunchSelectsThePreferenceAndPlacesTheCard() throws Exception {
        TestSupport.setUp(null);
        // The select extra names the key of the preference to preselect, and the rect extra gives
        // the area the host wants the single-pane card to fill.
        Intent intent = new Intent("com.amazon.device.settings.action.HELP")
                .putExtra("com.amazon.tv.settings.extras.select", "faq")
                .putExtra(SinglePaneSettingsActivity.EXTRA_SETTINGS_SINGLE_PANE_RECT,
                        new Rect(100, 50, 600, 450));

        CSAppActivity activity = Robolectric.buildActivity(CSAppActivity.class, intent).setup().get();
        // Lets the delayed work after launch run; tearDown follows before the assertions because
        // this class has no @After.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestSupport.tearDown();

        assertEquals("faq", activity.getSelectedPreference().getKey());
        FrameLayout.LayoutParams card =
                (FrameLayout.LayoutParams) activity.findViewById(R.id.settings_column).getLayoutParams();
        // Both rectangles use 0 for the bottom, so only left, top and right are compared, with
        // right computed as left margin plus width (100 + 500 = 600).
        assertEquals(new Rect(100, 50, 600, 0), new Rect(card.leftMargin, card.topMargin,
                card.leftMargin + card.width, 0));
        // the card (R.id.headers) holds the list; the activity gives it the framework's id
        assertEquals(400, ((View) activity.getListView().getParent()).getLayoutParams().height);
    }
}
