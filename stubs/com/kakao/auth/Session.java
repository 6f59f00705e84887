/*
 * Stand-in for the Kakao login SDK v1 (not served by any registry), written from the app's callers
 * in com.telteto.android.snsLogin (SNSLoginManager, OAuthKakaoManager, OAuthKakaoSDKAdapter) with
 * only the members they call. No Kakao app or server is reached: a run hands the outcome the Kakao
 * app would return to Session (answerToken / answerCancel / answerError).
 */
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

/**
 * The Kakao login session. open() starts a login that stays pending until a run answers it; an
 * answer given before open() is kept and answers the next open().
 */
public class Session {

    /** The token of an open session. */
    public static final class TokenInfo {
        private final String accessToken;

        TokenInfo(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getAccessToken() {
            return accessToken;
        }
    }

    private static final Session CURRENT = new Session();

    private final List<ISessionCallback> callbacks = new ArrayList<ISessionCallback>();
    private TokenInfo tokenInfo;
    private boolean opening;
    /** An answer given while no login was pending: a token, or an exception. */
    private Object nextAnswer;

    public static Session getCurrentSession() {
        return CURRENT;
    }

    public synchronized void addCallback(ISessionCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void clearCallbacks() {
        callbacks.clear();
    }

    /** Starts a login; the SDK must have been initialised with KakaoSDK.init. */
    public void open(AuthType authType, Activity activity) {
        // The auth type and activity are ignored here; the real SDK opens its login screen in that
        // activity for that type.
        if (KakaoSDK.getAdapter() == null) {
            throw new IllegalStateException("KakaoSDK is not initialised");
        }
        Object answer;
        synchronized (this) {
            opening = true;
            answer = nextAnswer;
            nextAnswer = null;
        }
        if (answer != null) {
            deliver(answer);
        }
    }

    /** The token of the open session; null while none is open. */
    public synchronized TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public synchronized boolean isOpened() {
        return tokenInfo != null;
    }

    /** Drops the session's token. */
    public synchronized void close() {
        tokenInfo = null;
    }

    /** This stand-in opens no login screen, so no activity result is its to handle. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    // ---- the outcome the Kakao app would return, handed in by a run

    /** The user logged in: the session opens with this access token. */
    public void answerToken(String accessToken) {
        answer(accessToken);
    }

    /** The user closed the login screen. */
    public void answerCancel() {
        answer(new KakaoException(KakaoException.ErrorType.CANCELED_OPERATION, "user canceled"));
    }

    /** The login failed with this message. */
    public void answerError(String message) {
        answer(new KakaoException(KakaoException.ErrorType.AUTHORIZATION_FAILED, message));
    }

    private void answer(Object answer) {
        synchronized (this) {
            if (!opening) {
                nextAnswer = answer;
                return;
            }
        }
        deliver(answer);
    }

    private void deliver(Object answer) {
        List<ISessionCallback> targets;
        synchronized (this) {
            opening = false;
            tokenInfo = answer instanceof String ? new TokenInfo((String) answer) : null;
            targets = new ArrayList<ISessionCallback>(callbacks);
        }
        for (ISessionCallback callback : targets) {
            if (answer instanceof KakaoException) {
                callback.onSessionOpenFailed((KakaoException) answer);
            } else {
                callback.onSessionOpened();
            }
        }
    }
}
