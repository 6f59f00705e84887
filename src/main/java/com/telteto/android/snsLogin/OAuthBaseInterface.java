/*
 * Callbacks a provider uses to report a cancelled login, a successful one with its auth code, or a
 * failed one.
 */
package com.telteto.android.snsLogin;

public interface OAuthBaseInterface {
	public void responseOAuthLoginCanceled(SNSAuthType type);
	public void responseOAuthLoginSuccess(SNSAuthType type, String authCode);
	public void responseOAuthLoginFail(SNSAuthType type, String error);
}
