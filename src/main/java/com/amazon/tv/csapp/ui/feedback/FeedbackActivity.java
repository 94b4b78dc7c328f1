/*
 * Shows a single feedback entry and, when it is selected, fills a text view with the support email
 * and support URL from MarketplaceHelper, timing the fill and recording a metric. Clicks are never
 * consumed, and taskRetry does nothing because no remote content is fetched.
 */
package com.amazon.tv.csapp.ui.feedback;

import android.preference.Preference;
import android.view.View;

import com.amazon.tv.csapp.CSAppApplication;
import com.amazon.tv.csapp.R;
import com.amazon.tv.csapp.metrics.MetricsHelper;
import com.amazon.tv.csapp.metrics.PerformanceConstants;
import com.amazon.tv.csapp.metrics.PerformanceHelper;
import com.amazon.tv.csapp.ui.TaskCallbackDPSActivity;
import com.amazon.tv.csapp.ui.faq.FaqPreference;
import com.amazon.tv.csapp.util.MarketplaceHelper;
import com.amazon.tv.view.FontableTextView;

/**
 * Feedback activity displays  send feedback Preference.
 */

public class FeedbackActivity extends TaskCallbackDPSActivity {

    private MetricsHelper metricsHelper;

    @Override
    protected void initPreferences() {
        metricsHelper = MetricsHelper.getHelperInstance();
        // A FaqPreference with an empty answer serves as a plain titled entry.
        FaqPreference fbPreference = new FaqPreference(this, getResources().getString(R.string.pref_feedback), "");
        addPreference(fbPreference);
    }

    @Override
    protected int getTitleTextId() {
        return R.string.title_feedback;
    }

    @Override
    protected int getLoadingTitleId() {
        return R.string.title_feedback;
    }

    @Override
    protected  int getDetailsPaneLayout()
    {
        return R.layout.details_text_view;
    }

    @Override
    protected void handlePreferenceSelected(Preference preference){
        // The feedback timer brackets only the text fill, and a metric is recorded on every
        // selection.
        PerformanceHelper.start(PerformanceConstants.TIME_LAUNCH_FEEDBACK);
        metricsHelper.recordMetric(getResources().getString(R.string.title_feedback));

        FontableTextView textView = (FontableTextView) findViewById(R.id.textView);
        // The format string receives the support email first and the support URL second, so their
        // order must match its placeholders.
        textView.setDelimitedText(
                String.format(getResources().getString(R.string.details_feedback),
                MarketplaceHelper.getSupportEmail(),
                MarketplaceHelper.getSupportUrl()));

        textView.setVisibility(View.VISIBLE);
        PerformanceHelper.stop(PerformanceConstants.TIME_LAUNCH_FEEDBACK);
    }

    @Override
    protected void taskRetry() {

    }

    @Override
    protected void onResume() {
        // currentActivity is set before super.onResume so it already points here while the base
        // class resumes.
        CSAppApplication.currentActivity = this;
        super.onResume();
    }

    @Override
    protected boolean handlePreferenceClick(Preference preference) {
        // Returning false leaves the click to the base class.
        return false;   // No intent started
    }
}
