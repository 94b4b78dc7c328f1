package com.amazon.tv.csapp.metrics;

/**
 * Defines metric objects for KPI and RP tracking.
 */
public class MetricsConstant {
    /**
     * Names hold no spaces or '&', so validateName leaves them unchanged.
     */
    public static final String CALLED_CONTACT_US = "Called_Contact_Us";
    public static final String CALLED_FAQ = "Called_FAQ";
    public static final String CALLED_HELP_VIDEO = "Called_Help_Video";
    public static final String CALLED_FEEDBACK = "Called_Feedback";
}
