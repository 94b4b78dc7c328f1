/*
 * Lists tutorial videos from the settings cache and plays the clicked one in VideoViewActivity.
 * initPreferences adds one VideoPreference per video with its list index, or falls back to the
 * failure or loading state. Focusing an entry shows a VideoThumbnailFragment, which stops the
 * thumbnail-switch timer that handlePreferenceSelected starts. Clicks check connectivity first and
 * show NetworkDroppedDialog when offline.
 */
package com.amazon.tv.csapp.ui.video;

import android.content.Intent;
import android.os.AsyncTask;
import android.preference.Preference;

import com.amazon.tv.csapp.CSAppApplication;
import com.amazon.tv.csapp.NetworkDroppedDialog;
import com.amazon.tv.csapp.R;
import com.amazon.tv.csapp.metrics.PerformanceConstants;
import com.amazon.tv.csapp.metrics.PerformanceHelper;
import com.amazon.tv.csapp.model.Video;
import com.amazon.tv.csapp.model.Videos;
import com.amazon.tv.csapp.rest.RestAsyncTask;
import com.amazon.tv.csapp.rest.RestUtils;
import com.amazon.tv.csapp.ui.TaskCallbackDPSActivity;
import com.amazon.tv.csapp.util.CSAppSettings;
import com.amazon.tv.csapp.util.Logger;

import java.util.List;

public class TutorialActivity extends TaskCallbackDPSActivity {

	/**
	 * Initializes content for this activity by adding
	 * a series of preferences based on available videos.
	 */
	@Override
	protected void initPreferences() {
		Videos content = CSAppSettings.getInstance().getVideos();
		if (content != null && content.isValid()) {
			List<Video> vids = content.getVideos();
			for (int i = 0; i < vids.size(); i++) {
				Video vid = vids.get(i);
				// Only index 0 gets immediate set to true, and i is passed as the position so the
				// thumbnail fragment can tell the first entry apart.
				VideoPreference pref = new VideoPreference(this, vid.getCaption(), vid, (i == 0), i);
				Logger.d(this, "CSAPP Adding Video : " + vid.getCaption());
				addPreference(pref);
			}
		} else {
			// A failed fetch shows the retry state, and otherwise the fetch is still loading.
			if (CSAppSettings.getInstance().isFailedFetchingVideos()) {
				initFailedToFetchData();
			} else {
				initFetchingData();
			}
		}
	}

	@Override
	protected int getTitleTextId() {
		return R.string.title_tutorial;
	}

	@Override
	protected int getLoadingTitleId() {
		return R.string.title_tutorial;
	}

	@Override
	protected void handlePreferenceSelected(final Preference preference) {
		if (preference instanceof VideoPreference) {
			// Started here and stopped in VideoThumbnailFragment.updateView once the thumbnail is
			// drawn.
			PerformanceHelper.start(PerformanceConstants.TIME_SWITCH_HELP_VIDEOS_THUMBNAIL);
			VideoPreference pref = (VideoPreference) preference;
			Logger.i(this, "Adding thumbnail Image for : " + pref.getTitle());
			VideoThumbnailFragment frag = VideoThumbnailFragment.newInstance(pref, pref.getPosition());
			getFragmentManager().beginTransaction().replace(getDetailFrameId(), frag).commit();
		}
	}

	@Override
	protected boolean handlePreferenceClick(final Preference preference) {
		// ensureNetworkConnectivity runs before isNetworkConnected is read below.
		ensureNetworkConnectivity();
		boolean consumed = false;

		// Consumed only when the network is down
		if (CSAppSettings.getInstance().isNetworkConnected()) {
			if (preference instanceof VideoPreference) {
				PerformanceHelper.start(PerformanceConstants.TIME_LAUNCH_HELP_VIDEOS);
				VideoPreference pref = (VideoPreference) preference;
				String title = pref.getTitle().toString();
				Logger.i(this, "Launching video : " + title);
				Intent videoIntent = new Intent(this, VideoViewActivity.class);
				// The URL, title and length go in as extras under CSAppSettings keys, which the
				// player activity reads.
				videoIntent.putExtra(CSAppSettings.EXTRAS_VIDEO_URL, pref.getVideo().getUrl());
				videoIntent.putExtra(CSAppSettings.EXTRAS_VIDEO_TITLE, title);
				videoIntent.putExtra(CSAppSettings.EXTRAS_VIDEO_LENGTH, pref.getLength());
				startActivity(videoIntent);
			}
			// Stays false even after the video starts, so the base class still sees the click as
			// unconsumed.
			consumed = false;
		} else {
			consumed = true;
			// Offline clicks are consumed and answered with the network-dropped dialog, and no
			// video is started.
			NetworkDroppedDialog.show(this);
		}

		return consumed;
	}

	@Override
	protected void taskRetry() {
		RestAsyncTask task = RestAsyncTask.newInstance(RestUtils.VIDEO_CONTENT_URI, this);
		// Runs on the shared thread pool rather than the default serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onResume() {
		CSAppApplication.currentActivity = this;
		super.onResume();
	}
}
