package com.amazon.tv.csapp.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Looper;

import com.amazon.dcp.settings.SettingsCache;
import com.amazon.dcp.settings.SettingsNamespace;
import com.amazon.tv.csapp.CSAppActivity;
import com.amazon.tv.csapp.provider.VideosContract;
import com.amazon.tv.csapp.util.CSAppSettings;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import standin.server.CustomerServiceServer;

@RunWith(RobolectricTestRunner.class)
public class ServerLoadsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CustomerServiceServer server;

    private void startServer(File dataDir) throws Exception {
        // settings left by an earlier test's application
        ReflectionHelpers.setStaticField(CSAppSettings.class, "sInstance", null);
        ReflectionHelpers.setStaticField(CSAppSettings.class, "serviceEndPoints", null);
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "G090XXXXXXXX");
        server = CustomerServiceServer.start(0, dataDir);
        SettingsCache.getInstance().getSettings(SettingsNamespace.AppLocal)
                .put("CSAppService_USAmazon", server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void helpMenuLoadsLandInSettingsAndTheVideosProvider() throws Exception {
        startServer(new File(CustomerServiceServer.DEFAULT_DATA_DIR));
        AtomicBoolean videosWritten = new AtomicBoolean();
        RuntimeEnvironment.getApplication().getContentResolver().registerContentObserver(
                VideosContract.CONTENT_URI, false, new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        videosWritten.set(true);
                    }
                });

        Robolectric.buildActivity(CSAppActivity.class, new Intent(CSAppSettings.ACTION_MAIN_ACTIVITY)).setup();
        CSAppSettings settings = CSAppSettings.getInstance();
        waitUntil(() -> videosWritten.get() && settings.getAccountInfo() != null
                && settings.getFAQ() != null && settings.getC2cIssueList() != null);

        assertEquals(server.getUrl() + "images/remote.png",
                settings.getVideos().getVideos().get(1).getThumbnailURL());
        assertEquals(Collections.singletonList("2065550187"), settings.getAccountInfo().getVoicePhone());
        assertEquals("How do I turn on subtitles?", settings.getFAQ().getFaqs().get(1).getQuestion());
        assertEquals("c2c-202", settings.getC2cIssueList().getPrimaryIssueList().get(1)
                .getIssues().get(1).getC2cId());
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver()
                .query(VideosContract.CONTENT_URI, null, null, null, null)) {
            assertEquals(3, rows.getCount());
        }
    }

    @Test
    public void nonOkStatusAndBodyThatIsNotJsonGiveNullAndSetTheFailureFlags() throws Exception {
        File data = tmp.newFolder();
        Files.write(new File(data, "faqs.json").toPath(), "<html>tips</html>".getBytes());
        startServer(data); // without issues.json the server answers 404
        CSAppSettings settings = CSAppSettings.createOrGetInstance(RuntimeEnvironment.getApplication());
        settings.initServerEndpoints();
        RestMethodFactory factory = RestMethodFactory.getInstance();

        assertNull(factory.getRestMethod(RestUtils.FAQS_CONTENT_URI, RestMethodFactory.Method.GET, null, null).execute());
        assertTrue(settings.isFailedFetchingFAQs());
        assertNull(factory.getRestMethod(RestUtils.ISSUES_CONTENT_URI, RestMethodFactory.Method.GET, null, null).execute());
        assertTrue(settings.isFailedFetchingIssues());
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
