/*
 * The base for each social login provider. Set the Activity and listener with
 * setOAuthCovenantInterface before calling doLogin. doCheckActivityResult returns false by
 * default, meaning the result was not handled.
 */
package com.telteto.android.snsLogin;

import android.app.Activity;
import android.content.Intent;

public abstract class OAuthBaseClass {
    public OAuthBaseInterface mOAuthBaseInterface = null;
	public Activity mContext = null;

	public abstract void doLogin();
	public boolean doCheckActivityResult(int requestCode, int resultCode, Intent data) { return false; }
	
	public void setOAuthCovenantInterface(Activity context, OAuthBaseInterface covenantInterface){
		mContext = context;
		mOAuthBaseInterface = covenantInterface;
	}
}
