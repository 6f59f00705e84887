/*
 * Starts a dialog activity for Apple sign-in and turns its result into a success, failure or
 * cancel callback on the shared listener. doLogin launches the activity with request code 0x8004,
 * and the host must pass its activity results to doCheckActivityResult so that code can be claimed
 * and the token extra read.
 */
package com.telteto.android.snsLogin.apple;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.telteto.android.SnsAppleLoginDialogActivity;
import com.telteto.android.config.GlobalAppDefine;
import com.telteto.android.snsLogin.OAuthBaseClass;
import com.telteto.android.snsLogin.SNSAuthType;
import com.telteto.android.utils.CustomLog;

public class AppleLoginManager extends OAuthBaseClass {


    @Override
    public void doLogin() {
        Intent intent = new Intent(mContext, SnsAppleLoginDialogActivity.class);
        mContext.startActivityForResult(intent, 0x8004);
    }

    @Override
    public boolean doCheckActivityResult(int requestCode, int resultCode, Intent data) {

        CustomLog.d("doCheckActivityResult requestCode : " + requestCode);

        // Results with any other request code are left for other handlers by returning false.
        if (requestCode != 0x8004) return false;

        if (resultCode == Activity.RESULT_OK) {
            if(data != null){
                String refresh_token = data.getStringExtra(GlobalAppDefine.WEB_KEY_REFRESH_TOKEN);

                // A missing or empty token extra counts as a failure with an empty reason, the
                // same as a null intent.
                if(!TextUtils.isEmpty(refresh_token)){
                    mOAuthBaseInterface.responseOAuthLoginSuccess(SNSAuthType.SNS_APPLE, refresh_token);
                }else{
                    mOAuthBaseInterface.responseOAuthLoginFail(SNSAuthType.SNS_APPLE,"");
                }
            }else{
                mOAuthBaseInterface.responseOAuthLoginFail(SNSAuthType.SNS_APPLE,"");
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            mOAuthBaseInterface.responseOAuthLoginCanceled(SNSAuthType.SNS_APPLE);
        }

        return true;
    }
}
