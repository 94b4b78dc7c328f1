package com.amazon.tv.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.tv.concurrent.AsyncTaskManager;
import com.amazon.tv.concurrent.TaskType;
import com.amazon.tv.util.BoundedPool;
import com.amazon.tv.util.ISingleTaskScheduler;
import com.amazon.tv.util.Releasable;
import com.amazon.tv.util.SemiBackgroundSingleTaskScheduler;

import java.util.concurrent.TimeUnit;

/**
 * Programmatically control the left navigation overlay UI.
 */
public class Navigator {
    private static final String TAG = Navigator.class.getSimpleName();

    @Deprecated
    public static final String NAVIGATOR_ANIMATION_DURATION =
        "com.amazon.device.navigator.extras.ANIMATION_DURATION";

    /**
     * Permission needed to interact with the navigator menu
     */
    public static final String NAVIGATOR_PERMISSION = "com.amazon.device.permission.NAVIGATOR";

    /**
     * Alias of NAVIGATOR_PERMISSION; both hold the same string.
     */
    public static final String NAV_PERMISSION = NAVIGATOR_PERMISSION;

    public static final String LAUNCHER_PERMISSION = "com.amazon.device.permission.LAUNCHER_MENU";
    /**
     * Same string as LAUNCHER_PERMISSION.
     */
    public static final String LAUNCHER_MENU_PERMISSION = "com.amazon.device.permission.LAUNCHER_MENU";
    public static final String NAV_PERMISSION_DONT_HIDE = "com.amazon.tv.permission.NAVIGATOR_DONT_HIDE";

    /**
     * Launcher menu-related intent strings.
     */
    public static final String LAUNCHER_ACTION = Intent.ACTION_VIEW;
    public static final String LAUNCHER_CATEGORY_DEFAULT = "com.amazon.device.intent.category.LAUNCHER_MENU";
    public static final String LAUNCHER_CATEGORY_DEBUG   = "com.amazon.device.intent.category.LAUNCHER_MENU_DEBUG";
    @Deprecated
    public static final String LAUNCHER_CATEGORY_PARENTAL_CONTROLLED = "com.amazon.device.intent.category.LAUNCHER_MENU_PARENTAL_CONTROLLED";
    public static final String LAUNCHER_ACTION_RESET = "com.amazon.device.navigator.action.LAUNCHER_MENU_RESET";
    public static final String LAUNCHER_EXTRA_EXCEPTION = "com.amazon.device.navigator.extras.LAUNCHER_RESET_EXCEPTION";
    public static final String LAUNCHER_EXTRA_SCROLL_DIRECTION = "com.amazon.device.navigator.extras.LAUNCHER_SCROLL_DIRECTION";

    /**
     * Navigator intent strings
     */
    public static final String NAVIGATOR_ACTION = "com.amazon.tv.navigator.ACTION";
    public static final String NAVIGATOR_LAUNCHER_PKG = "com.amazon.tv.launcher";

    /**
     * Navigator service intent extras. See the NavigatorAction and NavigatorOption enums
     * for possible values to use with these extras.
     */
    public static final String NAVIGATOR_EXTRA_ACTION = "com.amazon.device.navigator.extras.NAVIGATOR_ACTION";
    public static final String NAVIGATOR_EXTRA_OPTION = "com.amazon.device.navigator.extras.NAVIGATOR_OPTION";
    public static final String NAVIGATOR_EXTRA_STATE = "com.amazon.device.navigator.extras.NAVIGATOR_STATE";
    public static final String NAVIGATOR_EXTRA_MENU = "com.amazon.device.navigator.extras.NAVIGATOR_MENU";
    public static final String NAVIGATOR_EXTRA_MENU_LABEL = "com.amazon.device.navigator.extras.NAVIGATOR_MENU_LABEL";

    /**
     * Navigator service message recipient.
     */
    private static final String TV_LAUNCHER_CLASS = "com.amazon.tv.launcher.ui.service.LeftNavOverlayService";

    /**
     * Internet state broadcasts
     */
    public static final String INTERNET_DOWN = "com.amazon.tv.networkmonitor.INTERNET_DOWN";
    public static final String INTERNET_UP = "com.amazon.tv.networkmonitor.INTERNET_UP";

    @Deprecated
    public static final String CONNECTIVITY_LOST = "com.amazon.tv.networkmonitor.CONNECTIVITY_LOST";

    @Deprecated
    public static final String CONNECTIVITY_EXTRA_FORCE_UI = "com.amazon.tv.networkmonitor.FORCE_UI";

    public static final String DEVICE_SUPPORTS_VOICE = "com.amazon.device.navigator.extras.DEVICE_SUPPORTS_VOICE";

    /**
     * Launcher scroll direction
     */
    public enum ScrollDirection {
        NOT_SCROLLING,
        SCROLLING_UP,
        SCROLLING_DOWN;

        /**
         * Maps an ordinal back to a constant, so reordering or inserting constants changes what
         * each integer means. Out-of-range values are logged and rejected with
         * IllegalArgumentException.
         */
        public static ScrollDirection valueOf(int i) {
            if (i < 0 || i >= values().length) {
                Log.e(TAG, "ScrollDirection.valueOf: unrecognized ordinal: " + i);
                throw new IllegalArgumentException();
            }
            return values()[i];
        }
    }

    /**
     * Possible actions we can ask the navigator to perform.
     */
    public enum NavigatorAction {
        HIDE,
        RESTORE,
        EXPAND,
        REFRESH,
        GOTO_MENU,
        CLEAR_FOCUS,
        SYNC,
        RESTART,
        KEEP_ALIVE;

        /**
         * Same ordinal contract as ScrollDirection.valueOf. The declaration order of the actions
         * is the integer mapping.
         */
        public static NavigatorAction valueOf(int i) {
            if (i < 0 || i >= values().length) {
                Log.e(TAG, "NavigatorAction.valueOf: unrecognized message: " + i);
                throw new IllegalArgumentException();
            }
            return values()[i];
        }
    }

    /**
     * Some actions can be performed with different options.
     */
    public enum NavigatorOption {
        RESTART_WITH_STATE, RESTART_TAKING_CONTROL
    }

    /**
     * Scheduler built from a main-looper handler and a short-lived executor. resetMenus is its
     * only user here.
     */
    private static final ISingleTaskScheduler sResetScheduler = new SemiBackgroundSingleTaskScheduler(
            new Handler(Looper.getMainLooper()), AsyncTaskManager.getExecutor(TaskType.SHORT_LIVED, true));

    /**
     * Supplies ResetTask instances. Each task hands itself back to this pool at the end of run, so
     * a task must not be scheduled again once it has run.
     */
    private static final BoundedPool<ResetTask> sResetTaskPool = new BoundedPool<ResetTask>(1, 2) {
        @Override
        protected ResetTask create() {
            return new ResetTask();
        }
    };
    /**
     * Asks the navigator to hide whatever it is currently showing.
     */
    public static void hide(Context context) {
        Log.i(TAG, "hide");
        Intent intent = createBaseIntent();
        // The action travels as the enum constant's name. Renaming a NavigatorAction constant
        // changes the value the overlay service receives.
        intent.putExtra(NAVIGATOR_EXTRA_ACTION, NavigatorAction.HIDE.toString());
        context.startService(intent);
    }

    /**
     * Asks the navigator to restore whatever it is currently showing - the most recently
     * seen menu, or any menu that is already showing or visible.
     */
    public static void restore(Context context) {
        Log.i(TAG, "restore");
        Intent intent = createBaseIntent();
        intent.putExtra(NAVIGATOR_EXTRA_ACTION, NavigatorAction.RESTORE.toString());
        context.startService(intent);
    }

    /**
     * Asks the navigator to show the full UI expanded state. It can do this either while invisible
     * (in which case it brings up the UI) or while visible (in which case it switches to the
     * expanded state).
     */
    public static void expand(Context context) {
        Log.i(TAG, "expand");
        Intent intent = createBaseIntent();
        intent.putExtra(NAVIGATOR_EXTRA_ACTION, NavigatorAction.EXPAND.toString());
        context.startService(intent);
    }

    /**
     * Asks the navigator to refresh its current menu.  Calling refresh with no other target
     * information tells the navigator to just re-pull down the current menu information.
     */
    public static void refresh(Context context) {
        Log.i(TAG, "refresh");
        Intent intent = createBaseIntent();
        intent.putExtra(NAVIGATOR_EXTRA_ACTION, NavigatorAction.REFRESH.toString());
        context.startService(intent);
    }

    /**
     * Asks the navigator to switch to a specific menu.
     */
    public static void gotoMenu(Context context, String menuId) {
        Log.i(TAG, "gotoMenu: " + menuId);
        Intent intent = createBaseIntent();
        intent.putExtra(NAVIGATOR_EXTRA_ACTION, NavigatorAction.GOTO_MENU.toString());
        intent.putExtra(NAVIGATOR_EXTRA_MENU, menuId);
        context.startService(intent);
    }

    /**
     * Asks the navigator for a forcible sync - ie, asks the navigator to go to a certain menu and
     * state.
     */
    public static void sync(Context context, String menuId, MenuState menuState) {
        Log.i(TAG, "sync: " + menuId + " " + menuState);
        Intent intent = createBaseIntent();
        intent.putExtra(NAVIGATOR_EXTRA_ACTION, NavigatorAction.SYNC.toString());
        intent.putExtra(NAVIGATOR_EXTRA_MENU, menuId);
        // menuState must be non-null here, because calling toString on null throws
        // NullPointerException. The log line above tolerates null.
        intent.putExtra(NAVIGATOR_EXTRA_STATE, menuState.toString());
        context.startService(intent);
    }

    /**
     * Tells the navigator to clear focus from the left nav bar and the left nav bar menu.
     */
    public static void clearFocus(Context context) {
        Log.i(TAG, "clearFocus");
        Intent intent = createBaseIntent();
        intent.putExtra(NAVIGATOR_EXTRA_ACTION, NavigatorAction.CLEAR_FOCUS.toString());
        context.startService(intent);
    }

    /**
     * Schedules a broadcast, without delay, asking the launcher menus to reset, except for the
     * given one.
     */
    public static void resetMenus(Context context, String exceptFor) {
        Log.i(TAG, "resetMenus");
        // Parameters must be set before scheduling, since run reads them. The task goes back to
        // the pool after it runs.
        final ResetTask resetTask = sResetTaskPool.acquire();
        resetTask.setResetParams(context, exceptFor);
        sResetScheduler.schedule(resetTask, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * Asks the navigator to restart, taking control.
     */
    public static void restart(Context context) {
        // The one-argument form always takes control.
        restart(context, true);
    }

    /**
     * Asks the navigator to restart, either taking control or keeping its state.
     */
    public static void restart(Context context, boolean takeControl) {
        Log.i(TAG, "restart");
        Intent intent = createBaseIntent();
        intent.putExtra(NAVIGATOR_EXTRA_ACTION, NavigatorAction.RESTART.toString());
        // The option is sent as a NavigatorOption name: RESTART_TAKING_CONTROL when takeControl is
        // true, otherwise RESTART_WITH_STATE.
        intent.putExtra(NAVIGATOR_EXTRA_OPTION, takeControl ? NavigatorOption.RESTART_TAKING_CONTROL.toString()
                : NavigatorOption.RESTART_WITH_STATE.toString());
        context.startService(intent);
    }

    /**
     * Task used to reset the menus
     */
    private static final class ResetTask implements Runnable, Releasable {

        /**
         * One intent per task, reused across runs. Each run overwrites the exception extra, so a
         * null exceptFor replaces a value left by an earlier run.
         */
        private final Intent RESET_EXCEPT_INTENT = new Intent(LAUNCHER_ACTION_RESET);

        private String mExceptFor = null;
        private Context mContext = null;

        /**
         * Sets the parameters used by the next {@link #run()}.
         */
        public void setResetParams(Context context, String exceptFor) {
            mExceptFor = exceptFor;
            // Holds the application context so a pooled task does not keep the caller's Context,
            // such as an activity, alive.
            mContext = (context == null) ? null : context.getApplicationContext();
        }

        @Override
        public void run() {
            // post the reset broadcast
            if (mContext != null) {
                // With no context set, nothing is broadcast, but the task is still returned to the
                // pool.
                RESET_EXCEPT_INTENT.putExtra(Navigator.LAUNCHER_EXTRA_EXCEPTION, mExceptFor);
                mContext.sendBroadcast(RESET_EXCEPT_INTENT);
            }

            // release
            sResetTaskPool.release(this);
        }

        /**
         * Clearing both fields drops the Context reference while the task waits in the pool.
         */
        @Override
        public void release() {
            // free/release memory maintained by this object
            setResetParams(null, null);
        }
    }

    /**
     * Builds the base intent required in order to send commands to the navigator overlay service.
     */
    private static Intent createBaseIntent() {
        Intent i = new Intent(NAVIGATOR_ACTION);
        // The explicit component sends every command to the launcher's LeftNavOverlayService only,
        // not to whatever service matches NAVIGATOR_ACTION.
        i.setComponent(new ComponentName(NAVIGATOR_LAUNCHER_PKG, TV_LAUNCHER_CLASS));
        return i;
    }
}
