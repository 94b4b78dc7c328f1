package com.amazon.tv.csapp.ui.c2c;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.tv.csapp.R;
import com.amazon.tv.csapp.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScratchContactTest {
    @Before public void setUp() throws Exception { TestSupport.setUp(null); }
    @After public void tearDown() { TestSupport.tearDown(); }

    @Test
    public void scratch() throws Exception {
        com.amazon.tv.csapp.CSAppActivity menu = TestSupport.startHelpMenu();
        shadowOf((ListView) menu.findViewById(android.R.id.list)).performItemClick(2);
        IssueListActivity issues = Robolectric.buildActivity(IssueListActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView list = (ListView) issues.findViewById(android.R.id.list);
        list.getOnItemSelectedListener().onItemSelected(list, null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView details = (TextView) issues.findViewById(R.id.issuetextView);
        System.out.println("DETAILS " + (details == null ? null : details.getText()));
        System.out.println("FRAG " + issues.getFragmentManager().findFragmentById(issues.getDetailFrameId()));
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("COUNT " + list.getCount() + " " + list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("NEXT " + shadowOf(issues).getNextStartedActivity());
    }
}
