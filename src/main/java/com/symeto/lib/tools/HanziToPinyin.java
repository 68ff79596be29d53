/*
 * Turns text into a list of tokens. Each Han character becomes its own token carrying its
 * romanization, and other non-space characters are gathered into runs. One shared instance,
 * created on first use, holds the ICU transliterator. get keeps its working state in locals only.
 */
package com.symeto.lib.tools;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits text into tokens and gives each Han character its pinyin, without tone marks, through
 * ICU's Han-Latin transliteration.
 */
public class HanziToPinyin {
	private static HanziToPinyin sInstance;

	/**
	 * Latin-ASCII runs after Han-Latin and strips the accents, so tone marks never reach the
	 * target.
	 */
	private final Transliterator mTransliterator = Transliterator
			.getInstance("Han-Latin; Latin-ASCII");

	/**
	 * Synchronized so that two threads calling at first use still build only one instance.
	 */
	public static synchronized HanziToPinyin getInstance() {
		if (sInstance == null) {
			sInstance = new HanziToPinyin();
		}
		return sInstance;
	}

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;

		public int type;
		public String source;
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	/**
	 * One PINYIN token per Han character, for example "张三" gives zhang and san. Each run of
	 * other characters up to whitespace or a Han character is one LATIN token whose target is its
	 * source; whitespace only separates tokens.
	 */
	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		StringBuilder latin = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// Characters are tested one char at a time. The run in progress is flushed before each
			// Han character or space, so order is kept: for example, "ab 张c" gives ab, zhang, c.
			boolean han = Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
			if (!han && !Character.isWhitespace(c)) {
				latin.append(c);
				continue;
			}
			addLatin(tokens, latin);
			if (han) {
				String source = String.valueOf(c);
				tokens.add(new Token(Token.PINYIN, source, mTransliterator.transliterate(source)));
			}
		}
		// Flushes a run that reaches the end of the input. An empty input gives an empty list, and
		// a null input throws.
		addLatin(tokens, latin);
		return tokens;
	}

	private static void addLatin(ArrayList<Token> tokens, StringBuilder latin) {
		if (latin.length() > 0) {
			tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
			latin.setLength(0);
		}
	}
}
