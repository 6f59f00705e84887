package com.telteto.android;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.telteto.android";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "real";
    public static final int VERSION_CODE = 272;
    public static final String VERSION_NAME = "2.7.2";
    public static final String API_SERVER = "https://shop.example:49080";
    public static final String WEB_SERVER = "https://www.shop.example";
}
