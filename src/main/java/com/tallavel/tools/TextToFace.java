/*
 * Turns emoticon aliases in text into inline images. initData loads a string array whose lines
 * list a drawable name followed by its text aliases, fills the static lookup tables and compiles
 * one regex that matches any alias; replace then wraps every match in an ImageSpan. Instances act
 * as a TextWatcher for one EditText and re-run replace whenever its text changes. The static state
 * is shared by all instances, so initData must run before replace or any watcher fires.
 */
package com.tallavel.tools;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextToFace implements TextWatcher {
	/**
	 * Alternation of every alias; null until initData runs.
	 */
	private static Pattern mPattern;

	public static Map<String, Face> mFaces = new HashMap<String, Face>();
	public static List<String> mFaceNames = new ArrayList<String>();
	/**
	 * Maps alias text to a drawable resource id; replace uses it to look up each match.
	 */
	private static Map<String, Integer> mFaceTexts = new HashMap<String, Integer>();
	private static Context mContext;

	private EditText mEditText;
	/**
	 * Text snapshot from beforeTextChanged, compared in afterTextChanged.
	 */
	private String mBeforeText;

	/**
	 * Each line is split on single spaces: the first word names a drawable and the rest are
	 * aliases. For example, the line "smile :) :-)" maps both ":)" and ":-)" to the id of drawable
	 * "smile". Calling this again appends to mFaceNames a second time, and a repeated alias keeps
	 * the id from its last line.
	 */
	public static void initData(Context context, int resource) {
		mContext = context;
		Resources res = context.getResources();
		String pkgName = context.getPackageName();
		List<String> faceList = Arrays.asList(res
				.getStringArray(resource));

		for (String line : faceList) {
			String[] words = line.split(" ");
			String facename = words[0];
			// getIdentifier returns 0 when no such drawable exists.
			int iPhotoResID = context.getResources().getIdentifier(facename,
					"drawable", pkgName);
			mFaceNames.add(facename);
			Face face = new Face();
			face.mFacename = facename;
			for (int i = 1; i < words.length; i++) {
				mFaceTexts.put(words[i], iPhotoResID);

				// Set only inside the loop, so a line without aliases leaves mPhotoResID at 0.
				face.mPhotoResID = iPhotoResID;
				face.mfacetexts.add(words[i]);
			}

			mFaces.put(facename, face);
		}

		buildPattern();
	}

	/**
	 * Builds "(a|b|c)" from the quoted aliases by appending '|' after each and replacing the last
	 * one with ')'. Alternatives are tried in HashMap iteration order, so when one alias is a
	 * prefix of another, either may win. With no aliases the string becomes ")" and compile
	 * throws.
	 */
	private static void buildPattern() {
		StringBuilder patternString = new StringBuilder(
				mFaceTexts.size() * 3);

		patternString.append('(');
		for (String s : mFaceTexts.keySet()) {
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		patternString.replace(patternString.length() - 1,
				patternString.length(), ")");

		mPattern = Pattern
				.compile(patternString.toString());
	}

	/**
	 * Returns a new SpannableStringBuilder over the same characters, with an image span on each
	 * non-overlapping match. Null input gives an empty string.
	 */
	public static CharSequence replace(CharSequence text) {
		if (text == null)
			return "";

		SpannableStringBuilder builder = new SpannableStringBuilder(text);

		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			int resId = mFaceTexts.get(matcher.group());
			builder.setSpan(new ImageSpan(mContext, resId),
					matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return builder;
	}

	/**
	 * Returns the first alias of the face at that position in load order. Returns null when the
	 * position is out of range or the face has no aliases.
	 */
	public static String getFaceText(int position) {
		if (position >= 0 && position < mFaceNames.size()) {
			String facename = mFaceNames.get(position);
			if (facename != null) {
				Face face = mFaces.get(facename);
				if (face != null && face.mfacetexts.size() != 0)
					return face.mfacetexts.get(0);
			}
		}
		return null;
	}

	public void setEditText(EditText editText) {
		this.mEditText = editText;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only rewrites when the text really changed. If this watcher is attached to mEditText,
		// setText calls back into it; that second pass sees the same string as its snapshot and
		// stops, which prevents endless recursion.
		if (s != null && mBeforeText != null && mEditText != null
				&& s.toString().compareTo(mBeforeText) != 0) {
			// The cursor position is read first because setText resets the selection.
			int iCursor = mEditText.getSelectionStart();
			mEditText.setText(replace(s));
			mEditText.setSelection(iCursor);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		mBeforeText = s.toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
