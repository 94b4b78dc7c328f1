/*
 * Robolectric tests of how the started Help menu reacts to broadcasts and to being closed. A
 * location change to the same marketplace drops only the account info. A different marketplace
 * also clears the videos, FAQ and issue data, notifies observers of the videos URI and switches
 * the realm. A disconnect broadcast keeps Help Videos on the offline dialog until a connect
 * broadcast arrives. Destroying the activity leaves only the images folder in the cache directory.
 * setUp opens the menu with all loads finished, and tearDown sets the account's PFM attribute back
 * to the first marketplace so later tests in the sandbox see it.
 */
package com.amazon.tv.csapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.RegisteredAccount;
import com.amazon.tv.csapp.provider.VideosContract;
import com.amazon.tv.csapp.util.CSAppSettings;
import com.amazon.tv.util.UserLocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ReceiversAndExitTest {
    private CSAppActivity menu;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp(null);
        menu = TestSupport.startHelpMenu();
    }

    @After
    public void tearDown() {
        CustomerAttributeStore.setAttribute(RegisteredAccount.getAccount(menu), "PFM", "ATVPDKIKX0DER");
        TestSupport.tearDown();
    }

    /**
     * Receivers run on the main looper, so idling it after the send lets each one handle the
     * intent before the assertions.
     */
    private void broadcast(Intent intent) {
        menu.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewMarketplaceDropsTheCachedDataAndEndpointsAndTellsTheVideosObservers() {
        CSAppSettings settings = CSAppSettings.getInstance();
        // Set when any change to the videos URI is notified.
        AtomicBoolean told = new AtomicBoolean();
        menu.getContentResolver().registerContentObserver(VideosContract.CONTENT_URI, false,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        told.set(true);
                    }
                });

        // The same marketplace drops only the account info.
        broadcast(new Intent(UserLocationManager.ACTION_USER_LOCATION_CHANGED)
                .putExtra(UserLocationManager.EXTRA_COUNTRY_OF_RESIDENCE, "US")
                .putExtra(UserLocationManager.EXTRA_PREFERRED_MARKETPLACE, "ATVPDKIKX0DER"));
        assertNull(settings.getAccountInfo());
        assertNotNull(settings.getVideos());
        // The realm follows the marketplace: USAmazon here, DEAmazon after the switch below.
        assertEquals("USAmazon", CSAppSettings.getRealm());

        // Without extras the location is read from the account.
        CustomerAttributeStore.setAttribute(RegisteredAccount.getAccount(menu), "PFM", "A1PA6795UKMFR9");
        broadcast(new Intent(UserLocationManager.ACTION_USER_LOCATION_CHANGED));
        // The authentication factory is still present, while the three loaded lists are cleared.
        assertNotNull(settings.getAmazonAuthenticationFactory());
        assertNull(settings.getVideos());
        assertNull(settings.getFAQ());
        assertNull(settings.getC2cIssueList());
        assertTrue(told.get());
        assertEquals("A1PA6795UKMFR9", CSAppSettings.getPFM());
        assertEquals("DEAmazon", CSAppSettings.getRealm());
    }

    @Test
    public void aDisconnectBroadcastMakesHelpVideosShowTheNetworkDroppedDialog() {
        ConnectivityManager cm = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the manager can be restored and sent back in the connect broadcast later.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // A Wi-Fi network info in the DISCONNECTED state, carried by the broadcast as the lost
        // network.
        NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(null);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lost));
        // The monitor's state is back, but the flag the broadcast set holds until a connect.
        shadowOf(cm).setActiveNetworkInfo(connected);

        ListView list = (ListView) menu.findViewById(android.R.id.list);
        // Position 0 is Help Videos; with the disconnect flag set it shows the dialog and starts
        // nothing.
        shadowOf(list).performItemClick(0);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(menu).getNextStartedActivity());

        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connected));
        // After the connect broadcast, the same click starts the tutorial activity.
        shadowOf(list).performItemClick(0);
        assertEquals(CSAppSettings.ACTION_TUTORIAL_ACTIVITY,
                shadowOf(menu).getNextStartedActivity().getAction());
    }

    @Test
    public void leavingTheMenuKeepsOnlyTheImageCache() throws Exception {
        // Seeds the cache with a stray file and a non-image folder holding a file; both must be
        // gone after destroy.
        File cache = new File(CSAppSettings.getCacheDir());
        new File(cache, "tmp.json").createNewFile();
        new File(cache, "http").mkdirs();
        new File(cache, "http/entry").createNewFile();

        ActivityController<CSAppActivity> controller = Robolectric.buildActivity(CSAppActivity.class,
                new Intent(CSAppSettings.ACTION_MAIN_ACTIVITY)).setup();
        // The full exit sequence, after which only images may remain.
        controller.pause().stop().destroy();

        // images must survive and still hold files.
        assertArrayEquals(new String[] {"images"}, cache.list());
        assertTrue(new File(cache, "images").list().length > 0);
    }
}
