package com.amazon.tv.settings;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.amazon.tv.UnhandledException;
import com.amazon.tv.uilibrary.R;

/**
 * Settings activity with the preference list on the left and a details pane
 * (R.id.detail_frame) on the right, which subclasses fill for the selected preference.
 */
public abstract class DoublePaneSettingsActivity extends BaseSettingsActivity {
    /** Set by a pane that has already dimmed the screen behind this one. */
    public static final String EXTRA_SETTINGS_DOUBLE_PANE_ALREADY_DIMMED
            = "amazon.device.settings.extras.double_pane_already_dimmed";

    /** @return drawable shown beside the title, or 0 for none */
    protected abstract int getTitleIconId();

    /** @return string shown as the list's title, or 0 for none */
    protected abstract int getTitleTextId();

    /** @return layout inflated into the details pane when the screen is created, or 0 for none */
    protected abstract int getDetailsPaneLayout();

    /** Called after the selection in the list changed. */
    protected abstract void refreshDetailsPane();

    @Override
    protected final int getContentResourceId() {
        return R.layout.double_pane_list_content;
    }

    /** The card is placed where the settings host placed the pane that launched this one. */
    @Override
    protected Rect getCardPosition() {
        return getIntent().getParcelableExtra(
                SinglePaneSettingsActivity.EXTRA_SETTINGS_SINGLE_PANE_RECT);
    }

    public int getDetailFrameId() {
        return R.id.detail_frame;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            TextView title = (TextView) findViewById(R.id.settings_title);
            if (getTitleTextId() != 0) {
                title.setText(getTitleTextId());
            }
            title.setCompoundDrawablesWithIntrinsicBounds(getTitleIconId(), 0, 0, 0);

            if (getDetailsPaneLayout() != 0) {
                getLayoutInflater().inflate(getDetailsPaneLayout(),
                        (ViewGroup) findViewById(getDetailFrameId()));
            }
        } catch (Throwable t) {
            UnhandledException.onException(TAG, t);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A standalone pane dims the screen behind it unless its launcher already did.
        if (isStandalone()
                && !getIntent().getBooleanExtra(EXTRA_SETTINGS_DOUBLE_PANE_ALREADY_DIMMED, false)) {
            View viewBackground = findViewById(android.R.id.background);
            viewBackground.setBackgroundColor(getResources().getColor(R.color.item_dialog_bkg_dim));
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
        try {
            super.onItemSelected(adapter, v, position, id);
            refreshDetailsPane();
        } catch (Throwable t) {
            UnhandledException.onException(TAG, t);
        }
    }
}
