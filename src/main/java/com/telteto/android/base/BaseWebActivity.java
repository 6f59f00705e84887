/*
 * Hosts a main BaseWebView and an optional popup BaseWebView, and handles their lifecycle,
 * fullscreen video, popup windows and login or logout page loads. When a page opens a new window,
 * onCreateWindow builds mWindow inside browserLayout and slides adChildLayout in. closeWindow
 * later slides it out and destroys the popup once the animation ends. The multiWindowOpen flag
 * decides whether OTP numbers, page titles and the close button act on the popup. initWindowPopup
 * must run before any popup can open, because onCreateWindow returns early while adChildLayout or
 * browserLayout is null.
 */
package com.telteto.android.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telteto.android.R;
import com.telteto.android.config.TeltetoPreferenceManager;
import com.telteto.android.receiver.SmsNumberReceiver;
import com.telteto.android.ui.VideoFullLayout;
import com.telteto.android.utils.ActionChecker;
import com.telteto.android.utils.CustomLog;
import com.telteto.android.utils.KeyboardControlUtils;
import com.telteto.android.utils.UrlUtil;
import com.telteto.android.utils.ViewUtils;

public abstract class BaseWebActivity extends BaseActivity implements BaseWebView.ListenerEx, View.OnClickListener {

    // web views
    public BaseWebView mWebview = null;         // 메인
    /**
     * Assigned only in onCreateWindow and cleared in closeWindow's animation end, so it can be
     * non-null while multiWindowOpen is already false.
     */
    public BaseWebView mWindow = null;          // 서브

    public boolean multiWindowOpen;

    /**
     * A single static params object, shared by the fullscreen container and the custom view added
     * to it.
     */
    public static final FrameLayout.LayoutParams fullLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    public View customView;
    public FrameLayout customViewContainer;
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Saved in onShowCustomView and restored in onHideCustomView, so leaving fullscreen video
     * returns to the orientation the activity asked for before.
     */
    public int originalOrientation;

    /**
     * True from the close animation's start until its end; closeWindow ignores calls while it is
     * set.
     */
    public boolean animating = false;

    public RelativeLayout adChildLayout;
    public RelativeLayout browserLayout;
    public TextView titleText;
    public ImageButton closeButton;

    /**
     * OTP 자동입력을 위한 SMS 번호 수신 리스너
     */
    public SmsNumberReceiver.SmsNumberListener smsListener = new SmsNumberReceiver.SmsNumberListener() {
        @Override
        public void onSmsNumber(String smsNumber) {
            CustomLog.d("onSmsNumber() called. smsNumber : " + smsNumber);
            // The number goes to the popup while it is open, otherwise to the main view, by
            // calling the page's setOTPNumber function through a javascript: URL.
            if (isWindowOpen()) {
                windowLoadUrl("javascript:setOTPNumber('" + smsNumber + "')");
            } else {
                loadUrl("javascript:setOTPNumber('" + smsNumber + "')");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Each view is null-checked because either may never have been created, for example when
        // no popup was opened.
        if (mWebview != null) {
            mWebview.onDestroy();
        }
        if (mWindow != null) {
            mWindow.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Both views get the same result, so whichever view started the request can pick it up.
        if (mWebview != null) {
            mWebview.onActivityResult(requestCode, resultCode, data);
        }

        if (mWindow != null) {
            mWindow.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * WebView 캐시 삭제.
     */
    @Override
    public void clearCache() {
        super.clearCache();

        if (mWebview != null) {
            mWebview.clearCache(true);
        }

        if (mWindow != null) {
            mWindow.clearCache(true);
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        //webview progress에 따른 처리 가능
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Only one custom view is shown at a time; a second request is refused at once through its
        // own callback.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        originalOrientation = getRequestedOrientation();

        // The video is wrapped in a VideoFullLayout and placed straight on the decor view, so it
        // covers the whole window above the activity's layout.
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        customViewContainer = new VideoFullLayout(this);
        customViewContainer.addView(view, fullLayoutParams);
        decor.addView(customViewContainer, fullLayoutParams);

        customView = view;
        ViewUtils.setFullscreen(this, view, true);
        customViewCallback = callback;
    }

    @Override
    public void onHideCustomView() {
        // Without this check, a hide with no shown view would reach customViewCallback while it
        // may be null.
        if (customView == null) {
            return;
        }

        ViewUtils.setFullscreen(this, customView, false);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(customViewContainer);
        customViewContainer = null;
        customView = null;
        // The fields are cleared before the callback runs, so a new onShowCustomView started from
        // it is not refused.
        customViewCallback.onCustomViewHidden();
        setRequestedOrientation(originalOrientation);
    }

    @Override
    public void onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Both layouts come from initWindowPopup; if it has not run, the request is dropped and
        // resultMsg is never sent.
        if (adChildLayout == null) {
            return;
        }

        if (browserLayout == null) {
            return;
        }

        // Any earlier popup view is released and dropped from the layout before mWindow is
        // replaced below.
        if (mWindow != null) {
            mWindow.onDestroy();
        }
        browserLayout.removeAllViews();

        adChildLayout.setVisibility(View.VISIBLE);

        mWindow = new BaseWebView(this);
        mWindow.init(this);
        mWindow.setListener(this);
        mWindow.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        browserLayout.addView(mWindow);

        // The WebViewTransport must hold the new view before sendToTarget, because sending the
        // message hands that view to the page that asked for the window.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(mWindow);

        resultMsg.sendToTarget();

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.right_in);
        adChildLayout.startAnimation(anim);

        // The flag is set last, after the view is attached and the slide-in has started.
        setMultiWindowOpen(true);
    }

    @Override
    public void onTitleReceive(WebView view, String text) {
        // Titles are shown only while the popup is open; the view argument is not checked, so a
        // title reported by either view lands here.
        if (isWindowOpen() && titleText != null) {
            titleText.setText(text);
        }
    }

    @Override
    public void onCloseWindow(WebView window) {
        if (isWindowOpen()) {
            closeWindow();
        }
    }

    public void windowLoadUrl(final String url) {
        CustomLog.d("windowLoadUrl URL : " + url);
        // Null or empty URLs and a missing popup are ignored silently.
        if (mWindow != null && !TextUtils.isEmpty(url)) {
            mWindow.loadUrl(url);
        }
    }

    public void loadUrl(final String url) {

        CustomLog.d("load URL : " + url);

        // Calls made before mWebview is assigned, or with a null or empty URL, do nothing.
        if (mWebview != null && !TextUtils.isEmpty(url)) {
            mWebview.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        switch (id) {
            case R.id.mainCloseButton:

                // When ActionChecker refuses the click, the popup stays open.
                if (!ActionChecker.getInstance().isPossibleAction(v)) {
                    return;
                }

                if (isWindowOpen()) {
                    closeWindow();
                }

                break;
        }
    }

    /**
     * Must run after the layout holding these ids is set as the content view; closeButton is
     * dereferenced, so a missing id fails here.
     */
    public void initWindowPopup() {
        adChildLayout = findViewById(R.id.mainAdChildLayout);
        browserLayout = findViewById(R.id.mainBrowserLayout);
        titleText = findViewById(R.id.mainTitleText);

        closeButton = findViewById(R.id.mainCloseButton);
        closeButton.setOnClickListener(this);
    }

    public void closeWindow() {

        if (animating) {
            return;
        }

        if (adChildLayout == null || mWindow == null) {
            return;
        }

        // The flag drops at once, so isWindowOpen is false during the slide-out even though
        // mWindow still exists until the animation ends.
        setMultiWindowOpen(false);

        Animation anim = AnimationUtils.loadAnimation(BaseWebActivity.this, R.anim.right_out);
        adChildLayout.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Title text, visibility and the keyboard are reset only once the slide-out
                // finishes, so the popup stays visible while it animates.
                if (titleText != null) {
                    titleText.setText("");
                }

                if (adChildLayout != null) {
                    adChildLayout.setVisibility(View.INVISIBLE);
                    KeyboardControlUtils.keyboardHidden(BaseWebActivity.this, adChildLayout);
                }

                // The popup is destroyed and the field cleared only here, after the animation, so
                // onActivityResult and clearCache still reach it until then.
                if (mWindow != null) {
                    mWindow.onDestroy();
                    mWindow = null;
                }

                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public boolean isWindowOpen() {
        return multiWindowOpen;
    }

    public void setMultiWindowOpen(boolean multiWindowOpen) {
        this.multiWindowOpen = multiWindowOpen;
    }

    @Override
    public boolean doDeeplinkUrlLoad(String url) {
        // mWebview must be set before this is called. A main view with any history takes the deep
        // link directly and returns true.
        WebBackForwardList historyUrlList = mWebview.copyBackForwardList();
        if( null != historyUrlList && historyUrlList.getSize() != 0 ){
            loadUrl(url);

            return true;

        } else {
            CustomLog.d("URL list size: " + historyUrlList.getSize());

            // Without history the deep link itself is not loaded; the main view goes to the login
            // page when auto-login is on, otherwise to the logout page, and false is returned.
            if(TeltetoPreferenceManager.getInstance().getAutoLogin())
                doWebLogin("");
            else
                doWebLogout();
            return false;
        }
    }

    @Override
    public void doWebLogin(String nextUrl) {
        CustomLog.d("WebLogin Start : " + nextUrl);
        // The superclass runs before the login URL built from nextUrl loads in the main view, and
        // any open popup is then closed.
        super.doWebLogin(nextUrl);
        loadUrl(UrlUtil.getLoginUrl(nextUrl));
        if(isWindowOpen()) {
            closeWindow();
        }
    }

    @Override
    public void doWebLogout() {
        // The same order as doWebLogin: the superclass first, then the logout page in the main
        // view, then the popup is closed.
        super.doWebLogout();
        loadUrl(UrlUtil.getLogoutUrl());
        if(isWindowOpen()) {
            closeWindow();
        }
    }
}
