/*
 * Tests the on-screen keyboard view and its keyboard model with the phone keypad layout. The tests
 * cover parsing, D-pad focus movement, drawing, key reporting, layout switching, a custom keypad
 * taking focus, input length limits and key repeat. setUp builds a fresh keyboard and view on a
 * real activity for each test and routes every reported primary code into reported, which the
 * assertions read. press sends a key down and then up, as one remote press arrives; tests that
 * need a held key send only the down event.
 */
package com.amazon.tv.view.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.amazon.tv.uilibrary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AmazonKeyboardViewTest {

    /**
     * Expected ARGB fills of a focused and an unfocused key, compared against pixels of the drawn
     * bitmap.
     */
    private static final int FOCUSED = 0xFF2E7D9A;
    private static final int NORMAL = 0xFF424242;

    private Context context;
    private AmazonKeyboard keyboard;
    private AmazonKeyboardView view;
    /**
     * Primary codes passed to the action listener, in the order they were reported.
     */
    private final List<Integer> reported = new ArrayList<>();

    @Before
    public void setUp() {
        // Sets the device serial before the keyboard and view are built, so anything that reads it
        // during construction sees this value.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "G090XXXXXXXX");
        context = Robolectric.buildActivity(Activity.class).setup().get();
        keyboard = new AmazonKeyboard(context, R.xml.keyboard_phone);
        view = new AmazonKeyboardView(context);
        view.setOnKeyboardActionListener((primaryCode, keyCodes) -> reported.add(primaryCode));
        view.setKeyboard(keyboard);
    }

    @Test
    public void phoneKeypadParsesDrawsAndReportsTheSelectedKey() {
        assertEquals(4, keyboard.getRowCount());
        press(view, KeyEvent.KEYCODE_DPAD_DOWN);
        press(view, KeyEvent.KEYCODE_DPAD_RIGHT);
        AmazonKeyboard.Key five = keyboard.getFocusedKey();
        assertEquals("5", five.getLabel().toString());

        // AT_MOST lets the view report its own natural size within the screen bounds.
        view.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // three 96 px keys with two 8 px gaps, four 64 px rows with three 8 px gaps
        assertEquals(304, view.getMeasuredWidth());
        assertEquals(280, view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(304, 280, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Samples 4 px inside each key's top-left corner so the pixel falls in the key's fill; the
        // focused 5 and the unfocused 1 must show different colors.
        assertEquals(FOCUSED, bitmap.getPixel(five.getX() + 4, five.getY() + 4));
        AmazonKeyboard.Key one = keyboard.getKeyForCode('1');
        assertEquals(NORMAL, bitmap.getPixel(one.getX() + 4, one.getY() + 4));

        // The center key acts on the focused key, so its code, the character '5', is reported.
        press(view, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(List.of((int) '5'), reported);
    }

    @Test
    public void keyAddedInCodeIsPressedLikeAParsedOne() {
        // A key created in code and placed in the last row reports its first code when pressed,
        // the same as a key parsed from XML.
        AmazonKeyboard.Key star = new AmazonKeyboard.Key(keyboard.getRowLast(), "*");
        star.setCodes(new int[] {'*'});
        view.tryToPressKey(star, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_STAR));
        assertEquals(List.of((int) '*'), reported);
    }

    @Test
    public void focusCarriesOverOnlyToAKeyOfTheNewLayout() {
        // Two instances of the same layout; after focus moves, the focused key's code is changed
        // to '#' so that no key in the other layout matches it, and the switch leaves the other
        // layout focused on its '1' key.
        AmazonKeyboard other = new AmazonKeyboard(context, R.xml.keyboard_phone);
        view.setKeyboardLayouts(keyboard, other);
        press(view, KeyEvent.KEYCODE_DPAD_DOWN);
        keyboard.getFocusedKey().setCodes(new int[] {'#'}); // a key the other layout lacks
        view.switchLayouts(1);
        assertSame(other.getKeyForCode('1'), other.getFocusedKey());
    }

    @Test
    public void heldKeyIsReleasedWhenAKeypadTakesTheFocus() throws Exception {
        // a keypad above the keys that takes the focus when offered
        XmlResourceParser parser = context.getResources().getXml(R.xml.keyboard_phone);
        // Steps the parser forward one event before it is handed to the keypad constructor.
        parser.next();
        // This subclass takes focus whenever focus is offered and reports it through hasFocus, so
        // moving up from the keys hands focus to it.
        keyboard.mCustomKeypad = new SecretPinKeypad(keyboard, context.getResources(), parser) {
            private boolean mFocus;

            @Override
            public void onFocusAcquired(FocusDirection from) {
                mFocus = true;
            }

            @Override
            public boolean hasFocus() {
                return mFocus;
            }
        };
        AmazonKeyboard.Key one = keyboard.getFocusedKey();
        // Only the down event is sent, so the 1 key stays held; after focus moves up to the
        // keypad, no key is focused and the held key must no longer be pressed.
        view.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        press(view, KeyEvent.KEYCODE_DPAD_UP);
        assertNull(keyboard.getFocusedKey());
        assertFalse(one.isPressed());
    }

    @Test
    public void inputLongerThanTheMaximumIsNotValid() {
        // Limits of 2 to 4 characters reach the view through the editor's extras bundle; three
        // characters are valid, and five exceed the maximum.
        AmazonKeyboardView.InputExtras extras = new AmazonKeyboardView.InputExtras();
        extras.setMinimumCharCount(2);
        extras.setMaximumCharCount(4);
        EditorInfo info = new EditorInfo();
        info.extras = extras.toBundle();
        view.setOptionsFromBundle(info, "123");
        assertTrue(view.isValid());
        view.setOptionsFromBundle(info, "12345");
        assertFalse(view.isValid());
    }

    @Test
    public void repeatHandlerLastsOnlyWhileTheViewIsAttached() {
        // Reads the main message queue's private idle-handler list through reflection to count its
        // handlers before the view is attached.
        List<?> idleHandlers = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mIdleHandlers");
        int before = idleHandlers.size();
        AmazonKeyboardView shown = new AmazonKeyboardView(context);
        shown.setOnKeyboardActionListener((primaryCode, keyCodes) -> reported.add(primaryCode));
        shown.setKeyboard(keyboard);
        ((Activity) context).setContentView(shown);
        keyboard.setFocusedKey(keyboard.getKeyForCode(-15)); // Delete repeats
        // The view was attached to a window by setContentView just above; two down events with
        // repeat counts 0 and 1 on the focused key each report its code, -15.
        shown.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        shown.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(-15, -15), reported);

        ((ViewGroup) shown.getParent()).removeView(shown);
        // Detaching the view must remove whatever attaching added, which returns the handler count
        // to its earlier value.
        assertEquals(before, idleHandlers.size());
    }

    /**
     * A down event followed by an up event, as one press of a remote button arrives.
     */
    private static void press(View view, int keyCode) {
        view.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
