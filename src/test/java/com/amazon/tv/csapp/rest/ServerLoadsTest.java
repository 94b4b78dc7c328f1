package com.amazon.tv.csapp.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.amazon.tv.csapp.TestSupport;
import com.amazon.tv.csapp.provider.VideosContract;
import com.amazon.tv.csapp.util.CSAppSettings;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ServerLoadsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void helpMenuLoadsLandInSettingsAndTheVideosProvider() throws Exception {
        TestSupport.setUp(null);
        // Set by the provider's change notification. startHelpMenu waits only for the settings, so
        // the test then waits for this write as well.
        AtomicBoolean videosWritten = new AtomicBoolean();
        RuntimeEnvironment.getApplication().getContentResolver().registerContentObserver(
                VideosContract.CONTENT_URI, false, new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        videosWritten.set(true);
                    }
                });

        TestSupport.startHelpMenu();
        TestSupport.waitUntil(videosWritten::get);
        CSAppSettings settings = CSAppSettings.getInstance();

        assertEquals(TestSupport.server.getUrl() + "images/remote.png",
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
        // An HTML body where JSON is expected, so the FAQ load fails on parsing rather than on its
        // status.
        Files.write(new File(data, "faqs.json").toPath(), "<html>tips</html>".getBytes());
        TestSupport.setUp(data); // without issues.json the server answers 404
        // The menu is not opened here, so the settings and their endpoints are created directly
        // before any REST method is built.
        CSAppSettings settings = CSAppSettings.createOrGetInstance(RuntimeEnvironment.getApplication());
        settings.initServerEndpoints();
        RestMethodFactory factory = RestMethodFactory.getInstance();

        // execute returns its result to this thread, null on failure, so each flag is checked
        // right after its call.
        assertNull(factory.getRestMethod(RestUtils.FAQS_CONTENT_URI, RestMethodFactory.Method.GET, null, null).execute());
        assertTrue(settings.isFailedFetchingFAQs());
        assertNull(factory.getRestMethod(RestUtils.ISSUES_CONTENT_URI, RestMethodFactory.Method.GET, null, null).execute());
        assertTrue(settings.isFailedFetchingIssues());
    }

    @Test
    public void aTaskForAUriNoMethodServesOrWithoutItsParamsGivesNull() throws Exception {
        TestSupport.setUp(null);
        // A URI under the provider's rest path that no method handles.
        Uri unknown = Uri.parse("content://com.amazon.tv.csapp.provider.HelpContentProvider/rest/unknown");
        // get() blocks until the pool thread's result is ready.
        assertNull(RestAsyncTask.newInstance(unknown).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get());
        // The call status URI needs parameters; with none, the task also gives null.
        assertNull(RestAsyncTask.newInstance(RestUtils.CALL_STATUS_CONTENT_URI)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get());
    }
}
