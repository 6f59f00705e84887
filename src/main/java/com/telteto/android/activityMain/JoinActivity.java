/*
 * Hosts the sign-up web page chosen by an eJoinType, together with a pop-up web window,
 * pull-to-refresh, a progress dialog and a retry prompt when a page fails to load. The launch
 * extras supply the join type and, for Apple sign-up, a refresh token. initViews derives the URL
 * and title from the type and wires up the web view; loadJoinPage then appends the query parameter
 * that the type needs and loads the page. Links that ask for login are diverted to the login
 * screen, and a token sent by the page is forwarded to the main screen. Back closes the pop-up
 * window first, then steps back in the main web view unless the sign-up complete page is showing.
 */
package com.telteto.android.activityMain;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.telteto.android.R;
import com.telteto.android.activityLogin.LoginActivity;
import com.telteto.android.base.BaseWebActivity;
import com.telteto.android.base.BaseWebView;
import com.telteto.android.config.GlobalAppDefine;
import com.telteto.android.dto.eJoinType;
import com.telteto.android.utils.ActionChecker;
import com.telteto.android.utils.CustomLog;
import com.telteto.android.utils.CustomSwipeRefreshLayout;
import com.telteto.android.utils.MaterialDialogUtil;
import com.telteto.android.utils.UrlUtil;
import com.telteto.android.utils.Utils;

public class JoinActivity extends BaseWebActivity implements BaseWebView.ListenerEx, View.OnClickListener, BaseWebView.OnShouldOverrideUrlListener {

    /**
     * initViews calls getUrl and getTitle on this field without a null check, so the launch intent
     * must carry the JOIN_TYPE extra.
     */
    public eJoinType joinType;
    public String joinUrl;
    public String joinTitle;
    public String refreshToken;
    public Dialog progressDialog = null;
    public CustomSwipeRefreshLayout swipeRefreshLayout;

    public static Intent getLocalIntent(Context context, eJoinType joinType){

        Intent intent = new Intent(context, JoinActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("JOIN_TYPE", joinType);

        return intent;
    }

    /**
     * Same as the overload above, but also carries JOIN_REFRESH_TOKEN, which loadJoinPage appends
     * to the URL for APPLE_SING_UP.
     */
    public static Intent getLocalIntent(Context context, eJoinType joinType, String refreshToken){

        Intent intent = new Intent(context, JoinActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("JOIN_TYPE", joinType);
        intent.putExtra("JOIN_REFRESH_TOKEN", refreshToken);

        return intent;
    }

    @Override
    public void loadLaunchParam(Intent intent) {
        if(intent != null) {
            joinType = (eJoinType) getIntent().getSerializableExtra("JOIN_TYPE");
            refreshToken = intent.getStringExtra("JOIN_REFRESH_TOKEN");
        }
    }

    @Override
    public void onBackPressed() {
        // handleBackPress returns true when it has consumed the press; only when it returns false
        // does the base class handle back.
        if(handleBackPress()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imagebutton_back:
                onBackPressed();
                break;
            case R.id.imagebutton_home:
                startActivity(MainActivity.getLocalIntent(this, true));
                break;
            case R.id.mainCloseButton:
                // The close button does nothing when ActionChecker rejects the action for this
                // view; otherwise it closes the pop-up window if one is open.
                if (!ActionChecker.getInstance().isPossibleAction(v)) {
                    return;
                }

                if (isWindowOpen()) {
                    closeWindow();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_join);
        // initViews has to run before loadJoinPage, because loadJoinPage appends to the joinUrl
        // that initViews derives from joinType, and the page callbacks use the progress dialog
        // that initViews creates.
        initViews();
        loadJoinPage();
    }

    @Override
    public boolean onShouldOverrideUrlLoading(String url) {
        // Returns true only for a login link it has handled; every other URL returns false.
        boolean ret = false;
        Uri uri = Uri.parse(url);

        String menu = null;
        // Opaque URIs such as mailto: have no query, and getQueryParameter throws
        // UnsupportedOperationException on them, so menu stays null for them.
        if (uri.isHierarchical()) {
            menu = uri.getQueryParameter("menu");
        } else {
            CustomLog.d("shouldOverrideUrlLoading() isHierarchical : false");
        }

        if(UrlUtil.isValidWebScheme(uri)) {
            // A "menu=login" link on a web scheme is taken over: login opens with the link's
            // nextUrl and this screen finishes, so its request code REQUEST_CODE_LOGIN result never comes back
            // here.
            if(GlobalAppDefine.LOGIN.equalsIgnoreCase(menu)) {
                //로그인을 눌렀을 경우 로그인 진행
                startActivityForResult(LoginActivity.getLocalIntent(JoinActivity.this, uri.getQueryParameter("nextUrl")), REQUEST_CODE_LOGIN);
                finish();
                ret = true;
            }
        }

        return ret;
    }

    @Override
    public void onPageFinished(String url) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // The progress dialog and the pull-to-refresh spinner are both stopped, whichever of them
        // started the load.
        stopRefreshing();
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // The failed page is replaced with about:blank in whichever web view is active, the pop-up
        // window if one is open and the main view otherwise. Retry reloads failingUrl in whichever
        // view is active when the user taps it.
        if (!isWindowOpen()) {
            loadUrl("about:blank");
        } else {
            windowLoadUrl("about:blank");
        }

        if (!isFinishing()) {
            MaterialDialogUtil.alert(this, "알림",
                    getString(R.string.error_message_network_disconnect),
                    getString(R.string.cancel),
                    getString(R.string.retry),
                    true,
                    new MaterialDialogUtil.OnNegativeListener() {
                        @Override
                        public void onNegative(@NonNull MaterialDialog dialog) {
                            //do nothing
                        }
                    },
                    new MaterialDialogUtil.OnPositiveListener() {
                        @Override
                        public void onPositive(@NonNull MaterialDialog dialog) {
                            if (!isWindowOpen()) {
                                loadUrl(failingUrl);
                            } else {
                                windowLoadUrl(failingUrl);
                            }
                        }
                    }).show();
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        if (isFinishing()) {
            return;
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    /**
     * Back 버튼 눌렀을 경우 호출
     */
    public final boolean handleBackPress() {
        // While a pop-up window is open the press is always consumed: when the window's
        // onBackPressed returns false the press ends there, and when it returns true the window is
        // closed.
        if (isWindowOpen()) {
            if(mWindow != null && !mWindow.onBackPressed()) {
                return true;
            }

            closeWindow();
            return true;
        }

        // On the sign-up complete page the main web view is not asked to go back, and false is
        // returned so the base class handles the press.
        if (!isJoinCompletePage()) {
            if(mWebview != null && !mWebview.onBackPressed()) {
                return true;
            }
        }

        return false;
    }

    public final boolean isJoinCompletePage() {
        boolean ret = false;

        // Only the main web view is checked, and only when no pop-up window is open; with a window
        // open the result is false.
        if (!isWindowOpen() && mWebview != null) {
            ret = UrlUtil.isJoinCompleteUrlLoading(mWebview.getUrl());
        }

        return ret;
    }

    public final void initViews() {
        initWindowPopup();

        //회원가입 화면 Url 설정
        joinUrl = joinType.getUrl();
        joinTitle = joinType.getTitle();
        CustomLog.d("initResource(). title : " + joinTitle + ", joinUrl : " + joinUrl);

        ((TextView) findViewById(R.id.text_title)).setText(joinTitle);

        findViewById(R.id.imagebutton_back).setOnClickListener(this);
        ImageView homeButton = findViewById(R.id.imagebutton_home);
        homeButton.setVisibility(View.VISIBLE);
        homeButton.setOnClickListener(this);

        // The dialog is created before the listener is attached, because onPageStarted and
        // onPageFinished use it without a null check.
        progressDialog = Utils.getCustomProgressDialog(this);

        mWebview = (BaseWebView) findViewById(R.id.mainWebview);
        mWebview.init(this);
        mWebview.setListener(this);
        /**
         * 웹에서 전달받은 AppleRefreshToken 값을 MainActivity로 전달함.
         */
        mWebview.setReceivedTokenListener(new BaseWebView.OnReceivedTokenListener() {
            @Override
            public void receivedToken(String appleRefreshToken) {
                CustomLog.d("receivedToken() called.");
                Intent intent = MainActivity.getLocalIntent(JoinActivity.this, true, appleRefreshToken);
                startActivity(intent);
            }
        });
        mWebview.setOnShouldOverrideUrlListener(this);

        swipeRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swipeToRefresh);
        // Pull-to-refresh reloads only the main web view, and stopRefreshing in onPageFinished
        // ends the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mWebview != null) {
                    mWebview.reload();
                }
            }
        });

        //SMS 수신에 대한 BroadCast Receiver 처리
        smsRegisterReceiver(this.smsListener);
    }

    public final void loadJoinPage() {
        // The suffix starts with "?", so for example a join URL of .../join with the token abc
        // loads .../join?refreshToken=abc. SIGN_UP gets ?sourceIsApp=Y, and other types load their
        // URL unchanged; the fallback loads the plain sign-up page when the result is null or
        // empty.
        if (eJoinType.APPLE_SING_UP == joinType) {
            joinUrl += "?refreshToken=" + refreshToken;
        } else if (joinType == eJoinType.SIGN_UP) {
            joinUrl += "?sourceIsApp=Y";
        }

        //webview에 로딩시킬 URL 설정
        if (!TextUtils.isEmpty(joinUrl)) {
            loadUrl(joinUrl);
        } else {
            loadUrl(GlobalAppDefine.URL_WEB_SIGN_UP + "?sourceIsApp=Y");
        }
    }

    public final void stopRefreshing() {
        // Does nothing unless a pull-to-refresh is in progress, so loads started any other way
        // leave the layout untouched.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Progress updates are ignored; loading feedback comes only from the page start and finish
     * callbacks.
     */
    @Override
    public void onProgressChanged(int progress) {

    }

}
