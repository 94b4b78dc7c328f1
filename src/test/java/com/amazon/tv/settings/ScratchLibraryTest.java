package com.amazon.tv.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.dcp.settings.SettingsCache;
import com.amazon.dcp.settings.SettingsNamespace;
import com.amazon.tv.csapp.CSAppActivity;
import com.amazon.tv.csapp.ui.feedback.FeedbackActivity;
import com.amazon.tv.csapp.ui.faq.FaqActivity;
import com.amazon.tv.csapp.ui.video.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScratchLibraryTest {
    static void dump(String n, View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(n + ind + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? v.getResources().getResourceName(v.getId()) : "-") + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + t);
        if (v instanceof ViewGroup && !(v instanceof ListView && false)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(n, g.getChildAt(i), ind + "  ");
        }
    }

    <T extends Activity> T run(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return a;
    }

    @Test
    public void screens() {
        ShadowLog.stream = System.out;
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "G090XXXXXXXX");
        SettingsCache.getInstance().getSettings(SettingsNamespace.AppLocal).put("CSAppService_USAmazon", "http://localhost:1");
        CSAppActivity m = run(CSAppActivity.class, new Intent("com.amazon.device.settings.action.HELP"));
        dump("MENU", m.getWindow().getDecorView().findViewById(android.R.id.content), "");
        Intent f = new Intent(m, FeedbackActivity.class);
        FeedbackActivity fa = run(FeedbackActivity.class, f);
        fa.getListView().setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        dump("FEED", fa.getWindow().getDecorView().findViewById(android.R.id.content), "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        TutorialActivity ta = run(TutorialActivity.class, new Intent("com.amazon.device.settings.action.TUTORIALS"));
        ta.getListView().setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        dump("TUT", ta.getWindow().getDecorView().findViewById(android.R.id.content), "");
        FaqActivity qa = run(FaqActivity.class, new Intent("com.amazon.device.settings.action.FAQ"));
        qa.getListView().setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        dump("FAQ", qa.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }
}
