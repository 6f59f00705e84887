/*
 * Static string helpers for null normalizing, partial URL encoding of Hangul and spaces, date
 * reformatting, lenient number parsing that falls back to 0, minute:second text, and tagging URLs
 * with a modification marker. Most parsers catch failures and return a default instead of
 * throwing. The two Pattern fields are shared state that encodeIfNeed overwrites on each call.
 */
package com.telteto.android.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	public static final String MODIFY_DATE_SAPERATOR = "_md::";

	public static Pattern hangulPattern = null;
	public static Pattern spacePattern = null;

	public static String checkNullString(String message) { // null 또는 "null" 문자열이면 빈 문자열로 반환

		// The comparison ignores case, so "NULL" also becomes "".
		return message == null || message.equalsIgnoreCase("null") ? "" : message;
	}


	public static String encodeIfNeed(String val){ // GET 방식으로 전송할때 체크해야 되는 것 한글과 스페이스바의 인식

		if (val == null || val.isEmpty()){
			return val;
		}

		// 유니코드 한글, 스페이스 패턴
		try{
			// The patterns are recompiled on every call and stored in static fields shared by all
			// callers.
			hangulPattern = Pattern.compile("[\\x{1100}-\\x{3163}|\\x{AC00}-\\x{D7A3}]");
			spacePattern = Pattern.compile("[\\x{0020}]");
		}catch (Exception e){
			e.printStackTrace();
		}

		// Space 를 %20 으로 치환
		Matcher m = spacePattern.matcher(val);
		// The matcher scans the original string while val is rewritten. String.replace swaps every
		// occurrence at once, so later matches of the same character change nothing.
		while(m.find()) {
			try {
				String temp = m.group();
				val = val.replace(temp, "%20");
			}catch (Exception e){

			}
		}


		// 한글은 URLEncoding 을 해준다.
		Matcher matcher = hangulPattern.matcher(val);
		while(matcher.find()) {
			try {
				String temp = matcher.group();
				// Each Hangul character becomes its UTF-8 percent escapes; together with the space
				// step, "가 b" becomes "%EA%B0%80%20b".
				val = val.replace(temp, URLEncoder.encode(temp, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
		}


		return val;
	}



	public static String convertDateWithFormat(String value, String strFormat) { // 날짜 포멧을 맞추는 작업


		if(null == strFormat || strFormat.isEmpty()){
			// A null or empty format falls back to dotted year, month, day output.
			strFormat = "yyyy.MM.dd";
		}

		// Input must look like "2020-01-02 13:04:05", with a 24-hour hour. If parsing fails, the
		// result is "".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String resultString = "";
		try {

			Date date = dateFormat.parse(value);

			SimpleDateFormat convFormat = new SimpleDateFormat(strFormat);
			resultString = convFormat.format(date);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return resultString;
	}




	public static int returnNumbersOnly(String val) { // 숫자만 파악하는 인트형 메서드
		int returnInt = 0;

		try {
			// Keeps digits only, so "a-12,3" gives 123 and any sign is lost. No digits, too many
			// digits for an int, or null input all throw, and the catch leaves 0.
			String onlyNumber = val.replaceAll("[^0-9]", "");
			returnInt = Integer.valueOf(onlyNumber);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnInt;
	}

	public static int convertToInt(String number){

		int returnInt = 0;

		try{
			returnInt = Integer.valueOf(number);
		}catch (Exception e){
			e.printStackTrace();
		}

		return returnInt;
	}


	public static float convertToFloat(String float_string){

		float returnFloat = 0;

		try{

			// Strips "점" before parsing, so "4.5점" gives 4.5; surrounding spaces are tolerated by
			// the float parser.
			float_string = float_string.replace("점","");  // ex) 1 점 제거

			returnFloat =  Float.valueOf(float_string);
		}catch (Exception e){
			e.printStackTrace();
		}

		return returnFloat;
	}

	public static String convertSecondStringToTimeText(long duration){

		String returnString = "";
		if(duration == 0){
			return "00 : 00";
		}

		try{
			int intRealDuration = (int)duration;

			// Example: 3725 gives 1 hour and 125 seconds left, then 2 minutes and 5 seconds, so
			// "02 : 05". Hours are dropped, so 3725 shows the same as 125.
			int intTotalHour = intRealDuration/3600;
			int intRemainSecond = intRealDuration - (intTotalHour)*3600;

			int intTotalMinute = intRemainSecond/60;
			intRemainSecond = intRemainSecond - (intTotalMinute)*60;

			// 시간은 표시하지 않고 "분 : 초" 형태로 만든다.
			String returnStringMinute = "00 : ";

			// Zero minutes keep the "00 : " prefix.
			if(intTotalMinute > 0){
				returnStringMinute = "" + (intTotalMinute < 10 ? "0"+intTotalMinute : ""+intTotalMinute);
				returnStringMinute += " : ";
			}

			returnString = returnStringMinute;

			if(returnStringMinute.length() > 0){
				returnString += intRemainSecond < 10 ? "0"+intRemainSecond : ""+intRemainSecond;
			}else{
				returnString += intRemainSecond;
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		return returnString;
	}

	/**
	 * 현재 시간을 yyyy-MM-dd HH:mm:ss 으로 반환한다.
	 */
	public static String getNowDate() {
		// Uses the device time zone; Locale.KOREA only affects formatting symbols.
		SimpleDateFormat sdfTimeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
		return sdfTimeStamp.format(new Date());
	}
	
	public static String getUrlContainModifyDate(String url, String modifyDate) {
		if(modifyDate == null || modifyDate.isEmpty()) {
			return url;
		}
		
		// For example, "x.png" with "7" becomes "x.png_md::7"; a null or empty modifyDate leaves
		// the url unchanged.
		return url + MODIFY_DATE_SAPERATOR + modifyDate;
	}
	
	public static String getUrlWithoutModifyDate(String url) {
		
		if(url == null || url.isEmpty()) {
			return "";
		}
		
		// Keeps the text before the first separator, so "x.png_md::7" gives "x.png", and a URL
		// without the separator comes back whole.
		return url.split(MODIFY_DATE_SAPERATOR)[0];
	}
}
