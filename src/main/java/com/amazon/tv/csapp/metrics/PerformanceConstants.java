/*
 * Names the timed steps of the app, from settings launches through help videos, feedback, contact,
 * FAQ and calling screens. Each constant's value equals its own identifier.
 */
package com.amazon.tv.csapp.metrics;

public class PerformanceConstants {
    /**
     * COLD and WARM are separate keys, so the two kinds of settings launch are timed under
     * different names.
     */
    public static final String TIME_LAUNCH_SETTINGS_COLD = "TIME_LAUNCH_SETTINGS_COLD";
    public static final String TIME_LAUNCH_SETTINGS_WARM = "TIME_LAUNCH_SETTINGS_WARM";
    public static final String TIME_LAUNCH_HELP_VIDEOS = "TIME_LAUNCH_HELP_VIDEOS";
    public static final String TIME_LAUNCH_HELP_VIDEOS_THUMBNAIL = "TIME_LAUNCH_HELP_VIDEOS_THUMBNAIL";
    public static final String TIME_SWITCH_HELP_VIDEOS_THUMBNAIL = "TIME_SWITCH_HELP_VIDEOS_THUMBNAIL";
    public static final String TIME_LAUNCH_HELP_VIDEOS_SPINNER = "TIME_LAUNCH_HELP_VIDEOS_SPINNER";
    public static final String TIME_LAUNCH_FEEDBACK = "TIME_LAUNCH_FEEDBACK";
    public static final String TIME_LAUNCH_CONTACT_US = "TIME_LAUNCH_CONTACT_US";
    public static final String TIME_LAUNCH_CONTACT_US_TOPIC = "TIME_LAUNCH_CONTACT_US_TOPIC";
    public static final String TIME_LAUNCH_FAQ = "TIME_LAUNCH_FAQ";
    public static final String TIME_LAUNCH_FAQ_TOPIC = "TIME_LAUNCH_FAQ_TOPIC";
    public static final String TIME_LAUNCH_OTHER_PHONE_NO = "TIME_LAUNCH_OTHER_PHONE_NO";
    public static final String TIME_LAUNCH_CALL_ME_NOW = "TIME_LAUNCH_CALL_ME_NOW";
    public static final String TIME_LAUNCH_READY_TO_CALL = "TIME_LAUNCH_READY_TO_CALL";
}
