package com.amazon.tv.csapp.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.widget.ImageView;
import android.widget.ListView;

import com.amazon.tv.csapp.CSAppActivity;
import com.amazon.tv.csapp.R;
import com.amazon.tv.csapp.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.server.CustomerServiceServer;

// Native graphics: the image cache decodes into a reused bitmap, which legacy graphics ignores.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpVideosTest {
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
        list.getOnItemSelectedListener().onItemSelected(list, null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView thumb = (ImageView) videos.findViewById(R.id.thumbnail_img);
        TestSupport.waitUntil(() -> thumb.getDrawable() instanceof BitmapDrawable);

        shadowOf(list).performItemClick(1);
        Intent play = shadowOf(videos).getNextStartedActivity();
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, play).setup().get();
        CustomVideoView view = (CustomVideoView) player.findViewById(R.id.videoView);
        assertEquals(TestSupport.server.getUrl() + "media/remote.mp4", shadowOf(view).getVideoURIString());
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void aFailedLoadShowsRetryAndARetryThatSucceedsListsTheVideos() throws Exception {
        TestSupport.setUp(null);
        int port = TestSupport.server.getPort();
        TestSupport.server.stop();
        TutorialActivity videos = openHelpVideos();
        PreferenceScreen screen = videos.getPreferenceScreen();
        assertEquals(1, screen.getPreferenceCount());
        assertEquals("Retry", screen.getPreference(0).getTitle().toString());

        TestSupport.server = CustomerServiceServer.start(port);
        shadowOf((ListView) videos.findViewById(android.R.id.list)).performItemClick(0);
        assertEquals("Cancel Loading", screen.getPreference(0).getTitle().toString());
        TestSupport.waitUntil(() -> screen.getPreferenceCount() == 3);
        assertEquals("Welcome to your TV", screen.getPreference(0).getTitle().toString());
    }
}
