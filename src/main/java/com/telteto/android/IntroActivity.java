/*
 * Splash screen that decides where the app goes at launch. It shows a cached or bundled splash
 * image. After half a second it either checks the version right away or first opens the permission
 * screen, whose result leads to the version check or closes the app. The version check posts this
 * build's version to the server, saves the reply, may download a new splash image, and then shows
 * an update dialog or goes on to login. Login either auto-logs in, with the callbacks below
 * opening the main screen, or clears saved credentials and opens the main screen. Every network or
 * parse error ends in a popup that closes all of the task's activities.
 */
package com.telteto.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.telteto.android.activityMain.MainActivity;
import com.telteto.android.activityPermission.PermissionActivity;
import com.telteto.android.base.BaseActivity;
import com.telteto.android.config.GlobalAppDefine;
import com.telteto.android.config.TeltetoPreferenceManager;
import com.telteto.android.dto.VersionDto;
import com.telteto.android.network.NetworkRequest;
import com.telteto.android.network.NetworkUtil;
import com.telteto.android.ui.ScaleImageView;
import com.telteto.android.utils.PackageUtil;
import com.telteto.android.utils.ImageDownloader;
import com.telteto.android.utils.MaterialDialogUtil;
import com.telteto.android.utils.Utils;

import java.io.File;

public class IntroActivity extends BaseActivity {
    /**
     * Lets onActivityResult tell the permission screen's result apart from any other result.
     */
    public static final int REQUEST_CODE_PERMISSION_ACTIVITY = 10001;

    public ScaleImageView splashView = null;

    /**
     * Both are filled from the server's version reply in checkVersion, and updatePriority picks
     * the update-dialog behaviour.
     */
    public String latestVersion = "";
    public String updatePriority = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);
        ScrollView sv = (ScrollView) findViewById(R.id.introScroll);


        // Consumes every touch so the user cannot scroll the splash layout.
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        splashView = (ScaleImageView) findViewById(R.id.introImg);

        // Runs before the network check, so the splash image appears even when offline.
        loadSplashImage();

        // When offline, no timer is started, so the activity stays on the error popup.
        if (Utils.isNetworkConnected(this) == true) {
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    if (TeltetoPreferenceManager.getInstance().getIsAppPermission())
                    {
                        checkVersion();
                    }
                    else {
                        // The activity may have been finished during the 500 ms delay, and then no
                        // new screen is started.
                        if (!isFinishing()) {
                            Intent intent = new Intent(IntroActivity.this, PermissionActivity.class);
                            startActivityForResult(intent, REQUEST_CODE_PERMISSION_ACTIVITY);
                            overridePendingTransition(R.anim.load_fade_in, R.anim.load_fade_out);
                        }
                    }
                }
            }, 500);
        }
        else
        {
            showNetworkErrorPopup();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK continues. Any other result code, including back-out with
        // RESULT_CANCELED, closes every activity in the task.
        if (requestCode == REQUEST_CODE_PERMISSION_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                checkVersion();
            }
            else {
                ActivityCompat.finishAffinity(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Left empty, so launch intents carry no parameters into this screen.
     */
    @Override
    public void loadLaunchParam(Intent intent) {

    }

    /**
     * Sends type "android" and the installed version name to the version endpoint. The reply
     * decides whether the update dialog or the login step comes next. Every failure path shows a
     * popup whose OK closes the task.
     */
    public final void checkVersion() {
        String myVersion = PackageUtil.getVersionName(this);

        NetworkRequest req = new NetworkRequest(this);
        req.addParam("type", "android");
        req.addParam("version", myVersion);
        req.requestAPI(Request.Method.POST, GlobalAppDefine.URL_REQUEST_VERSION, new NetworkRequest.OnNetworkResponseListener() {

            @Override
            public void onSuccess(String response) {
                try {
                    VersionDto versionBean = NetworkUtil.parse(response, VersionDto.class);
                    if (versionBean != null) {
                        if (versionBean.getResCode() == 200) {
                            // Only a reply whose result code is 200 updates these fields and the
                            // saved version.
                            updatePriority = versionBean.priority;
                            latestVersion = versionBean.version;
                            TeltetoPreferenceManager.getInstance().setSaveVersion(latestVersion);

                            String splashUrl = versionBean.introImagePath;
                            String savedSplashUrl = TeltetoPreferenceManager.getSplashUrl();

                            // An empty URL from the server keeps whatever splash image was saved
                            // before.
                            if (!TextUtils.isEmpty(splashUrl)) {
                                //키값이 다르면 다운로드
                                if (!splashUrl.equals(savedSplashUrl)) {
                                    new ImageDownloader(IntroActivity.this).execute(splashUrl);
                                }
                            }

                            // The match ignores case, so "NONE" also skips the dialog. Any other
                            // value, including null, opens the update dialog.
                            if ("none".equalsIgnoreCase(updatePriority)) {
                                getAutoLoginCheck();
                            } else {
                                showUpdateAlert(updatePriority);
                            }
                        } else {
                            // For a non-200 reply the server's own message is shown, falling back
                            // to the disconnect string when it is empty.
                            String message = versionBean.getResMsg();
                            if (TextUtils.isEmpty(message))
                                message = getString(R.string.error_message_network_disconnect);
                            showCommonPopup(message, new MaterialDialogUtil.OnPositiveListener() {
                                @Override
                                public void onPositive(@NonNull MaterialDialog dialog) {
                                    ActivityCompat.finishAffinity(IntroActivity.this);
                                }
                            });
                        }
                    }
                } catch (JsonSyntaxException e) {
                    showCommonPopup(getString(R.string.version_error_msg), new MaterialDialogUtil.OnPositiveListener() {
                        @Override
                        public void onPositive(@NonNull MaterialDialog dialog) {
                            ActivityCompat.finishAffinity(IntroActivity.this);
                        }
                    });
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                // Any Volley error, such as a timeout or an HTTP error status, is reported as a
                // disconnect.
                showCommonPopup(getString(R.string.error_message_network_disconnect), new MaterialDialogUtil.OnPositiveListener() {
                    @Override
                    public void onPositive(@NonNull MaterialDialog dialog) {
                        ActivityCompat.finishAffinity(IntroActivity.this);
                    }
                });
            }
        });
    }

    @Override
    public void onNativeLoginSuccess() {
        goToMainActivity();
    }

    @Override
    public void onNativeLoginFail() {
        // A failed auto-login keeps the login type but wipes the stored ID, password, flags and
        // token. It then opens the main screen anyway.
        String loginType = TeltetoPreferenceManager.getInstance().getLoginType();
        TeltetoPreferenceManager.getInstance().setSaveLoginInfo(loginType, "", "", false, false, -1);
        TeltetoPreferenceManager.getInstance().setUserToken("");
        goToMainActivity();
    }


    /**
     * With auto-login on, this replays the stored native ID/password or SNS credentials, and the
     * result arrives in onNativeLoginSuccess or onNativeLoginFail. With auto-login off, it clears
     * stored credentials the same way the failure callback does and opens the main screen
     * directly.
     */
    public void getAutoLoginCheck() {
        boolean isAutoLogin = TeltetoPreferenceManager.getInstance().getAutoLogin();
        if (isAutoLogin)
        {
            String type = TeltetoPreferenceManager.getInstance().getLoginType();
            if ("LOGIN_TYPE_NATIVE".equalsIgnoreCase(type)) {
                this.requestNativeIDPWLogin(TeltetoPreferenceManager.getInstance().getLoginID(), TeltetoPreferenceManager.getInstance().getLoginPasswd(), true, false);
            }
            else if ("LOGIN_TYPE_SNS".equalsIgnoreCase(type))
            {
                this.requestNativeSNSLogin(TeltetoPreferenceManager.getInstance().getLoginSNSName(), TeltetoPreferenceManager.getInstance().getLoginSNSToken(), true, false);
            }
        }
        else
        {
            // The saved login type is read first so it survives the reset.
            String type = TeltetoPreferenceManager.getInstance().getLoginType();
            TeltetoPreferenceManager.getInstance().setSaveLoginInfo(type, "", "", false, false, -1);
            TeltetoPreferenceManager.getInstance().setUserToken("");
            goToMainActivity();
        }
    }

    public final void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and removes the
        // activities above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }

    public final void showUpdateAlert(String priority) {
        // Showing a dialog on an activity that is finishing can fail, so the dialog is skipped.
        if (isFinishing())
            return;
        MaterialDialog dialog = MaterialDialogUtil.alert(
                this,
                getString(R.string.string_update_title),
                getString(R.string.update_msg),
                getString(R.string.cancel),
                getString(R.string.ok),
                true,
                new MaterialDialogUtil.OnNegativeListener() {
                    @Override
                    public void onNegative(@NonNull MaterialDialog dialog){
                        dialog.dismiss();
                        // With "major" the cancel button closes the whole task, and with "minor"
                        // login goes on. For any other value the cancel button only dismisses the
                        // dialog.
                        if ("major".equals(priority)) {
                            ActivityCompat.finishAffinity(IntroActivity.this);
                        } else if ("minor".equals(priority)) {
                            getAutoLoginCheck();
                        }
                    }
                }, new MaterialDialogUtil.OnPositiveListener()
                        {
                            @Override
                            public void onPositive(@NonNull MaterialDialog dialog) {
                                dialog.dismiss();
                                // Builds the store intent from this app's package name. The splash
                                // screen then finishes, so returning from the store does not come
                                // back here.
                                Intent marketLaunch = Utils.getMarket(getPackageName());
                                startActivity(marketLaunch);
                                finish();
                            }
                        }
        );

        dialog.show();
    }

    /**
     * Posts to a Handler on the calling thread's looper, so when called from onCreate the image is
     * set on the main thread after onCreate returns. The bundled intro drawable is used when no
     * path is saved, when the file is gone, or when any exception is thrown.
     */
    public void loadSplashImage() {
        Handler handler = new Handler();

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String splashFilePath = TeltetoPreferenceManager.getSplashImagePath();

                    if (!TextUtils.isEmpty(splashFilePath)) {
                        File splashFile = new File(splashFilePath);

                        // 파일 없으면, 스플래시 이미지는 디폴로 변경
                        if (splashFile.exists()) {
                            // Decoding runs on the main thread, so a large saved image delays the
                            // first frame.
                            Bitmap bitmap = Utils.getBitmapFromFile(IntroActivity.this, splashFilePath);
                            splashView.setImageBitmap(bitmap);
                        }
                        else
                        {
                            splashView.setImageResource(R.drawable.intro);
                        }
                    }
                    else {
                        splashView.setImageResource(R.drawable.intro);
                    }
                }
                catch (Exception e) {
                    splashView.setImageResource(R.drawable.intro);
                }
            }
        });
    }
}
