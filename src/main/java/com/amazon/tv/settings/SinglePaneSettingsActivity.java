/*
 * Single-pane settings screen built on the base settings activity. It fixes the content layout,
 * reads the card rectangle from the launching intent, and keeps a mini details view in step with
 * the selected preference, refreshing it on resume and on each list selection. When launched from
 * the settings host, DPAD left/right and BACK are intercepted to leave the pane with a result
 * code; a standalone launch dims the background instead.
 */
package com.amazon.tv.settings;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.amazon.bueller.launcher.ui.view.SimpleMiniDetailsView;
import com.amazon.tv.UnhandledException;
import com.amazon.tv.uilibrary.R;

public abstract class SinglePaneSettingsActivity extends BaseSettingsActivity {
    public static final String EXTRA_SETTINGS_SINGLE_PANE_RECT
            = "amazon.device.settings.extras.single_pane_rect";
    public static final String EXTRA_SETTINGS_SINGLE_PANE_BLOCK_KEY
            = "amazon.device.settings.extras.single_block_key";

    private SimpleMiniDetailsView mMiniDetailsText = null;

    @Override
    protected final int getContentResourceId() {
        return R.layout.single_pane_list_content;
    }

    @Override
    protected final Rect getCardPosition() {
        Rect rect = null;

        Intent intent = getIntent();
        if (intent == null) {
            Log.e(TAG, "getCardPosition: null intent");
        } else {
            // Null when the extra is absent; the base onNewIntent then logs a missing card
            // position and skips positioning.
            rect = intent.getParcelableExtra(EXTRA_SETTINGS_SINGLE_PANE_RECT);
        }

        return rect;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Looked up after super.onCreate, which installs this class's content layout through
            // the overridden setContentView.
            mMiniDetailsText = (SimpleMiniDetailsView) findViewById(R.id.settings_mini_details_text);
        } catch (Throwable t) {
            UnhandledException.onException(TAG, t);
        }
    }

   @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Also runs from the base onCreate, so a standalone launch is dimmed from the start; the
        // extra records in the intent that dimming has been done.
        if(isStandalone()) {
          View viewBackground = findViewById(android.R.id.background);
          viewBackground.setBackgroundColor(getResources().getColor(R.color.item_dialog_bkg_dim));
          getIntent().putExtra(DoublePaneSettingsActivity.EXTRA_SETTINGS_DOUBLE_PANE_ALREADY_DIMMED, true);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            refreshMiniDetails(getSelectedPreference());
        } catch (Throwable t) {
            UnhandledException.onException(TAG, t);
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
        } catch (Throwable t) {
            UnhandledException.onException(TAG, t);
        }
    }

    protected String getDetailsText(Preference pref) {
        // For preferences using the base layout, this value already had TextDelimiter replacements
        // applied when the preference was added.
        return pref == null ? null
                : pref.getExtras().getString(getString(R.string.settings_details_key));
    }

    protected void refreshMiniDetails(Preference pref) {
        String details = getDetailsText(pref);
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "refreshMiniDetails: " + pref + "\n\t" + details);
        }

        // Covers a null preference too, since getDetailsText returns null for it.
        if (TextUtils.isEmpty(details)) {
            mMiniDetailsText.setVisibility(View.GONE);
            return;
        }

        mMiniDetailsText.setDelimitedText(details);
        mMiniDetailsText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
        try {
            super.onItemSelected(adapter, v, position, id);
            refreshMiniDetails(getSelectedPreference());
        } catch (Throwable t) {
            UnhandledException.onException(TAG, t);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(isStandalone()) {
            return super.onKeyDown(keyCode, event);
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // With no block key the default 0 matches neither direction, so both
                    // directions fall through and close the pane like BACK.
                    if (keyCode == getIntent().getIntExtra(EXTRA_SETTINGS_SINGLE_PANE_BLOCK_KEY, 0)) {
                        if (event.getRepeatCount() == 0) {
                            getAudioManager().playErrorSound();
                        }
                        // A blocked direction is always consumed, but only its first press sounds;
                        // repeats stay silent.
                        return true;
                    }
                    // an unblocked direction leaves the pane just like BACK
                    // fall through
                case KeyEvent.KEYCODE_BACK:
                    // Only the first press closes the pane; auto-repeats break out to the default
                    // handling.
                    if (event.getRepeatCount() == 0) {
                        getAudioManager().playBackNavigationSound();
                        // The result encodes the closing key, e.g. BACK (4) gives 5 and DPAD_LEFT
                        // (21) gives 22, so the caller can tell how the pane was left.
                        setResult(keyCode + 1);
                        finish();
                        event.startTracking();
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return super.onKeyDown(keyCode, event);
        }
    }
}
