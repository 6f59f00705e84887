package com.telteto.android.dto;

import com.telteto.android.config.GlobalAppDefine;

/**
 * Sign-up pages opened in JoinActivity, each with its web URL and screen title.
 */
public enum eJoinType {

	SIGN_UP(GlobalAppDefine.URL_WEB_SIGN_UP, "회원가입"),
	/**
	 * Shares the general sign-up title, and only the URL differs.
	 */
	APPLE_SING_UP(GlobalAppDefine.URL_WEB_SIGN_UP_APPLE, "회원가입"),
	MEMBER_CONVERSION(GlobalAppDefine.URL_WEB_MEMBER_CONVERSION, "일반회원 전환");

	public final String url;
	public final String title;

	eJoinType(String url, String title) {
		this.url = url;
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}
}
