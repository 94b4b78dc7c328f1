package com.amazon.tv.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.amazon.bueller.netmonapi.NetMon;
import com.amazon.tv.UnhandledException;
import com.amazon.tv.audio.LauncherAudioManager;
import com.amazon.tv.uilibrary.R;
import com.amazon.tv.util.TextDelimiter;
import com.amazon.tv.util.TvDemoManager;
import com.amazon.tv.util.Utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base class for Settings Activity.
 */
public abstract class BaseSettingsActivity extends PreferenceActivity implements
        AdapterView.OnItemSelectedListener, Preference.OnPreferenceChangeListener {
    private static final String S_TAG = BaseSettingsActivity.class.getSimpleName();

    /** This activity's TAG; length is restricted to 23 characters. */
    protected final String TAG;

    /** Selects (and optionally clicks) a preference by key once the list has been laid out. */
    private static class InitialSelectionRunnable implements Runnable {
        private String mPrefKey = null;
        private boolean mPerformClick = false;
        private final WeakReference<BaseSettingsActivity> mActivity;

        private InitialSelectionRunnable(BaseSettingsActivity activity) {
            mActivity = new WeakReference<BaseSettingsActivity>(activity);
        }

        private void setPrefKey(String prefKey, boolean performClick) {
            mPrefKey = prefKey;
            mPerformClick = performClick;
        }

        @Override
        public void run() {
            try {
                final BaseSettingsActivity activity = mActivity.get();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (TextUtils.isEmpty(mPrefKey)) {
                    Log.e(S_TAG, "InitialSelectionRunnable: no prefKey set");
                    return;
                }

                // Selection needs a laid-out list, so until then this retries every 100 ms on the
                // main handler. The weak reference lets a finished activity be collected while a
                // retry is pending.
                if (activity.getListView() == null || activity.getListView().isLayoutRequested()) {
                    activity.getMainHandler().postDelayed(this, 100);
                    return;
                }

                final PreferenceScreen prefScreen = activity.getPreferenceScreen();
                // Only direct children of the screen are matched, so a key inside a category is
                // not found and only the warning below is logged. The list row is the child index
                // offset by header views: with one header, index 2 selects row 3.
                for (int i = 0; i < prefScreen.getPreferenceCount(); i++) {
                    final Preference pref = activity.getPreferenceScreen().getPreference(i);
                    if (!mPrefKey.equals(pref.getKey())) {
                        continue;
                    }

                    activity.getListView()
                            .setSelection(activity.getListView().getHeaderViewsCount() + i);
                    if (mPerformClick) {
                        // performClick(PreferenceScreen) is not public, so it is reached by
                        // reflection. If it is absent, the exception goes to the catch below.
                        Method method = Preference.class
                                .getDeclaredMethod("performClick", PreferenceScreen.class);
                        method.setAccessible(true);
                        method.invoke(pref, prefScreen);
                    }
                    // Clearing the key means a later run without a new setPrefKey logs an error
                    // instead of selecting again.
                    mPrefKey = null;
                    return;
                }
                Log.w(S_TAG, "setInitialSelection post: pref not found " + mPrefKey);
            } catch (Throwable t) {
                UnhandledException.onException(S_TAG, t);
            }
        }
    }

    // Keys inside Intent extras
    protected static final String EXTRA_SETTINGS_SELECT =
            "com.amazon.tv.settings.extras.select";

    protected static final String EXTRA_SETTINGS_CLICK =
            "com.amazon.tv.settings.extras.click";

    // Prefix of the actions used to launch this activity from the settings host
    public static final String SETTINGS_ACTION_HEADER =
            "com.amazon.device.settings.action.";

    private static final String LAST_SELECTED_ITEM_INDEX = "lastSelectedItemIndex";
    protected static final String SETTINGS_PERMISSION =
            "com.amazon.tv.permission.LAUNCHER_SETTINGS";

    private LauncherAudioManager mAudioManager;
    private final HashMap<Preference, Preference.OnPreferenceChangeListener> mExistingOnPreferenceChangeListeners =
            new HashMap<Preference, Preference.OnPreferenceChangeListener>();
    private boolean mIsActive;
    private int mLastSel = 0;
    private static int sComAndroidInternalRLayoutPreference = 0;

    static {
        // com.android.internal.R.layout.preference is not part of the public API;
        // look it up once here.
        try {
            // Left at 0 on failure, and onCreate then refuses to continue.
            sComAndroidInternalRLayoutPreference =
                    Class.forName("com.android.internal.R$layout").getField("preference").getInt(null);
        } catch (Throwable t) {
            UnhandledException.onException(S_TAG, t);
        }
    }
    // Whether or not to play a success sound when a preference is selected
    private boolean mPlaySuccessSound = true;

    /** key of the preference extra holding the details text */
    private String mSettingsDetailExtraKey;

    private Handler mHandler;
    private boolean mContentViewSet;
    private BaseSettingsActivity.InitialSelectionRunnable mInitialSelectionRunnable;

    /**
     * layout used as this activity's content view.
     * @return layout_id
     */
    protected abstract int getContentResourceId();

    /**
     * resource id for preference to be loaded into the hosting preference screen.
     * @return resource_id
     */
    protected abstract int getPrefResourceId();

    /**
     * position of the settings card on screen.
     * @return the card rectangle, or null
     */
    protected abstract Rect getCardPosition();

    /**
     * layout for each individual preference.
     * @return resource_id
     */
    protected int getPrefLayoutId() {
        return R.layout.amazon_preference;
    }

    protected BaseSettingsActivity() {
        String tag = getClass().getSimpleName();
        // Log tags over 23 characters are rejected by Log.isLoggable on older releases. For
        // example, a 30-character class name keeps only its first 23.
        if (tag.length() > 23) {
            tag = tag.substring(0, 23);
        }
        TAG = tag;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Only the first call has an effect, and it always inflates getContentResourceId(). The
        // requested layoutResID is ignored.
        if (!mContentViewSet) {
            // assure PreferenceActivity's default layout is replaced by specific content layout
            // regardless of wise intentions of base class
            mContentViewSet = true;
            super.setContentView(getContentResourceId());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(LAST_SELECTED_ITEM_INDEX, mLastSel);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            if (savedInstanceState != null) {
                // Restored before any selection event so that landing on the same row again does
                // not replay the navigation sound.
                mLastSel = savedInstanceState.getInt(LAST_SELECTED_ITEM_INDEX, 0);
            }

            super.onCreate(savedInstanceState);
            // Runs after super.onCreate has installed the content view through the setContentView
            // override, so the card can be positioned. It also runs before preferences are added,
            // because onPreferenceAdded copies this intent's extras and checks isStandalone, so
            // the stripped intent must already be in place.
            onNewIntent(getIntent());

            // Set before inflation, because onPreferenceAdded reads it for each preference.
            mSettingsDetailExtraKey = getString(R.string.settings_details_key);
            addPreferencesFromResource(getPrefResourceId());

            // PreferenceActivity finds its views by internal framework ids, so views from the
            // custom layout are given those ids. A missing id or view throws, and the catch
            // reports it.
            Class<?> idTable = Class.forName("com.android.internal.R$id");
            Field headers = idTable.getField("headers");
            View v = findViewById(R.id.headers);
            // move the non-standard id of the <category> container to standard id
            v.setId(headers.getInt(null));

            Field listFooter = idTable.getField("list_footer");
            v = findViewById(R.id.list_footer);
            // move the non-standard id of the footer to standard id
            v.setId(listFooter.getInt(null));

            // Stays 0 if the static lookup failed. Without it onPreferenceAdded could not
            // recognise the framework's default row layout.
            if (sComAndroidInternalRLayoutPreference <= 0) {
                throw new IllegalArgumentException(
                        "onCreate: com.android.internal.R.layout.preference not found");
            }

            final ListView listView = (ListView) findViewById(android.R.id.list);
            if (listView == null) {
                throw new IllegalArgumentException("onCreate: missing listView");
            }
            listView.setOnItemSelectedListener(this);
        } catch (Throwable t) {
            UnhandledException.onException(TAG, t);
        }
    }

    private void removePreferencesInDemoMode(PreferenceScreen root, int start, Context context) {
        String enabledForCustomerKey
                = getString(R.string.preference_enabled_in_demo_mode_for_customer_key);
        String disabledForRetailAssociateKey
                = getString(R.string.preference_disabled_in_demo_mode_for_retail_associate_key);

        boolean isRetailAssociate = TvDemoManager.areStoreAssociateSettingsEnabled(context);

        // Walks backward so that removals don't shift the indices still to be visited. It stops at
        // start, so preferences present before this inflation are untouched.
        for (int i=root.getPreferenceCount() - 1; i >= start; i--) {
            Preference pref = root.getPreference(i);
            Bundle prefExtras = pref.getExtras();
            // Store associates lose only the preferences flagged as disabled for them. Customers
            // keep only the preferences flagged as enabled, so a preference with no extras is
            // removed.
            if (isRetailAssociate) {
                if (prefExtras != null && prefExtras.getBoolean(disabledForRetailAssociateKey)) {
                    root.removePreference(pref);
                }
            } else {
                if (prefExtras == null || !prefExtras.getBoolean(enabledForCustomerKey)) {
                    root.removePreference(pref);
                }
            }
        }
    }

    @Override
    public void addPreferencesFromResource(int preferencesResId) {
        PreferenceScreen screenBefore = getPreferenceScreen();
        // Inflation appends to the existing screen, so only preferences from index startCount on
        // are new. Earlier ones were already processed.
        int startCount = screenBefore == null ? 0 : screenBefore.getPreferenceCount();
        super.addPreferencesFromResource(preferencesResId);
        PreferenceScreen ps = getPreferenceScreen();
        Context context = getApplication().getApplicationContext();
        if(TvDemoManager.isDemo(context)) {
          removePreferencesInDemoMode(ps, startCount, context);
        }

        for (int i = startCount; i < ps.getPreferenceCount(); i++) {
            Preference pref = ps.getPreference(i);

            onPreferenceAdded(pref);

            // Nested screens are logged but kept.
            if (pref instanceof PreferenceScreen) {
                Log.e(TAG, "addPreferencesFromResource: nested PreferenceScreen "
                        + pref.getTitle());
            }
        }
    }

    protected final void onPreferenceAdded(Preference pref) {
        // Unset or framework-default layouts are replaced with this library's row layout. Any
        // other custom layout is left alone, and in that case the widget and text changes below
        // are skipped.
        if (pref.getLayoutResource() <= 0
            || pref.getLayoutResource() == sComAndroidInternalRLayoutPreference) {
            pref.setLayoutResource(getPrefLayoutId());
        }

        if (pref.getLayoutResource() == getPrefLayoutId()) {
            if (pref instanceof CheckBoxPreference) {
                // A widget layout of 0 removes the check box from the row.
                pref.setWidgetLayoutResource(0);
            } else if (pref instanceof SwitchPreference) {
                pref.setWidgetLayoutResource(R.layout.preference_widget_toggle);
            }

            pref.setTitle(TextDelimiter.performReplacements(pref.getTitle()));

            Bundle extras = pref.getExtras();
            String details = extras.getString(mSettingsDetailExtraKey);
            if (!TextUtils.isEmpty(details)) {
                extras.putString(mSettingsDetailExtraKey,
                        TextDelimiter.performReplacements(details).toString());
            }
        }

        // save any existing OnPreferenceChangeListener so that it can be called once we take over
        // onPreferenceChange()
        Preference.OnPreferenceChangeListener existing = pref.getOnPreferenceChangeListener();
        // Keeps the earlier listener so that onPreferenceChange can forward to it. This must run
        // once per preference; a second call would record this activity as its own delegate.
        if (existing != null) {
            mExistingOnPreferenceChangeListeners.put(pref, existing);
        }

        // override onPreferenceChange so that it can be handled here, or passed through
        pref.setOnPreferenceChangeListener(this);

        Intent intent = pref.getIntent();
        // Only when launched by the settings host. The child intent then receives every extra of
        // this intent, including the card position, so the child can place itself on screen.
        if (intent != null && intent.getAction() != null && !isStandalone()) {
            // pass along extras so that the invoked activity can locate
            // itself properly on screen
            intent.putExtras(getIntent());
            pref.setIntent(intent);
        }
    }

    protected boolean isStandalone() {
        String action = getIntent().getAction();
        // Any action starting with SETTINGS_ACTION_HEADER counts as hosted. A null action or any
        // other action is standalone.
        return action == null || !action.startsWith(SETTINGS_ACTION_HEADER);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // strip PreferenceActivity's fragment extras before handing the intent on
            intent.removeExtra(":android:show_fragment");
            intent.removeExtra(":android:show_fragment_title");
            intent.removeExtra(":android:show_fragment_short_title");
            intent.removeExtra(":android:no_headers");
            super.onNewIntent(intent);
            // Stored so that later getIntent() calls, and the extras copied into child intents,
            // see the stripped intent.
            setIntent(intent);

            // support direct launch into settings items, either by just selecting
            // it (default behavior) or by performing a complete click
            if (!isStandalone()) {
                String prefKey = intent.getStringExtra(EXTRA_SETTINGS_SELECT);
                if (!TextUtils.isEmpty(prefKey)) {
                    // a click is only performed when this activity is protected by the settings permission
                    boolean performClick = intent.getBooleanExtra(EXTRA_SETTINGS_CLICK, false)
                            && SETTINGS_PERMISSION.equals(getPackageManager().getActivityInfo(
                                    getComponentName(), PackageManager.GET_PERMISSIONS).permission);
                    setInitialSelection(prefKey, performClick);
                    // Removed so these keys are not copied into the intents of child preferences.
                    intent.removeExtra(EXTRA_SETTINGS_SELECT);
                    intent.removeExtra(EXTRA_SETTINGS_CLICK);
                }

                Rect rect = getCardPosition();
                if (rect != null) {
                    if (Utils.isSafeLoggable(TAG, Log.VERBOSE)) {
                        Log.v(TAG, "onNewIntent: card position " + rect);
                    }
                    positionCard(rect);
                } else {
                    Log.i(TAG, "onNewIntent: missing card position");
                }
            }
        } catch (Throwable t) {
            UnhandledException.onException(TAG, t);
        }
    }

    protected Handler getMainHandler() {
        // Created lazily on the main looper. A null callback from provideHandlerCallback is
        // allowed.
        if (mHandler == null) {
            mHandler = new Handler(getMainLooper(), provideHandlerCallback());
        }
        return mHandler;
    }

    // Safe to return null, but provided to avoid hiding 'this' in constructor
    // which FindBugs complains about
    protected Handler.Callback provideHandlerCallback() {
        return null;
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            if (Utils.isSafeLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "onResume");
            }

            mIsActive = true;
            // make sure the background is visible
            View viewBackground = findViewById(R.id.double_pane_background);

            // The background fades in only when it is not already visible.
            if(viewBackground != null && viewBackground.getVisibility() != View.VISIBLE) {
                viewBackground.setVisibility(View.VISIBLE);
                Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.settings_bg_fade_in);
                viewBackground.startAnimation(fadeIn);
            }

            // Created on resume and released in onStop, so getAudioManager returns null before the
            // first resume and after a stop.
            if (mAudioManager == null) {
                mAudioManager = new LauncherAudioManager(this);
            }
        } catch (Throwable t) {
            UnhandledException.onException(TAG, t);
        }
    }

    @Override
    protected void onPause() {
        try {
            if (Utils.isSafeLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "onPause");
            }
            mIsActive = false;
            super.onPause();
        } catch (Throwable t) {
            UnhandledException.onException(TAG, t);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mAudioManager != null) {
            mAudioManager.cleanupAudioContext();
            mAudioManager = null;
        }
    }

    public boolean isActive() {
        return mIsActive;
    }

    protected void setInitialSelection(String prefKey, boolean performClick) {
        final Handler handler = getMainHandler();
        // One runnable is reused. Removing its pending post means only the most recent key gets
        // selected.
        if (mInitialSelectionRunnable != null) {
            handler.removeCallbacks(mInitialSelectionRunnable);
        } else {
            mInitialSelectionRunnable =
                    new BaseSettingsActivity.InitialSelectionRunnable(this);
        }
        mInitialSelectionRunnable.setPrefKey(prefKey, performClick);
        handler.post(mInitialSelectionRunnable);
    }

    protected void positionCard(Rect rect) {
        View viewColumn = findViewById(R.id.settings_column);
        if (viewColumn == null) {
            Log.e(TAG, "onNewIntent: null settings_column view");
            return;
        }
        ViewGroup.LayoutParams lpParent = viewColumn.getLayoutParams();
        // The column's layout params must be FrameLayout.LayoutParams; lp and flp are the same
        // object. For example, Rect(100, 50, 600, 450) gives left margin 100, top margin 50, width
        // 500, and a headers height of 400.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) lpParent;
        lp.leftMargin = rect.left;
        lp.topMargin = rect.top;
        lp.width = rect.width();
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lpParent;
        flp.gravity = Gravity.START;
        viewColumn.setLayoutParams(lp);

        View viewCard = findViewById(R.id.headers);
        if (viewCard == null) {
            Log.e(TAG, "onNewIntent: null headers view");
            return;
        }
        lpParent = viewCard.getLayoutParams();
        lpParent.height = rect.height();
        viewCard.setLayoutParams(lpParent);
    }

    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
            // The fade transition is applied only when the launch succeeded. On failure the error
            // sound plays instead.
            overridePendingTransition(R.anim.settings_fade_in, R.anim.settings_fade_out);
        } catch (Throwable t) {
            mAudioManager.playErrorSound();
            UnhandledException.onException(TAG, t);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
        try {
            // The sound plays only when the position changes, so selecting the same row again is
            // silent.
            if (mLastSel != position) {
                playNavSound();
            }

            mLastSel = position;
        } catch (Throwable t) {
            UnhandledException.onException(TAG, t);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapter) {
    }

    /**
     * Maps a flattened list position to a preference by walking the tree depth-first. Every child,
     * groups included, takes one position, so a category row counts before its children, and a
     * position landing on a group row itself yields null. currentCount is shared across the
     * recursion so numbering carries on through nested groups.
     */
    private Preference getPreferenceAtAbsolutePosition(int pos, AtomicInteger currentCount,
                                                       PreferenceGroup root) {
        Preference selectedPreference = null;

        // Iterate over all preferences until the correct flattened position preference is found
        for (int i = 0; selectedPreference == null && i < root.getPreferenceCount(); i++) {
            int currentCountInt = currentCount.getAndIncrement();

            final Preference pref = root.getPreference(i);

            // If we're processing a group (such as a PreferenceScreen)
            // search its children for the selected preference

            if (pref instanceof PreferenceGroup) {
                final PreferenceGroup pg = (PreferenceGroup) pref;
                selectedPreference = getPreferenceAtAbsolutePosition(pos, currentCount, pg);
            } else {
                if (currentCountInt == pos) {
                    selectedPreference = pref;
                }
            }
        }

        return selectedPreference;
    }

    /**
     * Returns the currently selected preference item.
     * @return The preference that was selected, or null
     */
    public final Preference getSelectedPreference() {
        // Adjust selectedPosition for the header views
        int selectedPosition = getListView().getSelectedItemPosition() -
                getListView().getHeaderViewsCount();

        // Header views are not preferences: with one header, row 3 is flattened index 2. With no
        // selection the position is negative and the result is null.
        Preference selectedPreference
                = getPreferenceAtAbsolutePosition(selectedPosition, new AtomicInteger(0),
                                                  getPreferenceScreen());

        if (Utils.isSafeLoggable(TAG, Log.DEBUG) && selectedPreference == null) {
            Log.d(TAG, "getSelectedPreference: no selection " + selectedPosition);
        }

        return selectedPreference;
    }

    protected void playNavSound() {
        // Only enable sound effects on the list while playing the sound,
        // and disable them again immediately afterwards.

        ListView listView = getListView();
        listView.setSoundEffectsEnabled(true);
        listView.playSoundEffect(SoundEffectConstants.CLICK);
        listView.setSoundEffectsEnabled(false);
    }

    protected void ensureNetworkConnectivity() {
        NetMon.checkConnectivity(this, NetMon.NagBehavior.SHOW_ALWAYS);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Play different sounds for auto-linked items and preferences that cause state changes
        if (preference.getIntent() != null) {
            // auto-linked
            playNavSound();
        } else if (preference.getOnPreferenceClickListener() != null
                || preference instanceof CheckBoxPreference
                || preference instanceof SwitchPreference) {
            // click-style settings need to be checked to determine success
            if (mPlaySuccessSound) {
                mAudioManager.playSuccessSound(getApplicationContext());
            }
            // reset to always play the sound next time
            else {
                mPlaySuccessSound = true;
            }
        }
        // Preference types outside both branches play no sound, but the click is still passed to
        // the base class.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Sets whether or not to play a success sound when a preference is selected.
     * This should be set in the preference's {@link Preference.OnPreferenceClickListener} or
     * {@link Preference.OnPreferenceChangeListener}.
     *
     * Failure to set this to false when a preference was actually a failure will result in the
     * success sound being played.
     * The flag is only effective one time; it is reset after a suppressed sound.
     *
     * @param playSuccess whether to play the success sound on a successful preference click
     */
    protected void setPlaySuccessSound(boolean playSuccess) {
        mPlaySuccessSound = playSuccess;
    }

    @SuppressWarnings("static-method")
    // subclasses may wish to override this
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Forwards to the listener the preference had before onPreferenceAdded took over. Without
        // one, the change is accepted.
        Preference.OnPreferenceChangeListener listener = mExistingOnPreferenceChangeListeners.get(preference);
        if (listener != null) {
            return listener.onPreferenceChange(preference, newValue);
        }
        return true;
    }

    public LauncherAudioManager getAudioManager() {
        return mAudioManager;
    }
}
