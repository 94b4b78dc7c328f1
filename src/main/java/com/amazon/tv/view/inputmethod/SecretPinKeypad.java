/*
 * Draws a row of outlined cells, one per PIN digit. The first cells, as many as the digits
 * entered, are filled with the conceal mark, or with a dot when there is no mark. The constructor
 * reads the cell size and gap from the tag's key attributes, and the cell count and mark from its
 * input-field attributes. configureFromBundle may then set the count to the editor's maximum, and
 * sets how many cells are filled from the text so far. Focus, key and selection callbacks do
 * nothing or report nothing, so configureFromBundle is the only way input reaches the keypad.
 */
package com.amazon.tv.view.inputmethod;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Xml;
import android.view.KeyEvent;

import com.amazon.tv.uilibrary.R;

/**
 * Shows a secret PIN as a row of cells, one a digit, marking the digits entered without showing
 * them. The digits come from the keyboard's keys, so the keypad takes no focus and no key events.
 * Its input is ready once every cell is filled.
 */
public class SecretPinKeypad extends AbstractKeypad {

	/**
	 * One shared empty array, returned by every getPressedCodes call.
	 */
	private static final int[] NO_CODES = new int[0];

	private int mCellCount;
	private final int mCellWidth;
	private final int mCellHeight;
	private final int mCellGap;
	private final Drawable mConcealMark;
	/**
	 * Number of filled cells, at most mCellCount, set only in configureFromBundle and 0 until
	 * then.
	 */
	private int mEntered;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SecretPinKeypad(AmazonKeyboard keyboard, Resources res, XmlResourceParser parser) {
		super(keyboard);
		TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_Key);
		mCellWidth = a.getDimensionPixelSize(R.styleable.Keyboard_Key_keyWidth, 50);
		mCellHeight = a.getDimensionPixelSize(R.styleable.Keyboard_Key_keyHeight, 50);
		mCellGap = a.getDimensionPixelSize(R.styleable.Keyboard_Key_horizontalGap, 0);
		a.recycle();
		a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_InputField);
		mCellCount = a.getInteger(R.styleable.Keyboard_InputField_charCount, 4);
		mConcealMark = a.getDrawable(R.styleable.Keyboard_InputField_concealMark);
		a.recycle();
	}

	@Override
	public Rect getMinimalBounds() {
		// The width is the cells plus one gap between each pair of neighbours: 4 cells of 50 with
		// a gap of 10 give 4*50 + 3*10 = 230. The max keeps the gap count from going negative when
		// there are zero cells.
		return new Rect(0, 0, mCellCount * mCellWidth + Math.max(0, mCellCount - 1) * mCellGap, mCellHeight);
	}

	@Override
	public void onDraw(Canvas canvas, Rect area) {
		// Centres the row horizontally in area, with its top at area.top; a row wider than area
		// starts left of area.left.
		int x = area.left + (area.width() - getMinimalBounds().width()) / 2;
		for (int i = 0; i < mCellCount; i++, x += mCellWidth + mCellGap) {
			// The style is reset for each cell because the dot branch leaves the paint in FILL.
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.WHITE);
			canvas.drawRect(x, area.top, x + mCellWidth, area.top + mCellHeight, mPaint);
			// Cells are filled left to right: with 2 of 4 entered, cells 0 and 1 are marked.
			if (i < mEntered) {
				if (mConcealMark != null) {
					mConcealMark.setBounds(x, area.top, x + mCellWidth, area.top + mCellHeight);
					mConcealMark.draw(canvas);
				} else {
					mPaint.setStyle(Paint.Style.FILL);
					// The dot radius is a sixth of the cell's shorter side, for example 50/6,
					// about 8.33, for 50 by 50 cells.
					canvas.drawCircle(x + mCellWidth / 2f, area.top + mCellHeight / 2f, Math.min(mCellWidth, mCellHeight) / 6f, mPaint);
				}
			}
		}
	}

	@Override
	public boolean hasInitialFocus() {
		return false;
	}

	@Override
	public void setInitialFocus() {
	}

	@Override
	public boolean hasFocus() {
		return false;
	}

	@Override
	public void onFocusAcquired(FocusDirection from) {
	}

	@Override
	public FocusDirection onFocusChanged(KeyEvent event) {
		return FocusDirection.FOCUS_NO_CHANGE;
	}

	@Override
	public void onFocusLost(FocusDirection to) {
	}

	@Override
	public boolean handleKeyEvent(KeyEvent event) {
		return false;
	}

	@Override
	public int[] getPressedCodes() {
		return NO_CODES;
	}

	@Override
	public void onSelectionPressed(int repeatCount) {
	}

	@Override
	public void onSelectionReleased() {
	}

	@Override
	public boolean hasTargetFocus() {
		return false;
	}

	@Override
	public int getTargetFocus() {
		return 0;
	}

	@Override
	public void configureFromBundle(Context context, Bundle options, char[] inputText) {
		final int maximum = options.getInt(AmazonKeyboardView.InputExtras.KEYBOARD_MAXIMUM_CHAR_COUNT, -1);
		// Only a positive maximum replaces the count; a missing key gives -1 and keeps the count
		// from the definition.
		if (maximum > 0) {
			mCellCount = maximum;
		}
		// Null text counts as nothing entered, and text longer than the row fills every cell,
		// which makes isReady true.
		mEntered = inputText == null ? 0 : Math.min(inputText.length, mCellCount);
	}

	@Override
	public boolean isReady() {
		return mEntered == mCellCount;
	}
}
