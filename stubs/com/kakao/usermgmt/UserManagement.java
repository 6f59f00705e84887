/*
 * Stand-in for the Kakao login SDK v1 (not served by any registry), written from the app's callers
 * in com.telteto.android.snsLogin (SNSLoginManager, OAuthKakaoManager, OAuthKakaoSDKAdapter) with
 * only the members they call. No Kakao app or server is reached: a run hands the outcome the Kakao
 * app would return to Session (answerToken / answerCancel / answerError).
 */
package com.kakao.usermgmt;

import com.kakao.auth.Session;
import com.kakao.usermgmt.callback.LogoutResponseCallback;

public class UserManagement {
    private static final UserManagement INSTANCE = new UserManagement();

    public static UserManagement getInstance() {
        return INSTANCE;
    }

    /** Closes the current session (its token is dropped), then reports the logout complete. */
    public void requestLogout(LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        if (callback != null) {
            callback.onCompleteLogout();
        }
    }
}
