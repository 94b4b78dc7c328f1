/*
 * Builds the FAQ list from the FAQs cached in the settings and, when an entry is clicked, shows
 * its question and answer as styled HTML in a WebView inside a read dialog. initPreferences adds
 * one FaqPreference per FAQ, or falls back to the base activity's failure or loading state, and
 * taskRetry starts a REST fetch of the FAQ content. prevPref carries the title whose metrics
 * timing is running, so each click stops and records the previous entry before starting the new
 * one. Focusing an entry swaps a FaqDetailFragment into the detail frame.
 */
package com.amazon.tv.csapp.ui.faq;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.amazon.tv.csapp.CSAppApplication;
import com.amazon.tv.csapp.R;
import com.amazon.tv.csapp.metrics.MetricsHelper;
import com.amazon.tv.csapp.metrics.PerformanceConstants;
import com.amazon.tv.csapp.metrics.PerformanceHelper;
import com.amazon.tv.csapp.model.Faq;
import com.amazon.tv.csapp.model.Faqs;
import com.amazon.tv.csapp.rest.RestAsyncTask;
import com.amazon.tv.csapp.rest.RestUtils;
import com.amazon.tv.csapp.ui.TaskCallbackDPSActivity;
import com.amazon.tv.csapp.util.CSAppSettings;
import com.amazon.tv.csapp.util.Logger;
import com.amazon.tv.fragment.ReadDialogFragment;
import com.amazon.tv.util.TextDelimiter;
import com.amazon.tv.view.SingleViewProvider;

/**
 * Presents a series of frequently asked questions in both an array list and as details when focused upon.
 */
public class FaqActivity extends TaskCallbackDPSActivity {

    /**
     * Passed to each FaqFetcher as its loading dialog.
     */
    private AlertDialog mDialog;
    private MetricsHelper metricsHelper;
    /**
     * Seeded in initPreferences with the first FAQ title, or with the retry or cancel-loading
     * label, so the first click always has a name to stop and record.
     */
    private String prevPref;

    @Override
    protected void initPreferences() {
        // Fetched before any branch so handlePreferenceClick can use it whichever state the list
        // ends up in.
        metricsHelper = MetricsHelper.getHelperInstance();
        Faqs faqs = CSAppSettings.getInstance().getFailSafeFAQ();
        if (faqs != null && faqs.isValid()){
        	// pos only guards the first pass: for FAQs A, B, C, prevPref becomes "A" and pos
        	// becomes 1, so B and C never overwrite it.
        	int pos = 0;
            for (Faq faq : faqs.getFaqs()) {
                FaqPreference pref = new FaqPreference(this, faq.getQuestion(), faq.getAnswer());
                Logger.d(this, "Adding Faq : " + faq.getQuestion());
                addPreference(pref);

                if (pos == 0){
                    prevPref = pref.getTitle().toString();
                    pos++;
                }
            }

            // The launch timer is stopped only when a real FAQ list was built; the failure and
            // loading branches leave it running.
            PerformanceHelper.stop(PerformanceConstants.TIME_LAUNCH_FAQ);
        } else {
            // A failed fetch shows the retry entry, while a fetch still in progress shows the
            // loading entry, and prevPref takes the matching label.
            if(CSAppSettings.getInstance().isFailedFetchingFAQs()) {
                initFailedToFetchData();
                prevPref = getResources().getString(R.string.retry);
            } else {
                initFetchingData();
                prevPref = getResources().getString(R.string.cancelLoading);
            }
        }
    }

    @Override
    protected int getTitleTextId() {
        return R.string.title_faq;
    }

    @Override
    protected int getLoadingTitleId() {
        return R.string.title_faq;
    }

    @Override
    protected  int getDetailsPaneLayout()
    {
        return R.layout.details_text_view;
    }

    @Override
    protected void handlePreferenceSelected(final Preference preference) {
        // Only FaqPreference entries get a detail pane; other entries leave the detail frame as it
        // is.
        if (preference instanceof FaqPreference) {
            FaqPreference pref = (FaqPreference) preference;
            Logger.i(this, "Adding thumbnail Image for : " + pref.getTitle());
            FaqDetailFragment frag = FaqDetailFragment.newInstance(pref);
            // replace keeps at most one fragment in the detail frame.
            getFragmentManager().beginTransaction().replace(getDetailFrameId(), frag).commit();
        }
    }

    @Override
    protected void taskRetry() {
        RestAsyncTask task = RestAsyncTask.newInstance(RestUtils.FAQS_CONTENT_URI, this);
        // Runs on the shared thread pool executor, so the fetch does not queue behind other
        // AsyncTasks on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        CSAppApplication.currentActivity = this;
        super.onResume();
    }

    @Override
    protected boolean handlePreferenceClick(final Preference preference){
        // Stays true when the activity is finishing, so the click is reported as handled without
        // launching anything.
        boolean consumed = true;
        PerformanceHelper.stop(PerformanceConstants.TIME_LAUNCH_FAQ_TOPIC);
        // Stop comes before record so the recorded metric covers the time up to this click; both
        // run even while finishing.
        metricsHelper.stopTiming(prevPref);
        metricsHelper.recordFAQMetric(prevPref);
        if (!isFinishing()){
            // Example: clicking B after A stops and records A, starts timing B and sets prevPref
            // to "B".
            String currentPref = preference.getTitle().toString();
            metricsHelper.startTiming(currentPref);
            prevPref = currentPref;
            // Entries carrying an Intent are left unconsumed for the base class to launch; the
            // rest build their HTML in the background.
            if (preference.getIntent() != null) {
                consumed = false;
            }
            else {
                ensureNetworkConnectivity();
                FaqFetcher task = new FaqFetcher(mDialog);
                // Assumes every clicked entry without an Intent is a FaqPreference; any other type
                // would fail this cast.
                task.execute((FaqPreference) preference);
            }
        }
        return consumed;
    }

    /**
     * Helper asynchronous task used for loading the html
     * content of a selected faq question in a WebView.
     */
    private class FaqFetcher extends AsyncTask<FaqPreference, Void, String> {
        private final AlertDialog mLoadingDialog;

        /**
         * Initializes a new FaqFetcher for loading faq content
         * from a service in the background.
         *
         * @param dialog dialog indicating that faq content is loading.
         */
        FaqFetcher(AlertDialog dialog) {
            super();
            mLoadingDialog = dialog;
        }

        @Override
        protected String doInBackground(FaqPreference... params) {
            // Stays null when the parameter is null or building throws, which onPostExecute treats
            // as nothing to show.
            String newHtml = null;
            try {
                if (params[ 0 ] != null) {
                    // Both texts pass through TextDelimiter.performReplacements, and newlines in
                    // the answer become <br> so its line breaks survive in HTML.
                    newHtml =
                            "<html><h2 style=\"color:#dadada\">" + TextDelimiter.performReplacements(params[0].getQuestion()) + "</h2>" +
                            "<p style=\"color:#dadada\">" + TextDelimiter.performReplacements(params[0].getAnswer()).toString().replaceAll("\n", "<br>") + "</p>" +
                            "</html>";
                }
            } catch (Exception e) {
                Logger.e(TAG, "Unable to fetch HTML", e);
            }
            return newHtml;
        }

        @Override
        protected void onPostExecute(final String html) {
            // Shows nothing if the task was cancelled or the activity is no longer active or is
            // destroyed, so no fragment transaction runs on a dead activity.
            if (html != null && !isCancelled() && isActive() && !isDestroyed()) {
                ReadDialogFragment dialog = new ReadDialogFragment();
                dialog.setContentViewProvider(new SingleViewProvider() {
                    @Override
                    public View getView(Context context, LayoutInflater inflater, ViewGroup container) {
                        final View resultView = inflater.inflate(R.layout.read_dialog_webview_layout, container);
                        if (resultView != null) {
                            WebView webView = (WebView) resultView.findViewById(R.id.web_view);
                            if (webView != null) {
                                webView.setFocusable(false);
                                // The HTML string is loaded directly as UTF-8 with an empty base
                                // URL and no history URL.
                                webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", null);
                                webView.setBackgroundColor(resultView.getResources().getColor(R.color.right_pane));
                            }
                        }
                        return resultView;
                    }
                });
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // The dialog is not put on the back stack.
                ft.disallowAddToBackStack();
                ft.add(dialog, "read text");
                // Allows the commit even after the activity state was saved, where commit would
                // throw IllegalStateException.
                ft.commitAllowingStateLoss();
                
                // This topic timer is stopped by the next handlePreferenceClick.
                PerformanceHelper.start(PerformanceConstants.TIME_LAUNCH_FAQ_TOPIC);
            }
        }
    }
}
