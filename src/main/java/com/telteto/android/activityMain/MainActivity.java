/*
 * Hosts the app's main web page in a BaseWebView and joins it to native Android features. Intents
 * from the static factories, push notifications and deep links arrive through onCreate or
 * onNewIntent, and each is turned into a page load or a login step. Page events from the webview
 * listener drive the progress bar, the pull-to-refresh spinner, the previous-page button and a
 * deep-link check. Web pages reach native code through download and contact-picker callbacks, and
 * native code answers by loading "javascript:" URLs into the page. A popup window from the base
 * class (mWindow) can sit above the main webview, and most handlers check isWindowOpen() first to
 * choose which view they act on.
 */
package com.telteto.android.activityMain;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.telteto.android.MyApplication;
import com.telteto.android.R;
import com.telteto.android.base.BaseWebActivity;
import com.telteto.android.base.BaseWebView;
import com.telteto.android.config.GlobalAppDefine;
import com.telteto.android.config.TeltetoPreferenceManager;
import com.telteto.android.dto.BaseBean;
import com.telteto.android.dto.ContactInfo;
import com.telteto.android.dto.DeepLinkInfo;
import com.telteto.android.network.NetworkRequest;
import com.telteto.android.network.NetworkUtil;
import com.telteto.android.snsLogin.SNSAuthType;
import com.telteto.android.utils.ActionChecker;
import com.telteto.android.utils.ContactUtil;
import com.telteto.android.utils.CustomLog;
import com.telteto.android.utils.CustomSwipeRefreshLayout;
import com.telteto.android.utils.DateFormatUtil;
import com.telteto.android.utils.DeepLinkManager;
import com.telteto.android.utils.MaterialDialogUtil;
import com.telteto.android.utils.PermissionUtil;
import com.telteto.android.utils.UrlUtil;
import com.telteto.android.utils.Utils;

import im.delight.android.webview.AdvancedWebView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseWebActivity implements AdvancedWebView.Listener, View.OnClickListener {

    /**
     * Extra keys read by onNewIntent, which acts on only one of its boolean flags per intent.
     */
    public static final String EXTRA_IS_APPLE_LOGIN = "EXTRA_IS_APPLE_LOGIN";
    public static final String EXTRA_IS_HOME_LOAD = "EXTRA_IS_HOME_LOAD";
    public static final String EXTRA_APPLE_LOGIN_REFRESH_TOKEN = "EXTRA_APPLE_LOGIN_REFRESH_TOKEN";
    public static final String EXTRA_DEEP_LINK = "EXTRA_DEEP_LINK";
    public static final String EXTRA_IS_MY_PAGE_URL = "EXTRA_IS_MY_PAGE_URL";
    public static final String EXTRA_IS_MY_PAGE_LOAD = "EXTRA_IS_MY_PAGE_LOAD";

    public ContentLoadingProgressBar progressBar;
    public ImageButton prevButton;
    public CustomSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds a download request while storage permission is being asked for;
     * onRequestPermissionsResult uses it and then sets it back to null.
     */
    public HashMap<String, String> pendingDownloadParams;

    //BACK BTN
    public boolean backPressPending = false;
    /**
     * Timer that ends the two-second window for the exit confirmation; backPressPending is true
     * only while that window is open.
     */
    public Timer backPressTimer;

    /**
     * Called when the application's push badge count changes, and passes the new count to the web
     * page through setNotiInfo.
     */
    public MyApplication.OnBadgeCountChangeListener badgeCountListener = new MyApplication.OnBadgeCountChangeListener() {
        @Override
        public void onBadgeCountChanged() {
            int count = getApplcation().getPushCount();
            setNotiInfo(count);
        }
    };

    /**
     * Every factory adds CLEAR_TOP and SINGLE_TOP, so a running MainActivity is brought to the
     * front and gets the intent in onNewIntent. Here the url is a relative path that onNewIntent
     * appends to GlobalAppDefine.WEB_ADDRESS.
     */
    public static Intent getLocalIntent(Context context, String url) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_IS_MY_PAGE_LOAD, true);
        intent.putExtra(EXTRA_IS_MY_PAGE_URL, url);
        return intent;
    }

    /**
     * With isHomeLoad true, onNewIntent runs autoLoginOrLogout again, which reloads the web
     * session the same way onCreate does.
     */
    public static Intent getLocalIntent(Context context, boolean isHomeLoad) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_IS_HOME_LOAD, isHomeLoad);
        return intent;
    }

    /**
     * onNewIntent starts a native Apple login with the refresh token, or shows a network error
     * popup when the token is null or empty.
     */
    public static Intent getLocalIntent(Context context, boolean isAppleLogin, String refreshToken) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_IS_APPLE_LOGIN, isAppleLogin);
        intent.putExtra(EXTRA_APPLE_LOGIN_REFRESH_TOKEN, refreshToken);
        return intent;
    }

    @Override
    public void loadLaunchParam(Intent intent) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_a);
        // Views and the webview must be set up before the login step below, because
        // autoLoginOrLogout works on the page that initViews created.
        initViews();
        checkFirstAppUsingPush();
        registBroadCast();
        getApplcation().addOnBadgeCountChangeListener(badgeCountListener);
        autoLoginOrLogout();
        // Waits two seconds before acting on a push in the launch intent, so the login page load
        // started just above comes first and the push landing URL is loaded after it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handlePushIntent(getIntent());
            }
        }, 2000);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroy() {
        // When the user has not chosen auto-login, the login flag and stored token are cleared as
        // the activity is destroyed, so the next launch starts logged out.
        if (TeltetoPreferenceManager.getInstance().getAutoLogin() == false) {
            TeltetoPreferenceManager.getInstance().setIsLogin(false);
            TeltetoPreferenceManager.getInstance().setUserToken("");
        }
        // Undoes what onCreate registered: the broadcast receiver and the badge listener.
        unRegisterBroadcast();
        unregisterBadgeListener();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_LOGIN: // intent filter execute request
                switch (resultCode) {
                    // The login screen can return a URL to open next; it is loaded only when the
                    // extra is present and not empty.
                    case RESULT_CODE_EXECUTE_NEXT_URL:
                        String url = null;
                        if (data != null) {
                            url = data.getStringExtra("EXECUTE_INTENT_NEXT_URL");
                            if (!TextUtils.isEmpty(url)) {
                                loadUrl(url);
                            }
                        }
                        break;
                    // A cancelled login closes the popup window that started it, if that window is
                    // still open.
                    case Activity.RESULT_CANCELED:
                        if (isWindowOpen()) {
                            closeWindow();
                        }
                        break;
                }
                break;
            case REQUEST_CODE_PUSHBOX: // push box request
                switch (resultCode) {
                    case RESULT_CODE_EXECUTE_PUSH_BOX_URL:
                        if (data != null) {
                            String url = data.getStringExtra("EXECUTE_INTENT_PUSHBOX_URL");
                            if (!TextUtils.isEmpty(url)) {
                                loadUrl(url);
                            }
                        }
                        break;
                }
                break;
            case REQUEST_CODE_CONTACT: // contact picker request
                // The chosen contact is sent to the page only when both name and phone were read.
                // Each value is escaped so that a quote in a name cannot end the JavaScript string
                // literal.
                if (resultCode == Activity.RESULT_OK) {
                    ContactInfo contactInfo = ContactUtil.getPhonContactInfo(this, data);
                    if (contactInfo != null && contactInfo.getName() != null && contactInfo.getPhone() != null) {
                        String jsFunction = "javascript:setContactInfo('" + escapeJsString(contactInfo.getName()) + "', '" + escapeJsString(contactInfo.getPhone()) + "')";
                        loadUrl(jsFunction);
                    }
                }
                break;
        }
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isLetterOrDigit(c) || c == ' ') {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * 뒤로가기 버튼 동작
     */
    @Override
    public void onBackPressed() {
        // The webview or popup gets the back press first; the exit confirmation below runs only
        // when they did not use it.
        if (handleBackNavigation()) {
            return;
        }
        // The first press shows a toast and opens a two-second window; a second press inside that
        // window falls through to super, which ends the activity.
        if (!backPressPending) {
            Toast.makeText(
                    this,
                    "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.",
                    Toast.LENGTH_SHORT
            ).show();
            backPressPending = true;

            // Runs on the Timer's background thread after 2000 ms and closes the confirmation
            // window.
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    backPressTimer.cancel();
                    backPressTimer = null;
                    backPressPending = false;
                }
            };

            // Cancels any earlier timer before a new one is scheduled, so only one reset is ever
            // pending.
            if (backPressTimer != null) {
                backPressTimer.cancel();
                backPressTimer = null;
            }
            backPressTimer = new Timer();
            backPressTimer.schedule(timerTask, 2000);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when the back press was used here and the caller should do nothing more; false
     * means the caller may go on to the exit confirmation.
     */
    public final boolean handleBackNavigation() {
        // When the popup window is open, a false result from its onBackPressed is treated as
        // already handled; otherwise the window is closed. The press is used in both cases.
        if (isWindowOpen()) {
            // 팝업 처리
            if (mWindow != null && !mWindow.onBackPressed()) {
                return true;
            } else {
                closeWindow();
                return true;
            }
        }

        // On the pay page the back press is swallowed and nothing happens, so the user cannot
        // leave by going back.
        if (isOnPayPage()) { // 결제페이지
            return true;
        }

        // Away from the home page, the main webview may go back in its own history. On the home
        // page the method returns false, which leads to the exit confirmation.
        if (!isOnHomePage()) { // 홈화면 아닐때
            if (mWebview != null && !mWebview.onBackPressed()) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when no popup window is open and the main webview's URL matches the home URL check
     * in UrlUtil.
     */
    public final boolean isOnHomePage() {
        if (!isWindowOpen()) {
            if (mWebview != null) {
                return UrlUtil.isHomeUrlLoading(mWebview.getUrl());
            }
        }
        return false;
    }

    /**
     * Unlike the home and pay checks, this one reads the main webview's URL even while a popup
     * window is open.
     */
    public final boolean isOnSattleBankPage() {
        if (mWebview != null) {
            return UrlUtil.isSattleBankUrlLoading(mWebview.getUrl());
        }
        return false;
    }
    public final boolean isOnPayPage() {
        if (!isWindowOpen()) {
            if (mWebview != null) {
                return UrlUtil.isPayUrlLoading(mWebview.getUrl());
            }
        }
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The flags are checked in a fixed order (push, deep link, Apple login, home load, my
        // page), so an intent with several flags set is handled by the first one only.
        if (intent == null) return;
        boolean isPushIntent = intent.getBooleanExtra(GlobalAppDefine.PUSH_IS_PUSH, false);
        boolean isDeepLinkIntent = intent.getBooleanExtra(EXTRA_DEEP_LINK, false);
        boolean isAppleIntent = intent.getBooleanExtra(EXTRA_IS_APPLE_LOGIN, false);
        boolean isHomeLoad = intent.getBooleanExtra(EXTRA_IS_HOME_LOAD, false);
        boolean isMyPageLoad = intent.getBooleanExtra(EXTRA_IS_MY_PAGE_LOAD, false);
        if (isPushIntent) {
            handlePushIntent(intent);
        } else if (isDeepLinkIntent) {
            // The parsed deep link is stored in DeepLinkManager even when it is null, which
            // replaces any earlier pending link; it is acted on at once only when parsing
            // succeeded.
            Uri uri = intent.getData();
            CustomLog.d("onNewIntent() DeepLink uri : " + uri);
            DeepLinkInfo deepLinkInfo = DeepLinkInfo.makeDeepLinkInfo(uri, true);
            DeepLinkManager.getInstance().setDeepLinkInfo(deepLinkInfo);
            if (deepLinkInfo != null) {
                checkDeepLink();
            }
        } else if (isAppleIntent) {
            String refreshToken = intent.getStringExtra(EXTRA_APPLE_LOGIN_REFRESH_TOKEN);
            if (!TextUtils.isEmpty(refreshToken)) {
                requestNativeSNSLogin(SNSAuthType.valueOf(SNSAuthType.SNS_APPLE), refreshToken, true, true);
            } else {
                String msg = getString(R.string.error_message_network_disconnect);
                showCommonPopup(msg, null);
            }
        } else if (isHomeLoad) {
            autoLoginOrLogout();
        } else if (isMyPageLoad) {
            String relativeUrl = intent.getStringExtra(EXTRA_IS_MY_PAGE_URL);
            if (!TextUtils.isEmpty(relativeUrl)) {
                loadUrl(GlobalAppDefine.WEB_ADDRESS + relativeUrl);
            }
        }
    }

    /**
     * Finds the views, binds the main webview to this activity as its listener, and connects
     * pull-to-refresh and the contact picker to it. initWindowPopup runs first so the popup window
     * is ready before any page loads.
     */
    public final void initViews() {
        initWindowPopup();
        progressBar = findViewById(R.id.web_view_load_progress_bar);
        prevButton = (ImageButton) findViewById(R.id.btn_page_prev);
        mWebview = (BaseWebView) findViewById(R.id.mainWebview);
        mWebview.init(MainActivity.this);
        mWebview.setListener(MainActivity.this);
        prevButton.setOnClickListener(this);
        swipeRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swipeToRefresh);
        // A pull to refresh reloads the main webview; the spinner is stopped later in
        // onPageFinished through stopRefreshing.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mWebview != null) {
                    mWebview.reload();
                }
            }
        });
        mWebview.setOnContactsListener(new BaseWebView.OnContactsListener() {
            @Override
            public void showContactsIntent() {
                startContactPicker();
            }
        });
        smsRegisterReceiver(smsListener);
    }

    /**
     * Runs its body only while the first-use preference is still false, and sets it to true before
     * the request. So the marketing-push report is sent on the first launch only, even if that
     * request fails.
     */
    public final void checkFirstAppUsingPush() {
        boolean isFirstAppUsing = TeltetoPreferenceManager.getInstance().isFirstAppUsing();
        if (isFirstAppUsing == false) {
            TeltetoPreferenceManager.getInstance().setIsFirstAppUsing(true);
            final boolean isPushMarketingAgree = TeltetoPreferenceManager.getInstance().getIsMarketingPush();
            requestMarketingPush(isPushMarketingAgree, new NetworkRequest.OnNetworkResponseListener() {
                @Override
                public void onSuccess(String response) {
                    try {
                        BaseBean baseBean = NetworkUtil.parse(response, BaseBean.class);
                        if (baseBean != null) {
                            switch (baseBean.getResCode()) {
                                // On code 200 the choice is saved locally and the user is shown
                                // whether marketing push was accepted or declined, with the
                                // current time and an info note.
                                case 200:
                                    String dateTime = DateFormatUtil.getCurrentDateFormatOriginal();
                                    TeltetoPreferenceManager.getInstance().setMarketingPush(isPushMarketingAgree);
                                    String msg = isPushMarketingAgree ? getString(R.string.string_push_ok_app_first) + " " + dateTime
                                            : getString(R.string.string_push_cancel_app_first) + " " + dateTime;
                                    msg += "\n\n" + getString(R.string.string_push_alert_info);
                                    showCommonPopup(msg, null);
                                    break;
                                default:
                                    String errorMsg = baseBean.getResMsg();
                                    // Any other code shows the server's message, or the network
                                    // error text when that message is null or empty.
                                    errorMsg = TextUtils.isEmpty(errorMsg) ? getString(R.string.error_message_network_disconnect) : errorMsg;
                                    showCommonPopup(errorMsg, null);
                                    break;
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        // A response that is not valid JSON is handled like a network failure.
                        showNetworkErrorPopup();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    showNetworkErrorPopup();
                }
            });
        }
    }

    /**
     * Follows the saved auto-login choice: a web login when it is on, otherwise a web logout.
     */
    public final void autoLoginOrLogout() {
        boolean isUserSelectAutoLogin = TeltetoPreferenceManager.getInstance().getAutoLogin();
        if (isUserSelectAutoLogin) {
            doWebLogin("");
        } else {
            doWebLogout();
        }
    }


    @Override
    public void onClick(View v) {
        // ActionChecker can reject a tap, in which case the click is ignored.
        switch (v.getId()) {
            case R.id.mainCloseButton:
                if (!ActionChecker.getInstance().isPossibleAction(v)) {
                    return;
                }
                if (isWindowOpen()) {
                    closeWindow();
                }
                break;
            case R.id.btn_page_prev:
                if (!ActionChecker.getInstance().isPossibleAction(v)) {
                    return;
                }
                // The on-screen previous button uses the same steps as the hardware back key, but
                // never leads to the exit confirmation.
                handleBackNavigation();
                break;
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // The previous button belongs to the main webview, so popup window loads leave it as it
        // is.
        if (!isWindowOpen()) {
            updatePrevButtonVisibility();
        }
    }

    @Override
    public void onPageFinished(String url) {
        if (!isWindowOpen()) {
            updatePrevButtonVisibility();
        }

        // Every finished load ends a pull-to-refresh spinner that may have started it.
        stopRefreshing();

        // When the main page finishes loading, a pending deep link is checked one second later,
        // giving that page time to be ready before it is navigated away from.
        if (url.contains(GlobalAppDefine.URL_WEB_MAIN)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkDeepLink();
                }
            }, 1000);
        }
    }

    /**
     * Hides the previous button on the home and pay pages. On the page that isOnSattleBankPage
     * matches it is placed at the top; on any other page it is placed near the bottom.
     */
    public final void updatePrevButtonVisibility() {
        if (isOnHomePage()) {
            prevButton.setVisibility(View.GONE);
        } else if (isOnPayPage()) {
            prevButton.setVisibility(View.GONE);
        } else if (isOnSattleBankPage()) {
            updatePrevButtonLayout(true);
            prevButton.setVisibility(View.VISIBLE);
        } else {
            updatePrevButtonLayout(false);
            prevButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds new layout params on each call, so rules from the XML layout or an earlier call are
     * replaced and not added to.
     */
    public final void updatePrevButtonLayout(boolean isSattleBank) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Top-left placement, 11dp from the left edge and 3dp from the top.
        if (isSattleBank) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.setMargins(Utils.convertDPtoPX(this, 11f), Utils.convertDPtoPX(this, 3f), 0, 0);
        } else {
            // Bottom-left placement, 11dp from the left edge and 70dp above the bottom.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.setMargins(Utils.convertDPtoPX(this, 11f), 0, 0, Utils.convertDPtoPX(this, 70f));
        }

        prevButton.setLayoutParams(layoutParams);
    }

    @Override
    public void onPageError(int errorCode, final String description, final String failingUrl) {
        // The failed view (main webview or popup window) is cleared to about:blank so its error
        // page is not shown.
        if (!isWindowOpen()) {
            loadUrl("about:blank");
        } else {
            windowLoadUrl("about:blank");
        }
        if (!isFinishing()) {
            // The dialog is skipped while the activity is finishing, since it could not be shown.
            MaterialDialogUtil.alert(
                    this,
                    "알림",
                    getString(R.string.error_message_network_disconnect),
                    getString(R.string.cancel),
                    getString(R.string.retry),
                    true,
                    new MaterialDialogUtil.OnNegativeListener() {
                        @Override
                        public void onNegative(@NonNull MaterialDialog dialog) {

                        }
                    },
                    new MaterialDialogUtil.OnPositiveListener() {
                        @Override
                        public void onPositive(@NonNull MaterialDialog dialog) {
                            // Retry checks again which view is showing at the moment of the tap
                            // and loads the failed URL there.
                            if (!isWindowOpen()) {
                                loadUrl(failingUrl);
                            } else {
                                windowLoadUrl(failingUrl);
                            }
                        }
                    }
            ).show();
        }
    }

    @Override
    public void onDownloadRequested(final String url, String suggestedFilename, final String mimeType, long contentLength, String contentDisposition, final String userAgent) {
        // The map keys written here are the same keys that requestDownloadFile reads, and the map
        // is also what waits in pendingDownloadParams while permission is asked for.
        final HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("downloadURL", url);
        dataMap.put("userAgent", userAgent);
        dataMap.put("mimetype", mimeType);
        requestDownloadFile(dataMap);
    }

    public void requestDownloadFile(HashMap<String, String> dataMap) {
        // Without storage permission the request is kept and permission is asked for;
        // onRequestPermissionsResult calls this method again with the same map once permission is
        // granted.
        if (!PermissionUtil.hasStorageGranted(this)) { // 저장소 권한
            pendingDownloadParams = dataMap;
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
            return;
        }

        try {
            String url = dataMap.get("downloadURL");
            String userAgent = dataMap.get("userAgent");
            String mimeType = dataMap.get("mimetype");

            // The name is guessed from the URL and its extension, then prefixed with the month and
            // day as four digits: report.pdf becomes MMdd_report.pdf with the current month and
            // day filled in.
            String fileName = URLUtil.guessFileName(url, null, MimeTypeMap.getFileExtensionFromUrl(url));
            fileName = DateFormatUtil.getCurrentDateTimeFormat("MMdd") + "_" + fileName;
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType(mimeType);
            request.addRequestHeader("User-Agent", userAgent);
            request.setDescription("TeltetoApp Download");
            request.setTitle(fileName);
            // The file goes to the public Downloads folder, and the system shows a notification
            // when it completes. Any exception while building or queueing the request gives an
            // error toast.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            dm.enqueue(request);
            Toast.makeText(this, R.string.string_download_start, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), R.string.string_download_error, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onNativeLoginSuccess() {
        super.onNativeLoginSuccess();
        // Tells other receivers that a native login succeeded. Because of the permission argument,
        // only receivers holding GlobalAppDefine.INTENT_PERMISSION get the broadcast.
        Intent intent = new Intent(GlobalAppDefine.LOGIN_SUCCESS);
        sendBroadcast(intent, GlobalAppDefine.INTENT_PERMISSION);
    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    public void setNotiInfo(final int cnt) {
        CustomLog.d("setNotiInfo : " + cnt);
        // The JavaScript call goes through runOnUiThread because a WebView must be used on the UI
        // thread, so this method can be called from any thread. The count is passed as a quoted
        // string.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String jsFunction = "javascript:setNotiInfo('" + cnt + "')";
                loadUrl(jsFunction);
            }
        });
    }

    public final void startContactPicker() {
        // With contacts permission the phone contact picker opens at once; otherwise TedPermission
        // asks first and opens the picker only if it is granted. The picked contact returns
        // through onActivityResult with REQUEST_CODE_CONTACT.
        if (PermissionUtil.hasContactsGranted(this)) {
            ContactUtil.startActivityContactPhone(MainActivity.this, REQUEST_CODE_CONTACT);
        } else {
            TedPermission.with(this)
                    .setPermissions(Manifest.permission.READ_CONTACTS)
                    .setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            ContactUtil.startActivityContactPhone(MainActivity.this, REQUEST_CODE_CONTACT);
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {
                            Toast.makeText(MainActivity.this, "연락처 권한이 승인되지 않아 연락처 기능을 사용 할 수 없습니다.", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .check();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Removes the listener that onCreate added to the application, so the application no longer
     * calls into this destroyed activity.
     */
    public final void unregisterBadgeListener() {
        if (badgeCountListener != null) {
            getApplcation().removeOnBadgeCountChangeListener(badgeCountListener);
        }
    }

    /**
     * Only clears the spinner when it is showing, so calls from page loads not started by a pull
     * have no effect.
     */
    public final void stopRefreshing() {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_STORAGE: // storage permission request
                // Reads the permission state again instead of grantResults. If permission is still
                // missing a toast is shown and the pending download is dropped.
                if (!PermissionUtil.hasStorageGranted(this)) {
                    Toast.makeText(getBaseContext(), R.string.string_download_permission_user_reject, Toast.LENGTH_LONG).show();
                } else {
                    requestDownloadFile(pendingDownloadParams);
                }
                // The pending request is cleared on both paths so a later permission result cannot
                // start it a second time.
                pendingDownloadParams = null;
                break;
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        // Only loads in the main webview move the bar. The bar is hidden once progress reaches 100
        // and shown again only above 10: for example 5 updates the value without showing it, 40
        // makes it visible and 100 hides it.
        if (!isWindowOpen() && progressBar != null) {
            progressBar.setProgress(progress);
            if (progress >= 100) {
                progressBar.setVisibility(View.GONE);
            } else if (progress > 10 && progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing unless the intent carries the push flag. The title and message are read, but
     * only the landing URL is used, and it is loaded into the current page.
     */
    public final void handlePushIntent(Intent intent) {
        if (intent == null) return;
        boolean isPushIntent = intent.getBooleanExtra(GlobalAppDefine.PUSH_IS_PUSH, false);
        if (isPushIntent) {
            String title = intent.getStringExtra(GlobalAppDefine.PUSH_TITLE);
            String msg = intent.getStringExtra(GlobalAppDefine.PUSH_MESSAGE);
            String url = intent.getStringExtra(GlobalAppDefine.PUSH_LANDING_URL);
            loadUrl(url);
        }
    }
}
