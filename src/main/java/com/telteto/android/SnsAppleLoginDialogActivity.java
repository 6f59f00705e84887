/*
 * Shows a full-screen, dimmed web page for Apple sign-in and returns the refresh token that page
 * produces to the caller as an activity result. onCreate sets up the window and web view, loads
 * the login URL and registers a token listener; that listener sets RESULT_OK with the token and
 * finishes. Back navigation otherwise ends with RESULT_CANCELED, and the page callbacks show a
 * progress dialog when a load starts and dismiss it when the load finishes.
 */
package com.telteto.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.telteto.android.base.BaseWebActivity;
import com.telteto.android.base.BaseWebView;
import com.telteto.android.config.GlobalAppDefine;
import com.telteto.android.utils.CustomLog;
import com.telteto.android.utils.Utils;

import im.delight.android.webview.AdvancedWebView;

public class SnsAppleLoginDialogActivity extends BaseWebActivity implements AdvancedWebView.Listener {
    public BaseWebView mWebView;
    public Dialog mProgressDialog = null;

    @Override
    public void loadLaunchParam(Intent intent) {
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web history until the current page is the login page; from there,
        // or when there is no history, the activity ends with RESULT_CANCELED and returns no
        // token.
        if (mWebView.canGoBack()) {
            if (mWebView.getUrl().contains(GlobalAppDefine.URL_APPLE_PAGE_LOGIN_URL)) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            } else {
                mWebView.goBack();
            }
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sns_apple_login_dialog);

        mWebView = (BaseWebView) findViewById(R.id.sns_apple_login_webView);
        mWebView.init(this, false);
        mWebView.setListener(this, this);

        mProgressDialog = Utils.getCustomProgressDialog(this);

        // A fresh LayoutParams replaces the window's attributes. MATCH_PARENT in both directions
        // stretches the window to the screen, and FLAG_DIM_BEHIND with dimAmount 0.7 darkens
        // whatever lies behind it.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.7f;
        lpWindow.height = WindowManager.LayoutParams.MATCH_PARENT;
        lpWindow.width = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(lpWindow);

        mWebView.loadUrl(GlobalAppDefine.URL_WEB_APPLE_LOGIN);
        mWebView.setReceivedTokenListener(new BaseWebView.OnReceivedTokenListener() {
            @Override
            public void receivedToken(String refreshToken) {
                CustomLog.d("receivedToken() called.");

                // The token travels under WEB_KEY_REFRESH_TOKEN with RESULT_OK, and finish()
                // closes the dialog as soon as that result is set.
                Intent intent = new Intent();
                intent.putExtra(GlobalAppDefine.WEB_KEY_REFRESH_TOKEN, refreshToken);

                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // No dialog is shown once the activity is finishing, so nothing is attached to a window
        // that is going away.
        if (isFinishing()) {
            return;
        }

        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    @Override
    public void onPageFinished(String url) {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false only for ACTION_OUTSIDE and true for every other action, so touches inside
        // the window count as handled here.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_OUTSIDE) {
            return false;
        }

        return true;
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }


}
