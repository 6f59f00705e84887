/*
 * Persists app settings and login state in one private SharedPreferences file, reached through a
 * lazily created singleton whose constructor fills the static preferences field.
 * getInstance(Context) or the constructor must run before any other method. The static getters
 * such as getSplashUrl read that field directly and throw a NullPointerException while it is null.
 * The login name or ID, the password or token and the user token are encrypted with TripleDES
 * under ENCRYPT_KEY on write and decrypted on read. A decryption error yields an empty string.
 * Every setter writes through commit, so it blocks until the value is on disk.
 */
package com.telteto.android.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.telteto.android.utils.TripleDES;

import org.json.JSONObject;

public class TeltetoPreferenceManager {

    /**
     * All keys below share this single file, so two keys with the same string would overwrite each
     * other.
     */
    public static final String PREFERENCE_NAME = "SettingPref";

    public static final String KEY_IS_PUSH_SET = "IS_PUSH_SET";
    public static final String KEY_AUTO_LOGIN = "AUTO_LOGIN";
    public static final String KEY_IS_LOGIN = "IS_LOGIN";
    public static final String KEY_ID = "LOGIN_ID";
    public static final String KEY_PASSWD = "LOGIN_PASSWD";
    public static final String KEY_LOGIN_TYPE = "LOGIN_TYPE";
    /**
     * These two are stored as values under KEY_LOGIN_TYPE, not as keys of their own, and
     * setSaveLoginInfo matches them ignoring case.
     */
    public static final String KEY_LOGIN_TYPE_NATIVE = "LOGIN_TYPE_NATIVE";
    public static final String KEY_LOGIN_TYPE_SNS = "LOGIN_TYPE_SNS";
    public static final String KEY_SNS_NAME = "LOGIN_SNS_NAME";
    public static final String KEY_SNS_TOKEN = "LOGIN_SNS_TOKEN";
    public static final String KEY_IS_APP_PERMISSION_V2 = "KEY_IS_APP_PERMISSION_V2";
    public static final String KEY_IS_MARKETING_PUSH = "KEY_IS_MARKETING_PUSH";
    public static final String KEY_PUSH_REGISTID = "PUSH_REGIST_ID";
    public static final String KEY_UUID = "LOGIN_UUID";
    public static final String KEY_NEW_VERSION = "NEW_VERSION";
    public static final String KEY_SPLASH_IMG_PATH = "KEY_SPLASH_IMG_PATH";
    public static final String KEY_SPLASH_URL = "KEY_SPLASH_URL";
    public static final String APP_INIT = "APP_INIT";
    public static final String KEY_USER_TOKEN = "USER_TOKEN";
    public static final String KEY_USER_NO = "KEY_USER_NO";

    /**
     * Every encrypt and decrypt call in this class uses this key, so changing it means values
     * stored earlier no longer decrypt to their original text.
     */
    public static final String ENCRYPT_KEY = "ENCRYPT_KEY_PLACEHOLDER";

    /**
     * Stays null until the first instance is constructed, and every constructor call reassigns it;
     * all static and instance methods share it.
     */
    public static SharedPreferences preferences;

    public Context context;

    @SuppressLint("StaticFieldLeak")
    public static TeltetoPreferenceManager instance = null;

    /**
     * Returns null until getInstance(Context) has run; calling the constructor directly does not
     * set instance.
     */
    public static TeltetoPreferenceManager getInstance() {
        return instance;
    }

    /**
     * The outer null test skips locking once the instance exists, and the inner test stops two
     * threads that both passed the outer test from creating two instances. Only the first caller's
     * Context is kept.
     */
    public static TeltetoPreferenceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TeltetoPreferenceManager.class) {
                if (instance == null) {
                    instance = new TeltetoPreferenceManager(context);
                }
            }
        }
        return instance;
    }

    public TeltetoPreferenceManager(Context context) {
        this.context = context;
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
    }


    /**
     * Static, so no instance reference is needed, but it still fails if no constructor has yet set
     * preferences.
     */
    public static void setSplashImagePath(Context context, String path) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_SPLASH_IMG_PATH, path);
        editor.commit();
    }

    /**
     * Returns an empty string rather than null when no path has been saved.
     */
    public static String getSplashImagePath() {
        return preferences.getString(KEY_SPLASH_IMG_PATH, "");
    }

    public static void setSplashUrl(Context context, String url) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_SPLASH_URL, url);
        editor.commit();
    }

    public static String getSplashUrl() {
        return preferences.getString(KEY_SPLASH_URL, "");
    }

    /**
     * Unlike the splash setters, any exception here, including a null preferences field, is caught
     * and reported as false.
     */
    public static boolean setIsFirstAppUsing(boolean flag) {
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(APP_INIT, flag);
            editor.commit();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Reads false until setIsFirstAppUsing has stored a value.
     */
    public static boolean isFirstAppUsing() {
        return preferences.getBoolean(APP_INIT, false);
    }

    /**
     * There is no catch here, so a null argument throws a NullPointerException when unboxed by
     * putBoolean.
     */
    public boolean setIsPushSetting(Boolean isSet) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_IS_PUSH_SET, isSet);
        editor.commit();
        return true;
    }

    public boolean getIsPushSetting() {
        return preferences.getBoolean(KEY_IS_PUSH_SET, false);
    }

    /**
     * A null argument fails when unboxed; the exception is caught and false is returned without
     * saving.
     */
    public boolean setAutoLogin(Boolean isAuto){
        try{
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(KEY_AUTO_LOGIN, isAuto);
            editor.commit();

            return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public boolean getAutoLogin(){
        return preferences.getBoolean(KEY_AUTO_LOGIN, false);
    }

    public boolean setIsLogin(Boolean isLogin){
        try{
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(KEY_IS_LOGIN, isLogin);
            editor.commit();

            return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public boolean getIsLogin(){
        return preferences.getBoolean(KEY_IS_LOGIN, false);
    }

    //로그인 정보 저장
    public boolean setSaveLoginInfo(String loginType, String id, String passwd, boolean autoLogin, boolean isLogin, Integer userNo) {
        if(KEY_LOGIN_TYPE_NATIVE.equalsIgnoreCase(loginType)){
            //일반회원 정보 저장.
            return setSaveIDPWLoginInfo(id, passwd, autoLogin, isLogin, userNo);
        }else if(KEY_LOGIN_TYPE_SNS.equalsIgnoreCase(loginType)){
            //SNS 회원 정보 저장.
            return setSaveSNSLoginInfo(id, passwd, autoLogin, isLogin, userNo);
        }

        return false;
    }

    /**
     * All values go into one editor and one commit. If encryption throws or userNo is null (which
     * fails on unboxing), the exception is caught and false is returned, and nothing is committed.
     */
    public boolean setSaveIDPWLoginInfo(String id, String passwd, boolean autoLogin, boolean isLogin, Integer userNo){
        try{
            //오류가 날 가능성이 있는 부분을 try문 안에서 작성.
            //id, password 암호화.
            String encryptId = TripleDES.encrypt(id, ENCRYPT_KEY);
            String encryptPasswd = TripleDES.encrypt(passwd, ENCRYPT_KEY);

            SharedPreferences.Editor editor = preferences.edit();
            // Storing the type next to the credentials lets getLoginType report which pair of keys
            // belongs to the current login. SNS values saved by an earlier login are not removed.
            editor.putString(KEY_LOGIN_TYPE, KEY_LOGIN_TYPE_NATIVE);
            editor.putString(KEY_ID, encryptId);
            editor.putString(KEY_PASSWD, encryptPasswd);
            editor.putBoolean(KEY_AUTO_LOGIN, autoLogin);
            editor.putBoolean(KEY_IS_LOGIN, isLogin);
            editor.putInt(KEY_USER_NO, userNo);
            editor.commit();

            return true;
        }catch(Exception e){
            return false;
        }
    }

    /**
     * Same layout as setSaveIDPWLoginInfo, but it writes KEY_SNS_NAME and KEY_SNS_TOKEN and leaves
     * KEY_ID and KEY_PASSWD as they were.
     */
    public boolean setSaveSNSLoginInfo(String name, String token, boolean autoLogin, boolean isLogin, Integer userNo){
        try{
            //오류가 날 가능성이 있는 부분을 try문 안에서 작성.
            //name, token 암호화.
            String encryptSNSName = TripleDES.encrypt(name, ENCRYPT_KEY);
            String encryptSNSToken = TripleDES.encrypt(token, ENCRYPT_KEY);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEY_LOGIN_TYPE, KEY_LOGIN_TYPE_SNS);
            editor.putString(KEY_SNS_NAME, encryptSNSName);
            editor.putString(KEY_SNS_TOKEN, encryptSNSToken);
            editor.putBoolean(KEY_AUTO_LOGIN, autoLogin);
            editor.putBoolean(KEY_IS_LOGIN, isLogin);
            editor.putInt(KEY_USER_NO, userNo);
            editor.commit();

            return true;
        }catch(Exception e){
            return false;
        }
    }

    /**
     * Defaults to the native type, so a fresh install reports an ID-password login even though no
     * credentials are stored.
     */
    public String getLoginType(){
        return preferences.getString(KEY_LOGIN_TYPE, KEY_LOGIN_TYPE_NATIVE);
    }

    /**
     * Decrypts the stored value, which is an empty string when absent. If decrypt throws, the
     * stack trace is printed and an empty string is returned, so callers cannot tell a failure
     * from a missing ID.
     */
    public String getLoginID(){
        String returnVal = "";
        try{
            String loginIDEncrypt = preferences.getString(KEY_ID, "");
            returnVal = TripleDES.decrypt(loginIDEncrypt, ENCRYPT_KEY);
        }catch(Exception e){
            e.printStackTrace();
        }
        return returnVal;
    }

    public String getLoginPasswd(){
        String returnVal = "";
        try{
            String loginPasswdEncrypt = preferences.getString(KEY_PASSWD, "");
            returnVal = TripleDES.decrypt(loginPasswdEncrypt, ENCRYPT_KEY);
        }catch(Exception e){
            e.printStackTrace();
        }
        return returnVal;
    }

    /**
     * Uses the same decrypt-or-empty pattern as getLoginID, applied to the SNS keys.
     */
    public String getLoginSNSName(){
        String returnVal = "";
        try{
            String loginSNSNameEncrypt = preferences.getString(KEY_SNS_NAME, "");
            returnVal = TripleDES.decrypt(loginSNSNameEncrypt, ENCRYPT_KEY);
        }catch(Exception e){
            e.printStackTrace();
        }
        return returnVal;
    }

    public String getLoginSNSToken(){
        String returnVal = "";
        try{
            String loginSNSTokenEncrypt = preferences.getString(KEY_SNS_TOKEN, "");
            returnVal = TripleDES.decrypt(loginSNSTokenEncrypt, ENCRYPT_KEY);
        }catch(Exception e){
            e.printStackTrace();
        }
        return returnVal;
    }

    public void setAppPermission(boolean permission) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_IS_APP_PERMISSION_V2, permission);
        editor.commit();
    }

    /**
     * Reads false until setAppPermission has stored a value.
     */
    public boolean getIsAppPermission() {
        return preferences.getBoolean(KEY_IS_APP_PERMISSION_V2, false);
    }

    public boolean setMarketingPush(Boolean isMarketing) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_IS_MARKETING_PUSH, isMarketing);
        editor.commit();
        return true;
    }

    public boolean getIsMarketingPush() {
        return preferences.getBoolean(KEY_IS_MARKETING_PUSH, false);
    }

    /**
     * Prefers Firebase's current token. For example, if the stored value is null and Firebase
     * returns "abc", then "abc" is saved and returned. If Firebase throws or returns null or an
     * empty string, the stored value, possibly null, is returned unchanged. An identical token
     * causes no write.
     */
    public String getPushRegistID() {
        String savedToken = preferences.getString(KEY_PUSH_REGISTID, null);
        String newToken = null;

        try {
            newToken = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(newToken) && !newToken.equals(savedToken)) {
            setPushRegistID(newToken);
            savedToken = newToken;
        }
        return savedToken;
    }

    /**
     * Also called by getPushRegistID whenever Firebase reports a token that differs from the
     * stored one.
     */
    public boolean setPushRegistID(String id) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_PUSH_REGISTID, id);
        editor.commit();
        return true;
    }

    /**
     * Returns null, not an empty string, when nothing is stored, unlike most string getters here.
     */
    public String getUUID() {
        return preferences.getString(KEY_UUID, null);
    }

    public boolean setUUID(String uuid) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_UUID, uuid);
        editor.commit();
        return true;
    }

    /*
     etc
     */
    public boolean setSaveVersion(String newVersion) {
        try {
            //오류가 날 가능성이 있는 부분을 try문 안에서 작성.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEY_NEW_VERSION, newVersion);
            editor.commit();

            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public String getNewVersion() {
        return preferences.getString(KEY_NEW_VERSION, "");
    }

    public boolean setEventInfo(JSONObject response) {
        SharedPreferences.Editor editor = preferences.edit();

        return true;
    }

    /**
     * The token is stored only in encrypted form. An encryption error or a null preferences field
     * returns false and stores nothing.
     */
    public boolean setUserToken(String token) {
        try {
            String encryptToken = TripleDES.encrypt(token, ENCRYPT_KEY);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEY_USER_TOKEN, encryptToken);
            editor.commit();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns an empty string when decryption throws, after printing the stack trace.
     */
    public String getUserToken() {
        String returnVal = "";
        try {
            String userToken = preferences.getString(KEY_USER_TOKEN, "");
            returnVal = TripleDES.decrypt(userToken, ENCRYPT_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnVal;
    }

    /**
     * Returns -1 when no user number has been saved; only the two login-saving methods write this
     * key.
     */
    public Integer getUserNo(){
        return preferences.getInt(KEY_USER_NO, -1);
    }
}
