/*
 * Static helpers that query PackageManager, system services and settings about installed apps,
 * device state and this app's own package, plus builders for settings and store Intents. Query
 * methods return plain values and use fallbacks ("" / null / false) when data is missing. The
 * Intent builders only construct Intents for callers to launch. arrInstalledPackage builds on
 * installedPackage; the other methods stand alone.
 */
package com.telteto.android.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;

public class PackageUtil {

	public static final String TAG = "PackageUtil";


	/**
	 * "_/" 로 구분된 패키지 중 처음으로 설치된 패키지명을 반환한다. 없으면 빈 문자열.
	 *
	 * @param context
	 * @param packages "_/" 로 구분된 패키지명 목록
	 * @return 설치된 패키지명
	 */
	public static String arrInstalledPackage(Context context, String packages) { // 입력 받은 패키지 설치여부를 파악


		// Example: "a.b_/c.d" splits into ["a.b","c.d"], and the first one found installed wins,
		// in listed order. If none is installed the result stays "". split takes a regex, but "_/"
		// holds no special characters.
		String[] pkgs = packages.split("_/");

		String currentInstPkg = "";
		for(int i = 0; i < pkgs.length; i++) {
			if(installedPackage(context, pkgs[i])){
				currentInstPkg = pkgs[i];
				break;
			}
		}
		return currentInstPkg;

	}

	/**
	 * 해당 패키지가 설치되어 있는지 확인한다.
	 *
	 * @param context
	 * @param target 패키지명
	 * @return 설치 여부
	 */
	public static boolean installedPackage(Context context, String target) { // 입력 받은 패키지 설치여부를 파악

		// An empty target returns before the package list is fetched.
		if("".equals(target)) {
			return false;
		}

		PackageManager manager = context.getPackageManager();
		// This flag also lists packages that were uninstalled but kept their data, so those count
		// as installed here. The full list is fetched again on every call, including once per
		// candidate from arrInstalledPackage.
		List<ApplicationInfo> applicationInfos = manager.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES);

		boolean result = false;
		for (ApplicationInfo applicationInfo : applicationInfos) {
			if(applicationInfo.packageName.equals(target)){
				result = true;
				break;
			}
		}
		return result;
	}

	public static boolean hasSmsService(Context context){
		// Asks whether any activity can view a fixed smsto: URI; with MATCH_DEFAULT_ONLY, only
		// activities that accept the default category count.
		Intent smsIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("smsto:##1114"));

		PackageManager manager = context.getPackageManager();
		List<ResolveInfo> infos = manager.queryIntentActivities(smsIntent,PackageManager.MATCH_DEFAULT_ONLY);

		if(infos.size() > 0){
			return true;
		}

		return false;
	}




	public static String getVersionName(Context context) { // 기입된 Context에 매칭되는 VersionName을 파악
		String version = "";

		try {
			// If NameNotFoundException is thrown, version keeps its initial "".
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return version;
	}

	public static boolean isLockScreen(Context context){
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// True while the keyguard restricts input, that is, while the lock screen is up.
		if(km.inKeyguardRestrictedInputMode()){
			return true;
		}
		return false;
	}

	public static boolean isBackground(Context context){
		String target = "";
		try {
			// Reads the top activity of the most recent task. Any failure, such as an empty task
			// list, leaves target as "", so the method then reports true.
			target = ((ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getPackageName();
		}catch (Exception e){

		}
		return !context.getPackageName().equalsIgnoreCase(target);
	}

	public static boolean isTopActivityCompare(Context context, String ...activities){
		if(activities == null){
			return false;
		}
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

		// The top activity of every running task is checked, not only the foreground one, so true
		// means one of the named classes tops some task. Names are full class names compared
		// ignoring case; an empty argument list gives false.
		List<ActivityManager.RunningTaskInfo> appList = am.getRunningTasks(Integer.MAX_VALUE);

		for(int i = 0; i < appList.size(); i++) {
			for(int j = 0; j < activities.length; j++) {
				if(appList.get(i).topActivity.getClassName().equalsIgnoreCase(activities[j])) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 이 앱에서 "LAUNCHER"로 설정된 런쳐 액티비티를 가져온다.
	 *
	 * @param context
	 * @return 런쳐 액티비티로 설정된 클래스 네임
	 */
	public static String getLauncherClassName(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Only launcher activities belonging to this app's package are matched; the first found is
		// returned, or null if there is none.
		final List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
		for (final ResolveInfo o : infos) {
			if (o.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
				return o.activityInfo.name;
			}
		}
		return null;
	}

	/**
	 * 데이터 절약모드 예외 설정 화면 Intent.
	 * @param packageName
	 * @return
	 */
	public static Intent getAppDataSaverSetting(String packageName) {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS);
		// The "package:" URI scopes the settings screen to a single app.
		intent.setData(Uri.parse("package:" + packageName));
		return intent;
	}

	/**
	 * 배터리 절약모드 설정 화면 Intent.
	 * @return
	 */
	public static Intent getAppBatterySetting() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_BATTERY_SAVER_SETTINGS);
		return intent;
	}


	public static Intent getAppSetting(String packageName){

		// Returns null for a null or empty name, so callers must check before starting the Intent.
		if(TextUtils.isEmpty(packageName)){
			return null;
		}

		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:"+packageName));

		return intent;
	}

	public static Intent getMarket(String packageName){

		if(TextUtils.isEmpty(packageName)){
			return null;
		}
		
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The market: scheme needs an installed store app to resolve.
		intent.setData(Uri.parse("market://details?id="+packageName));
		return intent;
	}

	public static boolean isLocationMode(Context context){
		int locationMode = 0;
		String locationProviders;

		// KitKat and later read LOCATION_MODE directly; a missing setting is printed and leaves
		// the mode at 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}

		}else{
			// Older versions derive a mode from the allowed-providers string, e.g. "gps,network"
			// gives HIGH_ACCURACY and "gps" gives SENSORS_ONLY.
			locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if (!TextUtils.isEmpty(locationProviders)) {
				if (locationProviders.contains(LocationManager.GPS_PROVIDER) && locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
					locationMode = Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
				} else if (locationProviders.contains(LocationManager.GPS_PROVIDER)) {
					locationMode = Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
				} else if (locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
					locationMode = Settings.Secure.LOCATION_MODE_BATTERY_SAVING;
				}
			}
		}

		// Any nonzero mode counts as enabled, since LOCATION_MODE_OFF is 0.
		return locationMode > 0;

	}



}
