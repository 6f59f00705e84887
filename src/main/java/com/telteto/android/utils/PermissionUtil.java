/*
 * Checks whether four fixed runtime permissions are granted. Each has*Granted method returns true
 * below API 23, where permissions are granted at install time. From API 23 on, it asks
 * ContextCompat through checkSelfPermission. The constants alias the Manifest permission strings
 * these checks use.
 */
package com.telteto.android.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class PermissionUtil {

	public static final String CALL_PHONE 		= Manifest.permission.CALL_PHONE;			// 전화
	public static final String LOCATION_FINE 	= Manifest.permission.ACCESS_FINE_LOCATION; // 위치
	public static final String READ_CONTACTS 	= Manifest.permission.READ_CONTACTS; 	// 연락처
	public static final String WRITE_STORAGE 	= Manifest.permission.WRITE_EXTERNAL_STORAGE; // 저장소


//----------------------------------------------------------------------------//
//--									Permission								  --//
//----------------------------------------------------------------------------//

	/**
	 * 런타임 권한 체크가 필요한 안드로이드 버전인지 확인
	 */
	public static boolean isVersionMarshmallow() {
		// API 23 is the first level with runtime permission grants.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * 해당 권한 사용이 가능하지 체크
	 */
	public static boolean checkSelfPermission(Context context, String permission) {
		// Any result other than PERMISSION_GRANTED, i.e. denied, is reported as false.
		if(ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean hasContactsGranted(Context context) { // 연락처 접근 필요
		// The version gate keeps runtime checks off older devices, where the answer is always
		// granted.
		if(isVersionMarshmallow()) {
			return checkSelfPermission(context, READ_CONTACTS);
		} else {
			return true;
		}
	}

	public static boolean hasLocationGranted(Context context) {	// 위치정보 필요
		if(isVersionMarshmallow()) {
			return checkSelfPermission(context, LOCATION_FINE);
		} else {
			return true;
		}
	}

	public static boolean hasPhoneGranted(Context context) {	// 전화 권한 필요
		if(isVersionMarshmallow()) {
			return checkSelfPermission(context, CALL_PHONE);
		} else {
			return true;
		}
	}

	public static boolean hasStorageGranted(Context context) {	// 스토리지 정보 필요
		if(isVersionMarshmallow()) {
			return checkSelfPermission(context, WRITE_STORAGE);
		} else {
			return true;
		}
	}

}
