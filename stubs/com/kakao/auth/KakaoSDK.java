/*
 * Stand-in for the Kakao login SDK v1 (not served by any registry), written from the app's callers
 * in com.telteto.android.snsLogin (SNSLoginManager, OAuthKakaoManager, OAuthKakaoSDKAdapter) with
 * only the members they call. No Kakao app or server is reached: a run hands the outcome the Kakao
 * app would return to Session (answerToken / answerCancel / answerError).
 */
package com.kakao.auth;

public final class KakaoSDK {
    private static KakaoAdapter adapter;

    private KakaoSDK() {
    }

    public static KakaoAdapter getAdapter() {
        return adapter;
    }

    /** Throws IllegalStateException when the adapter gives no application context. */
    public static synchronized void init(KakaoAdapter kakaoAdapter) {
        if (kakaoAdapter == null || kakaoAdapter.getApplicationConfig() == null
                || kakaoAdapter.getApplicationConfig().getApplicationContext() == null) {
            throw new IllegalStateException("KakaoSDK.init: the adapter has no application context");
        }
        adapter = kakaoAdapter;
    }
}
