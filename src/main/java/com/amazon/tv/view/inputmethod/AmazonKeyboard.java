/*
 * Builds a focus-driven on-screen keyboard from an XML layout resource: rows of keys, optional
 * header and footer areas holding a description, label, input field and hint, and an optional
 * extra keypad. Parsing creates each Row and Key, which attach themselves to their parent and link
 * to their neighbours. Meanwhile the parser keeps a running x within each row and a running y down
 * the keyboard to place keys and measure the overall width and height, and requestLayout then
 * repositions rows by their alignment flag. Sizes, colours, backgrounds and fonts fall back from
 * key to row to keyboard when left at 0 or null, and header/footer elements fall back to their
 * area when left at -1 or null. At run time D-pad events move the shared focused key between keys,
 * rows and the keypad, press and release calls update pressed, checked and activated flags, and
 * getCurrentDrawableState turns those flags into drawable states for drawing.
 */
package com.amazon.tv.view.inputmethod;

import android.amazon.res.AmazonInternalHelper;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.util.Xml;
import android.view.KeyEvent;

import com.amazon.tv.uilibrary.R;
import com.amazon.tv.util.FontUtils;
import com.amazon.tv.view.inputmethod.AbstractKeypad.FocusDirection;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Iterating a keyboard yields its rows top to bottom in the order they were added; each row in
 * turn yields its keys in the order they were added.
 */
public class AmazonKeyboard implements Iterable<AmazonKeyboard.Row>
{
	static final String TAG = AmazonKeyboard.class.getSimpleName();

	// Tags for Xml parsing.
	private static final String TAG_KEYBOARD = "Keyboard";
	private static final String TAG_HEADER = "Header";
	private static final String TAG_DESCRIPTION = "Description";
	private static final String TAG_LABEL = "Label";
	private static final String TAG_INPUT_FIELD = "InputField";
	private static final String TAG_HINT = "Hint";
	private static final String TAG_EXTRA_KEYPAD = "ExtraKeypad";
	private static final String TAG_FOOTER = "Footer";
	private static final String TAG_ROW = "Row";
	private static final String TAG_KEY = "Key";
	
	/**
	 * Pixel fallback for the key label size and for header/footer text size when the attribute is
	 * absent or is neither a dimension nor a fraction.
	 */
	private static final int DEFAULT_TEXT_SIZE = 28;

	// Key types.
	public static final int KEY_TYPE_DEFAULT = 0;
	public static final int KEY_TYPE_AUTO_CHECKABLE = 1; // allows only one such key to be checked at a time
	public static final int KEY_TYPE_CHECKABLE = 2;

	// Key label alignments.
	public static final int KEY_LABEL_ALIGN_LEFT = 0;
	public static final int KEY_LABEL_ALIGN_CENTER = 1;
	public static final int KEY_LABEL_ALIGN_RIGHT = 2;

	// Row filling alignment flags.
	public static final int ROW_ALIGNMENT_LEFT = 0x000000001;
	public static final int ROW_ALIGNMENT_CENTER = 0x000000002;
	public static final int ROW_ALIGNMENT_RIGHT = 0x000000004;
	public static final int ROW_ALIGNMENT_JUSTIFY = 0x000000008;
	public static final int ROW_ALIGNMENT_JUSTIFY_FILLING = 0x000000010;
	/**
	 * requestLayout dispatches on the exact flag value, so ANCHORED, which has no case there, and
	 * any OR-ed combination of flags leave keys at the x positions set while parsing.
	 */
	public static final int ROW_ALIGNMENT_ANCHORED = 0x000000020;

	/**
	 * parseKeyboardAttributes picks a value by indexing values() with the integer type attribute,
	 * so declaration order is the mapping; reordering constants changes which layout an existing
	 * XML value selects.
	 */
	public enum LayoutType {
		DEFAULT("default"),
		PASSWORD("password"),
		NUMERIC("numeric"),
		IP("numeric_dot"),
		PIN("numeric_password"),
		EMAIL("email"),
		URL("url"),
		DATE_TIME_PICKER("date_time_picker"),
		INFORMATION("information"),
		READ_ONLY("read_only"),
		SEARCH("search");

		private final String mId;

		LayoutType(String id) {
			mId = id;
		}

		public String getId() { return mId; }
	};

	/**
	 * Header/footer attributes select these by ordinal, so 0, 1 and 2 map to LEFT, CENTER and
	 * RIGHT in this order.
	 */
	public enum SimpleAlignment {
		LEFT,
		CENTER,
		RIGHT
	}

	private CharSequence mLabel;
	private LayoutType mType;
	/**
	 * Keyboard-level defaults read from the Keyboard tag; rows, and through them keys, use these
	 * whenever their own value is 0 or null.
	 */
	protected Drawable mDefaultKeyBackground;
	protected int mDefaultRowVerticalGap;
	protected int mDefaultKeyWidth;
	protected int mDefaultKeyHeight;
	protected int mDefaultKeyHorizontalGap;
	protected int mDefaultKeyLabelSize;
	protected int mDefaultKeyPadding;
	protected ColorStateList mDefaultKeyLabelColor;

	/**
	 * Set while parsing: the width is the widest row, or the extra keypad's minimal width if
	 * larger, and the height is the sum of row heights plus the gaps between rows. During parsing
	 * the height also serves as the running y of the current row's top.
	 */
	protected int mDisplayWidth;
	protected int mDisplayHeight;

	/**
	 * mInitialFocus is where focus returns on reset; mFocusedKey is the key focused now and is
	 * null while the extra keypad holds focus.
	 */
	protected Key mInitialFocus;
	protected Key mFocusedKey;

	/**
	 * Resource id compared against each row's mode during parsing; rows with a different non-zero
	 * mode are dropped.
	 */
	protected int mKeyboardMode;
	protected int mPaddingLeft;
	protected int mPaddingTop;
	protected int mPaddingRight;
	protected int mPaddingBottom;
	/**
	 * Lets left/right at a row edge and up/down past the first or last row wrap around instead of
	 * stopping.
	 */
	protected boolean mWrapFocus;
	protected boolean mFocusOnHighlight;
	protected Drawable mBackground;
	
	/**
	 * setShifted only records this flag and reports whether it changed.
	 */
	protected boolean mShifted;

	// Keyboard rows, top to bottom.
	protected ArrayList<Row> mRows = new ArrayList<>();

	// Index of keys assigned to some shortcut keycode.
	protected SparseArray<Key> mShortcutKeys = new SparseArray<>();
	
	// Index of keys assigned to some action code.
	protected SparseArray<Key> mCodesToKeys = new SparseArray<>();
	
	// Parent view.
	protected WeakReference<AmazonKeyboardView> mParentView;
	
	// Header and Footer areas.
	protected HeaderFooter mHeader;
	protected HeaderFooter mFooter;
	
	/**
	 * Optional keypad created from the ExtraKeypad tag; D-pad focus can move between it and the
	 * rows.
	 */
	protected AbstractKeypad mCustomKeypad;
	
	/**
	 * The last released key if it was auto-checkable, else null; passed into every press and
	 * release so the previous selection can be turned off.
	 */
	protected Key mLastAutoCheckableKey;
	
	/**
	 * Replaced when the Keyboard tag is parsed, even without a font attribute, in which case -1 is
	 * passed to FontUtils.getTypeface.
	 */
	protected Typeface mDefaultFontTypeface = AmazonInternalHelper.Typeface.HELVETICA_LT_65MEDIUM();
	
	/**
	 * Returns defValue when the TypedArray is null, the index is past its length, or the value is
	 * missing or of another type. Dimensions go through getDimensionPixelOffset, which truncates;
	 * fractions are scaled by base for both the plain and the parent-relative form and rounded, so
	 * 25% with base 1920 gives 480.
	 */
	protected static int getDimensionOrFraction(TypedArray a, int index, int base, int defValue) {
		if (null == a) {
			return defValue;
		}

		if (index < a.length()) {
			TypedValue value = a.peekValue(index);
			if (value != null) {
				if (value.type == TypedValue.TYPE_DIMENSION) return a.getDimensionPixelOffset(index, defValue);
				else if (value.type == TypedValue.TYPE_FRACTION) return Math.round(a.getFraction(index, base, base, defValue));
			}
		}

		return defValue;
	}
	
	/**
	 * Gives the drawable bounds of its intrinsic size anchored at the origin; null is ignored.
	 */
	private static void setBoundsForImage(Drawable image) {
		if (image != null) {
			image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
		}
	}

	/**
	 * Leaves an empty keyboard with no rows and zero display size; rows and keys can then be
	 * attached through their constructors.
	 */
	public AmazonKeyboard() {}
	
	/**
	 * Parses the resource and then lays out the rows, so the keyboard is fully positioned when
	 * construction returns.
	 */
	public AmazonKeyboard(Context context, int xmlLayoutResId) {
		this();
		loadKeyboard(context, context.getResources().getXml(xmlLayoutResId));
	}

	/**
	 * Rows link to the rows above and below as they are created and keep per-row defaults that
	 * fall back to the parent keyboard.
	 */
	public static class Row implements Iterable<Key> {
		protected AmazonKeyboard mParentKeyboard;
		/**
		 * The first row has no top row and the last row has no bottom row; the Row constructor
		 * sets both links.
		 */
		protected Row mTopRow = null;
		protected Row mBottomRow = null;
		/**
		 * Measured width and height of the row, stored when the parser reaches the row's end tag.
		 */
		protected int mWidth;
		protected int mHeight;
		protected ArrayList<Key> mKeys = new ArrayList<>();
		/**
		 * Flags sent to either right or left justify or justify the row, filling horizontal empty spaces.
		 */
		protected int mFillingAlignmentFlags = ROW_ALIGNMENT_ANCHORED;

		//Key defaults
		protected int mKeyboardMode;
		/**
		 * Zero or null here means unset; the getters below then read the keyboard's value.
		 */
		protected int mDefaultKeyWidth;
		protected int mDefaultKeyHeight;
		protected int mDefaultKeyHorizontalGap;
		protected int mDefaultKeyLabelSize;
		protected int mDefaultKeyPadding;
		protected boolean mFocusOnHighlight;
		protected Drawable mDefaultKeyBackground;
		protected ColorStateList mDefaultKeyLabelColor;
		protected Typeface mDefaultFontTypeface;
		protected int mDefaultVerticalGap;

		/**
		 * Reads the keyboard's current last row before adding itself, so rows created in order
		 * form a top-to-bottom chain. addRow first detaches the row from its recorded parent;
		 * since mParentKeyboard was just set, that removes a row not yet in the list before
		 * appending it.
		 */
		public Row(AmazonKeyboard parent) {
			mParentKeyboard = parent;
			mTopRow = parent.getRowLast();
			if (mTopRow != null) mTopRow.mBottomRow = this;
			parent.addRow(this);
		}

		/**
		 * Absent sizes store the keyboard's current default, while absent drawables, colours and
		 * fonts stay null and follow the keyboard through the getters.
		 */
		public Row(AmazonKeyboard parent, Resources res, XmlResourceParser parser) {
			this(parent);

			TypedArray a;

			// Loads keyboard defaults				
			a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard);
			if (null != a) {
				mKeyboardMode = a.getResourceId(R.styleable.Keyboard_keyboardMode, 0);
				a.recycle();
			}

			// Loads Key defaults.
			a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_Key);
			if (null != a) {
				// Fractions here are taken of the keyboard's default, e.g. keyWidth 50% with a
				// keyboard default of 192 gives 96.
				mDefaultKeyWidth = getDimensionOrFraction(a, R.styleable.Keyboard_Key_keyWidth, parent.mDefaultKeyWidth, parent.mDefaultKeyWidth);
				mDefaultKeyHeight = getDimensionOrFraction(a, R.styleable.Keyboard_Key_keyHeight, parent.mDefaultKeyHeight, parent.mDefaultKeyHeight);
				mDefaultKeyHorizontalGap = getDimensionOrFraction(a, R.styleable.Keyboard_Key_horizontalGap, parent.mDefaultKeyHorizontalGap,
								parent.mDefaultKeyHorizontalGap);
				mDefaultKeyLabelSize = getDimensionOrFraction(a, R.styleable.Keyboard_Key_keyLabelSize, parent.mDefaultKeyLabelSize,
								parent.mDefaultKeyLabelSize);
				mDefaultKeyPadding = getDimensionOrFraction(a, R.styleable.Keyboard_Key_keyPadding, parent.mDefaultKeyPadding, parent.mDefaultKeyPadding);
				mFocusOnHighlight = a.getBoolean(R.styleable.Keyboard_Key_focusOnHighlight, mParentKeyboard.isFocusOnHighlight());
				mDefaultKeyBackground = a.getDrawable(R.styleable.Keyboard_Key_keyBackground);
				mDefaultKeyLabelColor = a.getColorStateList(R.styleable.Keyboard_Key_keyLabelColor);
				// -1 means no font attribute, leaving the row typeface null so keys inherit the
				// keyboard's.
				int fontId = a.getInteger(R.styleable.Keyboard_Key_font, -1);
				if (fontId != -1)
					mDefaultFontTypeface = FontUtils.getTypeface(fontId); 
				setBoundsForImage(mDefaultKeyBackground);
				a.recycle();
			}

			// Loads Row defaults.
			a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_Row);
			if (null != a) {
				// Without the attribute the row is anchored and keeps its parsed positions.
				mFillingAlignmentFlags = a.getInt(R.styleable.Keyboard_Row_rowAlignment, ROW_ALIGNMENT_ANCHORED);
				mDefaultVerticalGap = getDimensionOrFraction(a, R.styleable.Keyboard_Row_verticalGap, parent.mDefaultRowVerticalGap, parent.mDefaultRowVerticalGap);
				a.recycle();
			}
		}

		/**
		 * Produces e.g. ["q","w"] for a row with two labelled keys, [<Empty Row>] for no keys, and
		 * <null> for a key without a label.
		 */
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append('[');
			if (isEmpty()) sb.append("<Empty Row>");
			else {
				boolean firstKey = true;
				for (Key k : Row.this) {
					if (!firstKey) sb.append(','); else firstKey = false;
					sb.append(k.toString());
				}
			}
			sb.append(']');
			return sb.toString();
		}

		public Iterator<Key> iterator() {
			return mKeys.iterator();
		}

		/**
		 * Moves the key out of any row it belonged to before adding it here, so a key sits in one
		 * row's list at a time.
		 */
		public void addKey(Key aKey) {
			final Row oldRow = aKey.getParentRow();
			if (oldRow != null) oldRow.removeKey(aKey);
			mKeys.add(aKey);
			aKey.setParentRow(this);
		}

		public void removeKey(Key aKey) {
			mKeys.remove(aKey);
			aKey.setParentRow(null);
		}

		public int getKeyCount() {
			return mKeys.size();
		}

		public boolean isEmpty() {
			return mKeys.isEmpty();
		}

		public Key getKeyFirst() {
			return mKeys.isEmpty() ? null : mKeys.get(0);
		}

		public Key getKeyLast() {
			return mKeys.isEmpty() ? null : mKeys.get(mKeys.size() - 1);
		}

		/**
		 * Returns the enabled, visible key nearest the middle index, or null when the row is empty
		 * or has none such.
		 */
		public Key getCenterKey() {
			Key center = null;

			int keysCount = mKeys.size();

			if (keysCount > 0) {
				int keyPos = keysCount / 2;

				// Alternates outwards from the center: c, c-1, c+1, c-2, c+2, ...
				for (int i = 0; i < keysCount; ) {
					final Key key = mKeys.get(keyPos);

					if (key != null && key.isEnabled() && key.isVisible()) {
						center = key;
						break;
					}

					i++;
					// For five keys the visit order is index 2, 1, 3, 0, 4; for four keys it is 2,
					// 1, 3, 0, so every index is tried once and none falls out of range.
					keyPos += i % 2 == 0 ? i : -i;
				}
			}

			return center;
		}

		/**
		 * Returns null instead of throwing for an index outside the row.
		 */
		public Key getKeyAt(int pos) {
			return (mKeys.isEmpty() || pos < 0 || pos >= mKeys.size()) ? null : mKeys.get(pos);
		}

		/**
		 * This and the default getters below treat 0 or null as unset and read the keyboard's
		 * field instead, so a row cannot override a non-zero keyboard value with 0 or null.
		 */
		public int getKeyboardMode() {
			return (0 == mKeyboardMode && mParentKeyboard != null) ? mParentKeyboard.mKeyboardMode : mKeyboardMode;
		}

		public void setKeyboardMode(int keyboardMode) {
			mKeyboardMode = keyboardMode;
		}

		public Drawable getDefaultKeyBackground() {
			return (mDefaultKeyBackground == null && mParentKeyboard != null) ? mParentKeyboard.mDefaultKeyBackground : mDefaultKeyBackground;
		}

		public void setDefaultKeyBackground(Drawable defaultKeyBackground) {
			mDefaultKeyBackground = defaultKeyBackground;
		}

		public int getDefaultKeyWidth() {
			return (0 == mDefaultKeyWidth && mParentKeyboard != null) ? mParentKeyboard.mDefaultKeyWidth : mDefaultKeyWidth;
		}

		public void setDefaultKeyWidth(int defaultKeyWidth) {
			mDefaultKeyWidth = defaultKeyWidth;
		}

		public int getDefaultKeyHeight() {
			return (0 == mDefaultKeyHeight && mParentKeyboard != null) ? mParentKeyboard.mDefaultKeyHeight : mDefaultKeyHeight;
		}

		public void setDefaultKeyHeight(int defaultKeyHeight) {
			mDefaultKeyHeight = defaultKeyHeight;
		}

		public int getWidth() {
			return mWidth;
		}

		public void setWidth(int width) {
			mWidth = width;
		}

		public int getHeight() {
			return mHeight;
		}

		public void setHeight(int height) {
			mHeight = height;
		}

		public int getDefaultKeyHorizontalGap() {
			return (0 == mDefaultKeyHorizontalGap && mParentKeyboard != null) ? mParentKeyboard.mDefaultKeyHorizontalGap : mDefaultKeyHorizontalGap;
		}

		public void setDefaultKeyHorizontalGap(int defaultKeyHorizontalGap) {
			mDefaultKeyHorizontalGap = defaultKeyHorizontalGap;
		}

		public int getDefaultVerticalGap() {
			return (0 == mDefaultVerticalGap && mParentKeyboard != null) ? mParentKeyboard.mDefaultRowVerticalGap : mDefaultVerticalGap;
		}

		public void setDefaultVerticalGap(int defaultVerticalGap) {
			mDefaultVerticalGap = defaultVerticalGap;
		}

		public int getDefaultKeyLabelSize() {
			return (0 == mDefaultKeyLabelSize && mParentKeyboard != null) ? mParentKeyboard.mDefaultKeyLabelSize : mDefaultKeyLabelSize;
		}

		public void setDefaultKeyLabelSize(int defaultKeyLabelSize) {
			mDefaultKeyLabelSize = defaultKeyLabelSize;
		}

		public ColorStateList getDefaultKeyLabelColor() {
			return (mDefaultKeyLabelColor == null && mParentKeyboard != null) ? mParentKeyboard.mDefaultKeyLabelColor : mDefaultKeyLabelColor;
		}

		public void setDefaultKeyLabelColor(ColorStateList c) {
			mDefaultKeyLabelColor = c;
		}

		public int getDefaultKeyPadding() {
			return (0 == mDefaultKeyPadding && mParentKeyboard != null) ? mParentKeyboard.mDefaultKeyPadding : mDefaultKeyPadding;
		}
		
		public Typeface getDefaultFontTypeface() {
			return (mDefaultFontTypeface == null && mParentKeyboard != null) ? mParentKeyboard.mDefaultFontTypeface : mDefaultFontTypeface;
		}

		/**
		 * @see AmazonKeyboard#setDefaultFontTypeface(Typeface)
		 * @param defaultFontTypeface
		 */
		public void setDefaultFontTypeface(Typeface defaultFontTypeface) {
			mDefaultFontTypeface = defaultFontTypeface;
		}

		/**
		 * There is no fallback here: the XML constructor stores the keyboard's flag when the
		 * attribute is absent, while the plain constructor leaves false.
		 */
		public boolean isFocusOnHighlight() {
			return mFocusOnHighlight;
		}

		public void setFocusOnHighlight(boolean focusOnHighlight) {
			mFocusOnHighlight = focusOnHighlight;
		}

		public Row getTopRow() {
			return mTopRow;
		}

		void setTopRow(Row topRow) {
			mTopRow = topRow;
		}

		public Row getBottomRow() {
			return mBottomRow;
		}

		void setBottomRow(Row bottomRow) {
			mBottomRow = bottomRow;
		}

		public int getFillingAlignmentFlags() {
			return mFillingAlignmentFlags;
		}

		public void setFillingAlignmentFlags(int fillingAlignmentFlags) {
			mFillingAlignmentFlags = fillingAlignmentFlags;
		}

		public AmazonKeyboard getParentKeyboard() {
			return mParentKeyboard;
		}

		public void setParentKeyboard(AmazonKeyboard parent) {
			mParentKeyboard = parent;
		}
	}

	/**
	 * A key keeps its own geometry, codes and visual state; zero sizes and null styles resolve
	 * through its row and the keyboard.
	 */
	public static class Key {
		protected boolean mVisible = true;

		protected boolean mEnabled = true;

		protected boolean mPressed;

		/**
		 * mOn is the checked state and mActivated the selected-but-not-checked state of an
		 * auto-checkable key; both feed getCurrentDrawableState.
		 */
		protected boolean mOn;

		protected boolean mFocused;

		protected boolean mActivated;

		// Key index.
		protected int mIndex = -1;

		// Parent row.
		protected Row mParentRow;

		/**
		 * Width and height in pixels.
		 */
		protected int mWidth;
		protected int mHeight;

		/**
		 * Horizontal gap after this key in pixels; falls back to the row default when 0.
		 */
		protected int mHorizontalGap;

		/**
		 * All the key codes (unicode or custom code) that correlate with a key. The first such code is the key primary
		 * code. Any others are codes (ordered) related to the primary code.
		 */
		protected int[] mCodes;

		/**
		 * Indicates whether the key should be repeated while it is down.
		 */
		public boolean mRepeatable;

		/**
		 * One of the KEY_TYPE_* constants; it decides how release toggles mOn and mActivated.
		 */
		protected int mType;

		/**
		 * A Boolean so that null can mean inherit from the row.
		 */
		protected Boolean mFocusOnHighlight;

		/**
		 * Label to display, set with {@link #setLabel(CharSequence)}.
		 */
		protected CharSequence mLabel;

		/**
		 * Original label provided on the layout XML.
		 */
		protected CharSequence mOriginalLabel;
		
		/**
		 * Size for the label.
		 */
		protected int mLabelSize;

		/**
		 * Extra text to display near the label.
		 */
		protected CharSequence mText;

		/**
		 * Key label color by state.
		 */
		protected ColorStateList mLabelColor;

		/**
		 * Background and icon drawables.
		 */
		protected Drawable mBackground;
		protected Drawable mIcon;

		/**
		 * Key padding.
		 */
		protected int mPadding;

		/**
		 * Label alignment (KEY_LABEL_ALIGN_*).
		 */
		protected int mLabelAlignment;

		/**
		 * Icon alignment (KEY_LABEL_ALIGN_*).
		 */
		protected int mIconAlignment;

		/**
		 * Top left position of the key.
		 */
		protected int mPosX;
		protected int mPosY;

		/**
		 * When set, getLabel turns newlines into spaces.
		 */
		protected boolean mSingleLine;
		
		protected boolean mAlwaysAcceptShortcut;
		
		/**
		 * KeyEvent codes resolved from the shortcuts attribute; the parser indexes the keyboard's
		 * shortcut map with them.
		 */
		protected ArrayList<Integer> mShortcutKeyCodes = new ArrayList<>();
		
		protected Typeface mFontTypeface;
		
		/**
		 * Same-row neighbours in creation order, used by left/right focus moves; the first key has
		 * no left key and the last has no right key.
		 */
		protected Key mLeftKey = null;
		protected Key mRightKey = null;
		
		/**
		 * Code of another key that getTargetFocusKey resolves; null means no target.
		 */
		protected Integer mTargetFocus = null;

		/**
		 * Reads the row's last key before addKey appends this one, so creating Q then W links Q's
		 * right to W and W's left to Q. Its sizes start at 0 and resolve through the row.
		 */
		public Key(Row parent) {
			mLeftKey = parent.getKeyLast();
			if (mLeftKey != null) mLeftKey.mRightKey = this;
			
			parent.addKey(this);
		}

		/**
		 * Creates a detached key with no row or neighbours; its size getters then return the
		 * stored values, 0 unless set.
		 */
		public Key(CharSequence label) {
			mLabel = label;
			mOriginalLabel = label;
		}

		public Key(Row parent, CharSequence label) {
			this(parent);

			mLabel = label;
			mOriginalLabel = label;
		}

		/**
		 * Creates a key from xml attribute set.
		 * 
		 * @param parent The parent row.
		 * 
		 * @param res The resources.
		 * 
		 * @param parser The parser for xml attribute set.
		 * 
		 */
		public Key(Row parent, Resources res, XmlResourceParser parser) {
			// Runs first so mParentRow is set before the row-default lookups below.
			this(parent);

			final TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_Key);
			if (null != a) {
				TypedValue tv = new TypedValue();
				a.getValue(R.styleable.Keyboard_Key_codes, tv);
				// A plain integer attribute gives one code and a string is split as
				// comma-separated integers; with neither, the first character of the label becomes
				// the single code, e.g. label "a" gives code 97.
				if (tv.type == TypedValue.TYPE_INT_DEC || tv.type == TypedValue.TYPE_INT_HEX) mCodes = new int[] { tv.data };
				else if (tv.type == TypedValue.TYPE_STRING && tv.string != null) mCodes = parseCSV(tv.string.toString());

				final CharSequence label = mLabel = mOriginalLabel = a.getText(R.styleable.Keyboard_Key_keyLabel);

				if (mCodes == null && !TextUtils.isEmpty(label)) mCodes = new int[] { label.charAt(0) };

				mText = a.getText(R.styleable.Keyboard_Key_keyOutputText);

				mLabelColor = a.getColorStateList(R.styleable.Keyboard_Key_keyLabelColor);
				
				mBackground = a.getDrawable(R.styleable.Keyboard_Key_keyBackground);
				setBoundsForImage(mBackground);

				mIcon = a.getDrawable(R.styleable.Keyboard_Key_keyIcon);
				setBoundsForImage(mIcon);

				// Fractions are taken of the row's resolved default, e.g. keyWidth 150% with a row
				// default of 80 gives 120; absent values store that default rather than 0.
				mWidth = getDimensionOrFraction(a, R.styleable.Keyboard_Key_keyWidth, mParentRow.getDefaultKeyWidth(), mParentRow.getDefaultKeyWidth());
				mHeight = getDimensionOrFraction(a, R.styleable.Keyboard_Key_keyHeight, mParentRow.getDefaultKeyHeight(), mParentRow.getDefaultKeyHeight());
				mHorizontalGap = getDimensionOrFraction(a, R.styleable.Keyboard_Key_horizontalGap, mParentRow.getDefaultKeyHorizontalGap(),
								mParentRow.getDefaultKeyHorizontalGap());
				mLabelSize = getDimensionOrFraction(a, R.styleable.Keyboard_Key_keyLabelSize, mParentRow.getDefaultKeyLabelSize(), mParentRow.getDefaultKeyLabelSize());
				mPadding = getDimensionOrFraction(a, R.styleable.Keyboard_Key_keyPadding, mParentRow.getDefaultKeyPadding(), mParentRow.getDefaultKeyPadding());

				mRepeatable = a.getBoolean(R.styleable.Keyboard_Key_isRepeatable, false);
				mType = a.getInt(R.styleable.Keyboard_Key_keyType, KEY_TYPE_DEFAULT);
				mLabelAlignment = a.getInt(R.styleable.Keyboard_Key_keyLabelAlignment, KEY_LABEL_ALIGN_CENTER);
				mIconAlignment = a.getInt(R.styleable.Keyboard_Key_iconAlignment, KEY_LABEL_ALIGN_CENTER);

				// Flags for special key behaviors.
				mFocused = a.getBoolean(R.styleable.Keyboard_Key_focused, false);
				// When absent, the row's flag is stored here as a concrete Boolean, so later
				// changes to the row do not reach this key.
				mFocusOnHighlight = a.getBoolean(R.styleable.Keyboard_Key_focusOnHighlight, mParentRow.isFocusOnHighlight());

				mSingleLine = a.getBoolean(R.styleable.Keyboard_Key_singleLine, false);
				mAlwaysAcceptShortcut = a.getBoolean(R.styleable.Keyboard_Key_alwaysAcceptShortcut, false);
					
				// Stored only when present, keeping null as the no-target value.
				if (a.hasValue(R.styleable.Keyboard_Key_targetFocus))
					mTargetFocus = a.getInteger(R.styleable.Keyboard_Key_targetFocus, 0);
				
				final int fontId = a.getInteger(R.styleable.Keyboard_Key_font, -1);
				if (fontId != -1) 
					mFontTypeface = FontUtils.getTypeface(fontId);
				
				String shortcuts = a.getString(R.styleable.Keyboard_Key_shortcuts);
				
				if (shortcuts != null) {
					for (String keyCodeName : shortcuts.split(",")) {
						try {
							// Each name is trimmed and looked up as a static field of KeyEvent, so
							// "KEYCODE_ENTER, KEYCODE_DPAD_CENTER" yields those two constants; a
							// name that is no field of KeyEvent is skipped without a log.
							Field f = KeyEvent.class.getDeclaredField(keyCodeName.trim());
							int keyCode = f.getInt(null);
							
							mShortcutKeyCodes.add(keyCode);
						}
						catch (NoSuchFieldException | IllegalAccessException e) {}
					}
				}

				a.recycle();
			}
		}

		/**
		 * Sets the parsed position after the XML attributes are read.
		 */
		public Key(Row parent, Resources res, XmlResourceParser parser, int x, int y) {
			this(parent, res, parser);

			mPosX = x;
			mPosY = y;
		}

		public String toString() {
			return (mLabel == null || mLabel.length() == 0) ? "<null>" : '"' + mLabel.toString() + '"';
		}

		/**
		 * Sizes the array as one more than the commas after the first character, then fills it
		 * from the tokens in order, e.g. "32,-5" gives [32, -5] and an empty string gives an empty
		 * array. A token that fails to parse is logged and its slot keeps 0, because the index
		 * advances before the parse runs.
		 */
		protected int[] parseCSV(String value) {
			int count = 0;
			int lastIndex = 0;
			if (0 < value.length()) {
				count++;
				while ((lastIndex = value.indexOf(",", lastIndex + 1)) > 0)
					count++;
			}
			int[] values = new int[count];
			count = 0;
			StringTokenizer st = new StringTokenizer(value, ",");
			while (st.hasMoreTokens()) {
				try {
					values[count++] = Integer.parseInt(st.nextToken());
				} catch (NumberFormatException nfe) {
					Log.e(TAG, "Error parsing keycodes " + value);
				}
			}
			return values;
		}

		/**
		 * Integer halves, so a key at x 10 with width 45 has centre x 32.
		 */
		public Point getCenterPoint() {
			return new Point(mPosX + (mWidth / 2), mPosY + (mHeight / 2));
		}

		public int getLeftPosition() {
			return mPosX;
		}

		public int getX() {
			return mPosX;
		}

		public void setX(int posX) {
			mPosX = posX;
		}

		public int getTopPosition() {
			return mPosY;
		}

		public int getRightPosition() {
			return mPosX + mWidth;
		}

		public int getY() {
			return mPosY;
		}

		public void setY(int posY) {
			mPosY = posY;
		}

		public int getBottomPosition() {
			return mPosY + mHeight;
		}

		/**
		 * Returns a fresh Rect built from the stored width and height, not the row-resolved ones.
		 */
		public Rect getBounds() {
			return new Rect(mPosX, mPosY, mPosX + mWidth, mPosY + mHeight);
		}

		public int[] getCodes() {
			return mCodes;
		}

		/**
		 * Stores a copy of the given array, while getCodes hands out the stored array itself.
		 */
		public void setCodes(int[] codes) {
			mCodes = codes.clone();
		}

		/**
		 * With single line set, each newline becomes a space, e.g. "Caps\nLock" reads "Caps Lock",
		 * and the String conversion drops any spans; otherwise the stored label is returned
		 * unchanged.
		 */
		public CharSequence getLabel() {
			return isSingleLine() ? mLabel.toString().replace("\n", " ") : mLabel;
		}

		public void setLabel(CharSequence label) {
			mLabel = label;
		}

		/**
		 * A null colour list resolves through the row and then the keyboard.
		 */
		public ColorStateList getLabelColorList() {
			return (mLabelColor == null && mParentRow != null) ? mParentRow.getDefaultKeyLabelColor() : mLabelColor;
		}

		public void setLabelColorList(ColorStateList c) {
			mLabelColor = c;
		}

		/**
		 * Picks the colour for the key's current drawable state, with black when no list is set or
		 * the list has no match.
		 */
		public int getLabelColor() {
			int labelColor = Color.BLACK;
			
			final ColorStateList labelColorList = getLabelColorList(); 
			
			if (labelColorList != null) {
				labelColor = labelColorList.getColorForState(getCurrentDrawableState(), Color.BLACK);
			}
			
			return labelColor;
		}

		public CharSequence getText() {
			return mText;
		}

		public void setText(CharSequence text) {
			mText = text;
		}

		/**
		 * Uses the row's, and through it the keyboard's, default when this key has none. That
		 * default is one Drawable object shared by many keys, so its state reflects whichever key
		 * called this last.
		 */
		public Drawable getBackground() {
			Drawable background = (mBackground == null && mParentRow != null) ? mParentRow.getDefaultKeyBackground() : mBackground;

			if (background != null) {
				background.setState(getCurrentDrawableState());
			}
			return background;
		}

		public void setBackground(Drawable background) {
			mBackground = background;
		}

		/**
		 * Updates the icon's state to the key's current state; unlike the background there is no
		 * row fallback.
		 */
		public Drawable getIcon() {
			Drawable icon = mIcon;
			if (icon != null) {
				icon.setState(getCurrentDrawableState());
			}
			return icon;
		}

		public void setIcon(Drawable icon) {
			mIcon = icon;
		}

		/**
		 * Zero means unset and resolves through the row and then the keyboard, e.g. 0 here, 0 on
		 * the row and 96 on the keyboard gives 96.
		 */
		public int getWidth() {
			return (mWidth == 0 && mParentRow != null) ? mParentRow.getDefaultKeyWidth() : mWidth;
		}

		public void setWidth(int width) {
			mWidth = width;
		}

		public int getHeight() {
			return (mHeight == 0 && mParentRow != null) ? mParentRow.getDefaultKeyHeight() : mHeight;
		}

		public int getHorizontalGap() {
			return (mHorizontalGap == 0 && mParentRow != null) ? mParentRow.getDefaultKeyHorizontalGap() : mHorizontalGap;
		}

		public void setHeight(int height) {
			mHeight = height;
		}

		public void setHorizontalGap(int horizontalGap) {
			mHorizontalGap = horizontalGap;
		}

		public int getLabelSize() {
			return (mLabelSize == 0 && mParentRow != null) ? mParentRow.getDefaultKeyLabelSize() : mLabelSize;
		}

		public void setLabelSize(int size) {
			mLabelSize = size;
		}

		public int getPadding() {
			return (mPadding == 0 && mParentRow != null) ? mParentRow.getDefaultKeyPadding() : mPadding;
		}

		public void setPadding(int size) {
			mPadding = size;
		}

		public int getType() {
			return this.mType;
		}

		public void setType(int t) {
			mType = t;
		}

		public int getLabelAlignment() {
			return this.mLabelAlignment;
		}

		public int getIconAlignment() {
			return this.mIconAlignment;
		}

		public void setLabelAlignment(int alignment) {
			mLabelAlignment = alignment;
		}

		public void setIconAlignment(int alignment) {
			mIconAlignment = alignment;
		}

		public boolean isRepeatable() {
			return mRepeatable;
		}

		public void setRepeatable(boolean repeatable) {
			mRepeatable = repeatable;
		}

		public boolean isPressed() {
			return mPressed;
		}

		public void setPressed(boolean pressed) {
			mPressed = pressed;
		}

		public boolean isFocused() {
			return mFocused;
		}

		public void setFocused(boolean focused) {
			mFocused = focused;
		}

		/**
		 * Null means follow the row; a detached key with null reports false.
		 */
		public boolean isFocusOnHighlight() {
			return (mFocusOnHighlight == null) ? mParentRow != null && mParentRow.isFocusOnHighlight() : mFocusOnHighlight;
		}

		public void setFocusOnHighlight(boolean on) {
			mFocusOnHighlight = on;
		}

		public boolean isOn() {
			return mOn;
		}

		public void setOn(boolean on) {
			mOn = on;
		}

		public boolean isActivated() {
			return mActivated;
		}

		public void setActivated(boolean on) {
			mActivated = on;
		}

		public Row getParentRow() {
			return mParentRow;
		}

		public void setParentRow(Row parentRow) {
			mParentRow = parentRow;
		}

		public boolean isVisible() {
			return mVisible;
		}

		public void setVisible(boolean visible) {
			mVisible = visible;
		}

		public int getIndex() {
			return mIndex;
		}

		public void setIndex(int index) {
			mIndex = index;
		}

		public boolean isEnabled() {
			return mEnabled;
		}

		public void setEnabled(boolean enabled) {
			mEnabled = enabled;
		}
		
		/**
		 * @see AmazonKeyboard#setDefaultFontTypeface(Typeface)
		 */
		public Typeface getFontTypeface() {
			return (mFontTypeface == null && mParentRow != null) ? mParentRow.getDefaultFontTypeface() : mFontTypeface;
		}

		/**
		 * @see AmazonKeyboard#setDefaultFontTypeface(Typeface)
		 * @param fontTypeface
		 */
		public void setFontTypeface(Typeface fontTypeface) {
			mFontTypeface = fontTypeface;
		}
		
		/**
		 * Measures from this key's centre to the nearer edge of the other key, e.g. centre x 50
		 * against a key spanning 100 to 160 gives min(50, 110) = 50.
		 */
		public int getShortestHorizontalDistanceFromKey(Key aKey) {
			Point myCenter = getCenterPoint();
			int left = Math.abs(aKey.getLeftPosition() - myCenter.x);
			int right = Math.abs(aKey.getRightPosition() - myCenter.x);
			return Math.min(left, right);
		}

		/**
		 * Marks this key pressed and, when the last released key was a different auto-checkable
		 * key, clears its checked and activated flags, so the previous selection is dropped as
		 * soon as another key goes down.
		 */
		void onPressed(Key lastAutoCheckableKey) {
			mPressed = true;
			
			// Turns off the previous auto-checkable key once another key is pressed.
			if (lastAutoCheckableKey != null &&
					lastAutoCheckableKey != this &&
					lastAutoCheckableKey.getType() == KEY_TYPE_AUTO_CHECKABLE) {
				
				lastAutoCheckableKey.mOn = false;
				lastAutoCheckableKey.mActivated = false;
			}
		}

		/**
		 * A checkable key flips on each release. An auto-checkable key released right after itself
		 * becomes checked; otherwise it becomes activated only, e.g. first release of A gives
		 * activated, a second release of A gives checked.
		 */
		void onReleased(Key lastAutoCheckableKey) {
			mPressed = false;

			if (mType == KEY_TYPE_CHECKABLE) {
				mOn = !mOn;
			}
			else if (mType == KEY_TYPE_AUTO_CHECKABLE) {
				if (lastAutoCheckableKey == this) {
					mOn = true;
					mActivated = false;
				}
				else {
					mOn = false;
					mActivated = true;
				}
			}
		}
		
		public void onFocusChanged(boolean focused) {
			mFocused = focused;
		}

		/**
		 * Clears interaction flags and re-enables and shows the key; labels, sizes, codes and
		 * styles are left alone.
		 */
		public void resetState() {
			mEnabled = true;
			mVisible = true;
			mOn = false;
			mPressed = false;
			mActivated = false;
			mFocused = false;
		}
		
		/**
		 * Restores the label read from XML; keys created without one keep their current label.
		 */
		public void resetLabel() {
			if (mOriginalLabel != null) {
				mLabel = mOriginalLabel;
			}
		}

		/**
		 * The empty set for disabled keys omits state_enabled, so selector items that require
		 * state_enabled do not match.
		 */
		private static final int[] KEY_STATE_DISABLED = {};
		private static final int[] KEY_STATE_NORMAL = { android.R.attr.state_enabled };
		private static final int[] KEY_STATE_PRESSED = { android.R.attr.state_pressed,
			android.R.attr.state_enabled };
		private static final int[] KEY_STATE_FOCUSED = { android.R.attr.state_focused,
			android.R.attr.state_enabled };
		private static final int[] KEY_STATE_NORMAL_ON = { android.R.attr.state_checkable,
			android.R.attr.state_checked,
			android.R.attr.state_enabled };
		private static final int[] KEY_STATE_NORMAL_OFF = { android.R.attr.state_checkable,
			android.R.attr.state_enabled };
		private static final int[] KEY_STATE_NORMAL_ACTIVATED = { android.R.attr.state_checkable,
			android.R.attr.state_activated,
			android.R.attr.state_enabled };
		private static final int[] KEY_STATE_PRESSED_ON = { android.R.attr.state_pressed,
			android.R.attr.state_checkable,
			android.R.attr.state_checked,
			android.R.attr.state_enabled };
		private static final int[] KEY_STATE_PRESSED_OFF = { android.R.attr.state_pressed,
			android.R.attr.state_checkable,
			android.R.attr.state_enabled };
		private static final int[] KEY_STATE_PRESSED_ACTIVATED = { android.R.attr.state_pressed,
			android.R.attr.state_checkable,
			android.R.attr.state_activated,
			android.R.attr.state_enabled };
		private static final int[] KEY_STATE_FOCUSED_ON = { android.R.attr.state_checkable,
			android.R.attr.state_checked,
			android.R.attr.state_focused,
			android.R.attr.state_enabled };
		private static final int[] KEY_STATE_FOCUSED_OFF = { android.R.attr.state_checkable,
			android.R.attr.state_focused,
			android.R.attr.state_enabled };
		private static final int[] KEY_STATE_FOCUSED_ACTIVATED = { android.R.attr.state_checkable,
			android.R.attr.state_activated,
			android.R.attr.state_focused,
			android.R.attr.state_enabled };

		/**
		 * Disabled keys get the empty set. Otherwise a checked key uses the ON sets, a checkable
		 * key or a non-activated auto-checkable key the OFF sets, an activated auto-checkable key
		 * the ACTIVATED sets, and any other key the plain sets; within each group pressed wins
		 * over focused, e.g. enabled, checked, pressed and focused gives KEY_STATE_PRESSED_ON.
		 */
		public int[] getCurrentDrawableState() {
			int[] states = KEY_STATE_DISABLED;

			if (mEnabled) {

				if (mOn) {
					if (mPressed) {
						states = KEY_STATE_PRESSED_ON;
					}
					else if (mFocused) {
						states = KEY_STATE_FOCUSED_ON;
					}
					else {
						states = KEY_STATE_NORMAL_ON;
					}
				}
				else {

					if (mType == KEY_TYPE_CHECKABLE ||
							(mType == KEY_TYPE_AUTO_CHECKABLE && !mActivated)) {
						if (mPressed) {
							states = KEY_STATE_PRESSED_OFF;
						}
						else if (mFocused) {
							states = KEY_STATE_FOCUSED_OFF;
						}
						else {
							states = KEY_STATE_NORMAL_OFF;
						}
					}
					else {

						if (mType == KEY_TYPE_AUTO_CHECKABLE) {
							if (mPressed) {
								states = KEY_STATE_PRESSED_ACTIVATED;
							}
							else if (mFocused) {
								states = KEY_STATE_FOCUSED_ACTIVATED;
							}
							else {
								states = KEY_STATE_NORMAL_ACTIVATED;
							}
						}
						else {
							if (mPressed) {
								states = KEY_STATE_PRESSED;
							}
							else if (mFocused) {
								states = KEY_STATE_FOCUSED;
							}
							else {
								states = KEY_STATE_NORMAL;
							}
						}
					}
				}
			}

			return states;
		}

		public Key getLeftKey() {
			return mLeftKey;
		}

		public Key getRightKey() {
			return mRightKey;
		}

		public boolean isSingleLine() {
			return mSingleLine;
		}

		public void setSingleLine(boolean singleLine) {
			mSingleLine = singleLine;
		}

		public boolean isAlwaysAcceptShortcut() {
			return mAlwaysAcceptShortcut;
		}

		public void setAlwaysAcceptShortcut(boolean alwaysAcceptShortcut) {
			mAlwaysAcceptShortcut = alwaysAcceptShortcut;
		}
		
		public Integer getTargetFocus() {
			return mTargetFocus;
		}
		
		public void setTargetFocus(Integer targetFocus) {
			mTargetFocus = targetFocus;
		}
		
		/**
		 * Resolves the code through the keyboard's code index, which holds only single-code keys;
		 * returns null when no target is set, the key is detached, or no key has that code.
		 */
		public Key getTargetFocusKey() {
			Key targetKey = null;
			
			if (mTargetFocus != null && mParentRow != null && mParentRow.mParentKeyboard != null) {
				targetKey = mParentRow.mParentKeyboard.getKeyForCode(mTargetFocus);
			}
			
			return targetKey;
		}
	}
	
	/**
	 * One area above or below the keys, holding at most one description, label and input field
	 * plus the defaults those elements inherit; iteration follows the order in which elements were
	 * last set.
	 */
	public static class HeaderFooter implements Iterable<HeaderFooterElement> {
		protected final ArrayList<HeaderFooterElement> mOrderedElements = new ArrayList<HeaderFooterElement>();
		protected AmazonKeyboard mParentKeyboard;
		protected Description mDescription;
		protected Label mLabel;
		protected InputField mInputField;
		protected Rect mDefaultPadding;
		
		protected boolean mError;
		protected boolean mEmpty;
		
		protected Typeface mDefaultTypeface;
		protected int 	mDefaultTextSize;
		protected ColorStateList mDefaultTextColor;
		protected ColorStateList mFormCountColor;
		protected ColorStateList mFormCurrentColor;
		protected SimpleAlignment mDefaultTextAlignment;
		
		protected boolean mOutsideKeyboard;
		
		private static final int[] ELEMENT_STATE_NORMAL = {};
		private static final int[] ELEMENT_STATE_EMPTY = { R.attr.state_empty };
		private static final int[] ELEMENT_STATE_ERROR = { R.attr.state_error };
		
		/**
		 * Error takes priority over empty, so an area flagged both reports only state_error.
		 */
		public int[] getElementState() {
			if (mError) {
				return ELEMENT_STATE_ERROR;
			}
			else if (mEmpty) {
				return ELEMENT_STATE_EMPTY;
			}
			
			return ELEMENT_STATE_NORMAL;
		}
		
		public HeaderFooter(AmazonKeyboard parentKeyboard) {
			mParentKeyboard = parentKeyboard;
			mDefaultPadding = new Rect();
			mError = false;
			mEmpty = false;
		}
		
		public HeaderFooter(AmazonKeyboard parentKeyboard, Resources res, XmlResourceParser parser) {
			this(parentKeyboard);
			
			TypedArray a;
			
			a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_HeaderFooter);
			if (null != a) {
				final int fontId = a.getInteger(R.styleable.Keyboard_HeaderFooter_font, -1);
				if (fontId != -1) 
					mDefaultTypeface = FontUtils.getTypeface(fontId);
				// A fraction is taken of the display width as accumulated when this tag is parsed;
				// without the attribute the size is 28.
				mDefaultTextSize = getDimensionOrFraction(a, R.styleable.Keyboard_HeaderFooter_textSize, parentKeyboard.mDisplayWidth, DEFAULT_TEXT_SIZE);
				mDefaultTextColor = a.getColorStateList(R.styleable.Keyboard_HeaderFooter_textColor);
				mFormCountColor = a.getColorStateList(R.styleable.Keyboard_HeaderFooter_formCountColor);
				mFormCurrentColor = a.getColorStateList(R.styleable.Keyboard_HeaderFooter_formCurrentColor);
				// The integer selects SimpleAlignment by ordinal, defaulting to LEFT; a value
				// outside 0 to 2 throws.
				mDefaultTextAlignment = SimpleAlignment.values()[a.getInteger(R.styleable.Keyboard_HeaderFooter_textAlignment, 0)];
				mOutsideKeyboard = a.getBoolean(R.styleable.Keyboard_HeaderFooter_outsideKeyboard, false);
				a.recycle();
			}
			
			a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard);
			if (null != a) {
				// The shared padding attribute seeds all four sides, 0 when absent, and each side
				// attribute then overrides its side; left and right scale by display width, top
				// and bottom by display height.
				mDefaultPadding.left = mDefaultPadding.top = mDefaultPadding.right = mDefaultPadding.bottom =
						getDimensionOrFraction(a, R.styleable.Keyboard_padding, parentKeyboard.getDisplayWidth(), 0);
				mDefaultPadding.left = getDimensionOrFraction(a, R.styleable.Keyboard_paddingLeft, parentKeyboard.getDisplayWidth(), mDefaultPadding.left);
				mDefaultPadding.top = getDimensionOrFraction(a, R.styleable.Keyboard_paddingTop, parentKeyboard.getDisplayHeight(), mDefaultPadding.top);
				mDefaultPadding.right = getDimensionOrFraction(a, R.styleable.Keyboard_paddingRight, parentKeyboard.getDisplayWidth(), mDefaultPadding.right);
				mDefaultPadding.bottom = getDimensionOrFraction(a, R.styleable.Keyboard_paddingBottom, parentKeyboard.getDisplayHeight(), mDefaultPadding.bottom);
				a.recycle();
			}
		}

		public Typeface getDefaultTypeface() {
			return mDefaultTypeface;
		}

		public void setDefaultTypeface(Typeface defaultTypeface) {
			mDefaultTypeface = defaultTypeface;
		}

		public int getDefaultTextSize() {
			return mDefaultTextSize;
		}

		public void setDefaultTextSize(int defaultTextSize) {
			mDefaultTextSize = defaultTextSize;
		}

		public ColorStateList getDefaultTextColor() {
			return mDefaultTextColor;
		}

		public void setDefaultTextColor(ColorStateList defaultTextColor) {
			mDefaultTextColor = defaultTextColor;
		}

		/**
		 * Only the list's default colour is used, whatever the area state; black when no list is
		 * set.
		 */
		public int getFormCurrentColor() {
			return mFormCurrentColor != null ? mFormCurrentColor.getDefaultColor() : Color.BLACK;
		}

		public void setFormCurrentColor(ColorStateList formCurrentColor) {
			mFormCurrentColor = formCurrentColor;
		}

		public int getFormCountColor() {
			return mFormCountColor != null ? mFormCountColor.getDefaultColor() : Color.BLACK;
		}

		public void setFormCountColor(ColorStateList formCountColor) {
			mFormCountColor = formCountColor;
		}

		public int getDefaultPaddingLeft() {
			return mDefaultPadding.left;
		}

		public void setDefaultPaddingLeft(int defaultPaddingLeft) {
			mDefaultPadding.left = defaultPaddingLeft;
		}

		public int getDefaultPaddingTop() {
			return mDefaultPadding.top;
		}

		public void setDefaultPaddingTop(int defaultPaddingTop) {
			mDefaultPadding.top = defaultPaddingTop;
		}

		public int getDefaultPaddingRight() {
			return mDefaultPadding.right;
		}

		public void setDefaultPaddingRight(int defaultPaddingRight) {
			mDefaultPadding.right = defaultPaddingRight;
		}

		public int getDefaultPaddingBottom() {
			return mDefaultPadding.bottom;
		}

		public void setDefaultPaddingBottom(int defaultPaddingBottom) {
			mDefaultPadding.bottom = defaultPaddingBottom;
		}

		public SimpleAlignment getDefaultTextAlignment() {
			return mDefaultTextAlignment;
		}

		public void setDefaultTextAlignment(SimpleAlignment defaultTextAlignment) {
			mDefaultTextAlignment = defaultTextAlignment;
		}

		public boolean isOutsideKeyboard() {
			return mOutsideKeyboard;
		}

		public void setOutsideKeyboard(boolean outsideKeyboard) {
			mOutsideKeyboard = outsideKeyboard;
		}

		public Description getDescription() {
			return mDescription;
		}

		/**
		 * Removes the previous description from the ordered list and appends the new one, so
		 * replacing an element also moves it to the end of the iteration.
		 */
		public void setDescription(Description description) {
			mOrderedElements.remove(mDescription);
			mDescription = description;
			mOrderedElements.add(mDescription);
		}
		
		public Label getLabel() {
			return mLabel;
		}

		public void setLabel(Label label) {
			mOrderedElements.remove(mLabel);
			mLabel = label;
			mOrderedElements.add(mLabel);
		}

		public InputField getInputField() {
			return mInputField;
		}

		public void setInputField(InputField inputField) {
			mOrderedElements.remove(mInputField);
			mInputField = inputField;
			mOrderedElements.add(mInputField);
		}

		public boolean isError() {
			return mError;
		}

		public void setError(boolean error) {
			mError = error;
		}

		public boolean isEmpty() {
			return mEmpty;
		}

		public void setEmpty(boolean empty) {
			mEmpty = empty;
		}

		public Iterator<HeaderFooterElement> iterator() {
			return mOrderedElements.iterator();
		}
	}
	
	/**
	 * Settings of one header/footer element; padding at -1 and null typeface or colour defer to
	 * the owning area through the getters.
	 */
	public static class HeaderFooterElement {
		protected HeaderFooter mParentArea;
		protected Rect mPadding;
		protected Typeface mTypeface;
		protected int mTextSize;
		protected ColorStateList mTextColor;
		protected Drawable mBackground;
		protected int mWidth;
		protected int mHeight;
		protected int mSpacing;
		protected SimpleAlignment mTextAlignment;
		protected SimpleAlignment mElementAlignment;

		public HeaderFooterElement(HeaderFooter parentArea) {
			mParentArea = parentArea;
			mPadding = new Rect();
			mTypeface = null;
			mTextColor = null;
			mTextAlignment = null;
			// -1 marks text size and height as unset for elements built without XML.
			mTextSize = -1;
			mHeight = -1;
		}

		public HeaderFooterElement(HeaderFooter parentArea, Resources res, XmlResourceParser parser) {
			this(parentArea);
			
			TypedArray a;

			if (res != null && parser != null) {
				a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_HeaderFooter);
				if (null != a) {
					mBackground = a.getDrawable(R.styleable.Keyboard_HeaderFooter_background);
					mTextSize = getDimensionOrFraction(a, R.styleable.Keyboard_HeaderFooter_textSize, parentArea.getDefaultTextSize(), parentArea.getDefaultTextSize());
					// Text and element alignment both default to the area's text alignment and are
					// read by ordinal.
					mTextAlignment = SimpleAlignment.values()[a.getInteger(R.styleable.Keyboard_HeaderFooter_textAlignment, parentArea.getDefaultTextAlignment().ordinal())];
					mElementAlignment = SimpleAlignment.values()[a.getInteger(R.styleable.Keyboard_HeaderFooter_elementAlignment, parentArea.getDefaultTextAlignment().ordinal())];
					// Height and width scale by the display height and width, -1 when absent;
					// spacing defaults to 0.
					mHeight = getDimensionOrFraction(a, R.styleable.Keyboard_HeaderFooter_height, parentArea.mParentKeyboard.getDisplayHeight(),	-1);
					mWidth = getDimensionOrFraction(a, R.styleable.Keyboard_HeaderFooter_width, parentArea.mParentKeyboard.getDisplayWidth(),	-1);
					mSpacing = getDimensionOrFraction(a, R.styleable.Keyboard_HeaderFooter_spacing, parentArea.mParentKeyboard.getDisplayWidth(), 0);
					final int fontId = a.getInteger(R.styleable.Keyboard_HeaderFooter_font, -1);
					if (fontId != -1) 
						mTypeface = FontUtils.getTypeface(fontId);
					if (a.hasValue(R.styleable.Keyboard_HeaderFooter_textColor)) 
						mTextColor = a.getColorStateList(R.styleable.Keyboard_HeaderFooter_textColor);
					a.recycle();
				}
				
				a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard);
				if (null != a) {
					// Every side is first set from the all-sides attribute, or -1 to defer to the
					// area, and a side attribute overrides its side only when present.
					mPadding.left = mPadding.top = mPadding.right = mPadding.bottom =
							getDimensionOrFraction(a, R.styleable.Keyboard_padding, parentArea.mParentKeyboard.getDisplayWidth(), -1);
					if (a.hasValue(R.styleable.Keyboard_paddingLeft))
						mPadding.left = getDimensionOrFraction(a, R.styleable.Keyboard_paddingLeft, parentArea.mParentKeyboard.getDisplayWidth(), -1);
					if (a.hasValue(R.styleable.Keyboard_paddingTop)) 
						mPadding.top = getDimensionOrFraction(a, R.styleable.Keyboard_paddingTop, parentArea.mParentKeyboard.getDisplayHeight(), -1);
					if (a.hasValue(R.styleable.Keyboard_paddingRight)) 
						mPadding.right = getDimensionOrFraction(a, R.styleable.Keyboard_paddingRight, parentArea.mParentKeyboard.getDisplayWidth(), -1);
					if (a.hasValue(R.styleable.Keyboard_paddingBottom)) 
						mPadding.bottom = getDimensionOrFraction(a, R.styleable.Keyboard_paddingBottom, parentArea.mParentKeyboard.getDisplayHeight(), -1);
					a.recycle();
				}
			}
		}

		public HeaderFooter getParent() {
			return mParentArea;
		}

		/**
		 * -1 means unset and reads the area's padding for that side.
		 */
		public int getPaddingLeft() {
			return (mPadding.left == -1 && mParentArea != null) ? mParentArea.getDefaultPaddingLeft() : mPadding.left;
		}

		public void setPaddingLeft(int paddingLeft) {
			mPadding.left = paddingLeft;
		}

		public int getPaddingTop() {
			return (mPadding.top == -1 && mParentArea != null) ? mParentArea.getDefaultPaddingTop() : mPadding.top;
		}

		public void setPaddingTop(int paddingTop) {
			mPadding.top = paddingTop;
		}

		public int getPaddingRight() {
			return (mPadding.right == -1 && mParentArea != null) ? mParentArea.getDefaultPaddingRight() : mPadding.right;
		}

		public void setPaddingRight(int paddingRight) {
			mPadding.right = paddingRight;
		}

		public int getPaddingBottom() {
			return (mPadding.bottom == -1 && mParentArea != null) ? mParentArea.getDefaultPaddingBottom() : mPadding.bottom;
		}

		public void setPaddingBottom(int paddingBottom) {
			mPadding.bottom = paddingBottom;
		}

		public Typeface getTypeface() {
			return (mTypeface == null && mParentArea != null) ? mParentArea.getDefaultTypeface() : mTypeface;
		}

		public void setTypeface(Typeface typeface) {
			mTypeface = typeface;
		}

		public ColorStateList getTextColorStateList() {
			return (mTextColor == null && mParentArea != null) ? mParentArea.getDefaultTextColor() : mTextColor;
		}

		/**
		 * Resolves the colour for the area's current state, so flagging the area as error or empty
		 * switches elements whose list has such an item; black when no list applies.
		 */
		public int getTextColor() {
			int textColor = Color.BLACK;
			
			final ColorStateList textColorList = getTextColorStateList(); 
			
			if (textColorList != null) {
				textColor = textColorList.getColorForState(mParentArea.getElementState(), Color.BLACK);
			}
			
			return textColor;
		}

		public void setTextColorStateList(ColorStateList textColor) {
			mTextColor = textColor;
		}

		/**
		 * Sets the drawable's state to the area's state before returning it.
		 */
		public Drawable getBackground() {
			if (mBackground != null && mParentArea != null) {
				mBackground.setState(mParentArea.getElementState());
			}
			return mBackground;
		}

		public void setBackground(Drawable background) {
			mBackground = background;
		}

		public SimpleAlignment getTextAlignment() {
			return mTextAlignment;
		}

		/**
		 * Layout alignment is relative to text direction: RIGHT maps to ALIGN_OPPOSITE, which
		 * lands on the left in right-to-left text.
		 */
		public Layout.Alignment getTextLayoutAlignment() {
			Layout.Alignment alignment;
			
			switch (mTextAlignment) {
			case CENTER:
				alignment = Layout.Alignment.ALIGN_CENTER;
				break;
			case LEFT:
				alignment = Layout.Alignment.ALIGN_NORMAL;
				break;
			case RIGHT:
				alignment = Layout.Alignment.ALIGN_OPPOSITE;
				break;
			default:
				alignment = Layout.Alignment.ALIGN_NORMAL;
				break;
			}
			
			return alignment;
		}

		/**
		 * Paint alignment is absolute, unlike the layout mapping above, so RIGHT stays on the
		 * right.
		 */
		public Paint.Align getTextPaintAlignment() {
			Paint.Align align;
			
			switch (mTextAlignment) {
			case CENTER:
				align = Paint.Align.CENTER;
				break;
			case LEFT:
				align = Paint.Align.LEFT;
				break;
			case RIGHT:
				align = Paint.Align.RIGHT;
				break;
			default:
				align = Paint.Align.LEFT;
				break;
			}
			
			return align;
		}

		public void setTextAlignment(SimpleAlignment textAlignment) {
			mTextAlignment = textAlignment;
		}

		public SimpleAlignment getElementAlignment() {
			return mElementAlignment;
		}
		
		public void setElementAlignment(SimpleAlignment elementAlignment) {
			mElementAlignment = elementAlignment;
		}
		
		public int getTextSize() {
			return mTextSize;
		}

		public void setTextSize(int textSize) {
			mTextSize = textSize;
		}

		public int getHeight() {
			return mHeight;
		}

		public void setHeight(int height) {
			mHeight = height;
		}

		public int getWidth() {
			return mWidth;
		}

		public void setWidth(int width) {
			mWidth = width;
		}

		public int getSpacing() {
			return mSpacing;
		}

		public void setSpacing(int spacing) {
			mSpacing = spacing;
		}
	}
	
	/**
	 * Registers itself as its area's description on construction, replacing any earlier one; the
	 * one-argument form skips XML and keeps the default values.
	 */
	public static class Description extends HeaderFooterElement {
		public Description(HeaderFooter parentArea) {
			this(parentArea, null, null);
		}

		public Description(HeaderFooter parentArea, Resources res, XmlResourceParser parser) {
			super(parentArea, res, parser);
			parentArea.setDescription(this);
		}
	}
	
	public static class Label extends HeaderFooterElement {
		public Label(HeaderFooter parentArea) {
			this(parentArea, null, null);
		}

		public Label(HeaderFooter parentArea, Resources res, XmlResourceParser parser) {
			super(parentArea, res, parser);
			parentArea.setLabel(this);
		}
	}
	
	/**
	 * An input element with a mark for concealed characters and a character count, where -1 means
	 * no count.
	 */
	public static class InputField extends HeaderFooterElement {
		protected Hint mHint;
		protected Drawable mConcealMark;
		protected int mCharCount;
		
		public InputField(HeaderFooter parentArea) {
			this(parentArea, null, null);
		}

		public InputField(HeaderFooter parentArea, Resources res, XmlResourceParser parser) {
			super(parentArea, res, parser);
			parentArea.setInputField(this);
			
			// Set after the super call and before XML reading, so -1 remains when no XML is given
			// or the attribute is absent.
			mCharCount = -1;
			
			TypedArray a;
			if (res != null && parser != null) {
				a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_InputField);
				if (null != a) {
					mConcealMark = a.getDrawable(R.styleable.Keyboard_InputField_concealMark);
					mCharCount = a.getInteger(R.styleable.Keyboard_InputField_charCount, -1);
					a.recycle();
				}
			}
		}

		public Hint getHint() {
			return mHint;
		}

		public void setHint(Hint hint) {
			mHint = hint;
		}

		public Drawable getConcealMark() {
			return mConcealMark;
		}

		public void setConcealMark(Drawable concealMark) {
			mConcealMark = concealMark;
		}

		public int getCharCount() {
			return mCharCount;
		}

		public void setCharCount(int charCount) {
			mCharCount = charCount;
		}

	}
	
	/**
	 * Takes its defaults from the input field's area but attaches to the input field, not to the
	 * area's ordered elements, so iterating the area does not yield it.
	 */
	public static class Hint extends HeaderFooterElement {
		protected InputField mParentInputField;
		
		public Hint(InputField parentInputField) {
			this(parentInputField, null, null);
		}

		public Hint(InputField parentInputField, Resources res, XmlResourceParser parser) {
			super(parentInputField.mParentArea, res, parser);
			mParentInputField = parentInputField;
			parentInputField.setHint(this);
		}

		public InputField getInputField() {
			return mParentInputField;
		}
	}
		
	/**
	 * Measures of the visible keys of a row.
	 */
	private static class RowVisibleMeasures {
		
		Key mVisibleLastKey = null;
		int mVisibleCount = 0;
		int mVisibleGapsWidth = 0;
		int mVisibleKeysWidth = 0;
		int mVisibleWidth;
		
		/**
		 * Sums width and gap of each visible key and remembers the last one; hidden and null keys
		 * are ignored.
		 */
		public RowVisibleMeasures(Row row) {
			// Calculates some row important info.
			for (Key key : row) {
				if (key == null) continue;
				if (! key.isVisible()) continue;
				mVisibleKeysWidth += key.getWidth();
				mVisibleGapsWidth += key.getHorizontalGap();
				mVisibleCount += 1;
				mVisibleLastKey = key;
			}
			
			if (mVisibleLastKey != null) {
				// Drops the trailing gap so the width spans only the gaps between keys, e.g. two
				// visible keys of 100 with gaps of 10 give 200 + 10 = 210.
				mVisibleGapsWidth -= mVisibleLastKey.getHorizontalGap();
			}
			mVisibleWidth = mVisibleGapsWidth + mVisibleKeysWidth;
		}
		
		@Override
		public String toString() {
			return "(lastKey=" + mVisibleLastKey.toString() + ", keyCount=" + mVisibleCount + ", width=" + mVisibleWidth +
					", keysWidth=" + mVisibleKeysWidth + ", gapsWidth=" + mVisibleGapsWidth + ')';
		}
	}
	
	public Iterator<Row> iterator() {
		return mRows.iterator();
	}

	/**
	 * Detaches the row from its recorded keyboard first, so a row sits in one keyboard's list at a
	 * time.
	 */
	public void addRow(Row aRow) {
		final AmazonKeyboard oldKeyboard = aRow.getParentKeyboard();
		if (oldKeyboard != null) oldKeyboard.removeRow(aRow);
		mRows.add(aRow);
		aRow.setParentKeyboard(this);
	}

	public void removeRow(Row aRow) {
		mRows.remove(aRow);
		aRow.setParentKeyboard(null);
	}

	public int getRowCount() {
		return mRows.size();
	}

	public Row getRowAt(int i) {
		return mRows.get(i);
	}

	public boolean isEmpty() {
		return mRows.isEmpty();
	}

	public Row getRowFirst() {
		return mRows.isEmpty() ? null : mRows.get(0);
	}

	public Row getRowLast() {
		return mRows.isEmpty() ? null : mRows.get(mRows.size() - 1);
	}

	/**
	 * Load a keyboard from a XML resource.
	 * 
	 * @param context
	 * @param parser
	 */
	private void loadKeyboard(Context context, XmlResourceParser parser) {
		// Parse the keyboard xml
		parseKeyboard(context, parser);

		// Requests layout of the keys
		requestLayout();	
	}

	/**
	 * Parses the xml resource that assembles the keyboard.
	 * 
	 * @param parser
	 *            The parser for the xml resource.
	 * 
	 */
	private void parseKeyboard(Context ctx, XmlResourceParser parser) {
		// inRow and inKey tell the end-tag branch what is closing; rowXPos is the running x in the
		// current row and rowHeight the tallest key so far.
		boolean inRow = false;
		boolean inKey = false;

		int rowHeight = 0;
		int rowXPos = 0;

		Row row = null;
		Key lastKey = null;
		HeaderFooter header = null;
		HeaderFooter footer = null;
		InputField inputField = null;

		final Resources res = ctx.getResources();

		// Initialize the keyboard width and height
		mDisplayWidth = 0;
		mDisplayHeight = 0;

		try {
			int event = parser.next();
			// Start tags create the matching object; end tags close keys, rows, headers and
			// footers. Unknown tags are ignored.
			while (event != XmlResourceParser.END_DOCUMENT) {
				final String tag = parser.getName();
				if (event == XmlResourceParser.START_TAG) {

					if (TAG_KEYBOARD.equals(tag)) {

						// Parse keyboard attributes
						parseKeyboardAttributes(res, parser);

					}
					else if (TAG_HEADER.equals(tag)) {

						// Parse header attributes
						header = new HeaderFooter(this, res, parser);
						setHeader(header);

					}
					else if (TAG_FOOTER.equals(tag)) {

						// Parse footer attributes
						footer = new HeaderFooter(this, res, parser);
						setFooter(footer);

					}
					else if (TAG_DESCRIPTION.equals(tag)) {

						// Description, Label and InputField go to the open header, else to the
						// open footer; outside both they are not created.
						if (header != null) {
							new Description(header, res, parser);
						}
						else if (footer != null) {
							new Description(footer, res, parser);
						}
						
					}
					else if (TAG_LABEL.equals(tag)) {

						if (header != null) {
							new Label(header, res, parser);
						}
						else if (footer != null) {
							new Label(footer, res, parser);
						}
						
					}
					else if (TAG_INPUT_FIELD.equals(tag)) {

						if (header != null) {
							inputField = new InputField(header, res, parser);
						}
						else if (footer != null) {
							inputField = new InputField(footer, res, parser);
						}
						
					}
					else if (TAG_HINT.equals(tag)) {

						// A Hint attaches to the most recent input field, which stays set even
						// after its area has closed.
						if (inputField != null) {
							new Hint(inputField, res, parser);
						}
						
					}
					else if (TAG_EXTRA_KEYPAD.equals(tag)) {
						// The extra keypad's minimal width can widen the keyboard, so row
						// alignment uses at least that width.
						mCustomKeypad = AbstractKeypad.newInstance(this, res, parser);
						Rect extraKeypadBounds = mCustomKeypad.getMinimalBounds();
						
						if (extraKeypadBounds != null) {
							mDisplayWidth = Math.max(mDisplayWidth, extraKeypadBounds.right - extraKeypadBounds.left);
						}
					}
					else if (TAG_ROW.equals(tag)) {
						inRow = true;
						rowXPos = 0;
						rowHeight = 0;
						
						Row previousRow = row;
						row = new Row(this, res, parser);

						// A row whose own non-zero mode differs from the keyboard's is dropped
						// with its keys, while a row with mode 0 inherits the keyboard's mode and
						// is kept. The previous row stays current, so the gap before the next kept
						// row comes from it.
						if (row.getKeyboardMode() != 0 && row.getKeyboardMode() != mKeyboardMode) {
							// This row does not correspond to the current keyboard indicated mode --> skip it.
							skipToEndOfRow(parser);
							removeRow(row);
							inRow = false;
							row = previousRow;
						}
						else {
							if (previousRow != null) {
								// The gap is the previous row's, added only when a later row
								// starts, so none follows the last row; e.g. row heights 50 and 50
								// with a gap of 10 put the second row at y 60 and end at 110.
								mDisplayHeight += previousRow.getDefaultVerticalGap();
							}
						}

					}
					else if (TAG_KEY.equals(tag)) {
						inKey = true;

						// The previous key's gap goes before every key except the first of a row,
						// where rowXPos was reset to 0.
						if (rowXPos != 0 && lastKey != null) {
							rowXPos += lastKey.getHorizontalGap();
						}
						
						// Each key starts at the running x and the current row's top;
						// requestLayout may later move x but not y.
						lastKey = new Key(row, res, parser, rowXPos, mDisplayHeight);
						int[] codes = lastKey.getCodes();
						// Only single-code keys enter the code index, and a later key with the
						// same code replaces an earlier one; shortcut codes are indexed the same
						// way.
						if (codes != null && codes.length == 1) mCodesToKeys.put(codes[0], lastKey);

						if (! lastKey.mShortcutKeyCodes.isEmpty()) {
							for (int shortcut : lastKey.mShortcutKeyCodes) {
								mShortcutKeys.put(shortcut, lastKey);
							}
						}

						// A key marked focused in XML becomes the initial focus, the last such key
						// winning, and its flag is cleared until setFocusedKey sets it at the end
						// of parsing.
						if (lastKey.isFocused()) {
							setInitialFocus(lastKey);
							lastKey.setFocused(false);
						}
					}
				}
				else if (event == XmlResourceParser.END_TAG) {
					// Closing an area stops later description, label and input tags from attaching
					// to it.
					if (TAG_HEADER.equals(tag)) {

						header = null;

					}
					else if (TAG_FOOTER.equals(tag)) {

						footer = null;

					}
					else if (inKey) {

						// Any end tag inside a key closes it: the running x moves past the key and
						// the row height grows to the tallest key.
						inKey = false;
						rowXPos += lastKey.getWidth();
						rowHeight = Math.max(rowHeight, lastKey.getHeight());

					}
					else if (inRow) {

						// Closing a row adds its height to the running y, widens the keyboard to
						// the widest row and stores the row's measured width and height; the row's
						// default key width is set to that same measured width.
						inRow = false;
						mDisplayHeight += rowHeight;
						mDisplayWidth = Math.max(mDisplayWidth, rowXPos);
						row.setWidth(rowXPos);
						row.setHeight(rowHeight);
						row.setDefaultKeyWidth(rowXPos);

					}
				}
				event = parser.next();
			}
			
			// Runs after all keys exist; if parsing throws, the logged exception skips this step
			// and the keyboard keeps whatever was built.
			setInitialFocus();

		}
		catch (Exception e) {
			Log.e(TAG, "AmazonKeyboard parse error", e);
		}
	}

	/**
	 * Clearing mFocusedKey first makes setFocusedKey take focus from the keypad, telling it focus
	 * was lost, rather than from a key. Without an initial key, the keypad takes focus if it asks
	 * for it and no key is focused; otherwise the first key of the first non-empty row becomes the
	 * initial focus.
	 */
	private void setInitialFocus() {
		mFocusedKey = null;
		
		if (mInitialFocus == null) {

			if (mCustomKeypad != null && mCustomKeypad.hasInitialFocus()) {
				mCustomKeypad.setInitialFocus();
			}
			else {
				// Setting the initial focus.
				get_initial_focus: for (Row r : this) {
					for (Key k : r) {
						if (k == null) continue;
						
						mInitialFocus = k;
						break get_initial_focus;
					}
				}
			}
		}
		
		if (mInitialFocus != null) {
			setFocusedKey(mInitialFocus);
		}
	}
	
	/**
	 * Requests layout for the items, positioning them across the display according to the row alignment
	 * set along the current layout and within the display dimensions.
	 * <p>Vertical positions are already set while parsing the keyboard.
	 */
	public void requestLayout() {
		// Recomputes only x positions, and for filling justification also widths, from
		// mDisplayWidth; vertical positions keep their parsed values.
		for (Row r : this) {
			switch (r.getFillingAlignmentFlags()) {
				case ROW_ALIGNMENT_LEFT:
					doLeftAlignRow(r);
				break;
				case ROW_ALIGNMENT_CENTER:
					doCenterAlignRow(r);
				break;
				case ROW_ALIGNMENT_RIGHT:
					doRightAlignRow(r);
				break;
				case ROW_ALIGNMENT_JUSTIFY:
					doJustifyAlignRow(r);
				break;
				case ROW_ALIGNMENT_JUSTIFY_FILLING:
					doJustifyFillingAlignRow(r);
				break;
			}
		}
	}
	
	/**
	 * Packs visible keys from x 0 using each key's own gap; hidden keys keep their old x and take
	 * no space.
	 */
	private void doLeftAlignRow(Row aRow) {
		int x = 0;
		
		for (Key k : aRow) {
			if (k.isVisible()) {
				k.setX(x);
				x += k.getWidth() + k.getHorizontalGap();
			}
		}
	}
	
	private void doCenterAlignRow(Row aRow) {
		final RowVisibleMeasures rvm = new RowVisibleMeasures(aRow);
		
		// Starting offset that centers the visible keys.
		int x = (mDisplayWidth - rvm.mVisibleWidth) / 2;
		
		// E.g. display width 1000 and visible width 210 start at x 395; a row wider than the
		// display starts at a negative x.
		for (Key k : aRow) {
			if (k.isVisible()) {
				k.setX(x);
				x += k.getWidth() + k.getHorizontalGap();
			}
		}
	}
	
	private void doRightAlignRow(Row aRow) {
		final RowVisibleMeasures rvm = new RowVisibleMeasures(aRow);
		
		// E.g. display width 1000 and visible width 210 start at x 790, so the last visible key
		// ends at 1000.
		int x = mDisplayWidth - rvm.mVisibleWidth;
		
		for (Key k : aRow) {
			if (k.isVisible()) {
				k.setX(x);
				x += k.getWidth() + k.getHorizontalGap();
			}
		}
	}
	
	private void doJustifyAlignRow(Row aRow) {
		final RowVisibleMeasures rvm = new RowVisibleMeasures(aRow);
		
		// Divides the empty space among the gaps between keys (beware of dividing by zero at one-key rows),
		// distributing the remainder one pixel at a time.
		final int gaps = Math.max(rvm.mVisibleCount - 1, 1);
		
		// E.g. width 1001 with three visible keys of 200: gaps 2, keyGap 200, remainder 1, so keys
		// land at 0, 401 and, pinned right, 801. A single key gets one gap and, being the last
		// visible key, is pinned to the right edge.
		final int keyGap = (mDisplayWidth - rvm.mVisibleKeysWidth) / gaps;
		
		int remainder = (mDisplayWidth - rvm.mVisibleKeysWidth) % gaps;
		
		int x = 0;
		
		for (Key k : aRow) {
			if (k.isVisible()) {
				// Last key alignment.
				if (k == rvm.mVisibleLastKey) {
					k.setX(mDisplayWidth - k.getWidth());
					continue;
				}
				
				k.setX(x);
				x += k.getWidth() + keyGap;
				
				// Fills out the spare remainder.
				if (remainder > 0) {
					x++;
					remainder -= 1;
				}
			}
		}
	}
	
	private void doJustifyFillingAlignRow(Row aRow) {
		final RowVisibleMeasures rvm = new RowVisibleMeasures(aRow);
		
		if (rvm.mVisibleCount == 0) {
			return;
		}
		
		// Spreads the space left by the gaps evenly among the visible keys; the remainder goes to the first keys.
		final int keyWidth = (mDisplayWidth - rvm.mVisibleGapsWidth) / rvm.mVisibleCount;
		
		// E.g. width 1000 with three visible keys and gaps of 10 (visible gaps 20): 980 / 3 gives
		// 326 with remainder 2, so widths are 327, 327 and 326 and x positions 0, 337 and 674.
		int remainder = (mDisplayWidth - rvm.mVisibleGapsWidth) % rvm.mVisibleCount;
		
		int x = 0;
		
		for (Key k : aRow) {
			if (k.isVisible()) {
				
				// Fills out the spare remainder.
				if (remainder > 0) {
					k.setWidth(keyWidth + 1);
					remainder -= 1;
				}
				else {
					k.setWidth(keyWidth);
				}
				
				// The last visible key is pinned to the right edge so rounding never leaves a gap
				// there.
				if (k == rvm.mVisibleLastKey) {
					k.setX(mDisplayWidth - k.getWidth());
				}
				else {
					k.setX(x);
				}
				
				x += k.getWidth() + k.getHorizontalGap();
			}
		}
	}
	
	/**
	 * Parses keyboard xml attributes (mode, type, masks).
	 * 
	 * @param res
	 *            The resources.
	 * @param parser
	 *            The parser.
	 */
	private void parseKeyboardAttributes(Resources res, XmlResourceParser parser) {
		// Reads keyboard-wide settings in three passes over the same attribute set: keyboard
		// attributes, the row vertical gap, and the key defaults that rows and keys inherit.
		// Fractions resolve against mDisplayWidth and mDisplayHeight as they stand when the
		// Keyboard tag is read.
		TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard);
		if (null != a) {
			mKeyboardMode = a.getResourceId(R.styleable.Keyboard_keyboardMode, 0);
			// The integer selects LayoutType by declaration order, 0 giving DEFAULT; a value
			// outside the enum throws and ends parsing through the logged catch.
			mType = LayoutType.values()[a.getInt(R.styleable.Keyboard_type, 0)];
			mWrapFocus = a.getBoolean(R.styleable.Keyboard_wrapFocus, false);
			mBackground = a.getDrawable(R.styleable.Keyboard_background);
			mPaddingLeft = getDimensionOrFraction(a, R.styleable.Keyboard_paddingLeft, mDisplayWidth, 0);
			mPaddingTop = getDimensionOrFraction(a, R.styleable.Keyboard_paddingTop, mDisplayHeight, 0);
			mPaddingRight = getDimensionOrFraction(a, R.styleable.Keyboard_paddingRight, mDisplayWidth, 0);
			mPaddingBottom = getDimensionOrFraction(a, R.styleable.Keyboard_paddingBottom, mDisplayHeight, 0);
			a.recycle();
		}
		
		a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_Row);
		if (null != a) {
			// Gets the (default) vertical gap.
			mDefaultRowVerticalGap = getDimensionOrFraction(a, R.styleable.Keyboard_Row_verticalGap, mDisplayHeight, 0);
			a.recycle();
		}
		
		a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_Key);
		if (null != a) {
			mDefaultKeyBackground = a.getDrawable(R.styleable.Keyboard_Key_keyBackground);
			
			mDefaultKeyWidth = getDimensionOrFraction(a, R.styleable.Keyboard_Key_keyWidth, mDisplayWidth, (mDisplayWidth / 10));
			mDefaultKeyHeight = getDimensionOrFraction(a, R.styleable.Keyboard_Key_keyHeight, mDisplayHeight, 50);
			mDefaultKeyHorizontalGap = getDimensionOrFraction(a, R.styleable.Keyboard_Key_horizontalGap, mDisplayWidth, 0);
			mDefaultKeyLabelSize = getDimensionOrFraction(a, R.styleable.Keyboard_Key_keyLabelSize, mDisplayWidth, DEFAULT_TEXT_SIZE);
			mDefaultKeyPadding = getDimensionOrFraction(a, R.styleable.Keyboard_Key_keyPadding, mDisplayWidth, 0);
			mDefaultKeyLabelColor = a.getColorStateList(R.styleable.Keyboard_Key_keyLabelColor);
			mFocusOnHighlight = a.getBoolean(R.styleable.Keyboard_Key_focusOnHighlight, false);
			mDefaultFontTypeface = FontUtils.getTypeface(a.getInteger(R.styleable.Keyboard_Key_font, -1));
			a.recycle();
		}
	}

	/**
	 * Skips the xml parsing to the end of the current row.
	 * 
	 * @param parser
	 *            The parser for the xml resource.
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private void skipToEndOfRow(XmlResourceParser parser) throws XmlPullParserException, IOException {
		// Consumes events up to and including the first Row end tag, so the skipped row's keys
		// never reach the main loop.
		int event;
		while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
			if (event == XmlResourceParser.END_TAG && TAG_ROW.equals(parser.getName())) {
				break;
			}
		}
	}

	/**
	 * This looks for and returns the closest key to the given key located on the given row.
	 * 
	 * @param key The key to compare.
	 * @param row The row on which the key should be searched.
	 * 
	 * @return The key located on the row which is closest to the given key.
	 */
	private Key findClosestKeyOnRow(Key key, Row row) {
		// Scans visible, enabled keys left to right and stops at the first one no closer than the
		// best so far, which relies on the row's keys being stored in left-to-right order. Returns
		// null when the row has no visible, enabled key.
		Key closestKey = null;
		int closestDistance = -1;

		for (Key k : row) {
			if (!k.isVisible() || !k.isEnabled()) {
				continue;
			}

			final int shortestDistance = key.getShortestHorizontalDistanceFromKey(k);

			if (closestDistance == -1 || shortestDistance < closestDistance) {
				closestDistance = shortestDistance;
				closestKey = k;
			}
			else {
				break;
			}
		}

		return closestKey;
	}

	/**
	 * Moves the focus among the keys and the custom keypad according to the given DPAD key event.
	 * 
	 * @param event
	 */
	public void onFocusChanged(KeyEvent event) {
		// Moves focus for one D-pad event: keypad focus passes the event to the keypad, otherwise
		// the focused key is unfocused, moved per direction and refocused. Other key codes leave
		// focus where it was.
		if (mFocusedKey != null) {
			final Key oldFocusedKey = mFocusedKey;
			// Captured before moving so a held press can follow the focus below.
			final boolean oldPressedState = mFocusedKey.isPressed();
			
			mFocusedKey.onFocusChanged(false);
			
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (mCustomKeypad != null && mCustomKeypad.hasFocus()) {
					focusKeypad(event, null);
				}
				else {
					// A row with a single key ignores left and right. At the first key, moving
					// left wraps only with mWrapFocus set and only on the first event of a held
					// press, so holding the D-pad does not cycle the row.
					if (mFocusedKey.getParentRow().getKeyCount() > 1) {
						if (mFocusedKey.getParentRow().getKeyFirst() == mFocusedKey) { // The focused key is the first of its row
							if (mWrapFocus && event.getRepeatCount() == 0) {
								focusLeft();
							}
						} 
						else { // There's a left key
							focusLeft();
						}
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (mCustomKeypad != null && mCustomKeypad.hasFocus()) {
					focusKeypad(event, null);
				}
				else {
					if (mFocusedKey.getParentRow().getKeyCount() > 1) {
						if (mFocusedKey.getParentRow().getKeyLast() == mFocusedKey) { // The focused key is the last of its row
							if (mWrapFocus && event.getRepeatCount() == 0) {
								focusRight(); // We can change focus to the first key
							}
						} 
						else { // There's a right key
							focusRight();
						}
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (mCustomKeypad != null && mCustomKeypad.hasFocus()) {
					focusKeypad(event, null);
				}
				else {
					if (getRowCount() > 1) {
						// On the last row a fresh press hands focus to the keypad if there is one,
						// passing FOCUS_UP, and otherwise wraps to the first row when wrapping is
						// on.
						if (mFocusedKey.getParentRow() == getRowLast()) { // The focused key is on the last row
							if (event.getRepeatCount() == 0) {
								if (mCustomKeypad != null) {
									focusKeypad(null, FocusDirection.FOCUS_UP);
								}
								else if (mWrapFocus) {
									focusDown();
								}
							}
						} 
						else {
							focusDown();
						}
					}
					else {
						// With a single row, down reaches the keypad only on a fresh press with
						// wrapping on.
						if (event.getRepeatCount() == 0) {
							if (mFocusedKey.getParentRow() == getRowLast() && mWrapFocus && mCustomKeypad != null) {
								focusKeypad(null, FocusDirection.FOCUS_UP);
							}
						} 
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				if (mCustomKeypad != null && mCustomKeypad.hasFocus()) {
					focusKeypad(event, null);
				}
				else {
					if (getRowCount() > 1) {
						if (mFocusedKey.getParentRow() == getRowFirst()) { // The focused key is on the first row
							// On the first row focus goes to the keypad, passing FOCUS_DOWN, even
							// on repeated events; without a keypad it wraps only on a fresh press
							// with wrapping on.
							if (mCustomKeypad != null) {
								focusKeypad(null, FocusDirection.FOCUS_DOWN);
							}
							else if (mWrapFocus && event.getRepeatCount() == 0) {
								focusUp();
							}
						} 
						else {
							focusUp();
						}
					}
					else {
						if (mFocusedKey.getParentRow() == getRowFirst() && mCustomKeypad != null) {
							focusKeypad(null, FocusDirection.FOCUS_DOWN);
						} 
					}
				}
				break;
			default:
			}
			
			// If the old key was held down, that press moves with the focus: the old key is
			// released and the new key, unless the keypad took the focus, is pressed.
			if (mFocusedKey != oldFocusedKey && oldPressedState) {
				oldFocusedKey.onReleased(mLastAutoCheckableKey);
				if (mFocusedKey != null) mFocusedKey.onPressed(mLastAutoCheckableKey);
			}
		}
		else if (mCustomKeypad != null && mCustomKeypad.hasFocus()) {
			focusKeypad(event, null);
		}
		else {
			// With nothing focused and the keypad idle, the event only restores the initial focus
			// and moves nowhere.
			mFocusedKey = mInitialFocus;
		}
		
		// Refocuses whichever key ends up focused, including the old key when no move happened,
		// since its flag was cleared above.
		if (mFocusedKey != null) {
			mFocusedKey.onFocusChanged(true);
		}
	}
	
	/**
	 * Without an event, focus enters the keypad from the given direction and the key focus is
	 * dropped only if the keypad accepts. With an event, the keypad handles it and returns the
	 * direction in which it wants to leave; the keypad is told it lost focus only after
	 * focusOnKeyboard has found a key.
	 */
	private void focusKeypad(KeyEvent event, FocusDirection directionFrom) {
		if (event == null) {
			mCustomKeypad.onFocusAcquired(directionFrom);
			if (mCustomKeypad.hasFocus()) {
				mFocusedKey = null;
			}
		}
		else {
			FocusDirection direction = mCustomKeypad.onFocusChanged(event);
			
			if (direction == FocusDirection.FOCUS_DOWN || direction == FocusDirection.FOCUS_UP && 
					event.getRepeatCount() == 0 && mWrapFocus) {
				if (focusOnKeyboard(direction))
					mCustomKeypad.onFocusLost(direction);
			}
		}
	}
	
	/**
	 * FOCUS_DOWN searches rows from the first downward and FOCUS_UP from the last upward,
	 * following the row links, and takes the centre-most enabled, visible key of the first row
	 * that has one. Returns false and leaves mFocusedKey unchanged when no row has such a key.
	 */
	private boolean focusOnKeyboard(FocusDirection direction) {
		boolean gotFocus = false;
		
		if (direction == FocusDirection.FOCUS_DOWN) {
			Row row = getRowFirst();
			Key focusCandidate = null;
			
			while (row != null) {
				focusCandidate = row.getCenterKey();
				if (focusCandidate != null)	break;
				row = row.getBottomRow();
			} 
			if (focusCandidate != null) {
				mFocusedKey = focusCandidate;
				gotFocus = true;
			}
		}
		else if (direction == FocusDirection.FOCUS_UP) {
			Row row = getRowLast();
			Key focusCandidate = null;
			
			while (row != null) {
				focusCandidate = row.getCenterKey();
				if (focusCandidate != null)	break;
				row = row.getTopRow();
			}
			if (focusCandidate != null) {
				mFocusedKey = focusCandidate;
				gotFocus = true;
			}
		}
		
		return gotFocus;
	}
	
	/**
	 * Walks the left links past disabled or hidden keys and wraps from the row's first key to its
	 * last; the walk ends at a usable key or back at the focused key, which then stays focused.
	 */
	private void focusLeft() {
		Key leftKey = mFocusedKey.getLeftKey();

		while (leftKey != mFocusedKey && (leftKey == null || !leftKey.isEnabled() || !leftKey.isVisible())) {
			if (leftKey != null) {
				leftKey = leftKey.getLeftKey();
			}
			else {
				leftKey = mFocusedKey.getParentRow().getKeyLast();
				if (leftKey == null) break;
			}
		}

		if (leftKey != null) {
			mFocusedKey = leftKey;
		}
	}

	/**
	 * Exits the loop only on a row other than the focused key's, moving to the row above or
	 * wrapping to the last row, so it relies on callers invoking it only when the keyboard has
	 * more than one row.
	 */
	private void focusUp() {
		Row upperRow = mFocusedKey.getParentRow();

		while (upperRow == null || upperRow == mFocusedKey.getParentRow()) {

			if (upperRow != null) {
				upperRow = upperRow.getTopRow();
			}
			else {
				upperRow = getRowLast();
				if (upperRow == null) break;
			}
		}

		if (upperRow != null) {
			mFocusedKey = findClosestKeyOnRow(mFocusedKey, upperRow);
		}
	}

	/**
	 * Mirror of focusLeft: walks right links past disabled or hidden keys and wraps from the row's
	 * last key to its first.
	 */
	private void focusRight() {
		Key rightKey = mFocusedKey.getRightKey();

		while (rightKey != mFocusedKey && (rightKey == null || !rightKey.isEnabled() || !rightKey.isVisible())) {
			if (rightKey != null) {
				rightKey = rightKey.getRightKey();
			}
			else {
				rightKey = mFocusedKey.getParentRow().getKeyFirst();
				if (rightKey == null) break;
			}
		}

		if (rightKey != null) {
			mFocusedKey = rightKey;
		}
	}

	/**
	 * Mirror of focusUp, moving to the row below or wrapping to the first row, with the same
	 * more-than-one-row requirement on callers.
	 */
	private void focusDown() {
		Row lowerRow = mFocusedKey.getParentRow();

		while (lowerRow == null || lowerRow == mFocusedKey.getParentRow()) {
			if (lowerRow != null) {
				lowerRow = lowerRow.getBottomRow();
			}
			else {
				lowerRow = getRowFirst();
				if (lowerRow == null) break;
			}
		}

		if (lowerRow != null) {
			mFocusedKey = findClosestKeyOnRow(mFocusedKey, lowerRow);
		}
	}
	
	/**
	 * Passes the last released auto-checkable key, so pressing a different key unchecks it.
	 */
	public void onKeyPressed(Key key) {
		if (key != null) key.onPressed(mLastAutoCheckableKey);
	}
	
	/**
	 * The order matters: onReleased compares against the previous record before it is updated, so
	 * releasing the same auto-checkable key twice in a row checks it, while releasing any other
	 * key type clears the record.
	 */
	public void onKeyReleased(Key key) {
		if (key != null) {
			key.onReleased(mLastAutoCheckableKey);
			if (key.getType() == KEY_TYPE_AUTO_CHECKABLE) {
				mLastAutoCheckableKey = key;
			} else {
				mLastAutoCheckableKey = null;
			}
		}
	}
	
	/**
	 * Releases the focused key; with none focused, as while the keypad holds focus, nothing
	 * happens.
	 */
	public void onSelectReleased() {
		onKeyReleased(mFocusedKey);
	}
	
	//
	// HELPER METHODS
	//
	
	public CharSequence getLabel() {
		return mLabel;
	}
	public void setLabel(CharSequence label) {
		this.mLabel = label;
	}
	public LayoutType getType() {
		return mType;
	}
	public void setType(LayoutType type) {
		this.mType = type;
	}
	
	public Drawable getDefaultKeyBackground() {
		return mDefaultKeyBackground;
	}
	
	public void setDefaultKeyBackground(Drawable defaultKeyBackground) {
		mDefaultKeyBackground = defaultKeyBackground;
	}
	
	public ColorStateList getDefaultKeyLabelColor() {
		return mDefaultKeyLabelColor;
	}
	
	public void setDefaultKeyLabelColor(ColorStateList c) {
		mDefaultKeyLabelColor = c;
	}
	
	public int getDefaultKeyHorizontalGap() {
		return mDefaultKeyHorizontalGap;
	}
	
	public void setDefaultKeyHorizontalGap(int defaultKeyHorizontalGap) {
		mDefaultKeyHorizontalGap = defaultKeyHorizontalGap;
	}
	
	public int getDefaultRowVerticalGap() {
		return mDefaultRowVerticalGap;
	}
	
	public void setDefaultRowVerticalGap(int defaultRowVerticalGap) {
		mDefaultRowVerticalGap = defaultRowVerticalGap;
	}
	
	public int getDefaultKeyWidth() {
		return mDefaultKeyWidth;
	}
	
	public void setDefaultKeyWidth(int defaultKeyWidth) {
		mDefaultKeyWidth = defaultKeyWidth;
	}

	public int getDefaultKeyHeight() {
		return mDefaultKeyHeight;
	}

	public void setDefaultKeyHeight(int defaultKeyHeight) {
		mDefaultKeyHeight = defaultKeyHeight;
	}
	
	public Typeface getDefaultFontTypeface() {
		return mDefaultFontTypeface;
	}

	public void setDefaultFontTypeface(Typeface defaultFontTypeface) {
		mDefaultFontTypeface = defaultFontTypeface;
	}

	public int getDisplayWidth() {
		return mDisplayWidth;
	}
	
	public void setDisplayWidth(int displayWidth) {
		mDisplayWidth = displayWidth;
	}
	
	public int getDisplayHeight() {
		return mDisplayHeight;
	}
	
	public void setDisplayHeight(int displayHeight) {
		mDisplayHeight = displayHeight;
	}

	public int getKeyboardMode() {
		return mKeyboardMode;
	}

	public void setKeyboardMode(int keyboardMode) {
		this.mKeyboardMode = keyboardMode;
	}

	public boolean isWrapFocus() {
		return mWrapFocus;
	}

	public void setWrapFocus(boolean wrapFocus) {
		this.mWrapFocus = wrapFocus;
	}
	
	public boolean isFocusOnHighlight() {
		return mFocusOnHighlight;
	}	

	public void setFocusOnHighlight(boolean focusOnHighlight) {
		this.mFocusOnHighlight = focusOnHighlight;
	}

	public Drawable getBackground() {
		return mBackground;
	}

	public void setBackground(Drawable background) {
		this.mBackground = background;
	}
	
	public int getPaddingLeft() {
		return mPaddingLeft;
	}

	public void setPaddingLeft(int paddingLeft) {
		this.mPaddingLeft = paddingLeft;
	}

	public int getPaddingTop() {
		return mPaddingTop;
	}

	public void setPaddingTop(int paddingTop) {
		this.mPaddingTop = paddingTop;
	}

	public int getPaddingRight() {
		return mPaddingRight;
	}

	public void setPaddingRight(int paddingRight) {
		this.mPaddingRight = paddingRight;
	}

	public int getPaddingBottom() {
		return mPaddingBottom;
	}

	public void setPaddingBottom(int paddingBottom) {
		this.mPaddingBottom = paddingBottom;
	}

	public Key getFocusedKey() {
		return mFocusedKey;
	}

	/**
	 * Unfocuses the current key, or, if none is focused, tells the keypad it lost focus without a
	 * direction change, then focuses the given key, which must not be null.
	 */
	public void setFocusedKey(Key focusedKey) {
		if (mFocusedKey != null) {
			mFocusedKey.onFocusChanged(false);
		}
		else if (mCustomKeypad != null) {
			mCustomKeypad.onFocusLost(FocusDirection.FOCUS_NO_CHANGE);
		}
		this.mFocusedKey = focusedKey;
		this.mFocusedKey.onFocusChanged(true);
	}
	
	public Key getInitialFocus() {
		return mInitialFocus;
	}

	public void setInitialFocus(Key initialFocus) {
		this.mInitialFocus = initialFocus;
	}

	/**
	 * Returns true only when the stored flag actually changed.
	 */
	public boolean setShifted(boolean shifted) {
		boolean changed = false;
		
		if (mShifted != shifted) {
			changed = true;
			mShifted = shifted;
		}
		
		return changed;
	}
	
	public boolean isShifted() {
		return mShifted;
	}
	
	/**
	 * Returns the key whose shortcuts attribute named this KeyEvent code, or null; when several
	 * keys name the same code the last parsed wins.
	 */
	public Key getKeyForShortcut(int keyCode) {
		return mShortcutKeys.get(keyCode, null);
	}
	
	/**
	 * Only keys with exactly one code were indexed, so a multi-code key is not found by any of its
	 * codes.
	 */
	public Key getKeyForCode(int code) {
		return mCodesToKeys.get(code, null);
	}
	
	public HeaderFooter getHeader() {
		return mHeader;
	}

	public void setHeader(HeaderFooter header) {
		this.mHeader = header;
	}

	public HeaderFooter getFooter() {
		return mFooter;
	}

	public void setFooter(HeaderFooter footer) {
		this.mFooter = footer;
	}

	public AbstractKeypad getCustomKeypad() {
		return mCustomKeypad;
	}

	public void setCustomKeypad(AbstractKeypad customKeypad) {
		this.mCustomKeypad = customKeypad;
	}
	
	/**
	 * Re-enables, shows, unchecks, releases and unfocuses every key, keeping labels, then
	 * refocuses the initial key or hands focus to the keypad.
	 */
	public void resetKeysState() {
		for (Row r : this) {
			for (Key k : r) {
				k.resetState();
			}
		}
		
		setInitialFocus();
	}
	
	/**
	 * The header's input field takes priority over the footer's; -1 when neither area has one or
	 * no count was set.
	 */
	public int getInputCharCount() {
		int charCount = -1;
		
		if (mHeader != null && mHeader.mInputField != null) {
			charCount = mHeader.mInputField.mCharCount;
		}
		else if (mFooter != null && mFooter.mInputField != null) {
			charCount = mFooter.mInputField.mCharCount;
		}
		
		return charCount;
	}
	
	/**
	 * Holds the view weakly; this must be called before getParentView, which returns null once the
	 * view has been collected.
	 */
	public void setParentView(AmazonKeyboardView parentView) {
		mParentView = new WeakReference<>(parentView);
	}
	
	public AmazonKeyboardView getParentView() {
		return mParentView.get();
	}
}
