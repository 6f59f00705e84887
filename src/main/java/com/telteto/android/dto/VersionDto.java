package com.telteto.android.dto;

/**
 * App version data, with the intro image path, as sent by the server.
 */
public class VersionDto extends BaseBean {

	public String priority;
	public String version;
	public String introImagePath;
}
