/*
 * An AdvancedWebView subclass that sets up its WebSettings for an owning BaseActivity and turns
 * page navigations into native app actions. init stores the activity, adds default headers, picks
 * a layer type, applies settings, then installs TeltetoWebClient and a TeltetoWebChromeClient.
 * setListener therefore belongs after init, since it reads the activity and the chrome client that
 * init creates. TeltetoWebClient.shouldOverrideUrlLoading asks an optional override listener
 * first, then matches URL prefixes and the "menu" query value, starting activities or calling
 * listeners through the static getters. URLs it does not otherwise handle go to handleIntentUrl,
 * which tries ACTION_VIEW and falls back to the target package's launch intent or its store page.
 */
package com.telteto.android.base;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.telteto.android.activityLogin.LoginActivity;
import com.telteto.android.activityMain.JoinActivity;
import com.telteto.android.activityMain.MainActivity;
import com.telteto.android.activityPushBox.PushBoxActivity;
import com.telteto.android.activitySetting.SettingActivity;
import com.telteto.android.config.GlobalAppDefine;
import com.telteto.android.dto.eJoinType;
import com.telteto.android.utils.PackageUtil;
import com.telteto.android.utils.CustomLog;
import com.telteto.android.utils.PermissionUtil;
import com.telteto.android.utils.UrlUtil;
import com.telteto.android.webview.TeltetoWebChromeClient;

import im.delight.android.webview.AdvancedWebView;

import java.net.URISyntaxException;
import java.util.List;

public class BaseWebView extends AdvancedWebView {
    /**
     * Prefix compared against the raw URL in handleIntentUrl's failure branch to recognise
     * intent-scheme URLs.
     */
    public static final String INTENT_PROTOCOL_START = "intent:";
    /**
     * Joined with an intent's package name to build a store details URI when that package has no
     * launch intent; for package "a.b" the result is this prefix followed by "a.b".
     */
    public static final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";

    /**
     * Assigned by init; every branch of TeltetoWebClient that starts an activity reaches it
     * through getActivity, so those branches depend on init having run.
     */
    public BaseActivity activity;
    public OnContactsListener contactsListener;
    public TeltetoWebChromeClient webChromeClient;
    public OnShouldOverrideUrlListener mOnShouldOverrideUrlListener;
    public OnReceivedTokenListener receivedTokenListener;
    /**
     * Once a hardware layer request throws, this stays true, and isHardwareLayerSupported returns
     * false for the rest of this view's life.
     */
    public boolean hardwareDisabled = false;

    /**
     * Adds chrome-client callbacks to the library listener; setListener hands the same object to
     * both AdvancedWebView and TeltetoWebChromeClient.
     */
    public interface ListenerEx extends AdvancedWebView.Listener {

        void onProgressChanged(int progress);

        void onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);

        void onCloseWindow(WebView view);

        void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback);

        void onHideCustomView();

        void onTitleReceive(WebView view, String title);

    }

    /**
     * Called for menu values loginApple and joinResult with the refresh token query value, which
     * is null when the parameter is absent.
     */
    public interface OnReceivedTokenListener {
        void receivedToken(String token);
    }

    /**
     * Called for menu getContacts; when no listener is set the URL is still consumed and nothing
     * happens.
     */
    public interface OnContactsListener {
        void showContactsIntent();
    }

    /**
     * Returning true consumes the URL before any built-in routing; returning false lets
     * shouldOverrideUrlLoading continue with its own checks.
     */
    public interface OnShouldOverrideUrlListener {
        boolean onShouldOverrideUrlLoading(String url);
    }

    public BaseWebView(Context context) {
        super(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Chooses a hardware layer when supported, otherwise software. If the hardware request throws,
     * the flag is set and init(BaseActivity) runs again; that pass reaches this method and takes
     * the software path, because the flag now makes isHardwareLayerSupported false. The rerun uses
     * init's default, so multiple windows are enabled, and the outer init then continues and
     * applies its settings again.
     */
    private void setLayerType(Activity activity) {
        if(isHardwareLayerSupported()) {
            try {
                setLayerType(LAYER_TYPE_HARDWARE, null);
                return;
            } catch (Exception e) {
                hardwareDisabled = true;
                init((BaseActivity)activity);
                return;
            }
        }

        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * True only below API 21 when the upper-cased manufacturer name contains the vendor string
     * tested here.
     */
    public final boolean isLgPreLollipop(){
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Build.MANUFACTURER.toUpperCase().contains("LG");
    }

    /**
     * Hardware layers require API 19 or later, a device outside the excluded pre-Lollipop group,
     * and no earlier failure recorded in hardwareDisabled.
     */
    public final boolean isHardwareLayerSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isLgPreLollipop() && !hardwareDisabled;
    }

    /**
     * Same as init(act, true), so window.open requests are delivered as multiple windows.
     */
    public void init(BaseActivity activity) {
        init(activity, true);
    }

    /**
     * Call after init: super receives the activity field, which is null until init, and the
     * listener reaches the chrome client only if init has already created it.
     */
    public void setListener(ListenerEx listener) {
        super.setListener(activity, listener);
        if(webChromeClient != null)
            webChromeClient.setListener(listener);
    }

    public void setOnContactsListener(OnContactsListener contactsListener) {
        this.contactsListener = contactsListener;
    }

    public void setOnShouldOverrideUrlListener(OnShouldOverrideUrlListener listener) {
        this.mOnShouldOverrideUrlListener = listener;
    }

    public void setReceivedTokenListener(OnReceivedTokenListener receivedTokenListener) {
        this.receivedTokenListener = receivedTokenListener;
    }

    public void init(BaseActivity act, boolean multipleWindows) {
        // Assigned first because addDefaultHeaders, setLayerType and the cache path below all read
        // this field.
        activity = act;
        addDefaultHeaders();
        setLayerType(activity);
        setCookiesEnabled(true);

        WebSettings ws = getSettings();
        // Pages loaded from file URLs may not read other file URLs, while HTTP content inside
        // HTTPS pages is permitted.
        AdvancedWebView.setAllowAccessFromFileUrls(ws, false);
        setMixedContentAllowed(ws, true);

        setThirdPartyCookiesEnabled(true);

        ws.setDomStorageEnabled(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);

        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setAllowContentAccess(true);
        ws.setAllowFileAccess(true);
        ws.setSaveFormData(true);
        ws.setJavaScriptEnabled(true);

        ws.setBuiltInZoomControls(true);
        ws.setSupportZoom(true);
        ws.setDisplayZoomControls(false);

        // Pins text zoom at 100 percent, so the system font scale does not resize page text.
        ws.setTextZoom(100);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ws.setMediaPlaybackRequiresUserGesture(false);
        }

        // Plugin state is set only on API 18 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ws.setPluginState(WebSettings.PluginState.ON);
        }

        // The app cache path points into the activity's cache directory; content debugging is
        // switched on only when FLAG_DEBUGGABLE is set in the application flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ws.setCacheMode(WebSettings.LOAD_DEFAULT);
            ws.setAppCacheEnabled(true);

            CustomLog.d("path - " +activity.getCacheDir().getAbsolutePath());
            ws.setAppCachePath(activity.getCacheDir().getAbsolutePath()); //path 지정
            // enable WebView debugging for debuggable builds
            if (0 != (this.activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // When true, pages that open new windows are handed to the chrome client rather than
        // loaded in place.
        ws.setSupportMultipleWindows(multipleWindows);

        // Installs the router below; without it none of the menu, scheme or intent handling would
        // run.
        setWebViewClient(new TeltetoWebClient());

        webChromeClient = new TeltetoWebChromeClient(activity);
        setWebChromeClient(webChromeClient);
    }

    /**
     * Headers registered with addHttpHeader are sent by AdvancedWebView on its loads. When called
     * while activity is still null, app-version is left out.
     */
    public final void addDefaultHeaders() {
        addHttpHeader("oasis-channel", "app");
        addHttpHeader("ostype", "1");
        if(activity != null) {
            addHttpHeader("app-version", PackageUtil.getVersionName(activity));
        }
    }

    /**
     * Class that sets WebViewClient
     */
    public class TeltetoWebClient extends WebViewClient {

        /**
         * Always returns true, so WebView never navigates by itself; plain web URLs are loaded
         * again through view.loadUrl. The order is listener, sms, tel, mailto, PDF, menu values,
         * sign-up, target=blank, web schemes, then intent handling, and the first match wins.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            CustomLog.d("shouldOverrideUrlLoading ===== " + url);

            if (mOnShouldOverrideUrlListener != null) {
                if (mOnShouldOverrideUrlListener.onShouldOverrideUrlLoading(url)) {
                    return true;
                }
            }

            String menu = null;
            // menu is read only from hierarchical URIs, because Uri.getQueryParameter throws
            // UnsupportedOperationException on opaque ones such as "mailto:a@b".
            final Uri uri = Uri.parse(url);
            // Every menu branch also requires this, so a URL with a custom scheme carrying
            // menu=login is not treated as a login request.
            final boolean isValidWebScheme = UrlUtil.isValidWebScheme(uri);

            if (uri.isHierarchical()) {
                menu = uri.getQueryParameter("menu");
            } else {
                CustomLog.d("shouldOverrideUrlLoading() isHierarchical : false");
            }

            // sms and mailto are handed to an app through ACTION_SENDTO with the whole URL as
            // data.
            if (url.startsWith("sms:")) {
                loadAction(Intent.ACTION_SENDTO, Uri.parse(url));
                return true;
            }

            // Without CALL_PHONE, the permission prompt runs and the dial starts later in the
            // grant callback; a denial shows a toast. The URL is consumed right away in both
            // cases.
            if (url.startsWith("tel:")) {
                if (!PermissionUtil.hasPhoneGranted(getActivity(BaseWebView.this))) {
                    TedPermission.with(getActivity(BaseWebView.this))
                            .setPermissions(Manifest.permission.CALL_PHONE)
                            .setPermissionListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    loadAction(Intent.ACTION_DIAL, Uri.parse(url));
                                }

                                @Override
                                public void onPermissionDenied(List<String> deniedPermissions) {
                                    Toast.makeText(getActivity(BaseWebView.this), "전화 권한이 승인되지 않아 전화 기능을 사용 할 수 없습니다.", Toast.LENGTH_SHORT).show();
                                }
                            })
                            .check();
                } else {
                    loadAction(Intent.ACTION_DIAL, Uri.parse(url));
                }
                return true;
            }

            if (url.startsWith("mailto:")) {
                loadAction(Intent.ACTION_SENDTO, Uri.parse(url));
                return true;
            }


            // Matches only when the whole URL ends in ".pdf", so "x.pdf?a=1" does not. A typed PDF
            // viewer is tried first, then an untyped ACTION_VIEW if no viewer exists; other
            // exceptions are only printed.
            if (url.endsWith(".pdf")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "application/pdf");
                    if (getActivity(BaseWebView.this) != null)
                        getActivity(BaseWebView.this).startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    if (getActivity(BaseWebView.this) != null)
                        getActivity(BaseWebView.this).startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }

            //menu=login
            if ((isValidWebScheme) && GlobalAppDefine.LOGIN.equalsIgnoreCase(menu)) {
                // When the page currently shown is a login page, the view steps back first, then
                // LoginActivity starts for a result with nextUrl, which may be null.
                if (UrlUtil.isLoginUrlLoading(BaseWebView.this.getUrl())) {
                    CustomLog.d("onBackPressed ===== " + url);
                    BaseWebView.this.onBackPressed();
                }

                final String nextUrl = uri.getQueryParameter("nextUrl");

                getActivity(BaseWebView.this).startActivityForResult(LoginActivity.getLocalIntent(getActivity(BaseWebView.this), nextUrl), BaseActivity.REQUEST_CODE_LOGIN);
                return true;
            }

            //menu=logout
            if ((isValidWebScheme) && GlobalAppDefine.LOGOUT.equalsIgnoreCase(menu)) {
                getActivity(BaseWebView.this).showLogoutPopup();
                return true;
            }

            //menu=setting
            if ((isValidWebScheme) && GlobalAppDefine.SETTING.equalsIgnoreCase(menu)) {
                getActivity(BaseWebView.this).startActivity(SettingActivity.getLocalIntent(getActivity(BaseWebView.this)));
                return true;
            }

            //menu=pushbox
            if ((isValidWebScheme) && GlobalAppDefine.PUSHBOX.equalsIgnoreCase(menu)) {
                getActivity(BaseWebView.this).startActivityForResult(
                        PushBoxActivity.getLocalIntent(getActivity(BaseWebView.this)), BaseActivity.REQUEST_CODE_PUSHBOX
                );
                return true;
            }

            if ((isValidWebScheme) && GlobalAppDefine.GET_NOTI_INFO.equalsIgnoreCase(menu)) {
                // The push count goes to MainActivity only; in any other activity the URL is
                // consumed and nothing is shown.
                if (getActivity(BaseWebView.this) instanceof MainActivity) {
                    int pushCount = getActivity(BaseWebView.this).getApplcation().getPushCount();
                    ((MainActivity) getActivity(BaseWebView.this)).setNotiInfo(pushCount);
                }
                return true;
            }

            //menu=getContacts
            if ((isValidWebScheme) && GlobalAppDefine.GET_CONTACTS.equalsIgnoreCase(menu)) {
                if (getContactsListener(BaseWebView.this) != null) {
                    getContactsListener(BaseWebView.this).showContactsIntent();
                }
                return true;
            }

            //menu=loginApple
            if ((isValidWebScheme) && GlobalAppDefine.LOGIN_APPLE.equalsIgnoreCase(menu)) {
                // Reparses the same URL as uri; the empty-string default is replaced by
                // getQueryParameter's result, so the listener may receive null.
                final Uri appleLoginUri = Uri.parse(url);

                String refreshToken = "";
                if (appleLoginUri != null) {
                    refreshToken = appleLoginUri.getQueryParameter(GlobalAppDefine.WEB_KEY_REFRESH_TOKEN);
                    CustomLog.d("BaseWebView appleLoginUri : " + appleLoginUri);
                }

                if (getReceivedTokenListener(BaseWebView.this) != null) {
                    getReceivedTokenListener(BaseWebView.this).receivedToken(refreshToken);
                }

                return true;
            }

            //menu=joinResult
            if ((isValidWebScheme) && GlobalAppDefine.JOIN_RESULT.equalsIgnoreCase(menu)) {
                // Same token extraction as loginApple, sent to the same listener.
                final Uri joinResultUri = Uri.parse(url);

                String refreshToken = "";
                if (joinResultUri != null) {
                    refreshToken = joinResultUri.getQueryParameter(GlobalAppDefine.WEB_KEY_REFRESH_TOKEN);
                    CustomLog.d("BaseWebView appleLoginUri : " + joinResultUri);
                }

                if (getReceivedTokenListener(BaseWebView.this) != null) {
                    getReceivedTokenListener(BaseWebView.this).receivedToken(refreshToken);
                }
                return true;
            }

            //OTP발송
            if ((isValidWebScheme) && GlobalAppDefine.OTP_SEND.equalsIgnoreCase(menu)) {
                // Asks the activity to prepare SMS retrieval for the OTP that the page is sending.
                if (getActivity(BaseWebView.this) != null) {
                    getActivity(BaseWebView.this).readyToRetrieveSmsApi();
                }
                return true;
            }

            /**
             * 회원 전환 start
             */
            //회원전환
            if ((isValidWebScheme) && GlobalAppDefine.MEMBER_CONVERSION.equalsIgnoreCase(menu)) {
                // Opens JoinActivity in member-conversion mode.
                final Intent intent = JoinActivity.getLocalIntent(getActivity(BaseWebView.this), eJoinType.MEMBER_CONVERSION);
                getActivity(BaseWebView.this).startActivity(intent);
                return true;
            }

            //회원전환 완료
            if ((isValidWebScheme) && GlobalAppDefine.MEMBER_CONVERSION_COMPLETE.equalsIgnoreCase(menu)) {
                final Uri conversionCompleteUri = Uri.parse(url);

                if (conversionCompleteUri != null) {
                    // The next URL value, possibly null, is passed to a new MainActivity intent.
                    final String myPageUrl = conversionCompleteUri.getQueryParameter(GlobalAppDefine.WEB_KEY_NEXT_URL);
                    CustomLog.d("BaseWebView myPageUrl : " + myPageUrl);

                    final Intent intent = MainActivity.getLocalIntent(getActivity(BaseWebView.this), myPageUrl);
                    getActivity(BaseWebView.this).startActivity(intent);
                }
                return true;
            }
            /**
             * 회원 전환 end
             */

            // 회원가입
            if (url.contains(GlobalAppDefine.URL_WEB_SIGN_UP)) {
                final Intent intent = JoinActivity.getLocalIntent(getActivity(BaseWebView.this), eJoinType.SIGN_UP);
                getActivity(BaseWebView.this).startActivity(intent);
                return true;
            }

            // handle target=blank
            if (url.contains("target=blank")) {
                loadAction(Intent.ACTION_VIEW, Uri.parse(url));
                return true;
            } else if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) {
                // Store web links go to handleIntentUrl, where parseUri turns the http URL into a
                // view intent that opens outside this view.
                if (url.contains("play.google.com")) {
                    handleIntentUrl(url);
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            // Remaining schemes, including intent: URLs, are parsed as intents.
            handleIntentUrl(url);
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Resends form data on resubmission without asking the user.
            CustomLog.d("onFormResubmission");
            resend.sendToTarget();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            CustomLog.d("onPageStarted url - " +url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            CustomLog.d("onPageFinished url - " +url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Overload taking a failing URL string; it only logs.
            CustomLog.d("onReceivedError failingUrl - " +failingUrl);
        }

        /**
         * The BROWSABLE category restricts matches to activities that accept links; any failure,
         * including no matching app, ends in a toast.
         */
        public void loadAction(String action, Uri uri) {
            try {
                final Intent intent = new Intent(action, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                getActivity(BaseWebView.this).startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getActivity(BaseWebView.this), "이 링크를 열 수 있는 앱이 없습니다.", Toast.LENGTH_SHORT).show();
            }
        }

        public final void handleIntentUrl(final String url) {
            Intent intent = null;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        // open url outside using ACTION_VIEW
                        try {
                            final Intent extraIntent = new Intent(Intent.ACTION_VIEW, uri);
                            extraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity(BaseWebView.this).startActivity(extraIntent);
                        } catch (android.content.ActivityNotFoundException e) {
                            // When no activity handles the data, an installed package is launched,
                            // otherwise its store page is opened; with no package set, nothing
                            // happens.
                            if (intent.getPackage() != null) {
                                Intent marketIntent = getActivity(BaseWebView.this).getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                                if (marketIntent != null) {
                                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getActivity(BaseWebView.this).startActivity(marketIntent);
                                } else {
                                    marketIntent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(GOOGLE_PLAY_STORE_PREFIX + intent.getPackage()));
                                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getActivity(BaseWebView.this).startActivity(marketIntent);
                                }
                            }
                        }
                    } else {
                        uri = intent.getData();

                        // open url outside using ACTION_VIEW
                        try {
                            Intent extraIntent = new Intent(Intent.ACTION_VIEW, uri);
                            extraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity(BaseWebView.this).startActivity(extraIntent);
                        } catch (android.content.ActivityNotFoundException e) {
                            if (intent.getPackage() != null) {
                                Intent marketIntent = getActivity(BaseWebView.this).getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                                if (marketIntent != null) {
                                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getActivity(BaseWebView.this).startActivity(marketIntent);
                                } else {
                                    marketIntent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(GOOGLE_PLAY_STORE_PREFIX + intent.getPackage()));
                                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getActivity(BaseWebView.this).startActivity(marketIntent);
                                }
                            }
                        }
                    }
                }
            } catch (android.content.ActivityNotFoundException ex) {
                if (url.startsWith(INTENT_PROTOCOL_START)) {
                    final String fallbackUrl = intent != null ? intent.getStringExtra("nextUrl") : "";
                    if (!TextUtils.isEmpty(fallbackUrl)) {
                        return;
                    }
                }
            } catch (URISyntaxException e) {
            }
        }
    }

    /**
     * Static accessors that let the inner client read the outer view's fields; each returns null
     * until the matching setter or init has run.
     */
    public static BaseActivity getActivity(BaseWebView view) {
        return view.activity;
    }

    public static OnContactsListener getContactsListener(BaseWebView view) {
        return view.contactsListener;
    }

    public static OnReceivedTokenListener getReceivedTokenListener(BaseWebView view) {
        return view.receivedTokenListener;
    }
}
