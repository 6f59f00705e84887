/*
 * Holds the app's shared string constants as public static fields that are not final. These
 * include the API host and the request paths joined to it, the web host and the page URLs built
 * from it, and host or path fragments that identify external payment and login pages. They also
 * include a custom scheme name with its command words, and keys for response fields, broadcast
 * actions and intent or push extras. The web URLs are concatenated once, when the class loads, so
 * reassigning WEB_ADDRESS later leaves them pointing at the old host.
 */
package com.telteto.android.config;

/*****Define(url, deep link...)*****/
public class GlobalAppDefine {

    /*****server*****/
    //base address
    public static String API_ADDRESS = "https://api.store.example:49080";

    /*****Request URL*****/
    public static String URL_REQUEST_IS_MARKETING_PUSH = "/gw/setting/terms.do";
    /**
     * Request paths start with a slash and API_ADDRESS has no trailing slash, so plain
     * concatenation yields exactly one separator.
     */
    public static String URL_REQUEST_MARKETING_PUSH = "/gw/setting/registTerms.do";
    public static String URL_REQUEST_REGIST_PUSH = "/gw/setting/registPush.do";
    public static String URL_REQUEST_UNREGIST_PUSH = "/gw/setting/unregistPush.do";
    public static String URL_REQUEST_LOGIN = "/gw/auth/login.do";
    public static String URL_REQUEST_LOGIN_SNS = "/gw/auth/socialLogin.do";
    public static String URL_REQUEST_LOGOUT = "/gw/auth/logout.do";
    public static String URL_REQUEST_VERSION = "/gw/etc/version.do";

    /*****Web*****/
    public static String WEB_ADDRESS = "https://www.store.example";
    public static String URL_WEB_MAIN = WEB_ADDRESS + "/main";                                  // web main
    /**
     * Differs from URL_WEB_MAIN only by the trailing '#', so an exact string comparison treats the
     * two as different pages.
     */
    public static String URL_WEB_MAIN_DUMMY_1 = WEB_ADDRESS + "/main#";                         // dummy
    /**
     * The /login page and the /gw/login entry point below are separate paths, so a check against
     * one will not match the other.
     */
    public static String URL_WEB_LOGIN_COMPARE = WEB_ADDRESS + "/login";                        // web login
    public static String URL_WEB_LOGIN = WEB_ADDRESS + "/gw/login";                             // web login
    public static String URL_WEB_LOGOUT = WEB_ADDRESS + "/gw/logout";                           // web logout
    public static String URL_WEB_FIND_ID = WEB_ADDRESS + "/join/findUserIdForm";                // web find id
    public static String URL_WEB_FIND_PW = WEB_ADDRESS + "/join/findPasswordForm";              // web find password
    public static String URL_WEB_SIGN_UP = WEB_ADDRESS + "/join/signUp";                        // web sign up
    public static String URL_WEB_APPLE_LOGIN = WEB_ADDRESS + "/apple/login/and";                // web apple login call
    public static String URL_WEB_SIGN_UP_APPLE = WEB_ADDRESS + "/social/apple/signUp/direct";   // web apple info after setting
    public static String URL_WEB_SIGN_UP_COMPLETE = WEB_ADDRESS + "/join/complete";             // sign up complete
    public static String URL_WEB_MEMBER_CONVERSION = WEB_ADDRESS + "/myPage/generalMemberConversion";             // general member conversion

    /*****pg s*****/
    public static String URL_PG_SATTLE_BANK_URL = "settlebank.co.kr";
    /**
     * Every other entry in this group holds only a host name or a path fragment with no scheme,
     * while this one is a complete https URL with a path.
     */
    public static String URL_APPLE_PAGE_LOGIN_URL = "https://appleid.apple.com/auth/authorize";
    public static String URL_PG_NAVER_PAY = "pay.naver.com";
    public static String URL_PG_NAVER_LOGIN = "nid.naver.com";
    /**
     * Holds only a path fragment with no leading slash and no host, while URL_PG_QUICK_PAY_BASE
     * below holds only the host.
     */
    public static String URL_PG_QUICK_PAY = "kcp2/enterprise/hub2";
    public static String URL_PG_QUICK_PAY_BASE = "quickpay.kcp.co.kr";                           // quickpay ssl kcp page
    /*****pg e*****/


    /*****Custom scheme*****/
    public static String SCHEME_oasiskr = "wooricoopkr";

    //--> scheme commands
    public static String LOGIN = "login";
    public static String LOGOUT = "logout";
    public static String SETTING = "setting";
    public static String PUSHBOX = "pushbox";
    public static String GET_NOTI_INFO = "getNotiInfo";
    public static String LOGIN_APPLE = "applelogin";
    public static String JOIN_RESULT = "joinResult";
    // 휴대번호 인증
    public static String GET_CONTACTS = "getContacts";
    public static String OTP_SEND = "otpSend";
    // 일반회원 전환
    public static String MEMBER_CONVERSION = "memberConversion";
    public static String MEMBER_CONVERSION_COMPLETE = "memberConversionComplete";

    //--> response params
    public static String PARAM_RESPONSE_CODE = "resCode";
    public static String PARAM_RESPONSE_MESSAGE = "resMsg";

    public static String PUSH_TERMS_ALIAS_MARKETING = "MARKETING";
    /**
     * These action strings carry the package-name prefix, the usual Android way of keeping custom
     * action names from colliding with those of other apps.
     */
    public static String LOGIN_SUCCESS = "com.telteto.android.LOGIN_SUCCESS";
    public static String LOGOUT_SUCCESS = "com.telteto.android.LOGOUT_SUCCESS";
    public static String CLEAR_CACHE = "com.telteto.android.CLEAR_CACHE";
    public static String INTENT_PERMISSION = "com.telteto.android.INTENT_PERMISSION";
    /**
     * Keys for values carried with a push message: a flag, a title, a message body and a landing
     * URL.
     */
    public static String PUSH_IS_PUSH = "isPush";
    public static String PUSH_TITLE = "title";
    public static String PUSH_MESSAGE = "message";
    public static String PUSH_LANDING_URL = "landingUrl";
    public static String INTENT_TOKEN = "token";
    /**
     * The refresh-token key is snake case and the next-URL key is camel case, so each must be
     * matched exactly as written.
     */
    public static String WEB_KEY_REFRESH_TOKEN = "refresh_token";
    public static String WEB_KEY_NEXT_URL = "nextUrl";
}
