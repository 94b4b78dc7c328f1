/*
 * Main help screen, which prefetches four data sets and opens a sub-screen once its data arrives.
 * onCreate fetches videos, account info, FAQs and the issue list unless they are already cached.
 * Each fetch except account info carries a callback tagged with the action of the screen it feeds.
 * A preference click records that action in currAction under actionLockObj. When a task completes
 * and its action equals currAction, the matching activity is started with this activity's intent
 * extras. onResume clears currAction, and onDestroy cancels tasks, records metrics and trims the
 * cache.
 */
package com.amazon.tv.csapp;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.util.Log;

import com.amazon.tv.csapp.metrics.MetricsConstant;
import com.amazon.tv.csapp.metrics.MetricsHelper;
import com.amazon.tv.csapp.metrics.PerformanceConstants;
import com.amazon.tv.csapp.metrics.PerformanceHelper;
import com.amazon.tv.csapp.model.BaseModel;
import com.amazon.tv.csapp.rest.RestAsyncTask;
import com.amazon.tv.csapp.rest.RestUtils;
import com.amazon.tv.csapp.ui.DynamicSinglePaneSettingActivity;
import com.amazon.tv.csapp.util.CSAppSettings;
import com.amazon.tv.csapp.util.Logger;

import java.io.File;

public class CSAppActivity extends DynamicSinglePaneSettingActivity {
	/**
	 * Each task field stays null unless its data was missing from the cache at launch.
	 */
	private RestAsyncTask videosTask;
	private RestAsyncTask accountInfoTask;
	private RestAsyncTask issuesTask;
	private RestAsyncTask faqsTask;
	/**
	 * Action of the last clicked sub-screen that is waiting for data, or null. It is read and
	 * written only while holding actionLockObj, because completion callbacks and click handling
	 * both touch it.
	 */
	private String currAction;
	private final Object actionLockObj = new Object();

	private MetricsHelper metricsHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Endpoints are set up before fetchData, which builds the REST tasks.
		CSAppSettings.createOrGetInstance(this).initServerEndpoints();
		metricsHelper = MetricsHelper.getHelperInstance();

		ensureNetworkConnectivity();

		fetchData();

		PerformanceHelper.start(PerformanceConstants.TIME_LAUNCH_SETTINGS_COLD);
		PerformanceHelper.start(PerformanceConstants.TIME_LAUNCH_SETTINGS_WARM);
	}

	@Override
	protected int getPrefResourceId() {
		return R.xml.main_preference;
	}

	private void fetchData() {
		CSAppSettings settings = CSAppSettings.getInstance();
		// Because of short-circuit evaluation, clearCacheIfOld is consulted only when cached
		// videos exist. A true result forces a refetch.
		if (settings.getVideos() == null || settings.clearCacheIfOld()) {
			Logger.i(this, "Fetching Help videos");
			loadVideoData();
		} else {
			Logger.i(this, "Re-launch, using cached videos");
		}

		if (settings.getAccountInfo() == null) {
			loadAccountInfo();
		} else {
			Logger.i(this, "Re-launch, using cached accountInfo");
		}

		if (settings.getFAQ() == null) {
			loadFaqs();
		} else {
			Logger.i(this, "Re-launch, using cached quick tips");
		}

		if (settings.getC2cIssueList() == null) {
			loadIssueList();
		} else {
			Logger.i(this, "Re-launch, using cached click2call issues");
		}
	}

	private void loadAccountInfo() {
		// The account task is created once and kept. Unlike the others it has no completion
		// callback, so it never opens a screen.
		if (accountInfoTask == null) {
			accountInfoTask = RestAsyncTask.newInstance(RestUtils.ACCOUNT_CONTENT_URI);
		}

		// Each load runs on the shared thread pool executor, so the four requests run in parallel.
		accountInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void loadIssueList() {
		issuesTask = RestAsyncTask.newInstance(RestUtils.ISSUES_CONTENT_URI,
				new NotifyOnAsyncTaskComplete(CSAppSettings.ACTION_CONTACT_US_ACTIVITY));

		issuesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void loadFaqs() {
		faqsTask = RestAsyncTask.newInstance(RestUtils.FAQS_CONTENT_URI,
				new NotifyOnAsyncTaskComplete(CSAppSettings.ACTION_FAQ_ACTIVITY));

		faqsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void loadVideoData() {
		videosTask = RestAsyncTask.newInstance(RestUtils.VIDEO_CONTENT_URI,
				new NotifyOnAsyncTaskComplete(CSAppSettings.ACTION_TUTORIAL_ACTIVITY));

		videosTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/*
	 * OnAsyncTaskCompleted implementation
	 */
	public class NotifyOnAsyncTaskComplete implements RestAsyncTask.OnAsyncTaskCompleted {
		/**
		 * Action this task's completion may launch, compared against currAction.
		 */
		String action;

		public NotifyOnAsyncTaskComplete(String action) {
			Logger.d(this, "NotifyOnAsyncTaskComplete: " + action);

			this.action = action;
		}

		@Override
		public void onAsyncTaskCompleted(Uri uri, BaseModel model) {
			Logger.d(this, "onAsyncTaskCompleted, URI : " + uri);

			notifyActivityOnTaskComplete(action);
		}
	}

	/**
	 * A completion opens a screen only if the user has already clicked the matching item since the
	 * last onResume. Otherwise it does nothing, for example when the data arrives before any
	 * click.
	 */
	protected void notifyActivityOnTaskComplete(String action) {
		synchronized (actionLockObj) {
			if ((currAction != null) && (currAction.compareTo(action) == 0)) {
				Intent intent = new Intent(currAction);
				// Carries the extras of the intent that launched this activity over to the
				// sub-screen.
				intent.putExtras(getIntent());

				Log.i("CSAppActivity", "Notifying activity on Task Complete, action=" + currAction);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onResume() {
		CSAppApplication.currentActivity = this;

		super.onResume();

		synchronized (actionLockObj) {
			// Clearing here keeps a late completion from reopening a screen after the user has
			// come back.
			currAction = null; // onResume resets currAction
		}
	}

	@Override
	protected boolean handlePreferenceClick(Preference preference) {
        // Items are told apart by comparing the displayed title with string resources, so titles
        // must stay unique.
        String title = preference.getTitle().toString();
		if (title.equals(getResources().getString(R.string.title_feedback))) {
			metricsHelper.incrementMetric(MetricsConstant.CALLED_FEEDBACK);
		} else {
            synchronized (actionLockObj) {
                // FAQ is checked before the network test, so it is recorded even when offline.
                // Feedback is handled above and also skips the test.
                if (title.equals(getResources().getString(R.string.title_faq))) {
                    currAction = CSAppSettings.ACTION_FAQ_ACTIVITY;
                    metricsHelper.incrementMetric(MetricsConstant.CALLED_FAQ);

                    PerformanceHelper.start(PerformanceConstants.TIME_LAUNCH_FAQ);
                } else if (!CSAppSettings.getInstance().isNetworkConnected()) {
                    NetworkDroppedDialog.show(this);
                    return true;
                } else if (title.equals(getResources().getString(R.string.title_tutorial))) {
                    currAction = CSAppSettings.ACTION_TUTORIAL_ACTIVITY;
                    metricsHelper.incrementMetric(MetricsConstant.CALLED_HELP_VIDEO);

                    PerformanceHelper.start(PerformanceConstants.TIME_LAUNCH_HELP_VIDEOS_SPINNER);
                    PerformanceHelper.start(PerformanceConstants.TIME_LAUNCH_HELP_VIDEOS_THUMBNAIL);
                } else if (title.equals(getResources().getString(R.string.title_contactUs))) {
                    currAction = CSAppSettings.ACTION_CONTACT_US_ACTIVITY;
                    metricsHelper.incrementMetric(MetricsConstant.CALLED_CONTACT_US);

                    PerformanceHelper.start(PerformanceConstants.TIME_LAUNCH_CONTACT_US);
                }
                // If the title matched none of the branches, currAction is unchanged and the
                // logged value may be stale or null.
                Logger.d(this, "handlePreferenceClick, saving currAction: " + currAction);
            }
        }
		// Every path except the offline dialog returns false.
		return false;
	}

	@Override
	protected void handlePreferenceSelected(Preference preference) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		cancelAsyncTasks();

		metricsHelper.recordAllMetrics();

		CSAppSettings settings = CSAppSettings.getInstance();
		if (settings != null) {
			trimCache(settings);
		}

		// Not kept once destroyed, unless another screen has become current since.
		if (CSAppApplication.currentActivity == this) {
			CSAppApplication.currentActivity = null;
		}

		Log.i("CSAppActivity", "ondestroy completed");
	}

	private void trimCache(CSAppSettings settings) {
		File dir = new File(CSAppSettings.getCacheDir());
		if (dir.exists()) {
			String imageCache = settings.getImageCacheDir();

			// Keep the image cache, delete everything else
			for (File f : dir.listFiles()) {
				if (f.isDirectory()) {
					// Only the directory whose absolute path equals the image cache path, ignoring
					// case, survives. Other directories are deleted with CSAppSettings.deleteDir,
					// and plain files are deleted directly.
					if (!f.getAbsolutePath().equalsIgnoreCase(imageCache)) {
						CSAppSettings.deleteDir(f, true);
					}
				} else {
					f.delete();
				}
			}
		}
	}

	private void cancelAsyncTasks() {
		// Null checks are needed because a task exists only if its data was fetched. cancel(true)
		// also interrupts a task that is already running.
		if (videosTask != null) {
			videosTask.cancel(true);
		}

		if (accountInfoTask != null) {
			accountInfoTask.cancel(true);
		}

		if (issuesTask != null) {
			issuesTask.cancel(true);
		}

		if (faqsTask != null) {
			faqsTask.cancel(true);
		}
	}
}
