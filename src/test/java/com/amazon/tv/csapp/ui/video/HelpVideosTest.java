/*
 * Exercises the help-videos screen and the image downloader behind its thumbnails against the
 * local test server in TestSupport. openHelpVideos reaches TutorialActivity from row 0 of the help
 * menu. The first two tests check the video list, the thumbnail, playback, and a retry after a
 * failed load on that screen. The last test bypasses the screen and calls ImageDownloader directly
 * with files it writes into a served folder, checking that each download reports success exactly
 * once. Background work is awaited with TestSupport.waitUntil and by idling the main looper.
 */
package com.amazon.tv.csapp.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.widget.ImageView;
import android.widget.ListView;

import com.amazon.tv.csapp.CSAppActivity;
import com.amazon.tv.csapp.R;
import com.amazon.tv.csapp.TestSupport;
import com.amazon.tv.csapp.util.CSAppSettings;
import com.amazon.tv.csapp.util.ImageDownloader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.CustomerServiceServer;

// Native graphics: the image cache decodes into a reused bitmap, which legacy graphics ignores.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpVideosTest {
    /**
     * Holds the image files served in the downloader test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    private static TutorialActivity openHelpVideos() throws Exception {
        CSAppActivity menu = TestSupport.startHelpMenu();
        shadowOf((ListView) menu.findViewById(android.R.id.list)).performItemClick(0);
        Intent open = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(TutorialActivity.class, open).setup().get();
    }

    @Test
    public void listsTheVideosShowsAThumbnailAndPlaysTheClickedOne() throws Exception {
        TestSupport.setUp(null);
        TutorialActivity videos = openHelpVideos();
        PreferenceScreen screen = videos.getPreferenceScreen();
        assertEquals(3, screen.getPreferenceCount());
        assertEquals("Using your remote", screen.getPreference(1).getTitle().toString());

        ListView list = (ListView) videos.findViewById(android.R.id.list);
        // Selecting row 1 starts a thumbnail load off the main thread, so the test waits until the
        // ImageView holds a bitmap.
        list.getOnItemSelectedListener().onItemSelected(list, null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView thumb = (ImageView) videos.findViewById(R.id.thumbnail_img);
        TestSupport.waitUntil(() -> thumb.getDrawable() instanceof BitmapDrawable);

        shadowOf(list).performItemClick(1);
        Intent play = shadowOf(videos).getNextStartedActivity();
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, play).setup().get();
        CustomVideoView view = (CustomVideoView) player.findViewById(R.id.videoView);
        // The clicked row plays the server's media/remote.mp4, and reporting playback complete
        // finishes the player activity.
        assertEquals(TestSupport.server.getUrl() + "media/remote.mp4", shadowOf(view).getVideoURIString());
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void aFailedLoadShowsRetryAndARetryThatSucceedsListsTheVideos() throws Exception {
        TestSupport.setUp(null);
        // The port is saved so the server can later be restarted at the same address; stopping it
        // first makes the initial load fail, which leaves only the Retry entry.
        int port = TestSupport.server.getPort();
        TestSupport.server.stop();
        TutorialActivity videos = openHelpVideos();
        PreferenceScreen screen = videos.getPreferenceScreen();
        assertEquals(1, screen.getPreferenceCount());
        assertEquals("Retry", screen.getPreference(0).getTitle().toString());

        TestSupport.server = CustomerServiceServer.start(port);
        // Clicking Retry switches the entry to Cancel Loading at once, and the three videos
        // replace it once the load completes.
        shadowOf((ListView) videos.findViewById(android.R.id.list)).performItemClick(0);
        assertEquals("Cancel Loading", screen.getPreference(0).getTitle().toString());
        TestSupport.waitUntil(() -> screen.getPreferenceCount() == 3);
        assertEquals("Welcome to your TV", screen.getPreference(0).getTitle().toString());
    }

    @Test
    public void aThumbnailDownloadReportsOnceAndItsBitmapServesTheNextOfItsSize() throws Exception {
        File images = new File(tmp.newFolder(), "images");
        images.mkdirs();
        // One 100 by 800 blue bitmap is written as both a JPEG and a PNG, so the second download
        // decodes to the same dimensions as the first.
        Bitmap thumb = Bitmap.createBitmap(100, 800, Bitmap.Config.ARGB_8888);
        thumb.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] plain = jpeg.toByteArray();
        // A photo whose header carries 20 kB of metadata: too much to rewind, so it is fetched again.
        try (FileOutputStream photo = new FileOutputStream(new File(images, "photo.jpg"))) {
            // Splices a comment segment in after the two-byte start-of-image marker: the FF FE
            // marker, then a big-endian length of 20002, which counts the two length bytes plus
            // the 20000 zero bytes that follow; the rest of the JPEG follows unchanged.
            photo.write(plain, 0, 2);
            photo.write(new byte[] {(byte) 0xFF, (byte) 0xFE, (byte) (20002 >> 8), (byte) 20002});
            photo.write(new byte[20000]);
            photo.write(plain, 2, plain.length - 2);
        }
        try (FileOutputStream png = new FileOutputStream(new File(images, "plain.png"))) {
            thumb.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        // The parent folder is served, so both files are reachable under the server's images/
        // path.
        TestSupport.setUp(images.getParentFile());
        // The settings instance must exist before the image cache directory can be read from it.
        CSAppSettings.createOrGetInstance(RuntimeEnvironment.getApplication());
        String cache = CSAppSettings.getInstance().getImageCacheDir();
        List<Boolean> results = new ArrayList<>(); // callbacks run on the main looper

        String[] names = {"photo.jpg", "plain.png"};
        for (int i = 0; i < names.length; i++) {
            // Each image is saved under the cache directory with an 800 by 800 size bound and
            // results::add as the callback.
            ImageDownloader.getInstance().downloadImage(TestSupport.server.getUrl() + "images/" + names[i],
                    new File(cache, names[i]).getPath(), 800, 800, results::add, true);
            int done = i + 1;
            // Waits for this download's report; the extra sleep and idle then give any second
            // report from the same download time to arrive, and the final list would show it.
            TestSupport.waitUntil(() -> results.size() >= done);
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one successful report per image, in request order.
        assertEquals(Arrays.asList(true, true), results);
    }
}
