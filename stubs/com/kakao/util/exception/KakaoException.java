/*
 * Stand-in for the Kakao login SDK v1 (not served by any registry), written from the app's callers
 * in com.telteto.android.snsLogin (SNSLoginManager, OAuthKakaoManager, OAuthKakaoSDKAdapter) with
 * only the members they call. No Kakao app or server is reached: a run hands the outcome the Kakao
 * app would return to Session (answerToken / answerCancel / answerError).
 */
package com.kakao.util.exception;

/** Why a Kakao session did not open. */
public class KakaoException extends RuntimeException {

    public enum ErrorType {
        /** The user closed the login screen. */
        CANCELED_OPERATION,
        /** The login was refused or failed. */
        AUTHORIZATION_FAILED
    }

    private final ErrorType errorType;

    public KakaoException(ErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        return "KakaoException{errorType=" + errorType + ", message=" + getMessage() + "}";
    }
}
