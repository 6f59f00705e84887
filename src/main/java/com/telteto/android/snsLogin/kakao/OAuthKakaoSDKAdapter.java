/*
 * Gives the Kakao SDK its configuration: the application context and the session settings. The
 * session config offers only the KAKAO_LOGIN_ALL auth type, which matches what OAuthKakaoManager
 * passes to session.open. It also uses individual approval, turns off the webview timer and secure
 * mode, and saves form data.
 */
package com.telteto.android.snsLogin.kakao;

import android.content.Context;

import com.kakao.auth.ApprovalType;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionConfig;
import com.kakao.auth.KakaoAdapter;
import com.telteto.android.MyApplication;

public class OAuthKakaoSDKAdapter extends KakaoAdapter {

    @Override
    public IApplicationConfig getApplicationConfig() {
        // A new config object is built on each call, and it holds no state of its own.
        return new IApplicationConfig() {

            @Override
            public Context getApplicationContext() {
                return MyApplication.get();
            }

        };
    }

    @Override
    public ISessionConfig getSessionConfig() {
        return new ISessionConfig() {

            @Override
            public AuthType[] getAuthTypes() {
                return new AuthType[]{AuthType.KAKAO_LOGIN_ALL};
            }

            @Override
            public boolean isUsingWebviewTimer() {
                return false;
            }

            @Override
            public boolean isSecureMode() {
                return false;
            }

            @Override
            public ApprovalType getApprovalType() {
                return ApprovalType.INDIVIDUAL;
            }

            @Override
            public boolean isSaveFormData() {
                return true;
            }

        };
    }
}
