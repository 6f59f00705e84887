/*
 * Drives Facebook login through its SDK and passes the outcome of the SDK callback to the shared
 * listener. doLogin creates one CallbackManager on first use, starts the read-permission login and
 * registers a callback on that manager. doCheckActivityResult hands activity results to the same
 * manager, which is what fires onSuccess, onCancel or onError.
 */
package com.telteto.android.snsLogin.facebook;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.telteto.android.snsLogin.OAuthBaseClass;
import com.telteto.android.snsLogin.SNSAuthType;

import java.util.Arrays;

public class OAuthFacebookManager extends OAuthBaseClass {

    public CallbackManager callbackManager;

    @Override
    public void doLogin() {
        // Created once and reused, so repeated logins keep routing results through the same
        // manager.
        if(callbackManager == null){
            callbackManager = CallbackManager.Factory.create();
        }

        LoginManager.getInstance().logInWithReadPermissions(mContext, Arrays.asList("public_profile", "email"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The access token string is what gets reported to the listener as the login
                // token.
                String refresh_token = loginResult.getAccessToken().getToken();
                if(mOAuthBaseInterface != null){
                    mOAuthBaseInterface.responseOAuthLoginSuccess(SNSAuthType.SNS_FACEBOOK, refresh_token);
                }
            }

            @Override
            public void onCancel() {
                if(mOAuthBaseInterface != null){
                    mOAuthBaseInterface.responseOAuthLoginCanceled(SNSAuthType.SNS_FACEBOOK);
                }
            }

            @Override
            public void onError(FacebookException e) {
                if(mOAuthBaseInterface != null){
                    mOAuthBaseInterface.responseOAuthLoginFail(SNSAuthType.SNS_FACEBOOK, e.toString());
                }
            }
        });
    }

    @Override
    public boolean doCheckActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false before any login, when no manager exists yet, so the caller can try other
        // handlers.
        if(callbackManager != null && callbackManager.onActivityResult(requestCode, resultCode, data)) return true;

        return false;
    }

}
