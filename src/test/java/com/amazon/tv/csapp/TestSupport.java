package com.amazon.tv.csapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.amazon.dcp.settings.SettingsCache;
import com.amazon.dcp.settings.SettingsNamespace;
import com.amazon.tv.csapp.metrics.MetricsHelper;
import com.amazon.tv.csapp.util.CSAppSettings;
import com.amazon.tv.csapp.util.ImageDownloader;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.server.CustomerServiceServer;

/**
 * The device's part for tests and the start: a serial, the server stand-in and the server URL
 * setting. The application is created lazily (robolectric.properties), so setUp runs before it.
 */
public final class TestSupport {
    public static CustomerServiceServer server;

    /** Starts the server stand-in on its own data (dataDir null) or the given folder. */
    public static void setUp(File dataDir) throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "G090XXXXXXXX");
        // Static state an earlier test's application left behind in this sandbox.
        for (String field : new String[] {"sInstance", "serviceEndPoints", "dsn", "LAST_REFRESHED_PFM"}) {
            ReflectionHelpers.setStaticField(CSAppSettings.class, field, null);
        }
        ReflectionHelpers.setStaticField(MetricsHelper.class, "helper", null);
        ReflectionHelpers.setStaticField(ImageDownloader.class, "sInstance", null);
        server = CustomerServiceServer.start(0,
                dataDir != null ? dataDir : new File(CustomerServiceServer.DEFAULT_DATA_DIR));
        SettingsCache.getInstance().getSettings(SettingsNamespace.AppLocal)
                .put("CSAppService_USAmazon", server.getUrl());
    }

    public static void tearDown() {
        server.stop();
    }

    /** Opens the Help menu as the device does and waits for its four loads to end. */
    public static CSAppActivity startHelpMenu() throws InterruptedException {
        CSAppActivity menu = Robolectric.buildActivity(CSAppActivity.class,
                new Intent(CSAppSettings.ACTION_MAIN_ACTIVITY)).setup().get();
        CSAppSettings s = CSAppSettings.getInstance();
        waitUntil(() -> (s.getVideos() != null || s.isFailedFetchingVideos())
                && (s.getAccountInfo() != null || s.isFailedFetchingAccountInfo())
                && (s.getFAQ() != null || s.isFailedFetchingFAQs())
                && (s.getC2cIssueList() != null || s.isFailedFetchingIssues()));
        return menu;
    }

    /** Runs the main looper until done holds, for up to ten seconds. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
