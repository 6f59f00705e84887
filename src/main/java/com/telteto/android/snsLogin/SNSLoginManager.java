/*
 * Starts a login with one of five social providers and routes the Activity result back to that
 * provider. trySNSLogin stores the listener and provider type, creates a fresh manager for the
 * provider, gives it the Activity and listener, and calls doLogin. Later, onSNSLoginActivityResult
 * uses the stored type to pick the same manager and asks it whether it handled the result. The
 * shared instance comes from getsInstance. The listener field is static, so each new login
 * replaces the listener seen by every instance.
 */
package com.telteto.android.snsLogin;

import android.app.Activity;
import android.content.Intent;

import com.kakao.auth.KakaoSDK;
import com.telteto.android.snsLogin.apple.AppleLoginManager;
import com.telteto.android.snsLogin.facebook.OAuthFacebookManager;
import com.telteto.android.snsLogin.google.OAuthGoogleManager;
import com.telteto.android.snsLogin.kakao.OAuthKakaoManager;
import com.telteto.android.snsLogin.kakao.OAuthKakaoSDKAdapter;
import com.telteto.android.snsLogin.naver.OAuthNaverManager;
import com.telteto.android.utils.CustomLog;

public class SNSLoginManager {
    public static SNSLoginManager sInstance;
    public SNSAuthType authType;

    // 네이버, 카카오, 구글 등 로그인 시도 리스너
    public static OAuthBaseInterface listener;

    // 각 Social Manager
    public OAuthNaverManager naverManager;
    public OAuthKakaoManager kakaoManager;
    public OAuthGoogleManager googleManager;
    public OAuthFacebookManager facebookManager;
    public AppleLoginManager appleManager;

    /**
     * Creates the instance on the first call. The second null check inside the lock stops two
     * threads that both saw null from each creating one.
     */
    public static SNSLoginManager getsInstance() {
        if (sInstance == null) {
            synchronized (SNSLoginManager.class) {
                if (sInstance == null) {
                    sInstance = new SNSLoginManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns false when no login has been started, for Naver, or when the matching manager is
     * null; otherwise it returns the provider's doCheckActivityResult. For example, after a Google
     * login the result goes only to googleManager, even if a Facebook manager remains from an
     * earlier attempt.
     */
    public Boolean onSNSLoginActivityResult(int requestCode, int resultCode, Intent data) {
        if (authType == null) {
            return Boolean.FALSE;
        }

        boolean doCheck = false;
        switch (authType) {
            // Naver's result is never passed on here, so this case always reports not handled.
            case SNS_NAVER:
                break;
            case SNS_KAKAO:
                if (kakaoManager != null) {
                    doCheck = kakaoManager.doCheckActivityResult(requestCode, resultCode, data);
                }
                break;
            case SNS_GOOGLE:
                if (googleManager != null) {
                    doCheck = googleManager.doCheckActivityResult(requestCode, resultCode, data);
                }
                break;
            case SNS_FACEBOOK:
                if (facebookManager != null) {
                    doCheck = facebookManager.doCheckActivityResult(requestCode, resultCode, data);
                }
                break;
            case SNS_APPLE:
                if (appleManager != null) {
                    doCheck = appleManager.doCheckActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                CustomLog.d("onSNSLoginActivityResult Sns Name Not Match!!");
                break;
        }
        return doCheck;
    }

    /**
     * Each call replaces the stored listener and type and builds a new manager. An Activity result
     * arriving after a second login is therefore routed to the second provider.
     */
    public void trySNSLogin(OAuthBaseInterface listener, SNSAuthType type, final Activity context) {
        this.listener = listener;
        this.authType = type;

        switch (type) {
            case SNS_NAVER:
                naverManager = new OAuthNaverManager();
                naverManager.setOAuthCovenantInterface(context, this.listener);
                naverManager.doLogin();
                break;
            case SNS_KAKAO:
                try {
                    // The Kakao SDK is set up only when no adapter has been registered yet, so
                    // repeated Kakao logins reuse the first adapter.
                    if (KakaoSDK.getAdapter() == null) {
                        KakaoSDK.init(new OAuthKakaoSDKAdapter());
                    }

                    kakaoManager = new OAuthKakaoManager();
                    kakaoManager.setOAuthCovenantInterface(context, this.listener);
                    kakaoManager.doLogin();
                } catch (IllegalStateException e) {
                    CustomLog.d("SNS Login Kakao SDK Init FAIL");
                    if (this.listener != null) {
                        this.listener.responseOAuthLoginFail(type, "SNS Login Kakao SDK Init FAIL");
                    }
                }
                break;
            case SNS_GOOGLE:
                googleManager = new OAuthGoogleManager();
                googleManager.setOAuthCovenantInterface(context, this.listener);
                googleManager.doLogin();
                break;
            case SNS_FACEBOOK:
                // Facebook Login
                facebookManager = new OAuthFacebookManager();
                facebookManager.setOAuthCovenantInterface(context, this.listener);
                facebookManager.doLogin();
                break;
            case SNS_APPLE:
                appleManager = new AppleLoginManager();
                appleManager.setOAuthCovenantInterface(context, this.listener);
                appleManager.doLogin();
                break;
            // An unmatched type only logs, and the listener is never called.
            default:
                CustomLog.d("SNSLogin Sns Name Not Match!!");
                break;
        }
    }
}
