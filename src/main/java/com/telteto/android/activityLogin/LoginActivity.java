/*
 * Collects an ID and password or an SNS choice, runs the login through the base activity, and
 * reports the outcome to whichever screen started it. onCreate builds the views, ticks auto-login
 * and, when the network is up, replays a saved native or SNS login from preferences. On success it
 * broadcasts LOGIN_SUCCESS, adding nextUrl when the launching intent supplied one, and finishes
 * with RESULT_OK. The find-ID and find-password links finish with a URL for the caller to open,
 * back and close finish with RESULT_CANCELED, and the SNS login manager gets the first look at
 * results arriving in onActivityResult.
 */
package com.telteto.android.activityLogin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.telteto.android.R;
import com.telteto.android.activityMain.JoinActivity;
import com.telteto.android.base.BaseActivity;
import com.telteto.android.config.GlobalAppDefine;
import com.telteto.android.config.TeltetoPreferenceManager;
import com.telteto.android.dto.eJoinType;
import com.telteto.android.snsLogin.SNSAuthType;
import com.telteto.android.snsLogin.SNSLoginManager;
import com.telteto.android.utils.KeyboardControlUtils;
import com.telteto.android.utils.Utils;

public class LoginActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public String nextUrl; //다른 화면에서 넘어온 경우 로그인 이후에 이동할 URL을 담음

    /**
     * Extra key under which the find-ID and find-password results carry the web URL for the caller
     * to open.
     */
    public static final String EXECUTE_INTENT_NEXT_URL = "EXECUTE_INTENT_NEXT_URL";

    public EditText idEditText;
    public EditText pwEditText;
    public CheckBox autoLoginCheckBox;

    public String loginId;
    public String loginPassword;
    public boolean autoLogin;


    /**
     * CLEAR_TOP together with SINGLE_TOP brings an existing instance to the top instead of
     * stacking a new one. The URL travels under "GET_NEW_INTENT_URL", which loadLaunchParam reads
     * into nextUrl.
     */
    public static Intent getLocalIntent(Context context, String url){

        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("GET_NEW_INTENT_URL", url);

        return intent;
    }

    @Override
    public void loadLaunchParam(Intent intent) {
        // A null intent leaves nextUrl unchanged; an intent without the extra sets nextUrl to
        // null, and onNativeLoginSuccess then adds no nextUrl to its broadcast.
        if (intent != null) {
            nextUrl = intent.getStringExtra("GET_NEW_INTENT_URL");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SNS manager sees every result first, and the base class receives the result only
        // when the manager returns false.
        SNSLoginManager manager = SNSLoginManager.getsInstance();
        if (manager.onSNSLoginActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Finishes through finishWithTransition so that the slide-down exit animation plays.
        setResult(RESULT_CANCELED);
        finishWithTransition();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_login:
                KeyboardControlUtils.keyboardHidden(LoginActivity.this, idEditText);
                // Input is trimmed before the emptiness checks, so an entry of only spaces counts
                // as empty. The ID is checked first, so when both fields are empty only the ID
                // popup appears.
                loginId = idEditText.getText().toString().trim();
                loginPassword = pwEditText.getText().toString().trim();
                autoLogin = autoLoginCheckBox.isChecked();

                if (TextUtils.isEmpty(loginId)) {
                    showCommonPopup(getString(R.string.string_id_empty), null);
                    return;
                }

                if (TextUtils.isEmpty(loginPassword)) {
                    showCommonPopup(getString(R.string.string_pw_empty), null);
                    return;
                }

                loginWithIdPw();
                break;
            case R.id.member_join:
                startActivity(JoinActivity.getLocalIntent(this, eJoinType.SIGN_UP));
                break;
            case R.id.id_find:
                Intent idIntent = new Intent();
                idIntent.putExtra(EXECUTE_INTENT_NEXT_URL, GlobalAppDefine.URL_WEB_FIND_ID);
                // RESULT_CODE_EXECUTE_NEXT_URL is the result code the caller reads to open the URL in
                // EXECUTE_INTENT_NEXT_URL; find-ID and find-password share it and differ only in
                // that URL.
                setResult(RESULT_CODE_EXECUTE_NEXT_URL, idIntent);
                finishWithTransition();
                break;
            case R.id.password_find:
                Intent passwordFindIntent = new Intent();
                passwordFindIntent.putExtra(EXECUTE_INTENT_NEXT_URL, GlobalAppDefine.URL_WEB_FIND_PW);
                setResult(RESULT_CODE_EXECUTE_NEXT_URL, passwordFindIntent);
                finishWithTransition();
                break;
            case R.id.btn_close:
                onBackPressed();
                break;
            case R.id.relative_login_kakao:
                loginWithSns(SNSAuthType.SNS_KAKAO);
                break;
            case R.id.relative_login_naver:
                loginWithSns(SNSAuthType.SNS_NAVER);
                break;
            case R.id.relative_login_google:
                loginWithSns(SNSAuthType.SNS_GOOGLE);
                break;
            case R.id.relative_login_apple:
                loginWithSns(SNSAuthType.SNS_APPLE);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This slide-in from the bottom pairs with the slide-out in finishWithTransition.
        overridePendingTransition(R.anim.slide_bottom_in, 0);
        setContentView(R.layout.activity_login);
        initViews();

        // The checkbox is ticked on every creation, so loginWithIdPw passes true for autoLogin
        // unless the user unticks it.
        autoLoginCheckBox.setChecked(true);
        // The saved login is replayed only when there is a connection; otherwise the network error
        // popup appears and the form stays on screen.
        if (Utils.isNetworkConnected(this)) {
            autoLoginIfEnabled();
        } else {
            showNetworkErrorPopup();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onNativeLoginFail() {
        super.onNativeLoginFail();
        // Both fields are cleared after the base failure handling, so the user has to type the
        // credentials again.
        idEditText.setText("");
        pwEditText.setText("");
    }

    @Override
    public void onNativeLoginSuccess() {
        super.onNativeLoginSuccess();

        // Only receivers that hold INTENT_PERMISSION get the broadcast, and "nextUrl" is added
        // only when it is non-empty.
        Intent intent = new Intent(GlobalAppDefine.LOGIN_SUCCESS);
        if(!TextUtils.isEmpty(nextUrl)) {
            intent.putExtra("nextUrl", nextUrl);
        }
        sendBroadcast(intent, GlobalAppDefine.INTENT_PERMISSION);
        setResult(RESULT_OK);
        finishWithTransition();
    }

    /**
     * ID,PW 로그인 수행
     */
    public final void loginWithIdPw() {
        if (Utils.isNetworkConnected(this)) {
            // The last argument is always true here; the first three come from the fields that
            // onClick or the Done handler has just read.
            requestNativeIDPWLogin(loginId, loginPassword, autoLogin, true);
        } else {
            showNetworkErrorPopup();
        }
    }

    public final void loginWithSns(SNSAuthType authType) {
        if (Utils.isNetworkConnected(this)) {
            requestSNSLogin(authType);
        } else {
            showNetworkErrorPopup();
        }
    }

    public final void finishWithTransition() {
        // Calling overridePendingTransition after finish() sets the exit animation: this screen
        // slides out downward and the screen beneath gets no entering animation.
        finish();
        overridePendingTransition(0, R.anim.slide_bottom_out);
    }

    public final void initViews() {
        idEditText = (EditText) findViewById(R.id.edittext_id);
        pwEditText = (EditText) findViewById(R.id.edittext_pw);
        // The keyboard's Done action runs the same empty checks and login as the login button. It
        // returns false in every case, so the editor's default Done handling still takes place.
        pwEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginId = idEditText.getText().toString().trim();
                    loginPassword = pwEditText.getText().toString().trim();
                    autoLogin = autoLoginCheckBox.isChecked();

                    if (TextUtils.isEmpty(loginId)) {
                        showCommonPopup(getString(R.string.string_id_empty), null);
                        return false;
                    }

                    if (TextUtils.isEmpty(loginPassword)) {
                        showCommonPopup(getString(R.string.string_pw_empty), null);
                        return false;
                    }

                    loginWithIdPw();
                }
                return false;
            }
        });

        // The checkbox is found after the Done listener is attached; this works because the
        // listener reads the checkbox only when Done fires, after initViews has returned.
        autoLoginCheckBox = (CheckBox) findViewById(R.id.checkbox_autoLogin);
        autoLoginCheckBox.setOnCheckedChangeListener(this);

        findViewById(R.id.button_login).setOnClickListener(this);
        findViewById(R.id.member_join).setOnClickListener(this);
        findViewById(R.id.id_find).setOnClickListener(this);
        findViewById(R.id.password_find).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.relative_login_kakao).setOnClickListener(this);
        findViewById(R.id.relative_login_naver).setOnClickListener(this);
        findViewById(R.id.relative_login_google).setOnClickListener(this);
        findViewById(R.id.relative_login_apple).setOnClickListener(this);
    }

    /**
     * 설정 시 자동 로그인 수행
     */
    public final void autoLoginIfEnabled() {
        // A request is sent only when auto-login is on and the stored type equals
        // "LOGIN_TYPE_NATIVE" or "LOGIN_TYPE_SNS", ignoring case. Because the literal is the
        // receiver of equalsIgnoreCase, a null or unknown type simply does nothing. A replayed
        // native login always passes true for autoLogin, whatever the checkbox shows.
        boolean autoLogin = TeltetoPreferenceManager.getInstance().getAutoLogin();
        if (autoLogin) {
            String loginType = TeltetoPreferenceManager.getInstance().getLoginType();

            if ("LOGIN_TYPE_NATIVE".equalsIgnoreCase(loginType)) {
                String id = TeltetoPreferenceManager.getInstance().getLoginID();
                String pw = TeltetoPreferenceManager.getInstance().getLoginPasswd();
                requestNativeIDPWLogin(id, pw, true, true);
            } else if ("LOGIN_TYPE_SNS".equalsIgnoreCase(loginType)) {
                String snsName = TeltetoPreferenceManager.getInstance().getLoginSNSName();
                String snsToken = TeltetoPreferenceManager.getInstance().getLoginSNSToken();
                requestNativeSNSLogin(snsName, snsToken, true, true);
            }
        }
    }
}
