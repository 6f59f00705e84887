package com.telteto.android.dto;

/**
 * One push box row; isread uses 1 for unread and 0 for read, matching PushBoxDB.
 */
public class PushDto extends BaseBean {

	public static final String PUSH_TYPE_UPDATE = "P1";
	public static final String PUSH_TYPE_NEWS   = "P2";
	public static final String PUSH_TYPE_COUPON = "P3";

	public int id;
	public String contentNo;
	public String title;
	public String message;
	/**
	 * Stored as an integer; the purge compares it to the value from
	 * DateFormatUtil.getTodayAgoWeeks.
	 */
	public long date;
	public int isread;
	public String landingUrl;
	public String imageUrl;
	public String pushType;
	/**
	 * Boxed; a null userNo is stored as SQL NULL and never matches the per-user listing.
	 */
	public Integer userNo;

	public String getContentNo() {
		return contentNo;
	}

	public long getDate() {
		return date;
	}

	public int getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getIsread() {
		return isread;
	}

	public String getLandingUrl() {
		return landingUrl;
	}

	public String getMessage() {
		return message;
	}

	public String getPushType() {
		return pushType;
	}

	public String getTitle() {
		return title;
	}

	public void setContentNo(String contentNo) {
		this.contentNo = contentNo;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public void setLandingUrl(String landingUrl) {
		this.landingUrl = landingUrl;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPushType(String pushType) {
		this.pushType = pushType;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getUserNo() {
		return userNo;
	}

	public void setUserNo(Integer userNo) {
		this.userNo = userNo;
	}

}
