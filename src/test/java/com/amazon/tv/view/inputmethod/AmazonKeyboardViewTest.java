package com.amazon.tv.view.inputmethod;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import com.amazon.tv.uilibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AmazonKeyboardViewTest {

    private static final int FOCUSED = 0xFF2E7D9A;
    private static final int NORMAL = 0xFF424242;

    @Test
    public void phoneKeypadParsesDrawsAndReportsTheSelectedKey() {
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "G090XXXXXXXX");
        Context context = RuntimeEnvironment.getApplication();
        AmazonKeyboard keyboard = new AmazonKeyboard(context, R.xml.keyboard_phone);
        AmazonKeyboardView view = new AmazonKeyboardView(context);
        final int[] reported = new int[1];
        view.setOnKeyboardActionListener((primaryCode, keyCodes) -> reported[0] = primaryCode);
        view.setKeyboard(keyboard);

        assertEquals(4, keyboard.getRowCount());
        press(view, KeyEvent.KEYCODE_DPAD_DOWN);
        press(view, KeyEvent.KEYCODE_DPAD_RIGHT);
        AmazonKeyboard.Key five = keyboard.getFocusedKey();
        assertEquals("5", five.getLabel().toString());

        view.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // three 96 px keys with two 8 px gaps, four 64 px rows with three 8 px gaps
        assertEquals(304, view.getMeasuredWidth());
        assertEquals(280, view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(304, 280, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        assertEquals(FOCUSED, bitmap.getPixel(five.getX() + 4, five.getY() + 4));
        AmazonKeyboard.Key one = keyboard.getKeyForCode('1');
        assertEquals(NORMAL, bitmap.getPixel(one.getX() + 4, one.getY() + 4));

        press(view, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals('5', reported[0]);
    }

    private static void press(View view, int keyCode) {
        view.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
