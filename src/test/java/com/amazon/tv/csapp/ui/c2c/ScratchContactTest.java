package com.amazon.tv.csapp.ui.c2c;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.amazon.tv.csapp.TestSupport;
import com.amazon.tv.csapp.model.Issue;
import com.amazon.tv.csapp.ui.c2c.dialog.C2cDialogActivity;
import com.amazon.tv.csapp.util.CSAppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScratchContactTest {
    @Before public void setUp() throws Exception { TestSupport.setUp(null); }
    @After public void tearDown() { TestSupport.tearDown(); }

    @Test
    public void scratch() throws Exception {
        TestSupport.startHelpMenu();
        TestSupport.server.stop();
        Issue leaf = CSAppSettings.getInstance().getC2cIssueList().getPrimaryIssueList().get(0).getIssues().get(0);
        Intent call = new Intent().putExtra("issue", leaf).putExtra("phone", "2065550123");
        ShadowLog.stream = System.out;
        System.out.println("SETUP");
        Robolectric.buildActivity(C2cDialogActivity.class, call).setup();
        AlertDialog status = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("AFTER SETUP " + status.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled() + " " + shadowOf(status).getMessage());
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            System.out.println("IDLE");
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("STATE " + status.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled() + " " + shadowOf(status).getMessage());
        }
    }
}
