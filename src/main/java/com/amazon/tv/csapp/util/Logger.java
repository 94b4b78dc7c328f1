/*
 * Wraps android.util.Log with one method set for each level (v, d, i, w, e). The tag comes from
 * the simple name of the source object's runtime class, or from a Class passed directly. Every
 * message first goes through replaceNewLine, and Log's return value is passed back.
 */
package com.amazon.tv.csapp.util;

import android.util.Log;

/**
 * Tracing module using Log 
 */
public class Logger {


	/**
	 * When a Class is passed, Java picks the more specific Class<?> overload where one exists, so
	 * the tag is that class's name rather than "Class".
	 */
	public static int v(Object source, String text) {
		return Log.v(source.getClass().getSimpleName(), replaceNewLine(text));
	}

	public static int v(Class<?> source, String text) {
		return Log.v(source.getSimpleName(), replaceNewLine(text));
	}

	public static int v(Object source, String text, Throwable tr) {
		return Log.v(source.getClass().getSimpleName(), replaceNewLine(text), tr);
	}

	public static int d(Object source, String text) {
		return Log.d(source.getClass().getSimpleName(), replaceNewLine(text));
	}

	public static int d(Class<?> source, String text) {
		return Log.d(source.getSimpleName(), replaceNewLine(text));
	}

	public static int d(Object source, String text, Throwable tr) {
		return Log.d(source.getClass().getSimpleName(), replaceNewLine(text), tr);
	}
	
	public static int i(Object source, String text) {
		return Log.i(source.getClass().getSimpleName(), replaceNewLine(text));
	}

	public static int i(Object source, String text, Throwable tr) {
		return Log.i(source.getClass().getSimpleName(), replaceNewLine(text), tr);
	}

	public static int i(Class<?> source, String text) {
		return Log.i(source.getSimpleName(), replaceNewLine(text));
	}
	
	public static int w(Object source, String text) {
		return Log.w(source.getClass().getSimpleName(), replaceNewLine(text));
	}

	public static int w(Object source, String text, Throwable tr) {
		return Log.w(source.getClass().getSimpleName(), replaceNewLine(text), tr);
	}

	public static int w(Class<?> source, String text) {
		return Log.w(source.getSimpleName(), replaceNewLine(text));
	}

	public static int e(Object source, String text) {
		return Log.e(source.getClass().getSimpleName(), replaceNewLine(text));
	}
	
	public static int e(Object source, String text, Throwable tr) {
		return Log.e(source.getClass().getSimpleName(), replaceNewLine(text), tr);
	}
	
	public static int e(Class<?> source, String text) {
		return Log.e(source.getSimpleName(), replaceNewLine(text));
	}

	private static String replaceNewLine(String message) {
		// A null message passes through unchanged. Otherwise every "\n" is removed, for example
		// "a\nb\n" becomes "ab", after a warning under the tag "Logger"; "\r" is left as it is.
		if (message != null && message.contains("\n")) {
			Log.w("Logger",
					"Ignoring Log message contains non-Alphanumeric character(s)");
			message = message.replaceAll("\n", "");
		}
		return message;
	}
}
