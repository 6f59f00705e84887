/*
 * Runs a Naver OAuth login and passes the outcome to the base class's callback interface. doLogin
 * builds and configures the SDK's OAuthLogin instance on first use. It then logs out of the
 * previous session and opens the login activity with loginHandler. The handler reads the access
 * token or the last error from that same instance and turns it into a success, cancel or fail
 * callback. mContext is used throughout, so it must be set before doLogin is called.
 */
package com.telteto.android.snsLogin.naver;

import android.annotation.SuppressLint;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.telteto.android.R;
import com.telteto.android.snsLogin.OAuthBaseClass;
import com.telteto.android.snsLogin.SNSAuthType;

public class OAuthNaverManager extends OAuthBaseClass {

	public OAuthLogin naverLogin;

	@Override
	public void doLogin() {

		// The instance is configured only once, with the client id, secret and name from string
		// resources; later calls reuse it as it is.
		if(naverLogin == null) {
			naverLogin = OAuthLogin.getInstance();
			naverLogin.showDevelopersLog(false);
			naverLogin.init(mContext, mContext.getString(R.string.sns_naver_client_id), mContext.getString(R.string.sns_naver_client_secret), mContext.getString(R.string.sns_naver_client_name));
		}
		
		// Logout runs before every start, so any session the SDK still holds is dropped before the
		// new attempt.
		naverLogin.logout(mContext);
		naverLogin.startOauthLoginActivity(mContext, loginHandler);
		
	}
	
	@SuppressLint("HandlerLeak")
	public OAuthLoginHandler loginHandler = new OAuthLoginHandler() {

		@Override
		public void run(boolean success) {
			
			if (success) {
				String accessToken = naverLogin.getAccessToken(mContext);
				
				if(mOAuthBaseInterface != null)
					mOAuthBaseInterface.responseOAuthLoginSuccess(SNSAuthType.SNS_NAVER, accessToken);
				
			} else {

				// Both "user_cancel" and "access_denied" are reported as a cancel, and any other
				// code as a failure whose message is the code, a newline, then the description
				// (code "x" and description "y" give "x\ny").
				String errorCode = naverLogin.getLastErrorCode(mContext).getCode();
				String errorDesc = naverLogin.getLastErrorDesc(mContext);
				
				if(errorCode.equals("user_cancel")) { // 사용자가 취소버튼 누른 경우
					if(mOAuthBaseInterface != null)
						mOAuthBaseInterface.responseOAuthLoginCanceled(SNSAuthType.SNS_NAVER);;
				} else if(errorCode.equals("access_denied")) { // 사용자가 권한 동의를 거부한 경우
					if(mOAuthBaseInterface != null)
						mOAuthBaseInterface.responseOAuthLoginCanceled(SNSAuthType.SNS_NAVER);
				} else {
					if(mOAuthBaseInterface != null)
						mOAuthBaseInterface.responseOAuthLoginFail(SNSAuthType.SNS_NAVER, "" + errorCode + "\n" + errorDesc);
				}
			}
		};
	};

}
