package com.amazon.tv.view.inputmethod;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * An extra keypad an {@link AmazonKeyboard} definition declares with its ExtraKeypad tag. It is
 * drawn between the header and the keys, may take the D-pad focus and reports its own codes.
 */
public abstract class AbstractKeypad {

	/**
	 * Where the focus comes from, goes to, or that it stays.
	 */
	public enum FocusDirection {
		FOCUS_UP,
		FOCUS_DOWN,
		FOCUS_NO_CHANGE
	}

	protected final AmazonKeyboard mKeyboard;

	protected AbstractKeypad(AmazonKeyboard keyboard) {
		mKeyboard = keyboard;
	}

	/**
	 * Creates the keypad for the ExtraKeypad tag the parser stands on.
	 */
	public static AbstractKeypad newInstance(AmazonKeyboard keyboard, Resources res, XmlResourceParser parser) {
		return new SecretPinKeypad(keyboard, res, parser);
	}

	/** The smallest area the keypad needs, at 0,0. */
	public abstract Rect getMinimalBounds();

	public abstract void onDraw(Canvas canvas, Rect area);

	public abstract boolean hasInitialFocus();

	public abstract void setInitialFocus();

	public abstract boolean hasFocus();

	/** The keyboard offers the focus; the keypad takes it or not. */
	public abstract void onFocusAcquired(FocusDirection from);

	/** Moves the focus within the keypad; returns the direction it leaves the keypad, if it does. */
	public abstract FocusDirection onFocusChanged(KeyEvent event);

	public abstract void onFocusLost(FocusDirection to);

	/** Returns true when the keypad consumed the event; its codes are then in getPressedCodes(). */
	public abstract boolean handleKeyEvent(KeyEvent event);

	/** Codes to report for the last press or event, possibly none. */
	public abstract int[] getPressedCodes();

	public abstract void onSelectionPressed(int repeatCount);

	public abstract void onSelectionReleased();

	public abstract boolean hasTargetFocus();

	/** Code of the keyboard key that takes the focus after a release. */
	public abstract int getTargetFocus();

	/** Takes the editor's options and the text entered so far. */
	public abstract void configureFromBundle(Context context, Bundle options, char[] inputText);

	/** Returns true when the keypad's input is complete. */
	public abstract boolean isReady();
}
