package com.amazon.tv.view.inputmethod;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.amazon.tv.uilibrary.R;
import com.amazon.tv.view.IconTextView;
import com.amazon.tv.view.inputmethod.AmazonKeyboard.Description;
import com.amazon.tv.view.inputmethod.AmazonKeyboard.HeaderFooter;
import com.amazon.tv.view.inputmethod.AmazonKeyboard.HeaderFooterElement;
import com.amazon.tv.view.inputmethod.AmazonKeyboard.Hint;
import com.amazon.tv.view.inputmethod.AmazonKeyboard.InputField;
import com.amazon.tv.view.inputmethod.AmazonKeyboard.Key;
import com.amazon.tv.view.inputmethod.AmazonKeyboard.Label;
import com.amazon.tv.view.inputmethod.AmazonKeyboard.LayoutType;
import com.amazon.tv.view.inputmethod.AmazonKeyboard.Row;

import java.lang.ref.WeakReference;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * View to render and manage the interaction with the current keyboard in use.
 */
public class AmazonKeyboardView extends View {

    public interface OnKeyboardActionListener {

        /**
         * Called when a key is pressed.
         * 
         * @param primaryCode
         *            the first code of the key being pressed.
         * @param keyCodes
         *            all the codes attached to the key.
         */
        void onKey(int primaryCode, int[] keyCodes);
    }

    /**
     * This class will be used to transmit data form InputMethodService and parse the Bundle provided by the
     * EditorInfo class in the startInput event.
     * It's used to draw the settings on the keyboard header, and it's objects are stored inside the
     * AmazonKeyboardView
     */
    public static class InputExtras {
        // Specific strings to identify the input fields inside the EditorInfo extra bundle
        public static final String KEYBOARD_LABEL = "label";
        public static final String KEYBOARD_HINT = "hint";
        public static final String KEYBOARD_DESCRIPTION = "description";
        public static final String KEYBOARD_FIELD_NUMBER = "fieldNumber";
        public static final String KEYBOARD_FIELD_COUNT = "fieldCount";
        public static final String KEYBOARD_MINIMUM_CHAR_COUNT = "minimumCharCount";
        public static final String KEYBOARD_MAXIMUM_CHAR_COUNT = "maximumCharCount";
        public static final String KEYBOARD_FIELD_OPTIONS = "options";
        public static final String KEYBOARD_LABEL_ICON = "labelIcon";
        public static final String KEYBOARD_LABEL_ICON_FILE_PATH = "labelIconUri";
        public static final String KEYBOARD_ERROR_MSG = "errorMessage";

        public static final String KEYBOARD_LABEL_ICON_WIFI = "wifi";
        public static final String KEYBOARD_LABEL_ICON_WIFI_LOCKED = "wifiLocked";
        public static final String KEYBOARD_LABEL_ICON_EMAIL = "email";
        public static final String KEYBOARD_LABEL_ICON_CREDIT_CARD = "card";

        // Picker related strings used to extract values from the Bundle
        public static final String KEYBOARD_IMAGE_PACKAGE_NAME = "imagePackageName";
        public static final String KEYBOARD_IMAGE_ID = "imageId";
        public static final String KEYBOARD_DATE_PATTERN = "datePattern";
        public static final String KEYBOARD_IS_24HOUR_VIEW = "is24HourView";
        public static final String KEYBOARD_ENABLE_PICKERS = "enablePicker";
        public static final String KEYBOARD_PICKER_TITLES = "pickerTitle";
        public static final String KEYBOARD_INITIAL_DATES = "initialDates";

        /* Options list for keyboard drop down*/
        private final ArrayList<String> mOptions = new ArrayList<String>();
        /* Label icon information */
        private Rect mLabelIconBleed = new Rect();
        private Drawable mLabelIcon = null;
        /* Label and description strings*/
        private String mLabel = null;
        private String mHint = null;
        private String mDescription = null;
        private String mErrorMsg = null;
        /* Form data information*/
        private int mFieldNumber = -1;
        private int mFieldCount = -1;
        private int mMinimumCharCount = -1;
        private int mMaximumCharCount = -1;
        /* Picker related variables*/
        private String mImagePackageName = null;
        private int mImageId = 0;
        private boolean[] mEnablePickers = null;
        private String[] mPickerTitles = null;
        private String mDatePattern = null;
        private boolean mIs24HourView = false;
        private long[] mInitialDates = null;

        /**
         * Public constructor to use in the creation of new InputExtras objects from values received from the
         * startInput Event from the IMS
         * 
         * @param editorInfo
         */
        public InputExtras(EditorInfo editorInfo) {
            this();
            if (editorInfo != null) {
                // Parse the label from the EditorInfo
                if (editorInfo.label != null) {
                    mLabel = editorInfo.label.toString();
                } else if (editorInfo.fieldName != null) {
                    mLabel = editorInfo.fieldName;
                }
                // Parse the hint text
                if (editorInfo.hintText != null) {
                    mHint = editorInfo.hintText.toString();
                }

                initializeFromBundle(editorInfo.extras);
            }
        }

        /**
         * Public constructor to use in the creation of new InputExtras objects from a bundle
         * 
         * @param bundle
         */
        public InputExtras(Bundle bundle) {
            this();
            initializeFromBundle(bundle);
        }

        /**
         * Default constructor
         */
        public InputExtras() {
        }

        /**
         * Parse the bundle extraInfo parameter and map out the content into the InputExtras members.
         * 
         * @param extraInfo
         */
        private void initializeFromBundle(Bundle extraInfo) {
            if (extraInfo != null) {
                // Label and hint information
                mLabel = extraInfo.getString(KEYBOARD_LABEL, mLabel);
                mHint = extraInfo.getString(KEYBOARD_HINT, mHint);
                mDescription = extraInfo.getString(KEYBOARD_DESCRIPTION, null);
                mErrorMsg = extraInfo.getString(KEYBOARD_ERROR_MSG, null);

                // Form control information
                mFieldNumber = extraInfo.getInt(KEYBOARD_FIELD_NUMBER, -1);
                mFieldCount = extraInfo.getInt(KEYBOARD_FIELD_COUNT, -1);

                // Character requirements field
                mMinimumCharCount = extraInfo.getInt(KEYBOARD_MINIMUM_CHAR_COUNT, -1);
                mMaximumCharCount = extraInfo.getInt(KEYBOARD_MAXIMUM_CHAR_COUNT, -1);

                // Read the picker title images and update the settings

                mImagePackageName = extraInfo.getString(KEYBOARD_IMAGE_PACKAGE_NAME, null);
                mImageId = extraInfo.getInt(KEYBOARD_IMAGE_ID, -1);
                mDatePattern = extraInfo.getString(KEYBOARD_DATE_PATTERN, "");
                mIs24HourView = extraInfo.getBoolean(KEYBOARD_IS_24HOUR_VIEW, false);

                mEnablePickers = extraInfo.getBooleanArray(KEYBOARD_ENABLE_PICKERS);
                mPickerTitles = extraInfo.getStringArray(KEYBOARD_PICKER_TITLES);
                mInitialDates = extraInfo.getLongArray(KEYBOARD_INITIAL_DATES);

                // Stock Icons in use: wi-fi, mail, credit card
                // Priority is given to use the stock shipped icons first and then try to use a preset icon
                // file
                final String labelIconValue = extraInfo.getString(KEYBOARD_LABEL_ICON, null);
                // The stock icon name takes precedence over the file path. An unknown name gives a
                // null icon, but the bleed is still set.
                if (labelIconValue != null) {
                    // mLabel decorative icon from stock library
                    mLabelIcon = sStockLabelIcons.get(labelIconValue);
                    // Apply a horizontal bleed for the stock image icons
                    mLabelIconBleed.set(KEYBOARD_LABEL_ICON_STOCK_BLEEDING, 0, KEYBOARD_LABEL_ICON_STOCK_BLEEDING, 0);
                } else {
                    // Custom label application icon
                    final String imageFile = extraInfo.getString(KEYBOARD_LABEL_ICON_FILE_PATH, null);
                    if (imageFile != null) {
                        mLabelIcon = Drawable.createFromPath(imageFile);
                    }
                }

                // A String[] replaces the options; an ArrayList is appended to the current ones.
                final Object options = extraInfo.get(KEYBOARD_FIELD_OPTIONS);
                if (options != null) {
                    if (options instanceof String[]) {
                        // Field options
                        setOptions((String[]) options);
                    } else if (options instanceof ArrayList) {
                        mOptions.addAll(extraInfo.getStringArrayList(KEYBOARD_FIELD_OPTIONS));
                    }

                }
            }
        }

        public Drawable getLabelIcon() {
            return mLabelIcon;
        }

        public void setLabelIcon(Drawable labelIcon) {
            this.mLabelIcon = labelIcon;
        }

        /**
         * @return the labelIconBleed rectangle (left and right properties are used)
         */
        public Rect getLabelIconBleed() {
            return mLabelIconBleed;
        }

        /**
         * Set the rectangle used to determine the label icon bleed actual size
         * 
         * @param labelIconBleed
         */
        public void setLabelIconBleed(Rect labelIconBleed) {
            this.mLabelIconBleed = labelIconBleed;
        }

        public String getLabel() {
            return mLabel;
        }

        public void setLabel(String label) {
            this.mLabel = label;
        }

        public String getHint() {
            return mHint;
        }

        public void setHint(String hint) {
            this.mHint = hint;
        }

        public boolean hasErrorMsg() {
            return !TextUtils.isEmpty(mErrorMsg);
        }

        public String getDescription() {
            return mDescription;
        }

        public void setDescription(String description) {
            this.mDescription = description;
        }

        public String getErrorMsg() {
            return mErrorMsg;
        }

        public void setErrorMsg(String errorMsg) {
            this.mErrorMsg = errorMsg;
        }

        public int getFieldNumber() {
            return mFieldNumber;
        }

        public int getFieldCount() {
            return mFieldCount;
        }

        /**
         * An indicator exists only when 1 <= number <= count and count >= 2. Example: 2 of 5 gives
         * "2  |  5". A single-field form, or unset values (-1), gives null and nothing is drawn.
         */
        public String getFormIndicator() {
            String info = null;
            if (mFieldNumber > 0 && mFieldCount > 1 && mFieldNumber <= mFieldCount) {
                info = String.format("%d  |  %d", mFieldNumber, mFieldCount);
            }
            return info;
        }

        /**
         * Accepts 1 <= number <= count; a count of 1 is stored, but no indicator is shown for it.
         */
        public void setFieldPosition(int number, int count) {
            if (number <= count && number > 0) {
                this.mFieldNumber = number;
                this.mFieldCount = count;
            }
        }

        public int getMinimumCharCount() {
            return mMinimumCharCount;
        }

        /**
         * Accepted only when there is no maximum (0 or less) or the minimum is below it. Example:
         * with a maximum of 10, 12 is rejected.
         */
        public void setMinimumCharCount(int minCount) {
            if (mMaximumCharCount <= 0 || minCount < mMaximumCharCount) {
                this.mMinimumCharCount = minCount;
            }
        }

        public int getMaximumCharCount() {
            return mMaximumCharCount;
        }

        public void setMaximumCharCount(int maxCount) {
            if (mMinimumCharCount <= 0 || maxCount > mMinimumCharCount) {
                this.mMaximumCharCount = maxCount;
            }
        }

        /**
         * Both values are set only when min < max; equal values are rejected.
         */
        public void setMinimumMaximumCharCount(int minCount, int maxCount) {
            if (minCount < maxCount) {
                this.mMinimumCharCount = minCount;
                this.mMaximumCharCount = maxCount;
            }
        }

        public String[] getOptions() {
            // Returns a new array, so changing it leaves the options untouched.
            return mOptions.toArray(new String[mOptions.size()]);
        }

        /**
         * Out-of-range indices return null.
         */
        public String getOptionAt(int index) {
            String value = null;
            if (index >= 0 && index < mOptions.size()) {
                value = mOptions.get(index);
            }
            return value;
        }

        public int getOptionsCount() {
            return mOptions.size();
        }

        public void clearOptions() {
            mOptions.clear();
        }

        public void setOptions(String... options) {
            clearOptions();
            for (String op : options) {
                mOptions.add(op);
            }
        }

        public void addOption(String option) {
            mOptions.add(option);
        }

        public void setImage(String imagePackageName, int imageId) {
            this.mImagePackageName = imagePackageName;
            this.mImageId = imageId;
        }

        public String getImagePackageName() {
            return mImagePackageName;
        }

        public int getImageId() {
            return mImageId;
        }

        public void setDatePattern(String pattern) {
            mDatePattern = pattern;
        }

        public String getDatePattern() {
            return mDatePattern;
        }

        public void setIs24HourView(boolean flag) {
            mIs24HourView = flag;
        }

        public boolean is24HourView() {
            return mIs24HourView;
        }

        public void setInitialDates(long[] times) {
            // A null argument throws NullPointerException from clone.
            this.mInitialDates = times.clone();
        }

        public long[] getInitialDates() {
            return mInitialDates;
        }

        public boolean[] getEnablePickers() {
            return mEnablePickers;
        }

        public void setEnablePickers(boolean[] enablePickers) {
            mEnablePickers = enablePickers.clone();
        }

        public String[] getPickerTitles() {
            return mPickerTitles;
        }

        public void setPickerTitles(String[] pickerTitles) {
            mPickerTitles = pickerTitles.clone();
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();

            // Label and hint information
            if (!TextUtils.isEmpty(mLabel)) {
                bundle.putString(KEYBOARD_LABEL, mLabel);
            }
            if (!TextUtils.isEmpty(mHint)) {
                bundle.putString(KEYBOARD_HINT, mHint);
            }
            if (!TextUtils.isEmpty(mDescription)) {
                bundle.putString(KEYBOARD_DESCRIPTION, mDescription);
            }
            if (!TextUtils.isEmpty(mErrorMsg)) {
                bundle.putString(KEYBOARD_ERROR_MSG, mErrorMsg);
            }

            // Form control information
            if (mFieldCount > 0 && mFieldNumber > 0 && mFieldNumber <= mFieldCount) {
                bundle.putInt(KEYBOARD_FIELD_NUMBER, mFieldNumber);
                bundle.putInt(KEYBOARD_FIELD_COUNT, mFieldCount);
            }

            // Character requirements field
            if (mMinimumCharCount > 0) {
                bundle.putInt(KEYBOARD_MINIMUM_CHAR_COUNT, mMinimumCharCount);
            }
            if (mMaximumCharCount > 0) {
                bundle.putInt(KEYBOARD_MAXIMUM_CHAR_COUNT, mMaximumCharCount);
            }

            // Stock Icons in use: Drawables from the sStockLabelIcons map
            if (mLabelIcon != null) {
                // Only stock icons are written back, by name. An icon loaded from a file path is
                // not, so a round trip drops it.
                for (Map.Entry<String, Drawable> entry : sStockLabelIcons.entrySet()) {
                    if (entry.getValue() == mLabelIcon) {
                        bundle.putString(KEYBOARD_LABEL_ICON, entry.getKey());
                        break;
                    }
                }
            }

            // Field options
            if (!mOptions.isEmpty()) {
                bundle.putStringArrayList(KEYBOARD_FIELD_OPTIONS, mOptions);
            }

            // Picker related information

            if (!TextUtils.isEmpty(mImagePackageName)) {
                bundle.putString(KEYBOARD_IMAGE_PACKAGE_NAME, mImagePackageName);
            }
            if (mImageId > 0) {
                bundle.putInt(KEYBOARD_IMAGE_ID, mImageId);
            }

            // These are always written, even when null or empty.
            bundle.putString(KEYBOARD_DATE_PATTERN, mDatePattern);
            bundle.putBoolean(KEYBOARD_IS_24HOUR_VIEW, mIs24HourView);
            bundle.putBooleanArray(KEYBOARD_ENABLE_PICKERS, mEnablePickers);
            bundle.putStringArray(KEYBOARD_PICKER_TITLES, mPickerTitles);
            bundle.putLongArray(KEYBOARD_INITIAL_DATES, mInitialDates);

            return bundle;
        }
    }

    private static final String EXTRA_STATUS_VISIBLE = "com.amazon.tv.ime.extras.VISIBLE";
    private static final String EXTRA_STATUS_LAYOUT = "com.amazon.tv.ime.extras.LAYOUT";
    private static final String ACTION_STATUS = "com.amazon.tv.ime.action.KEYBOARD_STATE";
    private static final String PERMISSION_STATUS = "com.amazon.tv.ime.permission.KEYBOARD_STATE";
    private static final String TAG = AmazonKeyboardView.class.getSimpleName();
    private static final char CONCEALED_CHAR = '*';
    private static final float PRESSED_BUTTON_SCALE = 0.97f;
    private static final int SHOW_LAST_CHAR_TIMEOUT_MS = 800;
    private static final int KEYBOARD_LABEL_ICON_STOCK_BLEEDING = 24;
    private static final int PWD_CHAR_PADDING = 2;

    /*
     * The static map object sStockLabelIcons is used to store the set of stock icons in use. The string
     * value is shared by the InputMethodService infrastructure in the Bundle class for the startInput methods.
     */
    private static HashMap<String, Drawable> sStockLabelIcons = null;

    private AmazonKeyboard mKeyboard;
    private final ArrayList<AmazonKeyboard> mKeyboardLayouts = new ArrayList<AmazonKeyboard>();
    private OnKeyboardActionListener mKeyboardActionListener;

    /**
     * Paint object to be used by all the key drawers
     */
    private final Paint mPaint;

    /** The canvas to use in the {@link #onDraw} call. */
    private Canvas mCanvas;
    /** The bitmap to use in the {@link #onDraw} call. */
    private Bitmap mBuffer;
    /** Flag to indicate the full draw of the keyboard */
    private boolean mDrawPending;

    /** The dirty region in the keyboard bitmap */
    private final Rect mDirtyRect = new Rect();
    /** Single key to redraw while the dirty region doesn't cover the whole view */
    private Key mInvalidatedKey;

    /** Key currently being repeated, null if none */
    private Key mPressedKey;
    /** True if the key press was aborted by a layout switch */
    private boolean mAbortKey;
    /** The key that was focused the last time a key down event was received */
    private Key mLastKey;

    /** True if the keyboard layout has been changed. */
    private boolean mKeyboardChanged;
    private int mPendingRepeatCount;

    private final Rect[] mDrawingBounds = new Rect[] { new Rect(), new Rect() };

    /* Several reusable structures to artifact measuring and drawing operations */
    private final Rect mBackgroundArea = new Rect();
    private final Rect mViewArea = new Rect();
    private final Rect mHeaderArea = new Rect();
    private final Rect mFooterArea = new Rect();
    private final Rect mHeaderFormIndicator = new Rect();
    private final Rect mHeaderDescriptionArea = new Rect();
    private final Rect mHeaderLabelArea = new Rect();
    private final Rect mHeaderInputFieldArea = new Rect();
    private final Rect mKeysArea = new Rect();
    private final Rect mCustomKeypadArea = new Rect();

    private final ConcealLastCharHandler mConcealHandler;
    private final MessageQueue.IdleHandler mRepeatKeyHandler;
    private int mDescriptionTextHeight = 0;

    private char[] mInputText = null;
    private boolean mInputConcealed = false;
    private boolean mInputConcealLastChar;

    private InputExtras mInputExtras;

    public AmazonKeyboardView(Context context) {
        this(context, null, 0);
    }

    public AmazonKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AmazonKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Stock icons load once per process from the first context and are shared by every view.
        // toBundle finds an icon's name by instance identity.
        if (sStockLabelIcons == null) {
            /* Initialize the set of stock icons loaded in memory */
            initializeStockLabelIcons(context);
        }

        mInputExtras = new InputExtras();
        mConcealHandler = new ConcealLastCharHandler(this, SHOW_LAST_CHAR_TIMEOUT_MS);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setSubpixelText(true);
        mPaint.setTextSize(0);
        mPaint.setTextAlign(Align.CENTER);
        mPaint.setAlpha(255);

        /*
         * Repeat key handler, registered while the view is attached to a window
         */
        mRepeatKeyHandler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (mPendingRepeatCount > 0) {
                    --mPendingRepeatCount;
                    sendKeyToListener(mPressedKey);
                }
                return true;
            }
        };
    }

    /**
     * Method to instance the Set of the Map objects that contain the stock icons available for the IMEs
     * 
     * @param context
     */
    private static void initializeStockLabelIcons(Context context) {
        final Resources res = context.getResources();

        sStockLabelIcons = new HashMap<String, Drawable>();
        sStockLabelIcons.put(InputExtras.KEYBOARD_LABEL_ICON_WIFI,
                res.getDrawable(R.drawable.keyboard_title_icons_wifi));
        sStockLabelIcons.put(InputExtras.KEYBOARD_LABEL_ICON_WIFI_LOCKED,
                res.getDrawable(R.drawable.keyboard_title_icons_wifi_locked));
        sStockLabelIcons.put(InputExtras.KEYBOARD_LABEL_ICON_CREDIT_CARD,
                res.getDrawable(R.drawable.keyboard_title_icons_credit_card));
        sStockLabelIcons.put(InputExtras.KEYBOARD_LABEL_ICON_EMAIL,
                res.getDrawable(R.drawable.keyboard_title_icons_email));
    }

    /**
     * Send out a broadcast to let other components know that a keyboard is shown in the screen
     * 
     * @param context
     * @param layout
     */
    private static void onKeyboardShow(Context context, LayoutType layout) {
        // Only receivers holding PERMISSION_STATUS get this broadcast.
        Intent intent = new Intent(ACTION_STATUS);
        intent.putExtra(EXTRA_STATUS_VISIBLE, true);
        intent.putExtra(EXTRA_STATUS_LAYOUT, layout.getId());

        context.sendBroadcast(intent, PERMISSION_STATUS);
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onKeyboardShow: " + intent + " " + layout);
        }
    }

    /**
     * Send out a broadcast to let other components know that a keyboard is being hidden in the screen
     * 
     * @param context
     */
    private static void onKeyboardHide(Context context) {
        Intent intent = new Intent(ACTION_STATUS);
        intent.putExtra(EXTRA_STATUS_VISIBLE, false);

        context.sendBroadcast(intent, PERMISSION_STATUS);
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onKeyboardHide: " + intent);
        }
    }

    /**
     * Registers a callback to be called whenever a key is pressed.
     * 
     * @param listener
     *            the callback to be invoked
     */
    public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        mKeyboardActionListener = listener;
    }

    /**
     * Set the keyboard driver objects to manage
     * 
     * @param layouts
     *            {@code AmazonKeyboard} objects that will be show on this view.
     */
    public void setKeyboardLayouts(AmazonKeyboard... layouts) {
        // The old layouts are dropped even when the new list is null or empty, and mKeyboard then
        // keeps its previous value.
        mKeyboardLayouts.clear();
        if (layouts != null && layouts.length > 0) {
            Collections.addAll(mKeyboardLayouts, layouts);

            for (AmazonKeyboard kb : mKeyboardLayouts) {
                kb.resetKeysState();
                kb.setParentView(this);

                // Initializes the error information (if any)
                HeaderFooter header = kb.getHeader();
                if (header != null) {
                    header.setError(mInputExtras.hasErrorMsg());
                }
                HeaderFooter footer = kb.getFooter();
                if (footer != null) {
                    footer.setError(mInputExtras.hasErrorMsg());
                }
            }

            // The focus of a layout from the previous list does not carry over into the new one.
            switchLayouts(0, true);
        }
    }

    /**
     * Select the layout object to draw, and sets up all the necessary changes to compensate position
     * of keys and focus.
     * 
     * @param keyboardIndex
     *            Target layout to show according with the list of layouts.
     */
    public void switchLayouts(int keyboardIndex) {
        switchLayouts(keyboardIndex, false);
    }

    /**
     * Select the layout object to draw, and sets up all the necessary changes to compensate position
     * of keys and focus.
     * 
     * @param keyboardIndex
     *            Target layout to show according with the list of layouts.
     * @param ignorePreviousLayout
     *            {@code true} to skip carrying the focus over from the previous layout
     */
    public void switchLayouts(int keyboardIndex, boolean ignorePreviousLayout) {
        // Indices out of range are ignored.
        if (keyboardIndex >= 0 && keyboardIndex < mKeyboardLayouts.size()) {
            AmazonKeyboard requestedLayout = mKeyboardLayouts.get(keyboardIndex);

            if (requestedLayout != mKeyboard) {
                if (mKeyboard != null && !ignorePreviousLayout) {
                    /* The previous layout had a focus key, find the same key in the new keyboard */
                    Key focusedKey = mKeyboard.getFocusedKey();
                    if (focusedKey != null) {
                        final boolean focusedWasPressed = focusedKey.isPressed();
                        final int[] codes = focusedKey.getCodes();

                        /* Cancel any repeatable key motion that might be in progress in the previous layout */
                        tryToCancelRepeatedKey(focusedKey);

                        // Focus carries over by the first code of the focused key, and a held
                        // press is restored on the matching key.
                        if (codes != null && codes.length > 0) {
                            focusedKey = requestedLayout.getKeyForCode(codes[0]);
                            if (focusedKey != null) {
                                /* Send key action as focus moved between a different layout */
                                requestedLayout.setFocusedKey(focusedKey);

                                if (focusedWasPressed) {
                                    /* Restore pressed key if needed keeping all possible states */
                                    requestedLayout.onKeyPressed(focusedKey);
                                }
                            } else {
                                /* Set the focus key to the key marked as initial or the first available one */
                                requestedLayout.setFocusedKey(requestedLayout.getInitialFocus());
                            }
                        }
                    }
                }

                /* Set the keyboard layout to center view to draw */
                mKeyboard = requestedLayout;
            }

            // Even when the same layout is chosen again, it is laid out and redrawn fully. A key
            // up that follows is ignored unless focus did not move.
            mLastKey = mKeyboard.getFocusedKey();
            requestLayout();

            mKeyboardChanged = true;
            invalidateAllKeys();
            mAbortKey = true;

        }
    }

    /**
     * Reset the list of keyboards by a single keyboard set as the central to draw.
     * 
     * @param keyboard
     *            Target keyboard object to show
     */
    public void setKeyboard(AmazonKeyboard keyboard) {
        setKeyboardLayouts(keyboard);
    }

    /**
     * Returns the current keyboard being displayed by this view.
     * 
     * @return AmazonKeyboard object, or {@code null} if no layout was set
     */
    public AmazonKeyboard getKeyboard() {
        return mKeyboard;
    }

    /**
     * Set the shift state on all the keyboard layouts.
     * 
     * @param shifted
     *            if the shift lock is on.
     * @return whether the shift state of any layout has changed.
     * @see #isShifted
     */
    public boolean setShifted(boolean shifted) {
        return setShifted(shifted, true);
    }

    /**
     * Set the shift state on all the keyboard layouts.
     * 
     * @param shifted
     *            if the shift lock is on.
     * @param invalidate
     *            {@code true} if the keyboard should be invalidated (repainted)
     * @return whether the shift state of any layout has changed.
     * @see #isShifted
     */
    public boolean setShifted(boolean shifted, boolean invalidate) {
        boolean repainted = false;
        for (AmazonKeyboard kb : mKeyboardLayouts) {
            // The result is true if any layout changed shift state, not only the current one.
            if (kb.setShifted(shifted)) {
                repainted = true;
            }
        }

        if (repainted && invalidate) {
            invalidateAllKeys();
        }

        return repainted;
    }

    /**
     * Returns the shift state of the keyboard, if it has one.
     * 
     * @return true if the current keyboard is in shift mode.
     */
    public boolean isShifted() {
        return mKeyboard != null && mKeyboard.isShifted();
    }

    /**
     * Determine the area for the full view on this keyboard view.
     * 
     * @return value of the area occupied by this view when measured (to be saved in a reusable Rect
     *         object)
     */
    public Rect getMeasuredBounds() {
        // The result is cached in mViewArea until recalculateAreas empties it. The width is the
        // view and keyboard paddings plus the widest section; the height adds each present section
        // plus two row gaps. Example: keys 600x300, header height 80, gap 10, no paddings give a
        // bottom of 300 + 80 + 20 = 400.
        if (mViewArea.isEmpty()) {
            final Rect fooArea;
            final Rect cpkArea;
            final Rect keyArea;
            final Rect hdrArea;

            // Calculate all the containers sizes to set the overall size
            // Take into account all existing paddings that might be applied to the view and keyboard layout
            // sizes
            mViewArea.right = getPaddingLeft() + getPaddingRight();
            mViewArea.bottom = getPaddingTop() + getPaddingBottom();

            if (mKeyboard != null) {
                // getFooterArea reaches getKeysArea, which reaches the header and custom keypad
                // areas, so the cached areas fill in dependency order whatever the call order
                // here.
                fooArea = getFooterArea();
                cpkArea = getCustomKeypadArea();
                keyArea = getKeysArea();
                hdrArea = getHeaderArea();

                /* This needs to be the maximum of the areas not just concatenate them since it is
                   possible that just header or footer are all that is configure since bottom strip
                   might be enough to place the footers */

                mViewArea.right += mKeyboard.getPaddingLeft() + mKeyboard.getPaddingRight();
                mViewArea.bottom += mKeyboard.getPaddingTop() + mKeyboard.getPaddingBottom();

                // The width is the widest of all the areas
                mViewArea.right += Math.max(
                        Math.max(Math.max(keyArea.width(), fooArea.width()), hdrArea.width()),
                        cpkArea.width() - (mKeyboard.getPaddingLeft() + mKeyboard.getPaddingRight()));
                mViewArea.bottom += keyArea.height();

                // Vertical gap between distinct elements is the row's vertical gap
                if (!hdrArea.isEmpty()) {
                    mViewArea.bottom += hdrArea.height() + 2 * mKeyboard.getDefaultRowVerticalGap();
                }
                if (!cpkArea.isEmpty()) {
                    mViewArea.bottom += cpkArea.height() + 2 * mKeyboard.getDefaultRowVerticalGap();
                }
                if (!fooArea.isEmpty()) {
                    mViewArea.bottom += fooArea.height() + 2 * mKeyboard.getDefaultRowVerticalGap();
                }
            }
        }
        return mViewArea;
    }

    /**
     * Determine the area this keyboard occupies inside the measured area. For instance, if there is a
     * header section that is set to be outside it, this rect will not cover it.
     * 
     * @return value of the keyboard background area (to be saved in a reusable Rect object)
     */
    public Rect getKeyboardArea() {
        // Cached like mViewArea. The background keeps the full measured bounds except where a
        // header or footer lies outside the keyboard.
        if (mBackgroundArea.isEmpty()) {
            // Adjust the background area according with the padding information. The actual keyboard
            // area may be smaller drawing background outside it.
            mBackgroundArea.set(getMeasuredBounds());

            // Remove header sections when they are outside the keyboard background area
            if (mKeyboard != null) {
                HeaderFooter header = mKeyboard.getHeader();
                if (header != null && header.isOutsideKeyboard()) {
                    // With the header outside, the background starts at the keys top minus the
                    // keyboard and view top paddings.
                    mBackgroundArea.top = getKeysArea().top - (mKeyboard.getPaddingTop() + getPaddingTop());
                }

                HeaderFooter footer = mKeyboard.getFooter();
                if (footer != null && footer.isOutsideKeyboard()) {
                    // With the footer outside, the background ends at the keys bottom plus the
                    // keyboard and view bottom paddings.
                    mBackgroundArea.bottom = getKeysArea().bottom + mKeyboard.getPaddingBottom()
                            + getPaddingBottom();
                }
            }
        }
        return mBackgroundArea;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // All cached areas are emptied first, so measuring always reflects the current keyboard
        // and its header, footer and custom keypad.
        recalculateAreas();

        final Rect measuredArea = getMeasuredBounds();

        int measuredWidth = measuredArea.width();
        int measuredHeight = measuredArea.height();
        // Take into account paddings and maximum view sizes offered
        if (MeasureSpec.getSize(widthMeasureSpec) < measuredWidth + 10) {
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        }
        if (MeasureSpec.getSize(heightMeasureSpec) < measuredHeight + 10) {
            measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The buffer is repainted only when a draw is pending, the buffer is missing, or the
        // keyboard changed; otherwise the cached bitmap is copied as it is.
        if (mDrawPending || mBuffer == null || mKeyboardChanged) {
            onBufferDraw();
        }

        if (mBuffer != null) {
            canvas.drawBitmap(mBuffer, 0, 0, null);
        }
    }

    private void onBufferDraw() {
        if (mKeyboard != null) {
            initializeBuffer();

            final Paint paint = mPaint;
            final Canvas canvas = mCanvas;
            final Drawable kbBackground = mKeyboard.getBackground();

            // Drawing background and components. Area drawn is only the dirty rect plus
            // extra areas related with other global configurations
            canvas.clipRect(mDirtyRect, Region.Op.REPLACE);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // Draw global background if exists
            if (kbBackground != null) {
                kbBackground.setBounds(getKeyboardArea());
                kbBackground.draw(canvas);
            }

            // Draw header, footer and extras only if they are inside the dirty rect
            if (Rect.intersects(mDirtyRect, getHeaderArea())) {
                drawHeaderOnBuffer(canvas, paint);
            }

            // Draw custom keyboard
            if (Rect.intersects(mDirtyRect, mCustomKeypadArea) && mKeyboard.mCustomKeypad != null) {
                mKeyboard.mCustomKeypad.onDraw(canvas, mCustomKeypadArea);
            }

            if (Rect.intersects(mDirtyRect, getKeysArea())) {
                drawKeysOnBuffer(canvas, paint);
            }

            if (Rect.intersects(mDirtyRect, getFooterArea())) {
                drawFooterOnBuffer(canvas, paint);
            }

            // After a draw the single-key mode, the pending flag and the dirty rect are all reset,
            // so the next partial invalidation starts from nothing.
            mInvalidatedKey = null;
            mDrawPending = false;
            mDirtyRect.setEmpty();
        }
    }

    /**
     * The bitmap is reallocated only when the measured size differs; a keyboard change with the
     * same size reuses it.
     */
    private void initializeBuffer() {
        if (mBuffer == null || mKeyboardChanged) {
            Rect measuredArea = getMeasuredBounds();

            // Re-create the buffer if the area to be used changes its sizes
            if (mBuffer == null || mBuffer.getWidth() != measuredArea.width()
                    || mBuffer.getHeight() != measuredArea.height()) {
                // At least 1x1, so a keyboard that measures to nothing still gets a bitmap.
                int width = Math.max(1, measuredArea.width());
                int height = Math.max(1, measuredArea.height());
                mBuffer = Bitmap.createBitmap(getResources().getDisplayMetrics(), width, height,
                        Bitmap.Config.ARGB_8888);
                mCanvas = new Canvas(mBuffer);
                Log.i(TAG, "A new Bitmap and Canvas object created for the KeyboardView buffer.");
            }
            // Keyboard has changed, so invalidate all keys to cause the it to be re-drawn
            invalidateAllKeys();
            mKeyboardChanged = false;
        }
    }

    /*
     * Calculate the necessary areas based on the entries available on the HeaderFooterElement bundle to
     * draw.
     * The inner element returns the relative displacement [0, 0] to its parent, the parent takes the
     * responsibility to define its own size considering if the inner elements are visible or not.
     * In case one of the children is on the right side of padding area, the parent's responsibility is to
     * consider the maximum size in between parent and children, since right side padding is handled by the
     * last area drawn.
     */

    private int calculateElementArea(Rect elementArea, int elementTop, HeaderFooterElement firstChild) {
        return calculateElementArea(elementArea, elementTop, firstChild, null, false, null);
    }

    /**
     * Sets the element's top and bottom and returns the new bottom, so callers can chain elements.
     * A null first child leaves a zero-height area at elementTop.
     */
    private int calculateElementArea(Rect elementArea, int elementTop, HeaderFooterElement firstChild,
            HeaderFooterElement secondChild, boolean useText, char[] text) {
        elementArea.top = elementTop;
        elementArea.bottom = elementTop;

        if (firstChild != null) {
            // Take into consideration a full horizontal padding
            int maxWidth = firstChild.getWidth();

            // Width 0 or less means the element takes the full area width.
            if (maxWidth <= 0) {
                // If width is not set or invalid then the full area width is used
                maxWidth = elementArea.width();
            }

            int maxHeight;

            if (firstChild.getHeight() > 0) {
                // If the height is set then it's used as is
                maxHeight = firstChild.getHeight();
            } else {
                // Without a fixed height, the height comes either from text laid out at the area
                // width minus the horizontal paddings or from the bare text size.
                if (useText && text != null) {
                    // If the height is undefined match the height required by the laid out text
                    TextPaint tPaint = new TextPaint();
                    tPaint.setAntiAlias(true);
                    tPaint.setSubpixelText(true);
                    tPaint.setTextAlign(Align.LEFT);
                    tPaint.setTypeface(firstChild.getTypeface());
                    tPaint.setTextSize(firstChild.getTextSize());
                    tPaint.setColor(firstChild.getTextColor());

                    StaticLayout sLayout = new StaticLayout(CharBuffer.wrap(text), tPaint,
                            elementArea.width() - (firstChild.getPaddingLeft() + firstChild.getPaddingRight()),
                            firstChild.getTextLayoutAlignment(), 1, 0, false);
                    maxHeight = sLayout.getHeight();
                } else {
                    mPaint.setTypeface(firstChild.getTypeface());
                    mPaint.setTextSize(firstChild.getTextSize());
                    maxHeight = Math.round(mPaint.getTextSize());
                }
            }

            // An inline second child can only make the row taller, never shorter. Example: first
            // child text size 30, paddings 5 and 5, second child height 40 give max(30, 40) = 40,
            // so bottom = top + 5 + 40 + 5.
            if (secondChild != null) {
                // Adjust the second child size if it is inline with the first child
                if (secondChild.getHeight() > 0) {
                    maxHeight = Math.max(maxHeight, secondChild.getHeight());
                } else {
                    mPaint.setTypeface(secondChild.getTypeface());
                    mPaint.setTextSize(secondChild.getTextSize());
                    int elementHeight = secondChild.getPaddingTop() + Math.round(mPaint.getTextSize())
                            + secondChild.getPaddingBottom();

                    maxHeight = Math.max(maxHeight, elementHeight);
                }
            }

            // Update bottom position of the element
            elementArea.bottom += firstChild.getPaddingTop() + maxHeight + firstChild.getPaddingBottom();

            // Adjust element size if it is smaller than maximum child width
            // other than horizontal displacement where right side defines end of the particular view
            if (maxWidth < elementArea.width()) {
                // Elements narrower than the area are anchored left unless the alignment is RIGHT
                // or CENTER.
                switch (firstChild.getElementAlignment()) {
                default:
                    elementArea.right = elementArea.left + maxWidth;
                    break;
                case RIGHT:
                    elementArea.left = elementArea.right - maxWidth;
                    break;
                case CENTER:
                    // Force a left padding that matches the center element placement
                    elementArea.left += (int) Math.round((elementArea.width() - maxWidth) / 2D);
                    elementArea.right = elementArea.left + maxWidth;
                    break;
                }
            }
        }

        return elementArea.bottom;
    }

    private void initHeaderFooterElementArea(HeaderFooter hfBundle, Rect elementArea, int areaWidth,
            int startHeight) {
        // Initialization of the drawing rects to define area size is smaller than the keyboard width
        // also indicate that bottom and top areas are located at the area start
        elementArea.setEmpty();
        elementArea.bottom = startHeight;
        elementArea.top = startHeight;
        elementArea.right = areaWidth;

        if (hfBundle != null) { // horizontal padding should be less than the max area width
            elementArea.left = hfBundle.getDefaultPaddingLeft();
            elementArea.right -= hfBundle.getDefaultPaddingRight();
        }
    }

    private void adjustHeaderFooterAreaPosition(HeaderFooter hfBundle, Rect elementArea,
            int horizontalPosition, int verticalPosition) {
        // Adjust the horizontal spacing compensation areas according with the keyboard padding
        // information. Horizontal drawable areas are usually matches the Keyboard background area.
        if (hfBundle.isOutsideKeyboard()) {
            // Elements outside the keyboard are widened by the keyboard's left and right paddings
            // and shifted left by the left one, so they span the keyboard background width.
            elementArea.right += mKeyboard.getPaddingLeft() + mKeyboard.getPaddingRight();
            elementArea.offset(horizontalPosition - mKeyboard.getPaddingLeft(), verticalPosition);
        } else {
            elementArea.offset(horizontalPosition, verticalPosition);
        }
    }

    private void calculateHeaderFooterArea(Rect resultArea, HeaderFooter hfBundle, int horizontalOffset,
            int verticalOffset) {
        if (mKeyboard != null) {
            // Clear out the content of the drawable area belonging to the header section
            resultArea.setEmpty();

            int displayWidth = mKeyboard.getDisplayWidth();
            int currentHeight = 0;
            int maxWidth = displayWidth;

            // Process content of the header section
            if (hfBundle != null) {
                // AmazonKeyboard header description for text entry
                // Hint with input field tag and help button description texts
                // Support for fairly responsive area sizes applied to the children
                Typeface origTypeface = mPaint.getTypeface();

                currentHeight = hfBundle.getDefaultPaddingTop();
                // Children stack vertically in the bundle's iteration order. Each starts at the
                // previous child's bottom, which calculateElementArea returns.
                for (HeaderFooterElement child : hfBundle) {
                    // The instance objects define the order of the children
                    if (child instanceof Description) {
                        initHeaderFooterElementArea(hfBundle, mHeaderDescriptionArea, displayWidth, currentHeight);

                        // The description uses a synthetic inline second child whose height is the
                        // description text height measured at the last draw. The area therefore
                        // only grows to fit multi-line text on a layout that follows a draw;
                        // before any draw the size is 0.
                        final HeaderFooterElement inChild = new HeaderFooterElement(hfBundle);
                        inChild.setHeight(mDescriptionTextHeight);

                        // An empty text is passed with useText set, so a description without a
                        // fixed height is sized from an empty StaticLayout and the synthetic
                        // child's height.
                        currentHeight = calculateElementArea(mHeaderDescriptionArea, currentHeight,
                                hfBundle.getDescription(), inChild, true, new char[0]);

                        maxWidth = Math.max(maxWidth, mHeaderDescriptionArea.width());
                        adjustHeaderFooterAreaPosition(hfBundle, mHeaderDescriptionArea, horizontalOffset,
                                verticalOffset);
                    } else if (child instanceof Label) {
                        initHeaderFooterElementArea(hfBundle, mHeaderLabelArea, displayWidth, currentHeight);

                        currentHeight = calculateElementArea(mHeaderLabelArea, currentHeight,
                                hfBundle.getLabel());

                        maxWidth = Math.max(maxWidth, mHeaderLabelArea.width());
                        adjustHeaderFooterAreaPosition(hfBundle, mHeaderLabelArea, horizontalOffset,
                                verticalOffset);
                    } else if (child instanceof InputField) {
                        // Calculate the area required in case the input field is defined
                        final InputField field = hfBundle.getInputField();
                        if (field != null) {
                            initHeaderFooterElementArea(hfBundle, mHeaderInputFieldArea, displayWidth,
                                    currentHeight);

                            currentHeight = calculateElementArea(mHeaderInputFieldArea, currentHeight, field,
                                    field.getHint(),
                                    mKeyboard.getType() == LayoutType.READ_ONLY, mInputText);

                            maxWidth = Math.max(maxWidth, mHeaderInputFieldArea.width());
                            adjustHeaderFooterAreaPosition(hfBundle, mHeaderInputFieldArea, horizontalOffset,
                                    verticalOffset);
                        }
                    }
                }
                // calculateElementArea changes mPaint's typeface, so the original is put back once
                // all children are measured.
                mPaint.setTypeface(origTypeface);
            }

            // Width is the widest of the display width and every child area; height is the last
            // child bottom, including the bundle's top padding.
            resultArea.right = maxWidth;
            resultArea.bottom = currentHeight;

            // Place the results at the specified offsets
            resultArea.offsetTo(horizontalOffset, verticalOffset);
        }
    }

    /**
     * Define the first elements on the keyboard header area. Matches the view container area starting
     * on TOP position, aligned left minus padding information
     * 
     * @return area for the header information of the current keyboard
     */
    private Rect getHeaderArea() {
        if (mHeaderArea.isEmpty() && mKeyboard != null) {
            HeaderFooter hBundle = mKeyboard.getHeader();

            if (hBundle != null) {
                // Headers outside the keyboard don't have the vertical paddings associated with them
                final int hOffset = getPaddingLeft() + mKeyboard.getPaddingLeft();
                final int vOffset;
                if (hBundle.isOutsideKeyboard()) {
                    vOffset = 0;
                } else {
                    vOffset = getPaddingTop() + mKeyboard.getPaddingTop();
                }

                calculateHeaderFooterArea(mHeaderArea, hBundle, hOffset, vOffset);

                // Define the form indicator area in the top right corner of the header
                mHeaderFormIndicator.setEmpty();
                String indicator = mInputExtras.getFormIndicator();

                if (indicator != null) {
                    mPaint.setTypeface(hBundle.getDefaultTypeface());
                    mPaint.setTextSize(hBundle.getDefaultTextSize());
                    mPaint.getTextBounds(indicator, 0, indicator.length(), mHeaderFormIndicator);

                    // The indicator sits in the top-right corner of the header. Any header
                    // sub-area it overlaps is cut back on the right to the indicator's left edge.
                    mHeaderFormIndicator.offsetTo(mHeaderArea.right - mHeaderFormIndicator.width(),
                            mHeaderArea.top);
                    if (Rect.intersects(mHeaderDescriptionArea, mHeaderFormIndicator)) {
                        mHeaderDescriptionArea.right = mHeaderFormIndicator.left;
                    }
                    if (Rect.intersects(mHeaderLabelArea, mHeaderFormIndicator)) {
                        mHeaderLabelArea.right = mHeaderFormIndicator.left;
                    }
                    if (Rect.intersects(mHeaderInputFieldArea, mHeaderFormIndicator)) {
                        mHeaderInputFieldArea.right = mHeaderFormIndicator.left;
                    }
                }

            }
        }

        return mHeaderArea;
    }

    private Rect getCustomKeypadArea() {
        if (mCustomKeypadArea.isEmpty() && mKeyboard != null && mKeyboard.mCustomKeypad != null) {

            final Rect keypadBounds = mKeyboard.mCustomKeypad.getMinimalBounds();

            if (!keypadBounds.isEmpty()) {
                final int keypadWidth = mKeyboard.getPaddingLeft() + mKeyboard.getDisplayWidth()
                        + mKeyboard.getPaddingRight();
                final int vOffset;
                final int hOffset = getPaddingLeft();

                final Rect headerArea = getHeaderArea();

                if (headerArea.isEmpty()) {
                    vOffset = 0;
                } else {
                    // The custom keypad sits two row gaps below the header, or at the very top
                    // when there is no header.
                    vOffset = headerArea.bottom + 2 * mKeyboard.getDefaultRowVerticalGap();
                }

                mCustomKeypadArea.set(keypadBounds);
                // Take into consideration the maximum size between the requested keyboard area
                // and the requested minimum of the custom keypad objects
                mCustomKeypadArea.right = Math.max(mCustomKeypadArea.right, keypadWidth);
                mCustomKeypadArea.offsetTo(hOffset, vOffset);
            }
        }
        return mCustomKeypadArea;
    }

    private Rect getFooterArea() {
        if (mFooterArea.isEmpty() && mKeyboard != null) {
            HeaderFooter fBundle = mKeyboard.getFooter();

            if (fBundle != null) {
                final int vOffset;

                final Rect keysArea = getKeysArea();
                final int keysBottom;
                if (keysArea.isEmpty()) {
                    // With no keys area, both the keys bottom and the footer top fall back to the
                    // view's top padding.
                    keysBottom = vOffset = getPaddingTop();
                } else {
                    keysBottom = keysArea.bottom;
                    vOffset = keysBottom + 2 * mKeyboard.getDefaultRowVerticalGap();
                }

                // If outside the key area then it can't be above the key area bottom
                final int footerVerticalOffset;
                // A footer outside the keyboard sits one row gap below the keyboard's bottom
                // padding; one inside sits two row gaps below the keys.
                if (fBundle.isOutsideKeyboard()) {
                    footerVerticalOffset = keysBottom + mKeyboard.getPaddingBottom()
                            + mKeyboard.getDefaultRowVerticalGap();
                } else {
                    footerVerticalOffset = vOffset;
                }

                calculateHeaderFooterArea(mFooterArea, fBundle, getPaddingLeft() + mKeyboard.getPaddingLeft(),
                        footerVerticalOffset);
            }
        }

        return mFooterArea;
    }

    private void drawDescriptionOnBuffer(Canvas canvas, final Paint paint, final HeaderFooter hfBundle) {
        final Description descr = hfBundle.getDescription();

        if (descr != null && Rect.intersects(mHeaderDescriptionArea, mDirtyRect)) {

            final String text;

            canvas.translate(mHeaderDescriptionArea.left, mHeaderDescriptionArea.top);
            final Drawable descBackground = descr.getBackground();
            // The error message takes precedence over the description
            if (mInputExtras.hasErrorMsg()) {
                text = mInputExtras.getErrorMsg();
            } else {
                text = mInputExtras.getDescription();
            }

            // Draw background if set, if so then fit into the available area
            if (descBackground != null) {
                // The background reaches into the keyboard's left and right paddings beyond the
                // description area.
                descBackground.setBounds(-mKeyboard.getPaddingLeft(), 0,
                        mHeaderDescriptionArea.width() + mKeyboard.getPaddingRight(),
                        mHeaderDescriptionArea.height());
                descBackground.draw(canvas);
            }

            if (!TextUtils.isEmpty(text)) {
                IconTextView iconTextView = new IconTextView(getContext());
                // Secret PIN keypads prefix the show/hide PIN hint
                if (mKeyboard.getCustomKeypad() instanceof SecretPinKeypad) {
                    int stringId = isInputConcealed() ? R.string.keyboard_key_show_pin_hint
                            : R.string.keyboard_key_hide_pin_hint;
                    iconTextView.setText(getContext().getString(stringId) + Html.fromHtml(text));
                } else {
                    iconTextView.setText(Html.fromHtml(text));
                }
                iconTextView.setVisibility(View.VISIBLE);
                iconTextView.setTypeface(descr.getTypeface());
                iconTextView.setTextSize(descr.getTextSize() / 2f);
                iconTextView.setTextColor(descr.getTextColor());
                iconTextView.setGravity(Gravity.CENTER);
                iconTextView.setWidth(mHeaderDescriptionArea.width());
                iconTextView.measure(mHeaderDescriptionArea.width(), mHeaderDescriptionArea.height());
                iconTextView.layout(0, 0, mHeaderDescriptionArea.width(), mHeaderDescriptionArea.height());

                // Save the multi line footer description
                mDescriptionTextHeight = iconTextView.getMeasuredHeight();

                // Centres the text vertically. Example: area height 100 and text height 60 give an
                // offset of 20.
                int descPaddingPosition = Math.round(
                        (mHeaderDescriptionArea.height() - iconTextView.getMeasuredHeight()) / 2f);

                canvas.translate(0, descPaddingPosition);
                iconTextView.draw(canvas);
                canvas.translate(0, -descPaddingPosition);
            }

            canvas.translate(-mHeaderDescriptionArea.left, -mHeaderDescriptionArea.top);
        }
    }

    private void drawLabelOnBuffer(Canvas canvas, final Paint paint, final HeaderFooter hfBundle) {
        final Label label = hfBundle.getLabel();
        final String lText = mInputExtras.mLabel;

        if (label != null && !TextUtils.isEmpty(lText) && Rect.intersects(mDirtyRect, mHeaderLabelArea)) {
            paint.setTypeface(label.getTypeface());
            paint.setTextSize(label.getTextSize());
            paint.setColor(label.getTextColor());

            final Rect labelPaintBounds = new Rect();
            paint.getTextBounds(lText, 0, lText.length(), labelPaintBounds);

            // Get the alignment according with the label
            final int textXPos;
            // The x anchor pairs with the label's paint alignment set below: right edge, middle or
            // left edge.
            switch (label.getTextAlignment()) {
            case RIGHT:
                textXPos = mHeaderLabelArea.width();
                break;
            case CENTER:
                textXPos = Math.round(mHeaderLabelArea.width() / 2f);
                break;
            default:
                textXPos = 0;
                break;
            }

            paint.setTextAlign(label.getTextPaintAlignment());

            canvas.translate(mHeaderLabelArea.left, mHeaderLabelArea.top);
            // Baseline is text size minus half the descent. Example: size 40 and descent 10 give
            // 35.
            canvas.drawText(lText, textXPos, paint.getTextSize() - paint.descent() / 2f, paint);
            canvas.translate(-mHeaderLabelArea.left, -mHeaderLabelArea.top);
        }
    }

    private void drawInputFieldOnBuffer(Canvas canvas, final Paint paint, final HeaderFooter hfBundle) {
        final InputField field = hfBundle.getInputField();
        if (field != null && Rect.intersects(mDirtyRect, mHeaderInputFieldArea)) {
            final int charCount;
            // A maximum char count above 1 from the form extras sets the number of boxes.
            // Otherwise the field's own char count decides, and 0 or less selects the single
            // free-text field below.
            if (mInputExtras != null && mInputExtras.getMaximumCharCount() > 1) {
                // In case the form extras specified a maximum char count then use the maximum as
                // number of input boxes to draw
                charCount = mInputExtras.getMaximumCharCount();
            } else {
                charCount = field.getCharCount(); // Number of character boxes defined by the input field
            }

            final int inputBoxWidth;
            final Drawable background = field.getBackground();
            final Drawable dot = field.getConcealMark();
            final int spacing = field.getSpacing();

            // Calculate the required dimensions of the drawable objects
            if (charCount > 1) {
                // Box width divides what is left after the gaps between boxes, dropping the
                // remainder. Example: width 500, 4 boxes, spacing 20 gives (500 - 60) / 4 = 110,
                // and 40 px stay unused on the right.
                inputBoxWidth = (mHeaderInputFieldArea.width() - (charCount - 1) * spacing) / charCount;
            } else {
                inputBoxWidth = mHeaderInputFieldArea.width();
            }
            final int inputBoxHeight = mHeaderInputFieldArea.height();

            final int paddingLeft = field.getPaddingLeft();
            final int paddingRight = field.getPaddingRight();

            final char[] letter = new char[] { CONCEALED_CHAR, 0 };
            final Rect letterBounds = new Rect();

            // Update the background drawable size
            if (background != null) {
                background.setBounds(0, 0, inputBoxWidth, mHeaderInputFieldArea.height());
            }
            if (dot != null) {
                // The conceal mark uses its intrinsic size
                dot.setBounds(0, 0, dot.getIntrinsicWidth(), dot.getIntrinsicHeight());
            }

            canvas.translate(mHeaderInputFieldArea.left, mHeaderInputFieldArea.top);

            // A positive count draws one background and at most one char per box. Chars beyond
            // charCount are not drawn. Example: 6 chars typed into 4 boxes shows the first 4.
            if (charCount > 0) {
                // One background per character, appended after each previous character

                // Set paint parameters based on the ones provided in the input field object
                paint.setTypeface(field.getTypeface());
                paint.setTextSize(field.getTextSize());
                paint.setColor(field.getTextColor());
                paint.setTextAlign(Align.LEFT);
                // Draw one character box per character slot
                for (int idx = 0; idx < charCount; ++idx) {
                    final int xOffset = idx * (inputBoxWidth + spacing);
                    canvas.translate(xOffset, 0);

                    if (background != null) {
                        background.draw(canvas);
                    }

                    // Draw the input text
                    if (!isInputTextEmpty() && idx < mInputText.length) {
                        if (mInputConcealed && dot != null && (mKeyboard.getType() == LayoutType.PASSWORD
                                || mKeyboard.getType() == LayoutType.PIN)) {
                            int horizontalSpacing = Math.round(inputBoxWidth / 2f - dot
                                    .getIntrinsicWidth() / 2f);
                            int verticalSpacing = Math.round(inputBoxHeight / 2f - dot
                                    .getIntrinsicHeight() / 2f);

                            canvas.translate(horizontalSpacing, verticalSpacing);
                            dot.draw(canvas);
                            canvas.translate(-horizontalSpacing, -verticalSpacing);
                        } else {
                            // In box mode, concealed text without a conceal mark keeps letter[0]
                            // as CONCEALED_CHAR, so each box shows '*'. Only unconcealed text, or
                            // a layout other than PASSWORD or PIN, copies the real char in.
                            if (!mInputConcealed || mKeyboard
                                    .getType() != LayoutType.PASSWORD && mKeyboard
                                    .getType() != LayoutType.PIN) {
                                letter[0] = mInputText[idx];
                            }
                            paint.getTextBounds(letter, 0, 1, letterBounds);

                            int horizontalSpacing = Math.round(inputBoxWidth / 2f - letterBounds
                                    .width() / 2f);
                            // The baseline sits one glyph height below the point that centres the
                            // glyph vertically. Example: box height 80 and glyph height 20 give 20
                            // + 30 = 50.
                            int verticalSpacing = letterBounds.height()
                                    + Math.round(inputBoxHeight / 2f - letterBounds.height() / 2f);

                            canvas.drawText(letter, 0, 1, horizontalSpacing, verticalSpacing, paint);
                        }
                    }

                    canvas.translate(-xOffset, 0);
                }
            } else {
                if (background != null) {
                    background.draw(canvas);
                }

                // Cleans up drawing of the text to be constrained in the bounds of the
                // field drawable
                canvas.clipRect(paddingLeft, 0, inputBoxWidth - paddingRight, inputBoxHeight);

                // Draw either one field per input object or a hint
                if (isInputTextEmpty()) {
                    // Draws the hint (if set)
                    final Hint hint = field.getHint();
                    final String hText = mInputExtras.mHint;

                    if (hint != null && !TextUtils.isEmpty(hText)) {
                        paint.setTypeface(hint.getTypeface());
                        paint.setTextSize(hint.getTextSize());
                        paint.setColor(hint.getTextColor());

                        // Baseline rule: centre the text size within the box, then lift by half
                        // the descent. Example: box 80, size 30, descent 8 give 80 - 25 - 4 = 51.
                        int vSpacing = Math.round(inputBoxHeight - (inputBoxHeight - paint.getTextSize())
                                / 2f - paint.descent() / 2f);

                        int hSpacing;
                        // CENTER anchors at the middle of the whole field and LEFT at the left
                        // padding; any other alignment anchors right at the right padding.
                        switch (hint.getTextAlignment()) {
                        case CENTER:
                            hSpacing = Math.round(mHeaderInputFieldArea.width() / 2f);
                            paint.setTextAlign(Align.CENTER);
                            break;

                        case LEFT:
                            hSpacing = paddingLeft;
                            paint.setTextAlign(Align.LEFT);
                            break;

                        default:
                            hSpacing = mHeaderInputFieldArea.width() - paddingRight;
                            paint.setTextAlign(Align.RIGHT);
                            break;
                        }

                        canvas.drawText(hText, hSpacing, vSpacing, paint);
                    }
                } else {
                    // A READ_ONLY layout wraps the whole text over several lines inside the
                    // paddings instead of scrolling a single line.
                    if (mKeyboard.getType() == LayoutType.READ_ONLY) {

                        TextPaint tPaint = new TextPaint();
                        tPaint.setAntiAlias(true);
                        tPaint.setSubpixelText(true);
                        tPaint.setTextAlign(Align.LEFT);
                        tPaint.setTypeface(field.getTypeface());
                        tPaint.setTextSize(field.getTextSize());
                        tPaint.setColor(field.getTextColor());

                        StaticLayout sLayout = new StaticLayout(CharBuffer.wrap(mInputText), tPaint,
                                mHeaderInputFieldArea.width() - (paddingLeft + paddingRight),
                                Layout.Alignment.ALIGN_NORMAL, 1, 0, false);

                        // Back to canvas
                        canvas.translate(paddingLeft, field.getPaddingTop());
                        sLayout.draw(canvas);
                    } else {
                        // Draws the input field text (no alignment are support other than LEFT)

                        paint.setTypeface(field.getTypeface());
                        paint.setTextSize(field.getTextSize());
                        paint.setColor(field.getTextColor());
                        paint.setTextAlign(Align.LEFT);

                        // Text starts at the left padding, shifted left when it overflows
                        int textWidth = inputBoxWidth - (paddingLeft + paddingRight);
                        int hOffset = paddingLeft;
                        int vOffset = Math.round(inputBoxHeight - (inputBoxHeight - paint.getTextSize()) / 2f
                                - paint.descent() / 2f);

                        if (mInputConcealed && (mKeyboard.getType() == LayoutType.PASSWORD
                                || mKeyboard.getType() == LayoutType.PIN)) {
                            // Draws the conceal mark (or the concealed char) for each hidden character
                            final Rect dotBounds = new Rect();
                            final Rect textBounds = new Rect();

                            int dotStep = 0;
                            int dotY = 0;

                            if (dot != null) {
                                dotBounds.set(0, 0, dot.getIntrinsicWidth(), dot.getIntrinsicHeight());
                                dot.setBounds(dotBounds);

                                dotStep = dotBounds.right + PWD_CHAR_PADDING;
                                dotY = Math.round(inputBoxHeight / 2f - dotBounds.bottom / 2f);
                            }

                            final int concealedRunWidth; // Full width of the drawn characters
                            if (!mInputConcealLastChar) {
                                paint.getTextBounds(mInputText, mInputText.length - 1, 1, textBounds);

                                // This is the width of the concealed run: every hidden char takes
                                // one dotStep, and when the last char is shown its real glyph
                                // width is added. Example: a 10 px dot gives dotStep 12, so 5
                                // hidden chars need 60 px. With 4 hidden plus a last char whose
                                // right bound is 9, the total is 9 + 48 = 57.
                                concealedRunWidth = textBounds.right + (mInputText.length - 1) * dotStep;
                            } else {
                                concealedRunWidth = dotStep * mInputText.length;
                            }

                            // When the run is wider than the field, it shifts left so the newest
                            // chars stay visible. Example: 60 px of dots in a 50 px field start 10
                            // px left of the left padding.
                            if (concealedRunWidth > textWidth) {
                                hOffset -= concealedRunWidth - textWidth;
                            }

                            // The last char is left out of the dot loop while it is still shown in
                            // clear; it is drawn after the loop at the final hOffset.
                            final int len = mInputText.length - ((mInputConcealLastChar) ? 0 : 1);
                            for (int idx = 0; idx < len; ++idx) {
                                if (dot != null) {
                                    canvas.translate(hOffset, dotY);
                                    dot.draw(canvas);
                                    canvas.translate(-hOffset, -dotY);

                                    hOffset += dotStep;
                                } else {
                                    letter[0] = CONCEALED_CHAR;
                                    paint.getTextBounds(letter, 0, 1, letterBounds);

                                    canvas.drawText(letter, 0, 1, hOffset, vOffset, paint);

                                    hOffset += (letterBounds.width() + PWD_CHAR_PADDING);
                                }
                            }

                            if (!mInputConcealLastChar) {
                                // Draws the last character visible (if that is a valid setting)
                                canvas.drawText(mInputText, mInputText.length - 1, 1, hOffset, vOffset,
                                        paint);
                            }

                        } else {
                            // In this case all chars must be drawn in a left -> right approach
                            final Rect textBounds = new Rect();
                            paint.getTextBounds(mInputText, 0, mInputText.length, textBounds);
                            // Single-line text that overflows shifts left so its end stays
                            // visible. Example: field text width 300 and text right bound 360 move
                            // the start 60 px left of the left padding.
                            if (textBounds.right > textWidth) {
                                // Text bounds start could be larger than the first character starting
                                // position, in that case the hOffset needs to be padded
                                hOffset -= (textBounds.right - textWidth);
                            }

                            canvas.drawText(mInputText, 0, mInputText.length, hOffset, vOffset, paint);
                        }
                    }

                }
            }
        }
    }

    private void drawHeaderOnBuffer(Canvas canvas, final Paint paint) {
        final HeaderFooter hfBundle = mKeyboard.getHeader();

        if (hfBundle != null) {
            int saveCount = canvas.save();
            final String indicator = mInputExtras.getFormIndicator();

            // Handle separately the drawing of the indicator
            if (indicator != null && Rect.intersects(mDirtyRect, mHeaderFormIndicator)) {
                // Process form indicator format if defined
                mPaint.setTypeface(hfBundle.getDefaultTypeface());
                mPaint.setTextSize(hfBundle.getDefaultTextSize());

                canvas.translate(mHeaderFormIndicator.left, mHeaderFormIndicator.top);

                mPaint.setTextAlign(Align.RIGHT);
                mPaint.setColor(hfBundle.getFormCountColor());
                // The indicator text has the form "N  |  M". The part from '|' to the end is drawn
                // right-aligned in the count colour, and the part before '|' is drawn left-aligned
                // in the current colour. Example: "3  |  5" has '|' at index 3, so "|  5" goes
                // right and "3  " goes left.
                canvas.drawText(indicator, indicator.indexOf('|'), indicator.length(),
                        mHeaderFormIndicator.width(), mHeaderFormIndicator.height(), mPaint);

                mPaint.setTextAlign(Align.LEFT);
                mPaint.setColor(hfBundle.getFormCurrentColor());
                canvas.drawText(indicator, 0, indicator.indexOf('|'), 0, mHeaderFormIndicator.height(),
                        mPaint);
                canvas.translate(-mHeaderFormIndicator.left, -mHeaderFormIndicator.top);
            }

            if (Rect.intersects(getHeaderArea(), mHeaderDescriptionArea)) {
                drawDescriptionOnBuffer(canvas, paint, hfBundle);
            }
            if (Rect.intersects(getHeaderArea(), mHeaderLabelArea)) {
                drawLabelOnBuffer(canvas, paint, hfBundle);
            }
            if (Rect.intersects(getHeaderArea(), mHeaderInputFieldArea)) {
                drawInputFieldOnBuffer(canvas, paint, hfBundle);
            }

            canvas.restoreToCount(saveCount);
        }
    }

    private void drawFooterOnBuffer(Canvas canvas, final Paint paint) {
        final HeaderFooter hfBundle = mKeyboard.getFooter();

        if (hfBundle != null) {
            int saveCount = canvas.save();

            if (Rect.intersects(getFooterArea(), mHeaderDescriptionArea)) {
                drawDescriptionOnBuffer(canvas, paint, hfBundle);
            }
            if (Rect.intersects(getFooterArea(), mHeaderLabelArea)) {
                drawLabelOnBuffer(canvas, paint, hfBundle);
            }
            if (Rect.intersects(getFooterArea(), mHeaderInputFieldArea)) {
                drawInputFieldOnBuffer(canvas, paint, hfBundle);
            }

            canvas.restoreToCount(saveCount);
        }
    }

    private Rect getKeysArea() {
        if (mKeysArea.isEmpty() && mKeyboard != null) {
            mKeysArea.right = mKeyboard.getDisplayWidth();
            mKeysArea.bottom = mKeyboard.getDisplayHeight();

            final Rect headerArea = getHeaderArea();
            final Rect keypadArea = getCustomKeypadArea();

            // Horizontal area offset is by default the horizontal keyboard padding (left).
            final int hOffset = getPaddingLeft() + mKeyboard.getPaddingLeft();
            final int vOffset;

            if (keypadArea.isEmpty()) {
                if (headerArea.isEmpty()) {
                    vOffset = getPaddingTop();
                } else {
                    vOffset = headerArea.bottom + 2 * mKeyboard.getDefaultRowVerticalGap();
                }
            } else {
                vOffset = keypadArea.bottom + 2 * mKeyboard.getDefaultRowVerticalGap();
            }

            mKeysArea.offsetTo(hOffset, vOffset);
        }
        return mKeysArea;
    }

    private void drawKeysOnBuffer(Canvas canvas, final Paint paint) {
        final Rect keysArea = getKeysArea();
        final int hOffset = keysArea.left;
        final int vOffset = keysArea.top;

        final Rect keyBounds = mDrawingBounds[0];
        final Rect labelBounds = mDrawingBounds[1];

        int iconWidth = 0;
        int iconHeight = 0;

        // Draw keys but optimize by skipping keys not in the dirty region
        boolean endOfKeys = false;
        final Rect lineBounds = new Rect();

        for (Row currentRow : mKeyboard) {
            for (Key key : currentRow) {
                // Only draw visible keys
                if (key.isVisible()) {
                    // A key is drawn when no single key was invalidated, when it is the
                    // invalidated key, or when its bottom is at or above the dirty bottom and it
                    // overlaps the dirty rect horizontally. Positions are relative to the keys
                    // area, so hOffset and vOffset move them into view coordinates first.
                    if (mInvalidatedKey == null || mInvalidatedKey == key || (key.getBottomPosition()
                            + vOffset <= mDirtyRect.bottom && key.getLeftPosition() + hOffset <= mDirtyRect.right
                            && key.getRightPosition() + hOffset >= mDirtyRect.left)) {

                        // Draw the key
                        final int saveCount = canvas.save();

                        keyBounds.setEmpty();
                        iconWidth = 0; // In case of drawn icon, adjust starting position for the label
                        int iconWithPadding = 0;
                        int textWidth = 0;
                        int textWithPadding = 0;

                        final int keyWidth = key.getWidth();
                        final int keyHeight = key.getHeight();
                        final int keyPadding = key.getPadding();

                        String fullTextLabel = null; // String object with the full label to be drawn
                        String[] labelText = null;

                        if (key.getLabel() != null) {
                            fullTextLabel = adjustCase(key.getLabel());
                        }
                        if (fullTextLabel != null) {
                            // Labels may hold several lines separated by '\n'; each is measured
                            // and drawn as its own line.
                            labelText = fullTextLabel.split("\n");
                        }

                        canvas.translate(key.getLeftPosition() + hOffset, key.getTopPosition() + vOffset);

                        // Pre apply a scale operation in case it is pressed
                        if (key.isPressed()) {
                            // Both axes shrink by the same pixel amount, 3% of the smaller side,
                            // so a wide key does not lose more width than height. Example: 200x100
                            // gives min(6, 3) = 3, so scaleX = 197/200 = 0.985 and scaleY = 97/100
                            // = 0.97, around the centre (100, 50).
                            final float scaleFactor = Math.min(keyWidth - (keyWidth * PRESSED_BUTTON_SCALE),
                                    keyHeight - (keyHeight * PRESSED_BUTTON_SCALE));

                            final float scaleX = (keyWidth - scaleFactor) / keyWidth;
                            final float scaleY = (keyHeight - scaleFactor) / keyHeight;

                            canvas.scale(scaleX, scaleY, keyWidth / 2, keyHeight / 2);
                        }

                        // Draw Key background if it is defined
                        final Drawable keyBackground = key.getBackground();
                        if (keyBackground != null) {
                            // The key background is resized only when its bounds do not already
                            // match the key size.
                            keyBounds.set(keyBackground.getBounds());
                            if (keyWidth != keyBounds.right || keyHeight != keyBounds.bottom) {
                                keyBackground.setBounds(0, 0, keyWidth, keyHeight);
                                keyBounds.set(keyBackground.getBounds());
                            }
                            keyBackground.draw(canvas);
                        } else {
                            keyBounds.set(0, 0, keyWidth, keyHeight);
                        }

                        // Padding needs to be taking into account for the next calculations
                        canvas.translate(keyPadding, keyPadding);
                        keyBounds.inset(keyPadding, keyPadding);
                        keyBounds.offsetTo(0, 0);

                        // Prepare the key typeface and the key icon if it is defined
                        paint.setTypeface(key.getFontTypeface());

                        final Drawable keyIcon = key.getIcon();
                        if (keyIcon != null) {
                            iconWidth = keyIcon.getIntrinsicWidth();
                            iconWithPadding = iconWidth + keyPadding;
                            iconHeight = keyIcon.getIntrinsicHeight();

                            keyIcon.setBounds(0, 0, iconWidth, iconHeight);
                        }

                        if (labelText != null) {
                            int labelSizeCorrection = 0;
                            // Shrink the label font size until the text fits the key or reaches the
                            // minimum size
                            while (true) {
                                labelBounds.setEmpty();
                                paint.setTextSize(key.getLabelSize() - labelSizeCorrection);

                                for (String textLine : labelText) {
                                    lineBounds.setEmpty();
                                    paint.getTextBounds(textLine, 0, textLine.length(), lineBounds);

                                    lineBounds.offsetTo(0, labelBounds.bottom);
                                    labelBounds.union(lineBounds);
                                }

                                labelSizeCorrection++;
                                if (key.getLabelSize() - labelSizeCorrection <= 5
                                        || (labelBounds.width() + iconWithPadding <= keyBounds.width())) {

                                    // Fit the area requirements once the scaling down has finished
                                    labelBounds.bottom = Math.round(
                                            paint.getTextSize() * labelText.length
                                                    + paint.descent() * (labelText.length - 1));
                                    // The text block is centred in the space to the right of the
                                    // icon. Example: key inner width 90, text width 40, icon plus
                                    // padding 25 gives (90 - 40 - 25) / 2 + 25 = 12 + 25 = 37,
                                    // because the division is on ints.
                                    labelBounds.offsetTo(
                                            (keyBounds.right - labelBounds.right - iconWithPadding) / 2
                                            + iconWithPadding,
                                            (keyBounds.bottom - labelBounds.bottom) / 2);

                                    textWithPadding = labelBounds.width() + keyPadding;
                                    textWidth = labelBounds.width();
                                    break;
                                }
                            }
                        }

                        if (keyIcon != null) {
                            // Set alignment as centered by default and the icon precedes the labels
                            int hOffsetIcon;
                            // Alignment is KEY_LABEL_ALIGN_LEFT, KEY_LABEL_ALIGN_RIGHT, or anything
                            // else for center. Right and center leave room for the text after the icon.
                            switch (key.getIconAlignment()) {
                            case AmazonKeyboard.KEY_LABEL_ALIGN_LEFT:
                                // Left takes precedence over everything else
                                hOffsetIcon = 0;
                                paint.setTextAlign(Align.LEFT);
                                break;
                            case AmazonKeyboard.KEY_LABEL_ALIGN_RIGHT:
                                hOffsetIcon = keyBounds.width() - iconWidth - textWithPadding;
                                paint.setTextAlign(Align.RIGHT);
                                break;
                            default: // center
                                hOffsetIcon = (keyBounds.width() - iconWidth - textWithPadding) / 2;
                                paint.setTextAlign(Align.CENTER);
                                break;
                            }
                            int vOffsetIcon = (keyBounds.height() - iconHeight) / 2;

                            canvas.translate(hOffsetIcon, vOffsetIcon);
                            keyIcon.draw(canvas);
                            canvas.translate(-hOffsetIcon, -vOffsetIcon);
                        }

                        if (labelText != null) {
                            canvas.translate(labelBounds.left, labelBounds.top);

                            // First baseline is text size minus half the descent, and each further
                            // line moves down by size plus descent, the same step used to size
                            // labelBounds.
                            int labelOffset = Math.round(paint.getTextSize() - paint.descent() / 2f);
                            paint.setColor(key.getLabelColor());

                            int labelDX;
                            switch (key.getLabelAlignment()) {
                            case AmazonKeyboard.KEY_LABEL_ALIGN_LEFT:
                                labelDX = 0;
                                paint.setTextAlign(Align.LEFT);
                                break;
                            case AmazonKeyboard.KEY_LABEL_ALIGN_RIGHT:
                                labelDX = textWidth;
                                paint.setTextAlign(Align.RIGHT);
                                break;
                            default: // center
                                labelDX = textWidth / 2;
                                paint.setTextAlign(Align.CENTER);
                                break;
                            }
                            for (String textLine : labelText) {
                                canvas.drawText(textLine, labelDX, labelOffset, paint);

                                labelOffset += (paint.getTextSize() + paint.descent());
                            }

                        }

                        canvas.restoreToCount(saveCount);

                        // Once the invalidated key is drawn and the dirty rect does not cover the
                        // whole keys area, the rows below are skipped. The break only takes effect
                        // at the end of the row, so the rest of the current row is still checked.
                        if (!mDirtyRect.contains(keysArea) && mInvalidatedKey == key) {
                            endOfKeys = true;
                        }
                    }
                }
            }
            if (endOfKeys) {
                break;
            }
        }
    }

    private void recalculateAreas() {
        // Reset size dependent areas to allow these areas to get re-calculated if needed
        mHeaderArea.setEmpty();
        mFooterArea.setEmpty();
        mCustomKeypadArea.setEmpty();

        mKeysArea.setEmpty();
        mViewArea.setEmpty();
        mBackgroundArea.setEmpty();
    }

    private String adjustCase(CharSequence label) {
        String adjustedLabel = "";
        // When shifted, only labels shorter than 3 chars whose first char is lowercase are
        // uppercased, so longer labels keep their case.
        if (mKeyboard.isShifted() && label != null && label.length() < 3
                && Character.isLowerCase(label.charAt(0))) {
            for (int index = 0; index < label.length(); index++) {
                char labelChar = label.charAt(index);

                labelChar = Character.toUpperCase(labelChar);
                adjustedLabel += labelChar;
            }
        } else if (label != null) {
            adjustedLabel = label.toString();
        }
        return adjustedLabel;
    }

    /**
     * To force a full re-draw of the keyboard. Calling this will drop all cached data
     * used in onDraw() call.
     */
    public void invalidateAllKeys() {
        // The dirty rect becomes the full measured bounds, so the next draw repaints the whole
        // buffer.
        mDirtyRect.set(getMeasuredBounds());

        mDrawPending = true;
        invalidate();
    }

    public void invalidateDescription() {
        if (markRegionAsDirty(mHeaderDescriptionArea)) {
            onBufferDraw();

            invalidate(mHeaderDescriptionArea);
        }
    }

    /**
     * Invalidates a key so that it will be redrawn on the next repaint. Use this method when a key changes
     * appearance. If {@code null} the entire Custom keypad on the currently displayed high level keyboard
     * is going to be refreshed
     * 
     * @param key
     *            the key in the attached {@link AmazonKeyboard}, can be {@code null} to update the Custom
     *            keypad on screen.
     */
    public void invalidateKey(Key key) {
        if (mKeyboard != null) {
            if (key == null) {
                // A null key stands for the custom keypad, which is redrawn only when it has a
                // non-empty area.
                if (mKeyboard.mCustomKeypad != null && markRegionAsDirty(mCustomKeypadArea)) {
                    onBufferDraw();

                    invalidate(mCustomKeypadArea);
                }
            } else {
                final Rect dirtyRect = key.getBounds();
                Rect keysArea = getKeysArea();
                // Key bounds are relative to the keys area and are moved into view coordinates
                // before marking.
                dirtyRect.offset(keysArea.left, keysArea.top);
                markRegionAsDirty(dirtyRect);

                /*
                 * Only a single key is redrawn while the dirty region doesn't cover the whole view,
                 * otherwise the entire keyboard is re-rendered
                 */
                if (mDirtyRect.width() < getWidth() || mDirtyRect.height() < getHeight()) {
                    mInvalidatedKey = key;
                }

                // The buffer is updated immediately, then only the key's region is invalidated.
                onBufferDraw();

                invalidate(dirtyRect);
            }
        }
    }

    public void closing() {
        mBuffer = null;
        mCanvas = null;
    }

    @Override
    public void requestLayout() {
        // Laying out again drops every cached area, so the next measure and draw recompute them.
        if (mKeyboard != null) {
            mKeyboard.requestLayout();
            recalculateAreas();
        }
        super.requestLayout();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Looper.myQueue().addIdleHandler(mRepeatKeyHandler);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Looper.myQueue().removeIdleHandler(mRepeatKeyHandler);
        // Dropping the buffer forces a new bitmap on the next draw after the view is attached
        // again.
        closing();
    }

    /**
     * Navigation includes the select keys; isSelectEvent is the subset that presses the focused
     * key.
     */
    private static boolean isDPADEvent(int keyCode) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BUTTON_A:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_NUMPAD_ENTER:
        case KeyEvent.KEYCODE_ENTER:
            return true;
        default:
            return false;
        }
    }

    private static boolean isSelectEvent(int keyCode) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BUTTON_A:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_NUMPAD_ENTER:
        case KeyEvent.KEYCODE_ENTER:
            return true;
        default:
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mKeyboard != null) {
            // Cleared on every key down; switchLayouts sets it again, which makes onKeyUp skip
            // release handling unless focus is still on the key seen at key down.
            mAbortKey = false;

            final AbstractKeypad customKeypad = mKeyboard.getCustomKeypad();
            // The custom keypad gets the event first, and its codes go straight to the listener.
            if (customKeypad != null && customKeypad.handleKeyEvent(event)) {
                sendCodesToListener(customKeypad.getPressedCodes());

                // -15 is the delete key code
                if (customKeypad.getPressedCodes().length > 0
                        && customKeypad.getPressedCodes()[0] == -15) {

                    final Key delKey = mKeyboard.getKeyForCode(-15);

                    invalidateKey(delKey);

                    if (markRegionAsDirty(mCustomKeypadArea)) {
                        onBufferDraw();

                        invalidate(mCustomKeypadArea);
                    }
                }
            } else if (isDPADEvent(keyCode)) {
                if (isSelectEvent(keyCode)) {
                    tryToPressKey(mKeyboard.getFocusedKey(), event);
                } else {
                    final Key previousFocus = mKeyboard.getFocusedKey();
                    mKeyboard.onFocusChanged(event);

                    final Key currentFocus = mKeyboard.getFocusedKey();
                    // Only a changed focus needs the old key redrawn; the new focus is redrawn
                    // always.
                    if (previousFocus != currentFocus) {
                        invalidateKey(previousFocus);
                    }

                    // Focus could have been changed to the same key, so always invalidate
                    invalidateKey(currentFocus);
                }
            } else if (!tryToPressKey(mKeyboard.getKeyForShortcut(keyCode), event)
                    && !tryToPressKey(mKeyboard.getKeyForCode(event.getUnicodeChar()), event)) {
                // Fall back to generation of the unicode character code for
                // said code if the ASCII can't be found
                if (event.isPrintingKey() && event.getRepeatCount() == 0) {
                    int[] codes = new int[] { event.getUnicodeChar(), -1 };
                    sendCodesToListener(codes);
                }
            }
            mLastKey = mKeyboard.getFocusedKey();
        }
        // Every key event is reported as handled, including when no keyboard is set.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        AbstractKeypad customKeypad = mKeyboard == null ? null : mKeyboard.getCustomKeypad();
        // Release handling is skipped when a layout switch happened after the key down and focus
        // has moved, and also when the custom keypad takes the event.
        if (mKeyboard != null && (!mAbortKey || mLastKey == mKeyboard.getFocusedKey())
                && (customKeypad == null || !customKeypad.handleKeyEvent(event))) {
            if (isDPADEvent(keyCode)) {
                if (isSelectEvent(keyCode)) {
                    tryToCancelRepeatedKey(mKeyboard.getFocusedKey());
                }
            } else if (!tryToCancelRepeatedKey(mKeyboard.getKeyForShortcut(keyCode))) {
                // Fall back to generation of the unicode character code for
                // said code if the ASCII can't be found
                tryToCancelRepeatedKey(mKeyboard.getKeyForCode(event.getUnicodeChar()));
            }
            mLastKey = null;
        }
        return true;
    }

    /**
     * Returns true whenever a key is given, even a disabled or hidden one; false only when there
     * is no key and no custom keypad to take a select event.
     */
    public boolean tryToPressKey(Key pressedKey, KeyEvent event) {
        boolean processed = true;

        if (pressedKey != null) {
            final Key focusedKey;

            if (pressedKey.isEnabled() && (pressedKey.isVisible() || pressedKey.isAlwaysAcceptShortcut())) {

                focusedKey = mKeyboard.getFocusedKey();
                final boolean wasPressed = pressedKey.isPressed();
                final boolean wasFocused = pressedKey == focusedKey;
                boolean isFocused = wasFocused;

                // Keys that focus on highlight take the focus when pressed, and the old focus is
                // redrawn.
                if (pressedKey.isFocusOnHighlight() && !wasFocused) {
                    mKeyboard.setFocusedKey(pressedKey);
                    invalidateKey(focusedKey);
                    isFocused = true;
                }

                // The press callback runs only on a fresh press or when the press also moved
                // focus, so auto-repeat does not re-trigger it.
                if (!wasPressed || wasFocused != isFocused) {
                    // Key state was changed, so call pressed event, this method takes into account
                    // the previous pressed state, weather is a regular key or toggle.
                    mKeyboard.onKeyPressed(pressedKey);
                    invalidateKey(pressedKey);
                }

                // The first event sends the key at once. Repeats of a repeatable key only add to a
                // count that the idle handler drains one per idle pass; a different repeatable key
                // restarts the count at zero.
                if (event.getRepeatCount() == 0) {
                    sendKeyToListener(pressedKey);
                } else if (pressedKey.isRepeatable()) {
                    if (mPressedKey != pressedKey) {
                        // Reset repeat count/flag
                        mPendingRepeatCount = 0;
                        mPressedKey = pressedKey;
                    }
                    // Update repeat count
                    ++mPendingRepeatCount;
                }

            }
        } else {
            // Try for custom keypad
            final AbstractKeypad keypad = mKeyboard.getCustomKeypad();
            if (keypad != null && isSelectEvent(event.getKeyCode())) {
                final int repeatCount = event.getRepeatCount();

                keypad.onSelectionPressed(repeatCount);

                if (repeatCount == 0 && markRegionAsDirty(mCustomKeypadArea)) {
                    invalidate(mCustomKeypadArea);
                    onBufferDraw();
                }

                sendCodesToListener(keypad.getPressedCodes());
            } else {
                // Nothing else to process
                processed = false;
            }
        }

        return processed;
    }

    /**
     * Clears the pending repeat if this key owns it, releases the key, and copies its on state to
     * the key with the same first code in every other layout, if the key has a code.
     */
    private boolean tryToCancelRepeatedKey(Key releasedKey) {
        boolean processed = true;

        if (releasedKey != null) {
            // Mark as invalidated if it's the one queued for repeatable
            if (mPressedKey == releasedKey) {
                mPressedKey = null;
                mPendingRepeatCount = 0;
            }

            // Process key released event and propagate that to all other loaded keyboard objects
            mKeyboard.onKeyReleased(releasedKey);

            final boolean newState = releasedKey.isOn();
            for (AmazonKeyboard kb : mKeyboardLayouts) {
                if (kb == mKeyboard) {
                    continue;
                }

                // Update the key state (fail safe in case the keyboard key is currently hidden)
                final int[] codes = releasedKey.getCodes();
                Key matchingKey = (codes == null || codes.length == 0) ? null : kb.getKeyForCode(codes[0]);
                if (matchingKey != null) {
                    matchingKey.setOn(newState);
                }
            }

            // A released key may move focus to its target key, but only when that key is enabled
            // and visible.
            Key nextFocus = releasedKey.getTargetFocusKey();

            if (nextFocus != null && nextFocus.isEnabled() && nextFocus.isVisible()) {
                mKeyboard.setFocusedKey(nextFocus);

                // Mark next key to be re-render
                invalidateKey(nextFocus);
            }

            // Mark current focused key to be re-rendered (state was changed)
            invalidateKey(releasedKey);
        } else {
            // Try for custom keypad
            final AbstractKeypad keypad = mKeyboard.getCustomKeypad();
            // With no key, the custom keypad gets the release and may move focus to the key
            // matching its target code.
            if (keypad != null) {
                keypad.onSelectionReleased();

                if (keypad.hasTargetFocus()) {
                    final Key nextFocus = mKeyboard.getKeyForCode(keypad.getTargetFocus());

                    if (nextFocus != null && nextFocus.isEnabled() && nextFocus.isVisible()) {
                        mKeyboard.setFocusedKey(nextFocus);

                        // Mark next key to be re-render
                        invalidateKey(nextFocus);
                    }
                }

                if (markRegionAsDirty(mCustomKeypadArea)) {
                    invalidate(mCustomKeypadArea);
                    onBufferDraw();
                }

                sendCodesToListener(keypad.getPressedCodes());
            } else {
                processed = false;
            }
        }

        return processed;
    }

    /**
     * Send the {@code codes} [0] element to the listener handler
     * 
     * @param codes
     *            the key action code to send
     */
    private void sendCodesToListener(final int[] codes) {
        // Empty or null code arrays are dropped; the first code is the primary one.
        if (mKeyboardActionListener != null && codes != null && codes.length > 0) {
            mKeyboardActionListener.onKey(codes[0], codes);
        }
    }

    /**
     * Send the codes attached to the key to the listener.
     * 
     * @param key
     */
    private void sendKeyToListener(Key key) {
        if (key != null) {
            sendCodesToListener(key.getCodes());
        }
    }

    /**
     * Method used to set the attributes calculated from the EditorInfo bundle
     * provided via the IME start input methods
     * 
     * @param editorInfo
     * @param newContent
     */
    public void setOptionsFromBundle(EditorInfo editorInfo, String newContent) {
        // The text is set before the options are replaced, with the last char concealed.
        setInputText(newContent, false);

        mInputExtras = new InputExtras(editorInfo);

        if (mKeyboard != null) {
            final HeaderFooter hBundle = mKeyboard.getHeader();

            if (hBundle != null) {
                // Reset all the header drawable elements using the information from InputExtras
                hBundle.setError(mInputExtras.hasErrorMsg());

                // Before the first layout the header area is empty, so nothing is marked or drawn
                // here.
                if (markRegionAsDirty(mHeaderArea)) {
                    onBufferDraw();

                    invalidate(mHeaderArea);
                }
            }

            final AbstractKeypad customKeypad = mKeyboard.getCustomKeypad();
            if (customKeypad != null) {
                // The custom keypad reads the options through a bundle round trip. Its size may
                // change, so all areas are recomputed before the redraw.
                customKeypad.configureFromBundle(getContext(), mInputExtras.toBundle(), mInputText);
                if (markRegionAsDirty(mCustomKeypadArea)) {
                    recalculateAreas();
                    onBufferDraw();
                    invalidate(mCustomKeypadArea);
                }
            }

            final HeaderFooter fBundle = mKeyboard.getFooter();

            if (fBundle != null) {
                // Reset all the footer drawable elements using the information from InputExtras
                fBundle.setError(mInputExtras.hasErrorMsg());

                if (markRegionAsDirty(mFooterArea)) {
                    onBufferDraw();

                    invalidate(mFooterArea);
                }
            }
        }

    }

    public boolean isEditable() {
        switch (mKeyboard.getType()) {
        case READ_ONLY:
            return false;
        default:
            return true;
        }
    }

    public boolean isValid() {
        // Check current status if the required amount
        // of input has been provided
        boolean isInputWithinAcceptableLimits = true;
        boolean isAboveMinimum = true;
        boolean isBelowMaximum = true;
        boolean isCustomReady;

        // Limits of 0 or less are ignored. Null input fails any active limit, the maximum
        // included. Example: a minimum of 4 with 3 chars typed gives false.
        if (mInputExtras.mMinimumCharCount > 0
                && (mInputText == null || mInputText.length < mInputExtras.mMinimumCharCount)) {
            isAboveMinimum = false;
        }

        if (mInputExtras.mMaximumCharCount > 0
                && (mInputText == null || mInputText.length > mInputExtras.mMaximumCharCount)) {
            isBelowMaximum = false;
        }

        // With no keyboard, or a custom keypad that is not ready, the input is never valid.
        if (mKeyboard == null || (mKeyboard.mCustomKeypad != null && !mKeyboard.mCustomKeypad.isReady())) {
            isCustomReady = false;
        } else {
            isCustomReady = true;
        }

        if (!isAboveMinimum || !isBelowMaximum || !isCustomReady) {
            isInputWithinAcceptableLimits = false;
        }

        return isInputWithinAcceptableLimits;
    }

    /**
     * Overwrites every char before dropping the array, so the old array no longer holds the text.
     */
    private void cleanupInput() {
        if (mInputText != null) {
            for (int idx = 0; idx < mInputText.length; ++idx) {
                // Replace content with null chars
                mInputText[idx] = '\0';
            }

            mInputText = null;
        }
    }

    /**
     * @return {@code true} if there is no input text stored in the local text buffer
     */
    public boolean isInputTextEmpty() {
        // Null, zero length or a leading NUL all count as empty.
        return mInputText == null || mInputText.length <= 0 || mInputText[0] == '\0';
    }

    public void setInputText(String inputText, boolean showLastChar) {
        // A null text only clears the old one; nothing is redrawn and the conceal timer is left as
        // it is.
        cleanupInput();
        if (inputText != null) {
            mInputText = inputText.toCharArray();
            mInputConcealLastChar = !showLastChar;

            // Showing the last char starts the timer that conceals it after
            // SHOW_LAST_CHAR_TIMEOUT_MS, 800 ms.
            if (showLastChar) {
                // Conceal the last character once the timeout expires
                mConcealHandler.start();
            } else {
                mConcealHandler.stop();
            }

            // Make the input field dirty to allow it to be re-draw
            if (mKeyboard != null) {
                final HeaderFooter hfBundle = mKeyboard.getHeader();

                if (hfBundle != null) {
                    // The section is redrawn when the text switches between empty and non-empty.
                    boolean dirty = hfBundle.isEmpty() != inputText.isEmpty();
                    hfBundle.setEmpty(inputText.isEmpty());

                    InputField field = hfBundle.getInputField();
                    // Check if not valid, and in that case just request a full redraw
                    if (field != null && field.getHeight() <= 0) {
                        // Set height as pending request in order to calculate each of the sub area
                        requestLayout();
                        invalidate();

                        // Already triggering a full re-calculation
                        dirty = false;
                    }

                    if (dirty && markRegionAsDirty(mHeaderInputFieldArea)) {
                        onBufferDraw();

                        invalidate(mHeaderInputFieldArea);
                    }
                }

                final HeaderFooter fBundle = mKeyboard.getFooter();

                if (fBundle != null) {
                    boolean dirty = fBundle.isEmpty() != inputText.isEmpty();
                    fBundle.setEmpty(inputText.isEmpty());

                    InputField field = fBundle.getInputField();
                    // Check if not valid, and in that case just request a full redraw
                    if (field != null && field.getHeight() <= 0) {
                        // Set height as pending request in order to calculate each of the sub area
                        requestLayout();
                        invalidate();

                        // Already triggering a full re-calculation
                        dirty = false;
                    }

                    // Header and footer share mHeaderInputFieldArea, so the footer field uses the
                    // same rect.
                    if (dirty && markRegionAsDirty(mHeaderInputFieldArea)) {
                        onBufferDraw();

                        invalidate(mHeaderInputFieldArea);
                    }
                }

            }

            // The input field is always marked and redrawn at the end, whatever the checks above
            // decided.
            if (markRegionAsDirty(mHeaderInputFieldArea)) {
                onBufferDraw();

                invalidate(mHeaderInputFieldArea);
            }
        }
    }

    /**
     * Used to merge the mDirtyRect region to the current rect object, else sets the region said
     * to be the dirty one.
     * 
     * @param region
     *            of the object area to be marked as dirty
     * @return {@code true} if the state of the dirty rect object has changed by this call,
     *         {@code false} otherwise
     */
    private boolean markRegionAsDirty(Rect region) {
        // Returns false only for an empty region; any other region reports true even when the
        // union leaves the dirty rect unchanged.
        boolean dirty = true;
        if (region.isEmpty()) {
            dirty = false;
        } else {
            if (mDirtyRect.isEmpty()) {
                mDirtyRect.set(region);
            } else {
                mDirtyRect.union(region);
            }
        }
        return dirty;
    }

    /**
     * Only PASSWORD and PIN layouts can conceal; every other layout reports false.
     */
    public boolean isInputConcealed() {
        boolean isConcealed = false;
        if (mKeyboard != null) {
            final LayoutType layoutType = mKeyboard.getType();
            if (layoutType == LayoutType.PASSWORD || layoutType == LayoutType.PIN) {
                isConcealed = mInputConcealed;
            }
        }
        return isConcealed;
    }

    public void setInputConcealed(boolean conceal) {
        // Ignored without a keyboard, when the value is unchanged, or for layouts other than
        // PASSWORD and PIN.
        if (mKeyboard != null && mInputConcealed != conceal) {
            final LayoutType layoutType = mKeyboard.getType();
            if (layoutType == LayoutType.PASSWORD || layoutType == LayoutType.PIN) {
                mInputConcealed = conceal;

                // Makes the header dirty just to paint the area again
                if (markRegionAsDirty(mHeaderInputFieldArea)) {
                    onBufferDraw();

                    invalidate(mHeaderInputFieldArea);
                }
            }
        }
    }

    /**
     * Updates the {@code Key} in use in the current keyboard
     * 
     * @param code
     *            of the pressed/invalidated key
     * @return {@code true} if the {@code code} is a key that is currently available for use
     */
    public boolean setFocusedKey(int code) {
        // Try to find the key and focus it
        boolean changed = false;
        if (mKeyboard != null) {
            final Key previous = mKeyboard.getFocusedKey();
            final Key nextFocus = mKeyboard.getKeyForCode(code);

            // Focus moves only to a visible, enabled key; the previous key is redrawn as well.
            if (nextFocus != null && nextFocus.isVisible() && nextFocus.isEnabled()) {
                mKeyboard.setFocusedKey(nextFocus);
                invalidateKey(nextFocus);
                changed = true;

                // Ensure that the previous key is being redrawn is case it changed size
                if (previous != null) {
                    invalidateKey(previous);
                }
            }
        }

        return changed;
    }

    public boolean setKeyEnabled(int code, boolean enabled) {
        boolean changed = false;

        if (mKeyboard != null) {
            // The change applies to every layout, but only the current one is redrawn.
            for (AmazonKeyboard kb : mKeyboardLayouts) {
                if (kb == null) {
                    continue;
                }
                final Key keyChanged = kb.getKeyForCode(code);
                if (keyChanged != null && keyChanged.isEnabled() != enabled) {
                    keyChanged.setEnabled(enabled);
                    changed = true;

                    if (kb == mKeyboard) {
                        invalidateKey(keyChanged);
                    }
                }
            }
        }
        return changed;
    }

    public boolean setKeyVisible(int code, boolean visible) {
        boolean changed = false;

        if (mKeyboard != null) {
            for (AmazonKeyboard kb : mKeyboardLayouts) {
                final Key keyChanged = kb == null ? null : kb.getKeyForCode(code);
                if (keyChanged != null && keyChanged.isVisible() != visible) {
                    keyChanged.setVisible(visible);
                    changed = true;
                    if (kb == mKeyboard) {
                        invalidateKey(keyChanged);
                    }
                }
            }
        }
        return changed;
    }

    public int getMaximumCharacterCount() {
        int maxCharCount = -1;

        // A positive maximum from the options wins; otherwise the keyboard's input char count is
        // used, and -1 means none.
        if (mInputExtras != null && mInputExtras.getMaximumCharCount() > 0) {
            maxCharCount = mInputExtras.getMaximumCharCount();
        } else if (mKeyboard != null) {
            maxCharCount = mKeyboard.getInputCharCount();
        }

        return maxCharCount;
    }

    public void onKeyboardShow() {
        AmazonKeyboard kb = getKeyboard();
        if (kb != null) {
            onKeyboardShow(getContext(), kb.getType());
        }
    }

    public void onKeyboardHide() {
        onKeyboardHide(getContext());
    }

    /**
     * Handler object used to update the password/secure text field managed by the View
     */
    private static class ConcealLastCharHandler extends Handler {
        private static final int HIDE_LAST_CHAR = 1;

        private final int mTimeout;
        private final WeakReference<AmazonKeyboardView> mKeyboardViewReference;

        public ConcealLastCharHandler(AmazonKeyboardView keyboard, int timeout) {
            mKeyboardViewReference = new WeakReference<AmazonKeyboardView>(keyboard);
            this.mTimeout = timeout;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HIDE_LAST_CHAR:
                AmazonKeyboardView keyboardView = mKeyboardViewReference.get();
                if (keyboardView != null) {
                    // Once the timer fires, the last char is concealed like the others and the
                    // input field is redrawn.
                    keyboardView.mInputConcealLastChar = true;

                    // Mark the header dirty to force the repainting of the input text area
                    if (keyboardView.markRegionAsDirty(keyboardView.mHeaderInputFieldArea)) {
                        keyboardView.onBufferDraw();

                        keyboardView.invalidate(keyboardView.mHeaderInputFieldArea);
                    }
                }
                break;
            }
        }

        public void stop() {
            removeMessages(HIDE_LAST_CHAR);
        }

        public void start() {
            // At most one conceal message is queued; each new char restarts the 800 ms wait.
            stop(); // Make sure there is only one message of this type in the queue
            sendEmptyMessageDelayed(HIDE_LAST_CHAR, mTimeout);
        }
    }
}
