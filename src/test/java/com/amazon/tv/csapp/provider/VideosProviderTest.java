package com.amazon.tv.csapp.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.amazon.dcp.settings.SettingsCache;
import com.amazon.dcp.settings.SettingsNamespace;
import com.amazon.tv.csapp.util.CSAppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import standin.server.CustomerServiceServer;

@RunWith(RobolectricTestRunner.class)
public class VideosProviderTest {

    private CustomerServiceServer server;

    @Before
    public void startServer() throws Exception {
        // settings left by an earlier test's application
        ReflectionHelpers.setStaticField(CSAppSettings.class, "sInstance", null);
        ReflectionHelpers.setStaticField(CSAppSettings.class, "serviceEndPoints", null);
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "G090XXXXXXXX");
        server = CustomerServiceServer.start(0);
        SettingsCache.getInstance().getSettings(SettingsNamespace.AppLocal)
                .put("CSAppService_USAmazon", server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void anotherAppGetsTheVideosByIdByTagAndAsText() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor all = resolver.query(VideosContract.CONTENT_URI, null, null, null, null)) {
            assertEquals(3, all.getCount()); // the empty table was filled from the server
        }
        Uri byId;
        try (Cursor welcome = resolver.query(VideosContract.CONTENT_URI_WELCOME, null, null, null, null)) {
            assertEquals(1, welcome.getCount());
            welcome.moveToFirst();
            long id = welcome.getLong(welcome.getColumnIndexOrThrow(VideosContract._ID));
            byId = ContentUris.withAppendedId(VideosContract.CONTENT_URI, id);
        }
        try (Cursor one = resolver.query(byId, new String[] {VideosContract.COLUMN_NAME_CAPTION}, null, null, null)) {
            one.moveToFirst();
            assertEquals("Welcome to your TV", one.getString(0));
        }

        // Robolectric's pipe is a file: the provider's pipe writer runs before the read
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try (AssetFileDescriptor fd = resolver.openTypedAssetFileDescriptor(byId, "text/plain", null);
                InputStream in = fd.createInputStream()) {
            // caption, url, thumbnail, length, description (the caption, as CSAppSettings writes it), tags
            assertEquals(String.join("\n\n", "Welcome to your TV", server.getUrl() + "media/welcome.mp4",
                    server.getUrl() + "images/welcome.png", "95", "Welcome to your TV", "welcome,setup") + "\n",
                    new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
