/*
 * Stand-in for the Naver login SDK (com.nhn.android.naverlogin, not served by any registry),
 * written from the app's caller OAuthNaverManager with only the members it calls. No Naver app or
 * server is reached: a run hands the outcome the Naver login would return to OAuthLogin
 * (answerSuccess / answerCancel / answerError).
 */
package com.nhn.android.naverlogin;

/** Told once whether a login started with OAuthLogin.startOauthLoginActivity succeeded. */
public abstract class OAuthLoginHandler {
    public abstract void run(boolean success);
}
