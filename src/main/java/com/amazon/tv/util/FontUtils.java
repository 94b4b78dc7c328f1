package com.amazon.tv.util;

import android.graphics.Typeface;

/**
 * Typefaces by font type. A font id is the ordinal of its {@link FontType}, as the font
 * attribute of the keyboard definitions gives it.
 */
public class FontUtils {

    public enum FontType {
        HelveticaNeueLight("sans-serif-light", Typeface.NORMAL),
        HelveticaNeueRoman("sans-serif", Typeface.NORMAL),
        HelveticaNeueMedium("sans-serif-medium", Typeface.NORMAL),
        HelveticaNeueBold("sans-serif", Typeface.BOLD),
        HelveticaNeueBoldItalic("sans-serif", Typeface.BOLD_ITALIC);

        private final String mFamily;
        private final int mStyle;

        FontType(String family, int style) {
            mFamily = family;
            mStyle = style;
        }
    }

    public static Typeface getTypeface(FontType type) {
        return Typeface.create(type.mFamily, type.mStyle);
    }

    /**
     * Returns the typeface for the font id, or the default typeface for an unknown id.
     */
    public static Typeface getTypeface(int fontId) {
        final FontType[] types = FontType.values();
        return (fontId >= 0 && fontId < types.length) ? getTypeface(types[fontId]) : Typeface.DEFAULT;
    }
}
