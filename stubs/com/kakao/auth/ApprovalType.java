/*
 * Stand-in for the Kakao login SDK v1 (not served by any registry), written from the app's callers
 * in com.telteto.android.snsLogin (SNSLoginManager, OAuthKakaoManager, OAuthKakaoSDKAdapter) with
 * only the members they call. No Kakao app or server is reached: a run hands the outcome the Kakao
 * app would return to Session (answerToken / answerCancel / answerError).
 */
package com.kakao.auth;

/** The app approval type named in the session settings. */
public enum ApprovalType {
    INDIVIDUAL
}
