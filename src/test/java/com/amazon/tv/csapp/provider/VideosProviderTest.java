package com.amazon.tv.csapp.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import com.amazon.tv.csapp.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class VideosProviderTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp(null);
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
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
            // The id read from the welcome row builds the by-id URI that both the caption query
            // and the text stream use.
            byId = ContentUris.withAppendedId(VideosContract.CONTENT_URI, id);
        }
        // Projecting only the caption puts it at column 0.
        try (Cursor one = resolver.query(byId, new String[] {VideosContract.COLUMN_NAME_CAPTION}, null, null, null)) {
            one.moveToFirst();
            assertEquals("Welcome to your TV", one.getString(0));
        }

        // Robolectric's pipe is a file: the provider's pipe writer runs before the read
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try (AssetFileDescriptor fd = resolver.openTypedAssetFileDescriptor(byId, "text/plain", null);
                InputStream in = fd.createInputStream()) {
            // caption, url, thumbnail, length, description (the caption, as CSAppSettings writes it), tags
            assertEquals(String.join("\n\n", "Welcome to your TV", TestSupport.server.getUrl() + "media/welcome.mp4",
                    TestSupport.server.getUrl() + "images/welcome.png", "95", "Welcome to your TV", "welcome,setup") + "\n",
                    new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
