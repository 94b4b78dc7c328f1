package com.amazon.tv.launcher;

import android.animation.TimeInterpolator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.tv.UnhandledException;
import com.amazon.tv.activity.ActivityBase;
import com.amazon.tv.sics.ImageManager;
import com.amazon.tv.uilibrary.R;
import com.amazon.tv.util.DefaultInterpolator;
import com.amazon.tv.util.FreeTimeUtil;
import com.amazon.tv.util.Utils;

import java.util.HashMap;

/**
 * Base Activity for a launcher menu.
 *
 * This class tracks focus state to compensate for the weak rules enforced by the framework.
 */
public abstract class LauncherMenuActivity extends ActivityBase {
    /** base tag for menu activities */
    private static final String TAG_BASE = LauncherMenuActivity.class.getSimpleName();
    /** instance state key for {@link #mMenuState} */
    private static final String SAVE_MENU_STATE = TAG_BASE + "_MENU_STATE";
    /** The animation default interpolator */
    private static final TimeInterpolator INTERPOLATOR = new DefaultInterpolator();
    /** All menu's Fragments mapped by ID (fragment unique ID, getMenuId() by default) */
    private final HashMap<String, LauncherMenuFragment> mFragments = new HashMap<>();
    /** Lazy loaded handler */
    private Handler mHandler;
    /** The current menu fragment being displayed */
    private LauncherMenuFragment mCurrentFragment;
    /**
     * Navbar state. Set by onNewIntent and restored by onRestoreInstanceState
     */
    private MenuState mMenuState = MenuState.EXPANDED;
    /** Returned by isActive */
    private boolean mIsActive = false;
    /** Tracks the current kind of scrolling we are doing */
    protected Navigator.ScrollDirection mGlobalMenuScrollState = Navigator.ScrollDirection.NOT_SCROLLING;
    /** True when a fragment transaction is actively ongoing */
    private boolean mFragmentTransactionActive = false;

    /** Save resume path to reason about restore logic in onResume */
    private ResumePath mResumePath = ResumePath.UNKNOWN;
    /** Non-null if we have a reset receiver registered */
    private ResetReceiver mResetReceiver = null;
    /**
     * Non-null only between onResume and onPause.
     */
    private AnimationReceiver mAnimationReceiver = null;
    /** True if we are animating out and have received the outgoing animation start event */
    private boolean mIsAnimatingOut = false;

    /** Override the show animation with this time if >= 0 */
    private int mShowAnimDuration = -1;
    /** Filter for enter/exit animation event */
    public static final String LAUNCHER_ANIMATION_EVENT = "com.amazon.device.launcher.ANIMATION_EVENT";
    /** Filter for animation type */
    public static final String LAUNCHER_ANIMATION_TYPE = "com.amazon.device.launcher.ANIMATION_TYPE";
    /** Animation type enter/exit */
    public static final String LAUNCHER_ANIMATION_TYPE_ENTER_EXIT = "com.amazon.device.launcher.ANIMATION_TYPE_ENTER_EXIT";
    /** Animation type hide */
    public static final String LAUNCHER_ANIMATION_TYPE_HIDE = "com.amazon.device.launcher.ANIMATION_TYPE_HIDE";
    /** Animation state */
    public static final String LAUNCHER_ANIMATION_STATE = "com.amazon.device.launcher.ANIMATION_STATE";
    /**
     * Values of LAUNCHER_ANIMATION_STATE.
     */
    public static final String LAUNCHER_ANIMATION_START = "com.amazon.device.launcher.ANIMATION_START";
    public static final String LAUNCHER_ANIMATION_END = "com.amazon.device.launcher.ANIMATION_END";
    /** Animation direction */
    public static final String LAUNCHER_ANIMATION_DIRECTION = "com.amazon.device.launcher.ANIMATION_DIRECTION";
    /**
     * When transmitting LAUNCHER_ANIMATION_TYPE_ENTER_EXIT {@linkplain android.content.Intent Intents},
     * filters out events meant for the incoming menu animation.
     */
    public static final String LAUNCHER_ANIMATION_IN = "com.amazon.device.launcher.ANIMATION_IN";
    /**
     * When transmitting LAUNCHER_ANIMATION_TYPE_ENTER_EXIT {@linkplain android.content.Intent Intents},
     * filters out events meant for the outgoing menu animation.
     */
    public static final String LAUNCHER_ANIMATION_OUT = "com.amazon.device.launcher.ANIMATION_OUT";
    /** Allow LauncherActivities to override the animation duration */
    public static final String LAUNCHER_ANIMATION_DURATION = "com.amazon.device.launcher.ANIMATION_DURATION";

    /* Initial pre-animation scale of the app */
    private static final float HIDE_ANIM_SCALE = 0.97f;
    /* Vertical animation translation to distinguish between up and down animations */
    private static final float SHOW_ANIM_OFFSET = 40;


    /**
     * Records how the activity reached onResume. onNewIntent advances each creation path to its
     * *_ON_NEW_INTENT form. onResume and onStop reset the path to UNKNOWN.
     */
    private static enum ResumePath {
        UNKNOWN,
        ON_CREATE,
        ON_CREATE_REHYDRATE,
        ON_NEW_INTENT,
        /** onCreate, then onNewIntent, very similar to ON_NEW_INTENT */
        CREATE_ON_NEW_INTENT,
        /** onCreate(restore), then onNewIntent */
        REHYDRATE_ON_NEW_INTENT,
        CLIENT
    }

    /**
     * Log tag name for this menu activity.
     * Using getClass().getSimpleName() allows proper class reporting in logs;
     * it is truncated to 23 characters, the log tag limit.
     */
    protected final String TAG;

    protected LauncherMenuActivity() {
        String className = getClass().getSimpleName();
        // Example: a 30-character simple name keeps its first 23 characters.
        if (className.length() > 23) {
            className = className.substring(0, 23);
        }
        TAG = className;
    }

    /** Calls {@link LauncherMenuFragment#onFragmentReset()} on all Fragments. */
    private void resetFragments() {
        // Resets every registered fragment, hidden ones included.
        for(LauncherMenuFragment fragment : mFragments.values()) {
            fragment.onFragmentReset();
        }
    }

    /**
     * Return the ID of the container view that the fragment manager will bind fragment views to,
     * defaults to R.id.fragment_container.
     */
    protected int getContainerViewId() {
        return R.id.fragment_container;
    }

    /**
     * Called instead of fragment setup. An override that does not finish still leaves
     * mCurrentFragment unset, because onCreate skips the else branch.
     */
    protected void handleFreeTime() {
        Log.e(TAG, "onCreate: can't run this activity in FreeTime mode");
        finish();
        // finish() alone would keep the process alive. The exit ends it, so nothing after this
        // call runs.
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        // Every lifecycle override routes throwables to UnhandledException.onException instead of
        // letting them propagate.
        try {
            if (Utils.isSafeLoggable(TAG, 2)) {
                Log.v(TAG, savedInstance == null ? "onCreate" : "onCreate savedInstance");
            }
            super.onCreate(savedInstance);
            setContentView(R.layout.activity_main_screen);

            if (FreeTimeUtil.isInFreeTime(this) || FreeTimeUtil.isFreeTimeRebooted(this)) {
                handleFreeTime();   // when launching in FreeTime mode
            } else if (Utils.isUserBuild()
                    && getIntent().hasCategory("com.amazon.device.intent.category.LAUNCHER_MENU_DEBUG")) {
                // hide debug menu in "user" builds
                Log.e(TAG, "onCreate: this menu is unavailable on user build");
                finish();
            } else {
                // Make sure to track launcher menu scroll state when returning from another menu
                mGlobalMenuScrollState = getScrollDirFromIntent(getIntent());

                if(savedInstance == null) {    // fresh start from nowhere
                    mResumePath = ResumePath.ON_CREATE;

                    // initialize menu fragments
                    onPopulateFragments();

                    // the main menu should be in the fragment map, otherwise give up
                    mCurrentFragment = findFragment(getMenuId());
                    // On finish, mCurrentFragment stays null. onPostCreate still passes the launch
                    // intent to onNewIntent, which may switch to its target menu.
                    if (mCurrentFragment == null) {
                        Log.e(TAG, "onCreate: missing fragment " + getMenuId() + ".  Did you implement onPopulateFragments?");
                        finish();
                    } else {

                        // set the main menu as the active fragment
                        getFragmentManager().beginTransaction()
                            .replace(getContainerViewId(), mCurrentFragment, getMenuId())
                            .commit();
                    }
                } else {
                    // rehydrating
                    mResumePath = ResumePath.ON_CREATE_REHYDRATE;
                }
            }
        } catch (Throwable t) {
            UnhandledException.onException(TAG, t);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstance) {
        try {
            if (Utils.isSafeLoggable(TAG, 2)) {
                Log.v(TAG, savedInstance == null ? "onPostCreate" : "onPostCreate savedInstance");
            }
            super.onPostCreate(savedInstance);

            // on a restore the menu id and menu state come from the saved state bundle,
            // so only handle the launch intent on a fresh start
            if (savedInstance == null) {
                // The launch intent goes through the same path as later intents. This advances
                // ResumePath from ON_CREATE to CREATE_ON_NEW_INTENT when the intent is an
                // ACTION_VIEW.
                onNewIntent(getIntent());
            }
        } catch (Throwable t) {
            UnhandledException.onException(TAG, t);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (Utils.isSafeLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Received trim memory warning. Level " + level);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (Utils.isSafeLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Received low memory warning ");
        }
    }

    @Override
    protected void onResume() {
        try {
            if (Utils.isSafeLoggable(TAG, 2)) {
                Log.v(TAG, "onResume");
            }
            super.onResume();
            if (mGlobalMenuScrollState != Navigator.ScrollDirection.NOT_SCROLLING) {
                startShowAnim(mGlobalMenuScrollState);
            } else {
                resetAnimParams(true);
            }

            // The scroll direction is used once. A later resume without a new intent does not
            // replay the show animation.
            mGlobalMenuScrollState = Navigator.ScrollDirection.NOT_SCROLLING;

            // Sync with Navigator only when onNewIntent did not already handle an ACTION_VIEW
            // intent and skipSync was not called. An onCreate without such an intent stays
            // ON_CREATE and is synced here.
            if (mResumePath == ResumePath.UNKNOWN
                    || mResumePath == ResumePath.ON_CREATE
                    || mResumePath == ResumePath.ON_CREATE_REHYDRATE) {
                Log.i(TAG, "onResume: ResumePath " + mResumePath + " requires sync");
                Navigator.sync(this, getMenuId(), getNavBarState());
            }

            // The animation receiver lives only between onResume and onPause. The null check keeps
            // it to a single registration.
            if (mAnimationReceiver == null) {
                mAnimationReceiver = new AnimationReceiver();
                this.registerReceiver(mAnimationReceiver,
                        new IntentFilter(LAUNCHER_ANIMATION_EVENT));
            }

            // Reset the path so a later resume with no new intent, such as returning from another
            // activity, syncs again.
            mResumePath = ResumePath.UNKNOWN;
        } catch (Throwable t) {
            UnhandledException.onException(TAG, t);
        }
    }

    @Override
    protected void onPause() {
        try {
            if (Utils.isSafeLoggable(TAG,2)) {
                Log.v(TAG, "onPause");
            }
            // Unregister and null the receiver so the next onResume registers a fresh one.
            if (mAnimationReceiver != null) {
                unregisterReceiver(mAnimationReceiver);
                mAnimationReceiver = null;
            }
            super.onPause();
        } catch (Throwable t) {
            UnhandledException.onException(TAG, t);
        }
    }

    @Override
    public void onBackPressed() {
        // BACK is handled in onKeyDown, so the default finish-on-back behaviour is suppressed.
        Log.w(TAG_BASE, "onBackPressed: should have been trapped in onKeyDown");
    }

    @Override
    public void onStop() {
        if (Utils.isSafeLoggable(TAG,2)) {
            Log.v(TAG, "onStop");
        }
        super.onStop();
        // While stopped, isActive() returns false. ResetReceiver checks it, but only to log.
        mIsActive = false;
        mResumePath = ResumePath.UNKNOWN;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Utils.isSafeLoggable(TAG,2)) {
            Log.v(TAG, "onStart");
        }
        mIsActive = true;
    }

    /**
     * Returns true if this Activity is started and not finishing.
     * @return true if this Activity is active
     */
    protected boolean isActive() { return mIsActive && !this.isFinishing(); }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            if (Utils.isSafeLoggable(TAG, 2)) {
                Log.v(TAG, "onNewIntent");
            }
            super.onNewIntent(intent);
            // Later getIntent() calls, such as a recreate, see the latest intent even when it is
            // not ACTION_VIEW.
            setIntent(intent);

            if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
                // only handle application ACTION_VIEW
                mGlobalMenuScrollState = getScrollDirFromIntent(intent);

                String menuTarget = intent.getStringExtra("com.amazon.device.navigator.extras.NAVIGATOR_MENU");
                // Switch before updating mMenuState so getFragment() below already refers to the
                // target menu.
                switchFragment(menuTarget);

                String menuState = intent.getStringExtra("com.amazon.device.navigator.extras.NAVIGATOR_STATE");
                // valueOf throws on a missing or unknown state name. The catch below then skips
                // the remaining steps, including the ResumePath update, so onResume still syncs.
                MenuState targetState = MenuState.valueOf(menuState);
                MenuState lastState = mMenuState;
                mMenuState = targetState;

                // Returning to EXPANDED resets every fragment. Leaving EXPANDED hands focus to the
                // fragment. A move between two non-expanded states does neither.
                if (lastState != MenuState.EXPANDED && targetState == MenuState.EXPANDED) {
                    resetFragments();
                } else if (lastState == MenuState.EXPANDED && targetState != MenuState.EXPANDED) {
                    getFragment().onFragmentEnteredFromLeftNav();

                    // listen for reset broadcasts while the menu has focus
                    if (mResetReceiver == null) {
                        mResetReceiver = new ResetReceiver();
                        registerReceiver(mResetReceiver,
                                new IntentFilter("com.amazon.device.navigator.action.LAUNCHER_MENU_RESET"));
                    }

                }

                // -1 means no override, and startShowAnim then uses the resource duration. 0 is a
                // valid override and makes the show animation jump straight to its end.
                mShowAnimDuration = intent.getIntExtra(LAUNCHER_ANIMATION_DURATION , -1);

                switch(mResumePath) {
                case UNKNOWN:
                    mResumePath = ResumePath.ON_NEW_INTENT;
                    break;
                case ON_CREATE:
                    mResumePath = ResumePath.CREATE_ON_NEW_INTENT;
                    break;
                case ON_CREATE_REHYDRATE:
                    mResumePath = ResumePath.REHYDRATE_ON_NEW_INTENT;
                    break;
                case CLIENT:
                    break;      // client overrode Navigator path
                default:
                    Log.e(TAG, "onNewIntent: unexpected ResumePath " + mResumePath);
                }
            }
        } catch (Throwable t) {
            UnhandledException.onException(TAG, t);
        }
    }

    /**
     * In certain situations it makes sense for a menu activity to control the
     * navigator script. In that case this call makes onResume skip the sync call
     * to Navigator.
     */
    protected void skipSync() {
        // CLIENT survives onNewIntent but is cleared in onResume and onStop, so it skips only the
        // next sync.
        mResumePath = ResumePath.CLIENT;
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        try {

            super.onRestoreInstanceState(inState);

            mMenuState = MenuState.valueOf(inState.getString(SAVE_MENU_STATE, null));

            String fragmentTarget = inState.getString("com.amazon.device.navigator.extras.NAVIGATOR_MENU");
            if (Utils.isSafeLoggable(TAG, 2)) {
                Log.v(TAG, "onRestoreInstanceState: " + fragmentTarget + " " + mMenuState);
            }

            // fall back to the main menu if the saved menu is missing
            if(fragmentTarget == null) {
                Log.e(TAG, "onRestoreInstanceState: missing menu");
                fragmentTarget = getMenuId();
            }

            // the FragmentManager relaunches the menu's fragments from the Bundle
            mCurrentFragment = (LauncherMenuFragment) getFragmentManager().findFragmentByTag(fragmentTarget);

            // populate the fragments so we have an easy reference
            onPopulateFragments();

            if(mCurrentFragment == null) {
                Log.w(TAG, "onRestoreInstanceState: fragment not found " + fragmentTarget);

                switchFragment(fragmentTarget);

                // A second attempt is made only when the main menu differs from the target that
                // just failed.
                if(mCurrentFragment == null && !fragmentTarget.equals(getMenuId())) {
                    switchFragment(getMenuId());
                }

                if (mCurrentFragment == null) {
                    Log.e(TAG, "onRestoreInstanceState: unable to recover from fragment being missing");
                    finish();
                    return;
                }
            }

            // set the Fragment in focus whenever we aren't in MenuState.EXPANDED
            if(mMenuState != MenuState.EXPANDED) {
                mCurrentFragment.requestFocus();
                mCurrentFragment.onFragmentEntered();
            }
        } catch (Throwable t) {
            UnhandledException.onException(TAG, t);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            if (Utils.isSafeLoggable(TAG, 2)) {
                Log.v(TAG, "onSaveInstanceState");
            }
            super.onSaveInstanceState(outState);
            outState.putString(SAVE_MENU_STATE, mMenuState.toString());

            // Without a saved menu ID, onRestoreInstanceState falls back to getMenuId().
            if(mCurrentFragment == null) {
                Log.e(TAG, "onSaveInstanceState: no active fragment");
            } else {
                final String fragmentTarget = mCurrentFragment.getFragmentId();
                outState.putString("com.amazon.device.navigator.extras.NAVIGATOR_MENU", fragmentTarget);
            }
        } catch (Throwable t) {
            UnhandledException.onException(TAG, t);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Utils.isSafeLoggable(TAG,2)) {
            Log.v(TAG, "onDestroy");
        }

        // The reset receiver can outlive onPause and onStop, so it is released here.
        if (mResetReceiver != null) {
            unregisterReceiver(mResetReceiver);
            mResetReceiver = null;
        }
    }

    /** Returns current navbar state */
    public MenuState getNavBarState() { return mMenuState; }

    /**
     * Navigate to the target menu.
     *
     * @param menuId
     * @see #changeMenuState
     */
    protected void gotoMenu(String menuId) {
        Navigator.gotoMenu(this, menuId);
        // mMenuState is set right away. The ACTION_VIEW intent that Navigator delivers later
        // overwrites it from its state extra.
        mMenuState = MenuState.EXPANDED;
    }

    /**
     * Requests a MenuState change.  Use only for states supported by {link Navigator}
     * for a view of the script context
     *
     * @param nextState
     * @see #gotoMenu
     */
    public void changeMenuState(MenuState nextState) {
        // Requesting the current state is a no-op and sends nothing to Navigator.
        if (mMenuState != nextState) {
            switch (nextState) {
            case EXPANDED:
                Navigator.expand(this);
                break;
            // Hiding from MINIMIZED also syncs Navigator to the new hidden state.
            case HIDDEN_WAS_EXPANDED:
                Navigator.hide(this);
                switch(mMenuState) {
                case MINIMIZED:
                    Navigator.sync(this, getMenuId(), nextState);
                    break;
                // Navigator.hide was already sent above. mMenuState keeps HIDDEN_WAS_MINIMIZED, so
                // a later MINIMIZED restore still finds the state it expects.
                case HIDDEN_WAS_MINIMIZED:
                    Log.w(TAG, "changeMenuState: changing hidden state affects restore");
                   return;
                default:
                    break;
                }
                break;
            case HIDDEN_WAS_MINIMIZED:
                switch(mMenuState) {
                case EXPANDED:
                    Log.w(TAG, "changeMenuState: expecting " + MenuState.HIDDEN_WAS_EXPANDED);
                    break;
                // Switching between the two hidden states changes nothing and sends nothing to
                // Navigator.
                case HIDDEN_WAS_EXPANDED:
                    Log.w(TAG, "changeMenuState: changing hidden state affects restore");
                    return;
                default:
                    break;
                }

                Navigator.hide(this);
                break;
            case MINIMIZED:
                // Navigator.restore is sent from any state. Only HIDDEN_WAS_MINIMIZED is the
                // expected origin.
                if (mMenuState != MenuState.HIDDEN_WAS_MINIMIZED) {
                    Log.w(TAG, "changeMenuState: unexpected transition " + mMenuState + " to " + nextState);
                }

                Navigator.restore(this);

                break;
            }
            mMenuState = nextState;
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            // In EXPANDED every key event is consumed here and never reaches onKeyDown or the
            // fragment. Only the first press of a key re-syncs; auto-repeats do not.
            if (getNavBarState() == MenuState.EXPANDED) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.w(TAG, "dispatchKeyEvent while not in focus: " + event);
                    // only try to sync on the first ACTION_DOWN
                    if (event.getRepeatCount() == 0) {
                        Navigator.sync(this, getMenuId(), getNavBarState());
                    }
                }

                return true;
            }
            if (getFragment().dispatchKeyEvent(event)
                    || super.dispatchKeyEvent(event)) {
                return true;
            }
            return false;
        } catch (Throwable t) {
            UnhandledException.onException(TAG, t);
        }
        // Any exception while dispatching consumes the event.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (getNavBarState() == MenuState.EXPANDED) {
                Log.e(TAG, "onKeyDown: while not in focus");
                // Only try to sync on the first key down.
                if (event.getRepeatCount() == 0) {
                    Navigator.sync(this, getMenuId(), getNavBarState());
                }
                return true;
            } else if (mIsAnimatingOut) {
                // only a single key event is ignored, repeats are swallowed without clearing the flag
                if (event.getRepeatCount() == 0) {
                    Log.w(TAG, "onKeyDown: ignoring mIsAnimatingOut key at most once");
                    mIsAnimatingOut = false;
                }
                return true;
            }

           // the LauncherMenuFragment gets the first chance to handle the key
           boolean handled = getFragment().handleKeyDown(keyCode, event);
           // unhandled LEFT or BACK opens the global nav bar
           boolean openNavBar = !handled && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_BACK);

            // Only the initial press opens the nav bar. Auto-repeats of an unhandled LEFT or BACK
            // fall through to super.onKeyDown.
            if (openNavBar && event.getRepeatCount() == 0) {
                // The fragment is told it is leaving before the state becomes EXPANDED.
                getFragment().onFragmentLeave();
                changeMenuState(MenuState.EXPANDED);
                return true;
            } else {
                if (handled || super.onKeyDown(keyCode, event)) {
                    return true;
                }
            }
            return false;
        } catch (Throwable t) {
            UnhandledException.onException(TAG, t);
        }

        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        try {
            if (getFragment().handleKeyUp(keyCode, event)
                    || super.onKeyUp(keyCode, event)) {
                return true;
            }
            return false;
        } catch (Throwable t) {
            UnhandledException.onException(TAG, t);
        }

        return true;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        try {
            if (getFragment().handleLongPress(keyCode, event)
                    || super.onKeyLongPress(keyCode, event)) {
                return true;
            }
            return false;
        } catch (Throwable t) {
            UnhandledException.onException(TAG, t);
        }
        return true;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (getFragment().handleGenericMotionEvent(event)) {
            return true;
        }

        return super.onGenericMotionEvent(event);
    }

    /** Return a handler for posting delayed and/or cancelable messages. */
    public final Handler getMainHandler() {
        if (mHandler == null) {
            // Bound to the main looper, so posted work runs on the UI thread whichever thread
            // calls this first.
            mHandler = new Handler(getMainLooper());
        }
        return mHandler;
    }

    /**
     * Return the ID of the menu, which is also the ID of its main fragment
     * @return a unique menu ID
     */
    protected abstract String getMenuId();

    /**
     * @return the default display name for this menu
     */
    public abstract String getMenuLabel();

    /** Current fragment. */
    public LauncherMenuFragment getFragment() {
        return mCurrentFragment;
    }

    /** Find a fragment by ID in O(1) using our HashMap */
    public final LauncherMenuFragment findFragment(String tag) {
        return mFragments.get(tag);
    }

    /**
     * Fill the map of unique fragments.
     * Each menu should have at least one fragment matching getMenuId().
     * @see #addFragment(String fragmentId, LauncherMenuFragment fragment)
     */
    protected abstract void onPopulateFragments();

    /**
     * Register a menu fragment under its unique ID, reusing a fragment
     * already known to the FragmentManager under that ID.
     * @param fragmentId the fragment unique ID
     * @param fragment to use for that ID
     */
    protected final void addFragment(String fragmentId, LauncherMenuFragment fragment) {
        // A fragment the FragmentManager restored under this ID takes precedence over the new
        // instance passed in. This keeps the map and the FragmentManager pointing at the same
        // object.
        LauncherMenuFragment original = (LauncherMenuFragment) getFragmentManager().findFragmentByTag(fragmentId);

        if(original != null) {
            if(mCurrentFragment == null) {
                Log.w(TAG, "addFragment: removing fragment " + fragmentId + " from FragmentManager");

                // This branch runs only while no current fragment is known, such as a restore
                // whose saved menu was not found. Clearing stale fragments lets the later
                // switchFragment replace into an empty container.
                removeFragment(original);
            } else if(original != mCurrentFragment) {
                if (Utils.isSafeLoggable(TAG, 3)) {
                    Log.d(TAG, "addFragment: fragment " + fragmentId + " already in FragmentManager");
                }

                // Restored fragments other than the current one are hidden, so only the current
                // menu is visible.
                getFragmentManager().beginTransaction()
                    .hide(original)
                    .commit();
            }

            // keep this fragment
            fragment = original;
        }

        mFragments.put(fragmentId, fragment);
    }

    /**
     * Calls {@linkplain android.app.FragmentManager FragmentManager}
     * to transition the {link LauncherMenuActivity} UI
     * @param menuName - Fragment unique ID
     */
    public void switchFragment(String menuName) {
        LauncherMenuFragment next = mFragments.get(menuName);

        // An unknown or null menu ID logs a stack trace and leaves the current fragment unchanged.
        if (next == null) {
            Log.e(TAG, "switchFragment: menu fragment " + menuName + " not found.", new Throwable());
        }

        else if(mFragmentTransactionActive) {
             Log.w(TAG, "Fragment transaction active");
        }

        else if (mCurrentFragment != next){
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Menu switches never go on the back stack, so BACK cannot pop between menus.
            ft.disallowAddToBackStack();

            if (mCurrentFragment != null) {
                ft.hide(mCurrentFragment);

                // A fragment added earlier is shown again rather than added twice. Only a fragment
                // that was never added is inserted under menuName, the tag that findFragmentByTag
                // uses on restore.
                if (next.isHidden() || next.isAdded()) {
                    ft.show(next);
                } else {
                    ft.add( getContainerViewId(), next, menuName);
                }
            } else {
                // With no current fragment, either the first switch or after removeFragment,
                // replace clears whatever the container still holds.
                ft.replace( getContainerViewId(), next, menuName);
            }

            // This can run after onSaveInstanceState, for example from onNewIntent. A plain
            // commit() would throw IllegalStateException there.
            ft.commitAllowingStateLoss();

            mFragmentTransactionActive = true;
            // ensure the transaction is committed before mCurrentFragment is used
            fm.executePendingTransactions();

            // transaction complete, track the latest fragment
            mCurrentFragment = next;

            mFragmentTransactionActive = false;
        }
    }

    /**
     * Remove the fragment from the FragmentManager and clear the current
     * fragment if it is the one removed
     * @param fragment - fragment to be removed
     */
    protected void removeFragment(Fragment fragment) {
        FragmentManager fm = getFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(fragment);
        ft.commit();
        // Removal is synchronous, so a findFragmentByTag right after this no longer returns the
        // fragment.
        fm.executePendingTransactions(); // ensure this gets taken out

        // stop tracking the removed fragment
        if(fragment == mCurrentFragment) {
            mCurrentFragment = null;
        }
    }

    protected boolean isLeftNavShowing() {
        // True for EXPANDED and MINIMIZED, false for both hidden states.
        return getNavBarState() == MenuState.EXPANDED || getNavBarState() == MenuState.MINIMIZED;
    }

    /**
     * Get the current scroll direction from {@link Intent}.
     *
     * @param intent Intent
     * @return the current scroll state, or {@link com.amazon.tv.launcher.Navigator.ScrollDirection#NOT_SCROLLING}.
     */
    private Navigator.ScrollDirection getScrollDirFromIntent(Intent intent) {
        String scrollDirection = intent.getStringExtra("com.amazon.device.navigator.extras.LAUNCHER_SCROLL_DIRECTION");
        // A missing extra means NOT_SCROLLING. An unrecognized name makes valueOf throw into the
        // caller's catch.
        return scrollDirection == null ? Navigator.ScrollDirection.NOT_SCROLLING
            : Navigator.ScrollDirection.valueOf(scrollDirection);
    }

    /*
     * State animation parameters
     */
    private void resetAnimParams(boolean in) {
        View contentView = findViewById(android.R.id.content);
        // in=true is the visible resting state. in=false is the show animation's start: scale
        // 0.97, fully transparent, no offset.
        if (in) {
            contentView.setScaleX(1.0f);
            contentView.setScaleY(1.0f);
            contentView.setTranslationY(0.0f);
            contentView.setAlpha(1.0f);
        } else {
            contentView.setScaleX(HIDE_ANIM_SCALE);
            contentView.setScaleY(HIDE_ANIM_SCALE);
            contentView.setTranslationY(0.0f);
            contentView.setAlpha(0.0f);
        }
    }

    public abstract ImageManager getImageManager();

    /*
     * Running the default show vertical animation transition in onResume
     */
    private void startShowAnim(Navigator.ScrollDirection scrollDir) {
        // A non-negative intent override wins; otherwise the resource duration is used. For
        // example, an extra of 0 makes the animation jump to its end, and a missing extra (-1)
        // uses activity_show_anim_time_ms.
        int duration = (mShowAnimDuration >= 0) ?
            mShowAnimDuration :
            getResources().getInteger(R.integer.activity_show_anim_time_ms);
        resetAnimParams(false);
        // Suppresses the window transition so only this content animation plays.
        this.overridePendingTransition(0, 0);

        View contentView = findViewById(android.R.id.content);
        // SCROLLING_DOWN starts 40 px below the final position. Any other direction starts 40 px
        // above. This method is called only when scrolling.
        contentView.setTranslationY(scrollDir == Navigator.ScrollDirection.SCROLLING_DOWN ? SHOW_ANIM_OFFSET : -SHOW_ANIM_OFFSET);
        contentView.animate().scaleX(1.0f).scaleY(1.0f).translationY(0.0f).alpha(1.0f).setDuration(duration).setInterpolator(INTERPOLATOR);
     }

    private void startHideAnim(int duration) {
        View contentView = findViewById(android.R.id.content);
        // Translation is not touched. The next onResume resets every property before the view is
        // shown again.
        contentView.animate().scaleX(HIDE_ANIM_SCALE).scaleY(HIDE_ANIM_SCALE).alpha(0.0f)
            .setDuration(duration).setInterpolator(INTERPOLATOR);
    }

    /*
     * watch for enter/exit and hide animation events
     */
    private final class AnimationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // Broadcasts that arrive while finishing are ignored.
                if (isFinishing()) {
                    return;
                }

                String type = intent.getStringExtra(LAUNCHER_ANIMATION_TYPE);
                if (type != null && type.equals(LAUNCHER_ANIMATION_TYPE_ENTER_EXIT)) {
                    String direction = intent.getStringExtra(LAUNCHER_ANIMATION_DIRECTION);
                    String state = intent.getStringExtra(LAUNCHER_ANIMATION_STATE);
                    if (direction != null && state != null) {
                        if (direction.equals(LAUNCHER_ANIMATION_IN))  {
                            if (state.equals(LAUNCHER_ANIMATION_START)) {
                                // The broadcast can arrive before any fragment is current.
                                if (getFragment() != null) {
                                    getFragment().transitionAnimationStart();
                                }
                            }
                            else if (state.equals(LAUNCHER_ANIMATION_END)) {
                                if (getFragment() != null) {
                                    getFragment().transitionAnimationComplete();
                                }
                            }
                        }
                        else if (direction.equals(LAUNCHER_ANIMATION_OUT))  {
                            if (state.equals(LAUNCHER_ANIMATION_START)) {
                                mIsAnimatingOut = true;
                            }
                            else if (state.equals(LAUNCHER_ANIMATION_END)) {
                                mIsAnimatingOut = false;
                            }
                        }
                    }
                    if (Utils.isSafeLoggable(TAG,2)) {
                        Log.v(TAG, "AnimationReceiver: Animation complete " + direction + " " + state);
                    }

                } else if (type != null && type.equals(LAUNCHER_ANIMATION_TYPE_HIDE)){

                    // Without a duration extra, the hide animation uses the same resource duration
                    // as the show animation.
                    int duration = intent.getIntExtra(
                                LAUNCHER_ANIMATION_DURATION,
                                getResources().getInteger(R.integer.activity_show_anim_time_ms));
                    startHideAnim(duration);

                }
            } catch (Throwable t) {
                UnhandledException.onException(TAG, t);
            }
        }
    }

    /**
     * This class handles the reset broadcast.
     *
     * Calls back to LauncherMenuFragment#onFragmentReset unless the
     * reset excepts this menu.
     */
    private final class ResetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // ignore broadcasts once finishing
                if (isFinishing()) {
                    return;
                }

                // the broadcast may name a menu that is excepted from the reset
                String exception = intent.getStringExtra("com.amazon.device.navigator.extras.LAUNCHER_RESET_EXCEPTION");
                // A missing exception name resets every menu. A reset naming this menu is ignored
                // and leaves the receiver registered.
                if(exception == null || !exception.equals(getMenuId())) {

                    // once the first reset is hit, we can stop listening to the intent
                    if(mResetReceiver != null) {
                        unregisterReceiver(mResetReceiver);
                        mResetReceiver = null;
                    }

                    // Only logs; the reset still runs when the activity is not active.
                    if (!isActive()) {
                        Log.w(TAG, "ResetReceiver: activity should be finished... but we won't");
                    }

                    if (Utils.isSafeLoggable(TAG,2)) {
                        Log.v(TAG, "ResetReceiver: resetting all fragments");
                    }

                    // reset each LauncherMenuFragment
                    resetFragments();
                }

            } catch (Throwable t) {
                UnhandledException.onException(TAG, t);
            }
        }
    }
}
