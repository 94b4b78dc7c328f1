package com.amazon.tv.csapp;

import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (not a test; surefire's default run skips it): the device's part, then the Help
 * menu with the HELP intent, its loads finished, and the entries it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestSupport.setUp(null);
        System.out.println("Server stand-in: " + TestSupport.server.getUrl());
        PreferenceScreen menu = TestSupport.startHelpMenu().getPreferenceScreen();
        System.out.println("Help menu:");
        for (int i = 0; i < menu.getPreferenceCount(); i++) {
            System.out.println("  " + menu.getPreference(i).getTitle());
        }
        TestSupport.tearDown();
    }
}
