package com.telteto.android.dto;

/**
 * Login response; userNo is boxed so a missing value stays null.
 */
public class LoginDto extends BaseBean {
	
	public String token;
	public String refresh_token;
	public Integer userNo;
	public boolean isOk;
	
	
	public String getToken() {
		return token;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public String getRefresh_token() {
		return refresh_token;
	}
	
	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}
	
	public Integer getUserNo() {
		return userNo;
	}
	
	public void setUserNo(Integer userNo) {
		this.userNo = userNo;
	}
	
	public boolean isOk() {
		return isOk;
	}
	
	public void setOk(boolean isOk) {
		this.isOk = isOk;
	}

}
