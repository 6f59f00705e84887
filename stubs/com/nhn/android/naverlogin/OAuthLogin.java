/*
 * Stand-in for the Naver login SDK (com.nhn.android.naverlogin, not served by any registry),
 * written from the app's caller OAuthNaverManager with only the members it calls. No Naver app or
 * server is reached: a run hands the outcome the Naver login would return to OAuthLogin
 * (answerSuccess / answerCancel / answerError).
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

/**
 * The Naver login. startOauthLoginActivity starts a login that stays pending until a run answers
 * it; an answer given before the login starts is kept and answers the next one.
 */
public class OAuthLogin {

    private static final OAuthLogin INSTANCE = new OAuthLogin();

    private String clientId;
    private String clientSecret;
    private String clientName;
    private boolean developersLog;

    private String accessToken;
    private OAuthErrorCode lastErrorCode = new OAuthErrorCode("");
    private String lastErrorDesc = "";

    private OAuthLoginHandler pendingHandler;
    /** An answer given while no login was pending: {accessToken} or {null, code, desc}. */
    private String[] nextAnswer;

    public static OAuthLogin getInstance() {
        return INSTANCE;
    }

    public void showDevelopersLog(boolean show) {
        developersLog = show;
    }

    public synchronized void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.clientName = clientName;
    }

    /** Drops the stored token. */
    public synchronized void logout(Context context) {
        accessToken = null;
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        // No login screen opens here and the activity is ignored; the real SDK starts its login
        // activity, whose outcome reaches the handler.
        String[] answer;
        synchronized (this) {
            pendingHandler = handler;
            answer = nextAnswer;
            nextAnswer = null;
        }
        if (answer != null) {
            deliver(answer);
        }
    }

    public synchronized String getAccessToken(Context context) {
        return accessToken;
    }

    public synchronized OAuthErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public synchronized String getLastErrorDesc(Context context) {
        return lastErrorDesc;
    }

    // ---- the outcome the Naver login would return, handed in by a run

    /** The user logged in: the login succeeds with this access token. */
    public void answerSuccess(String token) {
        answer(new String[]{token});
    }

    /** The user pressed cancel. */
    public void answerCancel() {
        answerError("user_cancel", "user cancelled");
    }

    /** The login failed with this error code (e.g. "access_denied") and description. */
    public void answerError(String errorCode, String errorDesc) {
        answer(new String[]{null, errorCode, errorDesc});
    }

    private void answer(String[] answer) {
        synchronized (this) {
            if (pendingHandler == null) {
                nextAnswer = answer;
                return;
            }
        }
        deliver(answer);
    }

    private void deliver(String[] answer) {
        OAuthLoginHandler handler;
        boolean success = answer[0] != null;
        synchronized (this) {
            handler = pendingHandler;
            pendingHandler = null;
            if (success) {
                accessToken = answer[0];
                lastErrorCode = new OAuthErrorCode("");
                lastErrorDesc = "";
            } else {
                accessToken = null;
                lastErrorCode = new OAuthErrorCode(answer[1]);
                lastErrorDesc = answer[2] == null ? "" : answer[2];
            }
        }
        if (handler != null) {
            handler.run(success);
        }
    }
}
