/*
 * Signs in with Google, then trades the signed-in account for an OAuth token on a background
 * thread before reporting to the shared listener. doLogin builds a client that asks for email and
 * an ID token for the server client id, then launches its intent with request code 0x8003.
 * doCheckActivityResult claims that code and passes the result task to handleSignInResult. That
 * method stores the account for GoogleTokenTask, which fetches a token and reports success or
 * failure on the main thread. Cancel and other API errors are reported straight from
 * handleSignInResult.
 */
package com.telteto.android.snsLogin.google;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.telteto.android.R;
import com.telteto.android.snsLogin.OAuthBaseClass;
import com.telteto.android.snsLogin.SNSAuthType;

import java.io.IOException;

public class OAuthGoogleManager extends OAuthBaseClass {

    //google
    public GoogleSignInClient signInClient;
    public GoogleSignInAccount signInAccount;

    @Override
    public void doLogin() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(mContext.getString(R.string.sns_google_server_client_id))
                .build();

        // The client is rebuilt on each login and kept in the field because GoogleTokenTask signs
        // it out after a success.
        signInClient = GoogleSignIn.getClient(mContext, gso);

        Intent signInIntent = signInClient.getSignInIntent();
        mContext.startActivityForResult(signInIntent, 0x8003);
    }

    @Override
    public boolean doCheckActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0x8003) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);

            return true;
        }

        return false;
    }


    /**
     * getResult throws ApiException when sign-in failed. Its status code separates a cancel from a
     * failure, and any failure that is not a cancel reports the numeric status as its reason.
     */
    public final void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // This must be set before the token task starts, since doInBackground reads this
            // field.
            signInAccount = completedTask.getResult(ApiException.class);

            new GoogleTokenTask().execute();

        } catch (ApiException e) {
            // Status 12501 means the user canceled sign-in.

            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                //response  cancel
                if (mOAuthBaseInterface != null) {
                    mOAuthBaseInterface.responseOAuthLoginCanceled(SNSAuthType.SNS_GOOGLE);
                }
            } else {
                //response Fail
                if (mOAuthBaseInterface != null) {
                    mOAuthBaseInterface.responseOAuthLoginFail(SNSAuthType.SNS_GOOGLE, String.valueOf(e.getStatusCode()));
                }
            }

        }
    }


    @SuppressLint("StaticFieldLeak")
    public class GoogleTokenTask extends AsyncTask<Void, Void, String>{
        /**
         * Written on the background thread and read in onPostExecute. It stays null when getToken
         * throws, so those failures are reported without a reason.
         */
        public String failReason;

        @Override
        public String doInBackground(Void... voids) {
            String mToken = null;
            try {
                // When this branch notes the failure, the token stays null and onPostExecute reports
                // it once, with this reason.
                if(mContext != null && signInAccount.getAccount() != null){

                    // GoogleAuthUtil.getToken is a blocking call, which is why it runs in
                    // doInBackground. The scope string asks for email and profile access.
                    mToken = GoogleAuthUtil.getToken(mContext, signInAccount.getAccount(), "oauth2:email profile", new Bundle());

                }else if(mOAuthBaseInterface != null){
                    // Noted on the background thread; onPostExecute reports it on the main thread.
                    failReason = "SNS LOGIN GOOGLE FAIL Google SDK CREATE ERROR";
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GoogleAuthException e) {
                e.printStackTrace();
            }

            return mToken;
        }

        @Override
        public void onPostExecute(String refresh_token) {

            if (TextUtils.isEmpty(refresh_token)) {
                if(mOAuthBaseInterface != null){
                    mOAuthBaseInterface.responseOAuthLoginFail(SNSAuthType.SNS_GOOGLE, failReason);
                }
            } else {
                if(mOAuthBaseInterface != null){
                    mOAuthBaseInterface.responseOAuthLoginSuccess(SNSAuthType.SNS_GOOGLE, refresh_token);
                }
                // The client is signed out only on the success path, after the listener has
                // received the token.
                signInClient.signOut();
            }
        }

    }

}
