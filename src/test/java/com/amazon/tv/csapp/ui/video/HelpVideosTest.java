package com.amazon.tv.csapp.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceScreen;
import android.widget.ImageView;
import android.widget.ListView;

import com.amazon.tv.csapp.CSAppActivity;
import com.amazon.tv.csapp.R;
import com.amazon.tv.csapp.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class HelpVideosTest {
    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        TestSupport.setUp(null);
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void listsTheVideosShowsAThumbnailAndPlaysTheClickedOne() throws Exception {
        CSAppActivity menu = TestSupport.startHelpMenu();
        shadowOf((ListView) menu.findViewById(android.R.id.list)).performItemClick(0);
        Intent open = shadowOf(menu).getNextStartedActivity();
        TutorialActivity videos = Robolectric.buildActivity(TutorialActivity.class, open).setup().get();

        PreferenceScreen screen = videos.getPreferenceScreen();
        assertEquals(3, screen.getPreferenceCount());
        assertEquals("Using your remote", screen.getPreference(1).getTitle().toString());

        ListView list = (ListView) videos.findViewById(android.R.id.list);
        list.getOnItemSelectedListener().onItemSelected(list, null, 1, 1);
        ImageView thumb = (ImageView) videos.findViewById(R.id.thumbnail_img);
        TestSupport.waitUntil(() -> thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap() != null);

        shadowOf(list).performItemClick(1);
        Intent play = shadowOf(videos).getNextStartedActivity();
        assertEquals(TestSupport.server.getUrl() + "media/remote.mp4", play.getStringExtra("url"));
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, play).setup().get();
        CustomVideoView view = (CustomVideoView) player.findViewById(R.id.videoView);
        assertEquals(TestSupport.server.getUrl() + "media/remote.mp4", shadowOf(view).getVideoURIString());
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }
}
