/*
 * Logs in through the Kakao SDK session and passes the session outcome to the shared listener. On
 * first use, doLogin binds the current session and its callback through initSession. It then logs
 * out any existing user, and only after that logout completes does it open the session. The
 * session callback reports success with the access token, a cancel, or a failure.
 * doCheckActivityResult hands activity results to the session, which is what completes the open.
 */
package com.telteto.android.snsLogin.kakao;

import android.content.Intent;

import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.util.exception.KakaoException;
import com.telteto.android.snsLogin.OAuthBaseClass;
import com.telteto.android.snsLogin.SNSAuthType;

public class OAuthKakaoManager extends OAuthBaseClass {
    public Session session;

    @Override
    public void doLogin() {
        if(session == null) initSession();

        // The session is opened inside the logout callback, so a fresh login starts only once the
        // earlier user has been logged out.
        UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
            @Override
            public void onCompleteLogout() {
                session.open(AuthType.KAKAO_LOGIN_ALL, mContext);
            }
        });
    }

    public final void initSession(){
        session = Session.getCurrentSession();
        // Clearing first leaves this manager's callback as the only one on the current session, so
        // each outcome is reported once.
        session.clearCallbacks();
        session.addCallback(new ISessionCallback() {
            @Override
            public void onSessionOpened() {
                String refresh_token = Session.getCurrentSession().getTokenInfo().getAccessToken();
                if(mOAuthBaseInterface != null){
                    mOAuthBaseInterface.responseOAuthLoginSuccess(SNSAuthType.SNS_KAKAO, refresh_token);
                }
            }

            @Override
            public void onSessionOpenFailed(KakaoException exception) {

                if(exception.getErrorType() == KakaoException.ErrorType.CANCELED_OPERATION){
                    if(mOAuthBaseInterface != null){
                        mOAuthBaseInterface.responseOAuthLoginCanceled(SNSAuthType.SNS_KAKAO);
                    }
                }else{
                    if(mOAuthBaseInterface != null){
                        mOAuthBaseInterface.responseOAuthLoginFail(SNSAuthType.SNS_KAKAO, exception.toString());
                    }
                }
            }
        });
    }

    @Override
    public boolean doCheckActivityResult(int requestCode, int resultCode, Intent data) {
        if (session.handleActivityResult(requestCode, resultCode, data)) {
            return true;
        }

        return false;
    }
}
