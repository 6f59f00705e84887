/*
 * Stand-in for the Naver login SDK (com.nhn.android.naverlogin, not served by any registry),
 * written from the app's caller OAuthNaverManager with only the members it calls. No Naver app or
 * server is reached: a run hands the outcome the Naver login would return to OAuthLogin
 * (answerSuccess / answerCancel / answerError).
 */
package com.nhn.android.naverlogin;

/** The last login error's code, e.g. "user_cancel" or "access_denied"; "" when there was none. */
public final class OAuthErrorCode {
    private final String code;

    OAuthErrorCode(String code) {
        this.code = code == null ? "" : code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code;
    }
}
