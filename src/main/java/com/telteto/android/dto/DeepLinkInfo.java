package com.telteto.android.dto;

import android.net.Uri;
import android.text.TextUtils;

import com.telteto.android.utils.CustomLog;
import com.telteto.android.utils.DeepLinkManager.eDeepLinkType;

import java.io.Serializable;

/**
 * Parsed deep link; built only when the URI names a known menu/sub pair.
 */
public class DeepLinkInfo implements Serializable{
	
	public static final String TAG = DeepLinkInfo.class.getSimpleName();
	
	public static final String HOST = "host";
	public static final String MENU = "menu";
	public static final String SUB = "sub";
	public static final String NEXTURL = "nextUrl";
	public static final String LOGINYN = "loginyn";
	public static final String SIGNUP_CODE = "signupcode";
	
	public static final String HOST_START = "start";
	public static final String HOST_DEEPLINK = "deeplink";
	public static final String HOST_EVENT = "event";


	public Uri originUri = Uri.EMPTY;
	
	public eDeepLinkType deepLinkType = eDeepLinkType.NONE;
	
	public boolean isRootHome;
	public boolean needLogin;
	
	public static DeepLinkInfo makeDeepLinkInfo(final String url, boolean isRootHome) {
		CustomLog.i("makeDeepLinkInfo() called. url : " + url);
		
		if(TextUtils.isEmpty(url)) {
			return null;
		}
		
		// Turns HTML-escaped "&amp;" back into "&" so query parameters split correctly.
		final Uri uri = Uri.parse(url.replaceAll("&amp;", "&"));
		return makeDeepLinkInfo(uri, isRootHome);
	}
	
	public static DeepLinkInfo makeDeepLinkInfo(final Uri uri, boolean isRootHome) {
		CustomLog.i("makeDeepLinkInfo() called. uri : " + uri);
		
		if (uri == null) {
			return null;
		}
		
		DeepLinkInfo info = null;
	
		// Opaque URIs such as mailto: have no host or query, so they yield null.
		if (uri.isHierarchical()) {
			String host = uri.getHost();
			
			// A missing host or the "start" host never produces a link info.
			if(!TextUtils.isEmpty(host) && !HOST_START.equalsIgnoreCase(host)) {
				
				String menu = uri.getQueryParameter(MENU);
				String sub = uri.getQueryParameter(SUB);
				String loginyn = uri.getQueryParameter(LOGINYN);
				
				// Unknown menu/sub pairs map to NONE, and the method then returns null.
				eDeepLinkType type = eDeepLinkType.fromString(menu, sub);
				
				if(type != eDeepLinkType.NONE) {
					info = new DeepLinkInfo();
					info.originUri = uri;
					info.isRootHome = isRootHome;
					info.deepLinkType = type;
					// Login is required only for loginyn "Y", any case; missing means no login.
					info.needLogin = "Y".equalsIgnoreCase(loginyn); 
				}
			}
		} else {
			CustomLog.d("makeDeepLinkInfo() isHierarchical : false");
		}
	
		return info;
	}

}
