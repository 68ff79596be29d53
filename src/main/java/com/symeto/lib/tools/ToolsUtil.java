/*
 * Static helpers: local date and month formatting and parsing, random strings from fixed
 * alphabets, and dp and sp conversions to pixels. Each date method builds a new SimpleDateFormat,
 * so no formatter is shared between threads, and Locale.US keeps the digits ASCII.
 */
package com.symeto.lib.tools;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class ToolsUtil {
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String UPPERCASE_AND_DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final String LETTERS_AND_DIGITS = UPPERCASE_AND_DIGITS + "abcdefghijklmnopqrstuvwxyz";
	private static final Random sRandom = new Random();

	/**
	 * Local time as "yyyy-MM-dd HH:mm:ss"; getDateFromLocal reads it back.
	 */
	public static String getLocalDateTime(Date date) {
		return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(date);
	}

	/**
	 * Returns null when the text is not in the format of getLocalDateTime.
	 */
	public static Date getDateFromLocal(String text) {
		try {
			// Parsing is lenient and reads only the leading text. Text after the seconds is
			// ignored, and an out-of-range field rolls over: for example, month 13 becomes January
			// of the next year.
			return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Local month as "yyyy-MM".
	 */
	public static String getLocalMonth(Date date) {
		return new SimpleDateFormat("yyyy-MM", Locale.US).format(date);
	}

	/**
	 * length random uppercase letters and digits.
	 */
	public static String getRandom(int length) {
		return getRandom(length, UPPERCASE_AND_DIGITS);
	}

	/**
	 * length random letters and digits.
	 */
	public static String getRandomPassword(int length) {
		return getRandom(length, LETTERS_AND_DIGITS);
	}

	/**
	 * Each of the length characters is picked uniformly from chars, which gives 36 or 62 choices.
	 * A length of zero or less gives an empty string.
	 */
	private static String getRandom(int length, String chars) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(sRandom.nextInt(chars.length())));
		}
		return sb.toString();
	}

	public static int convertDip2Pixel(Context context, int dip) {
		// For example, 10 dip at density 1.5 gives 15 pixels, rounded to the nearest whole pixel.
		return Math.round(dip * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Width in pixels of the widest text, measured at textSize in sp.
	 */
	public static int getMaxTextWidth(Context context, String[] texts, float textSize) {
		Paint paint = new Paint();
		// Sp is scaled by the user's font scale as well as by density. An empty array gives 0.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
				context.getResources().getDisplayMetrics()));
		float max = 0;
		for (String text : texts) {
			max = Math.max(max, paint.measureText(text));
		}
		return Math.round(max);
	}
}
