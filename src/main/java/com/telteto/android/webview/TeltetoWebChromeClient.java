/*
 * Connects WebView page events to native UI and to an optional listener. Window creation and
 * closing, load progress, titles and full-screen custom views are passed to the listener set
 * through setListener. JavaScript alert and confirm, geolocation prompts and page permission
 * requests are answered here, using dialogs built on the held activity. Each JavaScript handler
 * returns true and settles its result object itself, so the page stays blocked until a dialog
 * button or the finishing-activity branch resolves it. The prompt handler shows nothing and
 * returns the page's default value.
 */
package com.telteto.android.webview;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.telteto.android.R;
import com.telteto.android.base.BaseWebView;
import com.telteto.android.utils.CustomLog;
import com.telteto.android.utils.MaterialDialogUtil;
import com.telteto.android.utils.PermissionUtil;

import java.util.List;

public class TeltetoWebChromeClient extends WebChromeClient {

    /**
     * Activity supplies the context for dialogs and toasts and the string resources; its
     * isFinishing state decides whether a dialog is shown at all.
     */
    public Activity activity;
    /**
     * Receiver of forwarded events; every forwarding method checks it for null first, so with no
     * listener those events stop here.
     */
    public BaseWebView.ListenerEx listener = null;

    public TeltetoWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        if (this.listener != null)
            this.listener.onCloseWindow(window);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The value from super is ignored; returning true tells WebView that a new window will be
        // supplied through resultMsg, which here only the listener can do.
        super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        if (this.listener != null) {
            this.listener.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        // 위치 정보 사용 시 아래 권한이 필요
        if (PermissionUtil.hasLocationGranted(this.activity) == false) {
            // Runtime request for both location permissions; the WebView callback is answered
            // later from the listener, with retain set to false so WebView does not store the
            // decision for this origin.
            TedPermission.with(this.activity)
                         .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                                         Manifest.permission.ACCESS_COARSE_LOCATION)
                         .setPermissionListener(new PermissionListener() {
                             @Override
                             public void onPermissionGranted() {
                                 if (callback != null)
                                     callback.invoke(origin, true, false);
                             }

                             @Override
                             public void onPermissionDenied(List<String> deniedPermissions) {
                                 // Denial shows a short toast and also reports to WebView that
                                 // location is refused for this origin.
                                 Toast.makeText(activity, "위치 정보 권한이 승인되지 않아 현재 위치를 가져올 수 없습니다", Toast.LENGTH_SHORT)
                                      .show();
                                 if (callback != null)
                                     callback.invoke(origin, false, false);
                             }
                         })
                         .check();
        } else {
            // The app already holds location permission, so the page is allowed at once without
            // asking the user.
            callback.invoke(origin, true, false);
        }
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        if (this.listener != null)
            this.listener.onHideCustomView();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
        // Logs the page's message before deciding how to answer it.
        CustomLog.i("onJsAlert() called. message : " + message);
        // JS alert() 를 안드로이드에서 다이얼로그로 표현할 수 있도록 하기
        if (!this.activity.isFinishing()) {
            // The page's alert() stays blocked until OK dismisses the dialog and confirms the
            // result; no title is passed.
            MaterialDialogUtil.onJsAlert(this.activity, null, message, this.activity.getString(R.string.ok),
                                         new MaterialDialogUtil.OnPositiveListener() {
                                             @Override
                                             public void onPositive(@NonNull MaterialDialog dialog) {
                                                 dialog.dismiss();
                                                 result.confirm();
                                             }
                                         }).show();
        } else {
            // No dialog is shown while the activity is finishing, so the result is confirmed at
            // once to release the page.
            result.confirm();
        }
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view,
                               String url,
                               final String message,
                               final JsResult result) {
        CustomLog.i("onJsConfirm() called. message : " + message);
        // While finishing, no dialog is shown and the page gets a cancel.
        if (!this.activity.isFinishing()) {
            MaterialDialogUtil.alert(this.activity, null,
                                     message,
                                     this.activity.getString(R.string.cancel),
                                     this.activity.getString(R.string.ok),
                                     new MaterialDialogUtil.OnNegativeListener() {
                                         @Override
                                         public void onNegative(@NonNull MaterialDialog dialog) {
                                             // Cancel makes confirm() return false in the page; OK
                                             // below makes it return true.
                                             result.cancel();
                                         }
                                     },
                                     new MaterialDialogUtil.OnPositiveListener() {
                                         @Override
                                         public void onPositive(@NonNull MaterialDialog dialog) {
                                             result.confirm();
                                         }
                                     }
            ).show();
        } else {
            result.cancel();
        }
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view,
                              String url,
                              final String message,
                              final String defaultValue,
                              final JsPromptResult result) {
        // 안드로이드 자체 프롬포트를 대체하거나 또는 사용하지 않고 Webview 로 이용하려는 경우
        // return true 로 감싸해준다. result 결과값을 공회전시켜야 한다.
        result.confirm(defaultValue);
        // Because the result is already confirmed, prompt('Name?', 'guest') in the page gets
        // 'guest' at once; true stops WebView from showing its own prompt.
        return true;
    }

    /**
     * PermissionRequest exists only from API 21, hence the Lollipop target.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onPermissionRequest(final PermissionRequest permissionRequest) {
        // Dialog work is posted to the activity's UI thread, and run() checks the finishing state
        // again at that point.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    permissionRequest.deny();
                    return;
                }
                // The message names the requesting origin; OK grants every resource the request
                // lists, for example both video and audio capture, while Cancel denies the whole
                // request.
                MaterialDialogUtil.alert(activity, null,
                                         permissionRequest.getOrigin() + " 에서 카메라/마이크 등의 사용 권한을 요청합니다. 허용하시겠습니까?",
                                         activity.getString(R.string.cancel),
                                         activity.getString(R.string.ok),
                                         new MaterialDialogUtil.OnNegativeListener() {
                                             @Override
                                             public void onNegative(@NonNull MaterialDialog dialog) {
                                                 permissionRequest.deny();
                                             }
                                         },
                                         new MaterialDialogUtil.OnPositiveListener() {
                                             @Override
                                             public void onPositive(@NonNull MaterialDialog dialog) {
                                                 permissionRequest.grant(permissionRequest.getResources());
                                             }
                                         }
                ).show();
            }
        });
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // newProgress is WebView's 0 to 100 load percentage, forwarded unchanged.
        if (this.listener != null)
            this.listener.onProgressChanged(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The listener gets the WebView along with the title, so it can tell which view the title
        // belongs to.
        if (this.listener != null)
            this.listener.onTitleReceive(view, title);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Unlike the other overrides, super is not called here, so only the listener handles the
        // full-screen view and its callback.
        if (this.listener != null)
            this.listener.onShowCustomView(view, callback);
    }

    /**
     * Replaces any earlier listener; passing null turns off all forwarding.
     */
    public void setListener(BaseWebView.ListenerEx listener) {
        this.listener = listener;
    }
}
