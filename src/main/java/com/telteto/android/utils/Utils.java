/*
 * Groups unrelated static helpers used across the app: file and cache deletion, unit conversion,
 * bitmap scaling to the screen, dialog and intent builders, a splash image downloader, process
 * checks and a persisted device identifier. getNewUUID and downloadSpashImage read or write
 * TeltetoPreferenceManager. createScaledBitmap and getBitmapFromFile depend on getScreenWidth.
 * getNewUUID depends on isValidUuid and randomString.
 */
package com.telteto.android.utils;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.telteto.android.R;
import com.telteto.android.config.TeltetoPreferenceManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class Utils {
	
    public static boolean deleteRecursive(File fileOrDirectory) {
        // Works depth-first: all children are deleted before the directory itself, since a
        // non-empty directory cannot be deleted. The first child that fails stops the walk and
        // returns false, leaving the rest in place. Null, or a path that does not exist, returns
        // false.
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
				if (!deleteRecursive(new File(fileOrDirectory, child))){
					return false;
				}
			}
            return fileOrDirectory.delete();
        }
        if (fileOrDirectory != null && fileOrDirectory.isFile()){
        	return fileOrDirectory.delete();
        }
        return false;
    }
    
    public static int convertDPtoPX(Context context, float dp_val) {
		// The result is truncated, not rounded: 10dp at density 2.75 is 27.5 and returns 27.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp_val, context.getResources().getDisplayMetrics());
	}
	
	
	public static String randomString(final int length) {
		StringBuilder buff = new StringBuilder();
		Random rdm = new Random();
		String values = "abcdefghijklmnopqrstuvwxyz1234567890";

		// nextFloat() is in [0, 1), so the index runs from 0 to just under 36 and the cast always
		// gives a valid position. A length of zero or less returns "".
		while (buff.length() < length){
	         float index = rdm.nextFloat() * values.length();
	         buff.append(values.charAt((int)index));
		}

		return buff.toString();
	}
	
	public static boolean isValidUuid(String uuid) {
		// Requires exactly 32 characters, the length getNewUUID produces, and rejects any value
		// that contains the text "null".
		if (TextUtils.isEmpty(uuid) || (uuid.length() != 32) || uuid.contains("null")) {
			return false;
		}
		return true;
	}
	
	public static Bitmap createScaledBitmap(final Context ctx, Bitmap bitmap) {
		int width = getScreenWidth(ctx.getApplicationContext());
		// Scales by the shorter screen side over 1080. On a 1440-pixel side the factor is 1.333,
		// so a 900x600 bitmap becomes 1200x800. The result is a new bitmap and the input is not
		// recycled.
		float calcWidth = ((float)width/(float)1080);	
		int thumWidth = (int)((float)bitmap.getWidth() * calcWidth);
		int thumHeight = (int)((float)bitmap.getHeight() * calcWidth);
		return Bitmap.createScaledBitmap(bitmap, thumWidth, thumHeight, true);
	}
	
	/** Cache 메모리 삭제 **/
	public static boolean deleteCache(Context context) {
		// Deletes the internal cache directory, then the external one. The results of
		// deleteRecursive are ignored, so a partial deletion still returns true.
		// getExternalCacheDir() can return null, which deleteRecursive treats as false.
		try {
			File dir = context.getCacheDir();
			deleteRecursive(dir);
			File dirExternal = null;
			dirExternal = context.getExternalCacheDir();
			deleteRecursive(dirExternal);
			return true;
		} catch (Exception e) {
		} catch (Throwable e) {
			return true;
		}
		return false;
	}
	
    public static void downloadSpashImage(Context context, String imgUrl) {
		InputStream in = null;
		OutputStream out = null;
		try {
			URL url = new URL(imgUrl);
			URLConnection urlConn = url.openConnection();
			urlConn.connect();
	 
			in = new BufferedInputStream(url.openStream(), 8192);
			File folder = new File(context.getFilesDir(), "splashDir");
			if (!folder.exists()) {
				folder.mkdir();
			}
			
			// The file name is the last path segment of the URL. If it is empty or has no dot, a
			// timestamp name ending in ".png" is used instead.
			String fileName = imgUrl.substring( imgUrl.lastIndexOf('/') + 1, imgUrl.length());
			if (TextUtils.isEmpty(fileName) || !fileName.contains(".") || fileName.contains("/")) {
				fileName = DateFormatUtil.format("yyyyMMddhhmmss", Calendar.getInstance()) + ".png";
			}
			String path = folder.getPath() + "/" + fileName;
			
			out = new FileOutputStream(path);
		 
			byte data[] = new byte[1024];
			int count;
			while ((count = in.read(data)) != -1){
			    out.write(data, 0, count);
			}
		 
			out.flush();
			out.close();
			in.close();
			
			// The preferences are written only after the whole file is copied and closed, so the
			// stored path points at a complete file.
			TeltetoPreferenceManager.setSplashUrl(context, imgUrl);
			TeltetoPreferenceManager.setSplashImagePath(context, path);
			
			
			
			// Removes every other file in the folder, so only the newest splash image is kept.
			if (folder.exists() && folder.isDirectory()) {
				for (File item : folder.listFiles()) {
					if (!item.getName().equals(fileName)) {
						item.delete();
					}
				}
			}
	 
		} catch (Exception e) {
			// On any failure the stored splash URL is cleared, but the stored image path is left
			// unchanged.
			TeltetoPreferenceManager.setSplashUrl(context, "");
		} finally {
			// On the success path the streams are already closed; closing again does no harm, and
			// any failure here is ignored.
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	 
	}
	
	public static AlertDialog.Builder getAlertDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// API 14 and above gets the device default dark theme; older versions keep the builder
		// created first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(context,
					AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		}
		return builder;
	}
	
	public static AlertDialog.Builder getAlertDialogLight(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(context,
					AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		return builder;
	}
	
	public static Intent getAppSetting(String pkg) {
		// Returns null for an empty package name, so callers must check before starting the
		// intent.
		if (TextUtils.isEmpty(pkg)) {
			return null;
		}
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.parse("package:" + pkg);
		intent.setData(uri);
		return intent;
	}
	
	public static Bitmap getBitmapFromFile(Context context, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// Only screens denser than xxhdpi get the screen-based rescale; all others get the bitmap
		// as decoded.
		if (context.getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH) {
			return createScaledBitmap(context, bitmap);
		}
		return bitmap;
	}
	
	public static int getScreenWidth(Context ctx) {
		WindowManager w = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		int screenWidth = d.getWidth();
		int screenHeight = d.getHeight();
		// Returns the smaller dimension, so the value is the same in portrait and landscape.
		if (screenWidth <= screenHeight) {
			return screenWidth;
		}
		return screenHeight;
	}
	
	public static Dialog getCustomProgressDialog(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View inflateView = inflater.inflate(R.layout.view_progress_mini, null);

		Dialog progressDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		progressDialog.setContentView(inflateView);
		// The dialog is not cancelable, so the back key will not close it and the caller must call
		// dismiss().
		progressDialog.setCancelable(false);

		return progressDialog;
	}

	public static Intent getMarket(String pkg) {
		if (TextUtils.isEmpty(pkg)) {
			return null;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("market://details?id=" + pkg);
		intent.setData(uri);
		return intent;
	}

	/** 금액 문자열에 천 단위 콤마를 붙인다 (최대 두 개) **/
	public static String getMonyCommaFormat(String money) {
		// Null or empty gives "0", and lengths 1 to 3 are unchanged. Example: "1234567" has length
		// 7, so it becomes "1" + "," + "234" + "," + "567" = "1,234,567". At most two commas are
		// added.
		if (TextUtils.isEmpty(money)) {
			return "0";
		}
		if (money.length() > 3 && money.length() < 7) {
			money = money.substring(0, money.length() - 3) + "," + money.substring(money.length() - 3);
		} else if (money.length() > 6) {
			money = money.substring(0, money.length() - 6) + "," + money.substring(money.length() - 6, money.length() - 3) + ","
					+ money.substring(money.length() - 3);
		}
		return money;
	}

	
	public static ProgressDialog getProgressDialog(Context context) {
		ProgressDialog pd = new ProgressDialog(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			pd = new ProgressDialog(context,
					AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		return pd;
	}
	
	/**
	 * 앱의 프로세스 혹은 태스크가 실행 중인가?
	 */
	public static boolean isRunningApplication(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String packName = context.getPackageName();
		// From API 21 up, a process whose name equals the package name counts as running. Below
		// that, the top activity of up to 100 tasks is checked.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
			List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo process : processInfos) {
				if (process.processName.equals(packName)) {
					return true;
				}
			}
		} else {
			List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(100);
			for (ActivityManager.RunningTaskInfo task : taskInfos) {
				if (task.topActivity.getPackageName().equals(packName)) {
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * Topactivity에 현재 패키지가 있는지 검사 하여 앱의 포그라운드 상태를 확인 한다.
	 */
	public static boolean isTopActivity(Context context) {

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();

		activityManager.getRunningAppProcesses();

		String topPackageName = "";
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
			List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo process : procList) {
				// Takes the first process marked IMPORTANCE_FOREGROUND and compares its name with
				// the package name.
				if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					topPackageName = process.processName;
					break;
				}
			}
		} else {
			ActivityManager.RunningTaskInfo info = activityManager.getRunningTasks(1).get(0);
			ComponentName componentName = info.topActivity;
			topPackageName = componentName.getPackageName();
		}

		return packageName.equals(topPackageName);
	}

	
	/**
	 * uuid 생성 출력 uuid으로 구분자가 '-" 이 들어가는 것으로 분석이 되어 공백으로 처리 한다. 가능한한
	 * 최대한의 짧은 문자열을 유지 하기 위해서다.
	 */
	public static String getNewUUID() {
		// null이거나 uuid 파싱에 실패하면 새로이 생성
		String UUID = TeltetoPreferenceManager.getInstance().getUUID() ;
		
		// A stored value that fails isValidUuid is replaced by a random UUID with its dashes
		// removed, which is 32 hex characters; randomString(32) is the fallback. The new value is
		// saved. A valid stored value is only lowercased and is not saved again.
		if (!isValidUuid(UUID)) {
			UUID = java.util.UUID.randomUUID().toString().replace("-", "");
			if (!isValidUuid(UUID)) {
				UUID = randomString(32);
			}
			UUID = UUID.toLowerCase();
			UUID = UUID.replace("-", "");
			TeltetoPreferenceManager.getInstance().setUUID(UUID);
		} else {
			UUID = UUID.toLowerCase();
			UUID = UUID.replace("-", "");
		}
		return UUID;
	}
	
	public static int parseInt(String val) {
		int ret = 0;
		try {
			// Null or empty returns 0 without throwing. Text that is not a number, or is outside
			// int range such as "2147483648", is caught and also returns 0.
			if (TextUtils.isEmpty(val)) {
				return 0;
			}
			ret = Integer.parseInt(val);
		} catch (NumberFormatException e) {
			CustomLog.d("parseInt NumberFormatException caught value is =" + val);
		}
		
		return ret;
	}
	
	public static boolean isNetworkConnected(Context context) {
		return com.telteto.android.network.NetworkUtil.isNetworkConnected(context);
	}
	
	/**
	 * Pixel 값을 DPI 로 컨버팅
	 */
	public static int pixelToDip(Context _context, int _pixel) {

	    Resources r = _context.getResources();

	    // Truncates: 100 px at density 3.0 is 33.3 and returns 33.
	    float dip = _pixel / r.getDisplayMetrics().density;

	    return (int) dip;

	}

}
