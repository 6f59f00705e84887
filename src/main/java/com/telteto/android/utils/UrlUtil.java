/*
 * Builds the login and logout page URLs from configured constants plus the stored user token. It
 * also sorts URLs loaded in a web view by substring tests against configured addresses. Each URL
 * test returns false for null or empty input before any comparison. All matching is case-sensitive
 * except the exact home URL comparison and the scheme check.
 */
package com.telteto.android.utils;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.telteto.android.config.GlobalAppDefine;
import com.telteto.android.config.TeltetoPreferenceManager;

public class UrlUtil {
    public static String getLoginUrl(String nextPage) {
        String returnUrl = GlobalAppDefine.URL_WEB_LOGIN;
        String userToken = TeltetoPreferenceManager.getInstance().getUserToken();

        // With no token the bare login URL is returned and nextPage is dropped, because nextPage
        // is only appended after "?token=" has opened the query string. Example: token "abc" and
        // nextPage "main" give the login URL plus "?token=abc&nextPage=main".
        if (!TextUtils.isEmpty(userToken)){
            // url 에 토큰붙이기
            returnUrl = returnUrl + "?token=" + userToken;

            if (!TextUtils.isEmpty(nextPage)){
                // url 에 다음 페이지 붙이기
                returnUrl = returnUrl + "&nextPage=" + nextPage;
            }
        }
        CustomLog.d("getLoginUrl : " + returnUrl);
        return returnUrl;
    }

    public static String getLogoutUrl() {
        String returnUrl = GlobalAppDefine.URL_WEB_LOGOUT;
        String userToken = TeltetoPreferenceManager.getInstance().getUserToken();

        // Same token rule as the login URL, with no next page parameter.
        if (!TextUtils.isEmpty(userToken)){
            // url 에 토큰붙이기
            returnUrl = returnUrl + "?token=" + userToken;
        }
        CustomLog.d("getLoginUrl : " + returnUrl);
        return returnUrl;
    }

    public static boolean isHomeUrlLoading(String url){
        CustomLog.d("isHomeUrlLoading : " + url);
        if (TextUtils.isEmpty(url)){
            return false;
        }
        // The exact comparison ignores case, but the two contains tests do not, so a differently
        // cased URL that only contains the home address returns false.
        if (GlobalAppDefine.URL_WEB_MAIN.equalsIgnoreCase(url) || url.contains(GlobalAppDefine.URL_WEB_MAIN) || url.contains(GlobalAppDefine.URL_WEB_MAIN_DUMMY_1)) {
            return true;
        }
        return false;
    }

    public static boolean isLoginUrlLoading(String url){
        CustomLog.d("isLoginUrlLoading : " + url);
        if (TextUtils.isEmpty(url)){
            return false;
        }
        // Either constant found anywhere in the URL counts, so extra query parameters do not
        // prevent a match.
        if (url.contains(GlobalAppDefine.URL_WEB_LOGIN) || url.contains(GlobalAppDefine.URL_WEB_LOGIN_COMPARE)) {
            return true;
        }

        return false;
    }

    public static boolean isJoinCompleteUrlLoading(String url){
        CustomLog.d("isJoinCompleteUrlLoading : " + url);
        if (TextUtils.isEmpty(url)){
            return false;
        }
        if (url.contains(GlobalAppDefine.URL_WEB_SIGN_UP_COMPLETE)) {
            return true;
        }

        return false;
    }

    public static boolean isSattleBankUrlLoading(String url){
        CustomLog.d("isHomeUrlLoading : " + url);
        if (TextUtils.isEmpty(url)){
            return false;
        }
        if (url.contains(GlobalAppDefine.URL_PG_SATTLE_BANK_URL)) {
            return true;
        }
        return false;
    }

    public static boolean isPayUrlLoading(String url){
        CustomLog.d("isHomeUrlLoading : " + url);
        if (TextUtils.isEmpty(url)){
            return false;
        }
        // Three cases count as payment: a URL starting with the login constant, a URL containing
        // both quick-pay constants at once, or a URL containing the pay constant.
        if (url.startsWith(GlobalAppDefine.URL_PG_NAVER_LOGIN)) {
            return true;
        }
        if (url.contains(GlobalAppDefine.URL_PG_QUICK_PAY) && url.contains(GlobalAppDefine.URL_PG_QUICK_PAY_BASE)) {
            return true;
        } else if (url.contains(GlobalAppDefine.URL_PG_NAVER_PAY)) {
            return true;
        }

        return false;
    }

    public static boolean isValidWebScheme(@NonNull Uri uri) {
        final String scheme = uri.getScheme();
        // getScheme() returns null for a relative URI, and equalsIgnoreCase(null) is false, so
        // such a URI is rejected.
        if (GlobalAppDefine.SCHEME_oasiskr.equalsIgnoreCase(scheme)) {
            return true;
        }

        return false;
    }

}
