/*
 * Holds shared Android InputFilter instances. Each one tests an inserted chunk against a
 * character-class regex and either accepts it unchanged by returning null or drops the whole chunk
 * by returning "". The regex is matched against the full source rather than only the start..end
 * slice, and the pattern is compiled again on every edit.
 */
package com.telteto.android.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public class InputFilterUtils {

	// 특정 텍스트만 입력받기
	public static InputFilter filterAlpha = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

			Pattern ps = Pattern.compile("^[a-zA-Z]+$");
			if(!ps.matcher(source).matches()) {
				return "";
			}

			return null;
		}
	};
	
	public static InputFilter filterAlphaNum = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

			// With *, an empty source matches and is accepted as is.
			Pattern ps = Pattern.compile("^[a-zA-Z0-9]*$");
			if(!ps.matcher(source).matches()) {
				return "";
			}

			return null;
		}
	};
	
	public static InputFilter filterKor = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

			// The two ranges cover Hangul compatibility jamo and precomposed Hangul syllables.
			Pattern ps = Pattern.compile("^[\u3131-\u3163\uac00-\ud7a3]*$");
			if(!ps.matcher(source).matches()) {
				return "";
			}

			return null;
		}
	};

	public static InputFilter filterKorAlpha = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

			Pattern ps = Pattern.compile("^[\u3131-\u3163\uac00-\ud7a3a-zA-Z]*$");
			if(!ps.matcher(source).matches()) {
				return "";
			}

			return null;
		}
	};


	public static InputFilter filterAlphaNumSymbol = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

			// 한글로만 이루어진 입력은 막는다.
			Pattern ps = Pattern.compile("^[\u3131-\u3163\uac00-\ud7a3]*$");
			// The result is the reverse of the other filters: a chunk made only of Hangul, or an
			// empty one, is dropped, while any chunk holding another character, e.g. "a가", passes
			// whole.
			if(!ps.matcher(source).matches()) {
				return null;
			}else{
				return "";
			}
		}
	};
}
