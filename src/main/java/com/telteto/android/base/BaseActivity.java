/*
 * Base screen that handles deep links, login and logout, global broadcasts, SMS code retrieval and
 * common dialogs for the app's screens. onCreate hands the launch intent to the subclass, and
 * onResume routes any pending deep link from DeepLinkManager through checkDeepLink, which forwards
 * to MainActivity or opens the target screen. The SNS and ID/password login requests both pass
 * their response to processLoginResponse, which stores the token and registers for push;
 * requestNativeLogout clears the stored login and broadcasts LOGOUT_SUCCESS. Every activity that
 * called registBroadCast then runs its doWebLogout, doWebLogin or clearCache hook. Subclasses
 * override the empty hooks to react to these events.
 */
package com.telteto.android.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonSyntaxException;
import com.telteto.android.IntroActivity;
import com.telteto.android.MyApplication;
import com.telteto.android.R;
import com.telteto.android.activityLogin.LoginActivity;
import com.telteto.android.activityMain.JoinActivity;
import com.telteto.android.activityMain.MainActivity;
import com.telteto.android.activityPushBox.PushBoxActivity;
import com.telteto.android.activitySetting.SettingActivity;
import com.telteto.android.config.GlobalAppDefine;
import com.telteto.android.config.TeltetoPreferenceManager;
import com.telteto.android.dto.BaseBean;
import com.telteto.android.dto.DeepLinkInfo;
import com.telteto.android.dto.LoginDto;
import com.telteto.android.dto.eJoinType;
import com.telteto.android.network.NetworkRequest;
import com.telteto.android.network.NetworkUtil;
import com.telteto.android.receiver.SmsNumberReceiver;
import com.telteto.android.snsLogin.OAuthBaseInterface;
import com.telteto.android.snsLogin.SNSAuthType;
import com.telteto.android.snsLogin.SNSLoginManager;
import com.telteto.android.utils.CustomLog;
import com.telteto.android.utils.DeepLinkManager;
import com.telteto.android.utils.MaterialDialogUtil;
import com.telteto.android.utils.Utils;

/*
* 기본 동작을 수행하기 위한 액티비티
* */
public abstract class BaseActivity extends FragmentActivity {

    // requestCode
    public final static int REQUEST_CODE_LOGIN = 0x00008001;
    /**
     * The request codes share the 0x80xx range, the result codes 0x90xx and the permission code
     * 0x70xx, so the three groups never collide. All fit in 16 bits, which FragmentActivity
     * requires of codes passed to startActivityForResult.
     */
    public final static int REQUEST_CODE_PUSHBOX = 0x00008002;
    public final static int REQUEST_CODE_SNS_LOGIN_GOOGLE = 0x00008003;
    public final static int REQUEST_CODE_SNS_APPLE_LOGIN = 0x00008004;
    public final static int REQUEST_CODE_CONTACT = 0x00008005;

    // resultCode
    public final static int RESULT_CODE_EXECUTE_NEXT_URL = 0x00009001;
    /**
     * Result codes that screens return to ask the caller to load a next URL or a push box URL.
     */
    public final static int RESULT_CODE_EXECUTE_PUSH_BOX_URL = 0x00009002;

    // permission
    public static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 0x00007001;

    /**
     * Login-required prompt for a deep link. While it is non-null, checkDeepLink builds no second
     * prompt. initDeepLink sets it back to null before each new link so the prompt can be built
     * again.
     */
    public MaterialDialog deepLinkDialog = null;

    /*
    * SMS발신번호 수신 분석
    * SMS 본문 키값에 대해 별도 분석
    * */
    public SmsNumberReceiver smsNumberReceiver = null;

    /*
    * @ Global Action BroadCastReceiver
    * 로그인/로그아웃/캐시삭제에 대한 공통 전역 처리를 담당합니다.
    * */
    public final BroadcastReceiver globalActionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CustomLog.d("[onReceive] intent: " + intent.getAction());

            // Actions are compared ignoring case, and only the three actions added in
            // registBroadCast reach this receiver.
            if (intent.getAction().equalsIgnoreCase(GlobalAppDefine.LOGIN_SUCCESS)) {        // LOGIN_SUCCESS

                // The sender may attach a "nextUrl" extra, which is passed unchanged to the
                // subclass hook, or null if the extra is absent.
                String nextUrl = intent.getStringExtra("nextUrl");
                doWebLogin(nextUrl);

            } else if (intent.getAction().equalsIgnoreCase(GlobalAppDefine.LOGOUT_SUCCESS)) {   // LOGOUT_SUCCESS

                doWebLogout();

            } else if (intent.getAction().equalsIgnoreCase(GlobalAppDefine.CLEAR_CACHE)) {  // CLEAR_CACHE

                // The cache is cleared in every registered activity that receives the broadcast,
                // so each one shows its own toast.
                clearCache();

            }
        }
    };

    /*
    * @ SNS LOGIN API 결과 처리 Callback
    * */
    public OAuthBaseInterface snsLoginCallback = new OAuthBaseInterface() {

        @Override
        public void responseOAuthLoginSuccess(SNSAuthType type, String accessToken) {

            // The enum type is converted to the String name that requestNativeSNSLogin sends as
            // "socialName".
            CustomLog.d("responseSNSLoginSuccess : " + SNSAuthType.valueOf(type));
            // An empty token ends the flow here with only a log line: no server login is attempted
            // and the user sees no message.
            if (TextUtils.isEmpty(accessToken)) {

                CustomLog.d("is responseOAuthLoginSuccess But Access Token Null!!!");

            } else {
                // 로그인 시도
                // 인증성공 : 자동로그인
                requestNativeSNSLogin(SNSAuthType.valueOf(type), accessToken, true, true);

            }
        }

        @Override
        public void responseOAuthLoginFail(SNSAuthType type, String errorMsg) {

            // Only the log uses the error text; the user always sees the generic
            // network-disconnect message.
            String errorStr = TextUtils.isEmpty(errorMsg) ? "ERROR DATA NULL" : errorMsg;
            CustomLog.d("\nis responseSNSLoginFail : " + SNSAuthType.valueOf(type)
                    + "\nError : " + errorStr);

            String message = getString(R.string.error_message_network_disconnect);
            showCommonPopup(message, null);

        }

        @Override
        public void responseOAuthLoginCanceled(SNSAuthType authType) {

            // A cancelled SNS login is only logged, with no popup and no server call.
            CustomLog.d("\nis responseSNSLoginCanceled : " + SNSAuthType.valueOf(authType));

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // loadLaunchParam runs inside this call, so a subclass that calls super.onCreate first
        // gets its launch parameters before its own onCreate code runs, and before its views
        // exist.
        super.onCreate(savedInstanceState);

        // Launch Intent 확인
        Intent intent = getIntent();
        loadLaunchParam(intent);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only a receiver registered through smsRegisterReceiver is held here; nulling the field
        // keeps a second unregister from running.
        if( smsNumberReceiver != null ){
            unregisterReceiver( smsNumberReceiver );
            smsNumberReceiver = null;
        }

    }

    @Override
    public void onResume() {
        // Each resume checks for a deep link, so a link stored while the screen was in the
        // background is handled when it returns.
        super.onResume();

        // 딥링크 실행 시
        loadDeeplinkData();

    }

    /*
    * @ method : loadLaunchParam
    * @ description : Launch Intent 데이터 로드
    * @ params : Intent data
    * */
    public abstract void loadLaunchParam(Intent data);


    /*
    * @ method : doWebLogin
    * @ description : Application Login에 따른 부가 처리 구현
    * @ params : String
    * */
    public void doWebLogin(String nextUrl) {

    }

    /*
    * @ method : doWebLogout
    * @ description : Application Logout에 따른 부가 처리 구현
    * */
    public void doWebLogout() {

    }

    /*
    * @ method : checkDeepLink
    * @ description : 딥링크 정보를 분석하여 처리
    * @ params : none
    * */
    public void checkDeepLink() {

        // The link waits in DeepLinkManager until it is cleared, so it survives across activities
        // and calls. This method only clears it once it has been handled.
        DeepLinkInfo deepLinkInfo = DeepLinkManager.getInstance().getDeepLinkInfo();
        CustomLog.d("checkDeepLink() deepLinkInfo : " + (deepLinkInfo != null));
        // A finishing activity leaves the link in place for the next screen to handle.
        if (deepLinkInfo == null || isFinishing()) {
            return;
        }

        // Stays true unless a branch cannot act on the link. When it is false the link is not
        // cleared, so a later resume tries it again.
        boolean isExecuted = true;

        DeepLinkManager.eDeepLinkType deepLinkType = deepLinkInfo.deepLinkType;
        boolean isNeedLogin = deepLinkInfo.needLogin;

        // 딥링크는 액티비티에 상관없이 Main화면으로 보여준다.
        if (!(this instanceof MainActivity)) {

            Intent intent = new Intent(this, MainActivity.class);
            // SINGLE_TOP with CLEAR_TOP reuses a running MainActivity and closes the screens above
            // it. The link is not cleared on this path, so MainActivity reads the same stored link
            // through its own checkDeepLink.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXTRA_DEEP_LINK", true);
            intent.setData(deepLinkInfo.originUri);
            startActivity(intent);

        } else {

            // A prompt already on screen means the user has not answered yet, so the link is
            // neither handled nor cleared.
            if (deepLinkDialog != null && deepLinkDialog.isShowing()) {
                return;
            }

            // 로그인 정보를 가져옴
            boolean autoLogin = TeltetoPreferenceManager.getInstance().getAutoLogin();

            // 로그인이 필요하고, 자동로그인 비활성화 일 경우
            if (isNeedLogin && !autoLogin) {

                // The dialog is built only once per link. If it was dismissed without being reset
                // to null, this branch returns without showing anything.
                if (deepLinkDialog == null) {
                    deepLinkDialog = MaterialDialogUtil.alert(this,
                            getString(R.string.string_popup_title),
                            "로그인이 필요한 서비스 입니다. 로그인 하시겠습니까?",
                            getString(R.string.cancel),
                            getString(R.string.ok),
                            true,
                            new MaterialDialogUtil.OnNegativeListener() {
                                @Override
                                public void onNegative(@NonNull MaterialDialog dialog) {
                                    // Declining login drops the link, so it is not offered again
                                    // on the next resume.
                                    dialog.dismiss();
                                    // 딥링크 삭제
                                    DeepLinkManager.getInstance().clearDeepLinkInfo();
                                }
                            },
                            new MaterialDialogUtil.OnPositiveListener() {
                                @Override
                                public void onPositive(@NonNull MaterialDialog dialog) {
                                    dialog.dismiss();
                                    // The login result comes back with REQUEST_CODE_LOGIN. The
                                    // link stays stored, so a later checkDeepLink can handle it
                                    // after login.
                                    startActivityForResult(LoginActivity.getLocalIntent(BaseActivity.this, null), REQUEST_CODE_LOGIN);
                                }
                            });

                    deepLinkDialog.show();
                }

                // 로그인 처리를 하고 다시 호출하도록 딥링크 삭제하지 않음
                return;
            }


            // The link is routed by type: PUSHBOX opens the push box for a result, PAGE loads a
            // URL, SIGNUP opens the web sign-up, and SETTING opens settings. Any other type is
            // cleared without action.
            switch (deepLinkType) {

                case PUSHBOX:

                    // 푸시함 열기
                    Intent intent = PushBoxActivity.getLocalIntent(this);
                    startActivityForResult(intent, REQUEST_CODE_PUSHBOX);
                    break;
                case PAGE:

                    // This base version of doDeeplinkUrlLoad always returns false, so a PAGE link
                    // is kept uncleared unless a subclass loads the "nextUrl" query value and
                    // returns true.
                    if (!doDeeplinkUrlLoad(deepLinkInfo.originUri.getQueryParameter("nextUrl"))) {

                        CustomLog.d("checkDeepLink() Do Not DeepLink Info Clear.");
                        isExecuted = false;
                        // With no break after a successful load, a PAGE link goes on to the SIGNUP
                        // case and also opens sign-up when it carries a "signupcode".
                        break;
                    }
                    // 로드 성공 시 SIGNUP 처리로 이어짐

                case SIGNUP:

                    // A missing or empty code skips the browser, but isExecuted stays true, so the
                    // link is still cleared.
                    String signupCode = deepLinkInfo.originUri.getQueryParameter("signupcode");
                    if (TextUtils.isEmpty(signupCode)) {

                        CustomLog.d("checkDeepLink() Do Not SignUp Code Empty.");

                    } else {

                        // For signupcode "abc", the result is URL_WEB_SIGN_UP +
                        // "?sourceIsApp=Y&signupcode=abc". The code is appended as is, without URL
                        // encoding.
                        String urlString = GlobalAppDefine.URL_WEB_SIGN_UP +
                                "?sourceIsApp=Y&signupcode=" + signupCode;
                        // If no activity can handle the view intent, startActivity throws. That is
                        // caught here and keeps the link stored instead of crashing.
                        try {
                            Intent webLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                            webLinkIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            startActivity(webLinkIntent);
                        } catch (Exception e) {

                            CustomLog.d("checkDeepLink() Do Not DeepLink Info Clear.");
                            isExecuted = false;
                        }
                    }
                    break;

                case SETTING: {

                    // Settings opens with plain startActivity, and the link is cleared right
                    // after.
                    Intent openSettingIntent = SettingActivity.getLocalIntent(this);
                    startActivity(openSettingIntent);
                    break;
                }

                default:
                    break;
            }

            // Reached for every type, including the default; only a failed PAGE load or a failed
            // browser start skips the clear.
            if (isExecuted) {

                CustomLog.d("checkDeepLink() Success");
                // 링크 정보처리가 완료되면 클리어
                DeepLinkManager.getInstance().clearDeepLinkInfo();

            }
        }
    }

    /*
    * @ method : showNetworkErrorPopup
    * @ description : 네트워크 에러 확인 공통 팦업노출
    * */
    public void showNetworkErrorPopup() {

        // Dialogs are not shown on a finishing activity, so a late network callback cannot attach
        // a dialog to a window that is going away.
        if (!isFinishing()) {

            MaterialDialogUtil.confirmAlert(this,
                    getString(R.string.string_popup_title),
                    getString(R.string.error_message_network_disconnect),
                    getString(R.string.ok),
                    new MaterialDialogUtil.OnPositiveListener() {
                        @Override
                        public void onPositive(@NonNull MaterialDialog dialog) {

                        }
                    }).show();

        }
    }

    /*
    * @ method : showLogoutPopup
    * @ description : 로그아웃 공통 팝업 노출
    * */
    public void showLogoutPopup() {

        if (!isFinishing()) {
            MaterialDialogUtil.alert(this,
                    getString(R.string.string_popup_title),
                    getString(R.string.string_logout_msg),
                    getString(R.string.cancel),
                    getString(R.string.ok),
                    true,
                    new MaterialDialogUtil.OnNegativeListener() {
                        @Override
                        public void onNegative(@NonNull MaterialDialog dialog) {

                        }
                    },
                    new MaterialDialogUtil.OnPositiveListener() {
                        @Override
                        public void onPositive(@NonNull MaterialDialog dialog) {

                            // Only the OK button starts logout; cancel just closes the dialog.
                            requestNativeLogout();

                        }
                    }).show();

        }
    }

    /*
    * @ method : getApplcation
    * @ description : getApplication()의 오버스펙
    * */
    public MyApplication getApplcation() {

        // Throws ClassCastException if the application object is not a MyApplication.
        return (MyApplication) getApplication();

    }


    /*
    * @ method : onNativeLoginFail
    * @ description : 로그인 실패 시 처리 구현
    * */
    public void onNativeLoginFail() {


    }

    /*
    * @ method : onNativeLoginSuccess
    * @ description : 로그인 성공 시 처리 구현
    * */
    public void onNativeLoginSuccess() {

    }

    /*
    * @ method : clearCache
    * @ description : Cache 제거
    * */
    public void clearCache() {

        // Utils.deleteCache returns whether deletion succeeded, and the toast shows the matching
        // success or failure string.
        Toast.makeText(BaseActivity.this,
                Utils.deleteCache(BaseActivity.this) ? getString(R.string.string_cache_delete) : getString(R.string.string_cache_delete_fasle),
                Toast.LENGTH_SHORT).show();

    }

    /*
    * @ method : initDeepLink
    * @ description : 딥링크 정보를 초기화하고 수신 시 처리
    * @ params : none
    * */
    public final void initDeepLink() {

        // DeepLinkManager reads this activity's launch intent and reports the link through the
        // listener; a null Uri means no link was found.
        DeepLinkManager.getInstance().initDynamicLinkData(getIntent(), true,
                new DeepLinkManager.DeepLinkReceiveListener() {
                    @Override
                    public void onCallBack(Uri data) {
                        if (data != null) {

                            // 1초 딜레이
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    // Resetting the dialog lets checkDeepLink build a fresh login
                                    // prompt for this new link. The one-second delay runs it after
                                    // the screen has settled from resume.
                                    deepLinkDialog = null;
                                    checkDeepLink();

                                }
                            }, 1000);

                        }
                    }
                });
    }


    public void loadDeeplinkData() {

        // 메인액티비티 일 경우
        if (this instanceof MainActivity) {
            // Only MainActivity and IntroActivity handle links themselves; every other screen only
            // forwards.
            initDeepLink();
        } else {

            boolean isSplash = this instanceof IntroActivity;
            if (!isSplash) {

                // Other screens do not use the stored DeepLinkInfo. They forward the link's query
                // string as a new URI to MainActivity.
                DeepLinkManager.getInstance().initDynamicLinkData(getIntent(), true,
                        new DeepLinkManager.DeepLinkReceiveListener() {
                            @Override
                            public void onCallBack(Uri data) {
                                if (data != null) {

                                    // A link with no query has nothing to forward and is dropped
                                    // here.
                                    String query = data.getQuery();

                                    if (TextUtils.isEmpty(query)) {

                                        return;
                                    }

                                    // HTML-escaped "&amp;" separators are turned back into "&"
                                    // before parsing, so for a query of "a=1&amp;b=2" the
                                    // forwarded URI's query parameters parse as a=1 and b=2.
                                    Uri dataUri = Uri.parse(query.replaceAll("&amp;", "&"));

                                    if (dataUri != null) {

                                        // The application context is used because the callback may
                                        // run after this screen has changed state. The flags reuse
                                        // a running MainActivity and close the screens above it.
                                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("EXTRA_DEEP_LINK", true);
                                        intent.setData(dataUri);

                                        startActivity(intent);
                                    }
                                }
                            }
                        });

            } else if (isSplash) {

                initDeepLink();

            }
        }
    }



    /*
    * @ method : doDeeplinkUrlLoad
    * @ description : 딥링크 Url로 호출 시 처리
    * */
    public boolean doDeeplinkUrlLoad(String deepLinkUrl) {

        // Default for screens that cannot load a URL. Returning false keeps PAGE links pending, as
        // described in checkDeepLink.
        return false;
    }

    /*
    * @ method : registBroadCast
    * @ description : 글로벌 브로드캐스트 등록
    * */
    public void registBroadCast() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalAppDefine.LOGIN_SUCCESS);
        filter.addAction(GlobalAppDefine.LOGOUT_SUCCESS);
        filter.addAction(GlobalAppDefine.CLEAR_CACHE);
        // Only senders holding INTENT_PERMISSION can reach this receiver. requestNativeLogout
        // sends with the same permission, so every activity that called this method gets its
        // logout hook.
        registerReceiver(globalActionReceiver, filter, GlobalAppDefine.INTENT_PERMISSION, null);

    }

    /*
    * @ method : unRegisterBroadcast
    * @ description : 글로벌 브로드캐스트 해제
    * */
    public void unRegisterBroadcast() {

        if (globalActionReceiver != null) {

            // unregisterReceiver throws if the receiver was never registered, so this may be
            // called without a matching registBroadCast; the exception is only logged.
            try {
                unregisterReceiver(globalActionReceiver);
            } catch (Exception e) {

                CustomLog.e("[unRegisterBroadcast] Exception: " + e);

            }
        }
    }



    /*
    * @ method : smsRegisterReceiver
    * @ description : SMS인증 동작 함수
    * */
    public void smsRegisterReceiver( SmsNumberReceiver.SmsNumberListener listener) {

        // The retriever is started before the receiver exists, and SMS_RETRIEVED_ACTION is
        // delivered only after the client has started.
        readyToRetrieveSmsApi();

        // A second call replaces this field, and onDestroy unregisters only the receiver held
        // here.
        smsNumberReceiver = new SmsNumberReceiver();
        smsNumberReceiver.setSmsNumberListener( listener );

        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        registerReceiver(smsNumberReceiver, receiverFilter);

    }

    /*
    * @ method : readyToRetrieveSmsApi
    * @ description : SMS문자 수신 시 Retriever API 동작환경 Setting
    * */
    public void readyToRetrieveSmsApi() {

        SmsRetrieverClient client = SmsRetriever.getClient(this);

        // The task result is only logged; a failed start does not stop the receiver from being
        // registered.
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

                CustomLog.d("readyToRetrieveSmsApi() called. onSuccess()");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                CustomLog.d("readyToRetrieveSmsApi() called. onFailure()");
            }
        });
    }


    /**
     * @method
     * @desc 기본 팝업 노출
     **/
    public void showCommonPopup(String message
            , MaterialDialogUtil.OnPositiveListener listener) {

        // A null listener is passed to MaterialDialogUtil as is; the SNS failure callback and the
        // login paths use that.
        if (!isFinishing()) {

            MaterialDialogUtil.confirmAlert(this,
                    getString(R.string.string_popup_title),
                    message,
                    getString(R.string.ok),
                    listener).show();

        }
    }

    /**
     * @method requestNativeSNSLogin
     * @desc SNS(안드로이드) 로그인 결과 처리
     **/
    public void requestNativeSNSLogin(String snsRequestType, String snsRequestToken, boolean isAutoLogin, boolean isShowProgress) {

        // The dialog is always created but shown only when requested. The response handlers
        // dismiss it only if it is showing.
        final Dialog progressDialog = Utils.getCustomProgressDialog(this);
        if (!isFinishing() && isShowProgress) {
            progressDialog.show();
        }


        NetworkRequest request = new NetworkRequest(this);
        request.addParam("socialName", snsRequestType);
        request.addParam("socialToken", snsRequestToken);
        // The SNS type name and access token are sent as "socialName" and "socialToken", and the
        // server decides whether the login succeeds.
        request.requestAPI(Request.Method.POST, GlobalAppDefine.URL_REQUEST_LOGIN_SNS, new NetworkRequest.OnNetworkResponseListener() {

            @Override
            public void onFailure(VolleyError error) {
                // Once the activity is finishing, the failure path shows nothing and leaves the
                // progress dialog as it is.
                if (isFinishing()) {
                    return;
                }

                onNativeLoginFail();

                String message = getString(R.string.error_message_network_disconnect);
                showCommonPopup(message, null);

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }


            @Override
            public void onSuccess(String response) {
                if (isFinishing()) {
                    return;
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }


                // Parsing already stores the token, registers for push, calls onNativeLoginSuccess
                // and shows any error popup. A null result means one of those error paths ran.
                LoginDto resultDto = parseLoginResponse(BaseActivity.this, response);
                if (resultDto != null && resultDto.isOk) {

                    // For SNS logins the type name and access token take the places that hold id
                    // and password in the ID/password flow. The true flag is the one logout resets
                    // to false.
                    TeltetoPreferenceManager
                            .getInstance()
                            .setSaveLoginInfo(
                                    "LOGIN_TYPE_SNS",
                                    snsRequestType,
                                    snsRequestToken,
                                    isAutoLogin,
                                    true,
                                    resultDto.getUserNo()
                            );

                    // Push registration is also requested inside processLoginResponse, so a
                    // successful login sends that request from both places.
                    requestPushRegistration();

                } else {

                    onNativeLoginFail();

                }

            }
        });
    }

    /*
    * @ method : requestNativeIDPWLogin()
    * @ description : 아이디비밀번호 타입의 로그인 요청
    * */
    public void requestNativeIDPWLogin(final String id, final String password, final boolean autoLogin, boolean isProgress) {

        // Same flow as requestNativeSNSLogin, with the id and password sent as "id" and "passwd".
        final Dialog progressDialog = Utils.getCustomProgressDialog(this);
        if (!isFinishing() && isProgress) {
            progressDialog.show();
        }

        NetworkRequest request = new NetworkRequest(this);
        request.addParam("id", id);
        request.addParam("passwd", password);

        request.requestAPI(Request.Method.POST, GlobalAppDefine.URL_REQUEST_LOGIN, new NetworkRequest.OnNetworkResponseListener() {

            @Override
            public void onFailure(VolleyError error) {
                if (isFinishing()) {
                    return;
                }

                onNativeLoginFail();

                String message = getString(R.string.error_message_network_disconnect);
                showCommonPopup(message, null);

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }

            @Override
            public void onSuccess(String response) {
                if (isFinishing()) {
                    return;
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The LoginDto is non-null only when the server answered with code 200.
                LoginDto resultDto = parseLoginResponse(BaseActivity.this, response);
                if (resultDto != null && resultDto.isOk()) {

                    // The id and password are saved together with the auto-login choice under the
                    // native login type.
                    TeltetoPreferenceManager
                            .getInstance()
                            .setSaveLoginInfo(
                                    "LOGIN_TYPE_NATIVE",
                                    id,
                                    password,
                                    autoLogin,
                                    true,
                                    resultDto.getUserNo()
                            );


                    requestPushRegistration();

                } else {

                    onNativeLoginFail();
                }


            }
        });
    }

    /**
     * @method requestNativeLogout
     * @desc 로그아웃 요청 및 관련 처리
     **/
    public void requestNativeLogout() {

        // Without a connection no request is sent, and only the network error popup is shown.
        if (Utils.isNetworkConnected(this)) {

            NetworkRequest request = new NetworkRequest(this);
            request.requestAPI(Request.Method.POST, GlobalAppDefine.URL_REQUEST_LOGOUT, new NetworkRequest.OnNetworkResponseListener() {
                @Override
                public void onFailure(VolleyError error) {

                    showNetworkErrorPopup();

                }

                @Override
                public void onSuccess(String response) {

                    try {

                        // NetworkUtil.parse may throw JsonSyntaxException, which is caught below
                        // and shows the network error popup.
                        BaseBean dto = NetworkUtil.parse(response, BaseBean.class);
                        if (dto != null) {

                            // Only code 200 counts as a successful logout; any other code shows
                            // the server's message, or the generic one if it is empty.
                            if (dto.getResCode() == 200) {
                                MyApplication._token = null;

                                // The login type is kept while id, credential, auto-login and the
                                // flag are reset, with user number -1.
                                String loginType = TeltetoPreferenceManager.getInstance().getLoginType();

                                TeltetoPreferenceManager
                                        .getInstance()
                                        .setSaveLoginInfo(
                                                loginType,
                                                "",
                                                "",
                                                false,
                                                false,
                                                -1
                                        );
                                TeltetoPreferenceManager.getInstance().setUserToken("");
                                Intent intent = new Intent(GlobalAppDefine.LOGOUT_SUCCESS);
                                // Sent with INTENT_PERMISSION so it reaches only receivers
                                // registered through registBroadCast, including this activity's
                                // own doWebLogout.
                                sendBroadcast(intent, GlobalAppDefine.INTENT_PERMISSION);

                                // The push unregistration request uses the same registId and
                                // deviceType parameters as requestPushRegistration.
                                unRequestPushRegistration();

                            } else {

                                String message = dto.getResMsg();
                                if (TextUtils.isEmpty(message)) {
                                    message = getString(R.string.error_message_network_disconnect);
                                }

                                showCommonPopup(message, null);
                            }

                        } else {

                            showNetworkErrorPopup();
                        }

                    } catch (JsonSyntaxException e) {

                        showNetworkErrorPopup();
                    }

                }
            });
        } else {

            showNetworkErrorPopup();
        }
    }

    /**
     * @method processLoginResponse
     * @desc 로그인 결과 처리
     **/
    public final LoginDto processLoginResponse(String response) {

        try {


            // A null result from parse falls through and returns null without any popup.
            LoginDto loginDto = NetworkUtil.parse(response, LoginDto.class);

            if (loginDto != null) {

                if (loginDto.getResCode() == 200) {

                    // An empty token leaves both the in-memory and the stored token unchanged, yet
                    // the login is still treated as successful.
                    if (!TextUtils.isEmpty(loginDto.token)) {
                        MyApplication._token = loginDto.token;
                        TeltetoPreferenceManager.getInstance().setUserToken(loginDto.token);
                    }

                    // Push registration and the subclass hook both run before the result is
                    // returned, so the caller sees them already done.
                    requestPushRegistration();
                    onNativeLoginSuccess();

                    // The ok flag marks a usable result; requestNativeSNSLogin and
                    // requestNativeIDPWLogin both test it before saving login info.
                    loginDto.setOk(true);

                    return loginDto;


                } else if (loginDto.getResCode() == 407) {

                    // Code 407 with a refresh token opens JoinActivity for Apple sign-up; without
                    // one, only the generic popup appears.
                    MyApplication._token = null;
                    String refreshToken = loginDto.refresh_token;
                    if (TextUtils.isEmpty(refreshToken)) {
                        String message = getString(R.string.error_message_network_disconnect);
                        showCommonPopup(message, null);


                    } else {

                        // 애플회원 가입필요
                        startActivity(JoinActivity.getLocalIntent(this, eJoinType.APPLE_SING_UP, refreshToken));

                    }

                } else {

                    // Any other code clears the in-memory token and shows the server's message,
                    // falling back to the network error text.
                    MyApplication._token = null;

                    String message = loginDto.getResMsg();
                    if (TextUtils.isEmpty(message)) {
                        message = getString(R.string.error_message_network_disconnect);
                    }

                    showCommonPopup(message, null);


                }

            }


        } catch (JsonSyntaxException e) {
            // Malformed JSON is treated like a network failure: the token is cleared and the
            // generic popup appears.
            e.printStackTrace();
            MyApplication._token = null;


            String message = getString(R.string.error_message_network_disconnect);
            showCommonPopup(message, null);

        }


        // Every path except code 200 ends here with null.
        return null;
    }

    public void requestPushRegistration() {

        // The registId comes from preferences, and the response is ignored because no listener is
        // passed.
        String registId = TeltetoPreferenceManager.getInstance().getPushRegistID();
        NetworkRequest request = new NetworkRequest(this);
        request.addParam("registId", registId);
        request.addParam("deviceType", "ANDROID");
        // The device id is whatever Utils.getNewUUID returns at call time; the unregister and
        // marketing requests send the same call's value.
        request.addParam("deviceId", Utils.getNewUUID());

        request.requestAPI(Request.Method.POST, GlobalAppDefine.URL_REQUEST_REGIST_PUSH, null);
    }

    public void unRequestPushRegistration() {

        String registId = TeltetoPreferenceManager.getInstance().getPushRegistID();
        NetworkRequest request = new NetworkRequest(this);
        request.addParam("registId", registId);
        request.addParam("deviceType", "ANDROID");
        request.addParam("deviceId", Utils.getNewUUID());

        request.requestAPI(Request.Method.POST, GlobalAppDefine.URL_REQUEST_UNREGIST_PUSH, null);
    }

    /* ###################################################################################
    * ################################### 네트워크 기본 동작 ###################################
    *  #################################################################################*/

    /**
     * @method requestSNSLogin
     * @desc SNS 로그인 시도(성공시 네트워크 연동하여 로그인)
     **/
    public void requestSNSLogin(SNSAuthType requestSnsType) {
        // SNSLoginManager runs the provider's login and reports through snsLoginCallback, which
        // starts the server login on success.
        SNSLoginManager.getsInstance().trySNSLogin(snsLoginCallback, requestSnsType, this);
    }


    /**
     * @method
     * @desc 취소/확인 버튼을 가진 공통 팝업 노출
     **/
    public void showCommonPopup(String message
            , MaterialDialogUtil.OnNegativeListener negativeListener
            , MaterialDialogUtil.OnPositiveListener positiveListener) {

        // Two-button variant; the cancel and OK handlers are supplied by the caller.
        if (!isFinishing()) {

            MaterialDialogUtil.alert(this,
                    getString(R.string.string_popup_title),
                    message,
                    getString(R.string.cancel),
                    getString(R.string.ok),
                    true,
                    negativeListener,
                    positiveListener).show();

        }
    }

    /*
    * @ method : parseLoginResponse
    * @ description : 로그인 응답 처리
    * */
    public static LoginDto parseLoginResponse(BaseActivity activity, String response) {

        // Static entry point that delegates to the given activity, so side effects such as popups
        // and token storage happen on that activity.
        return activity.processLoginResponse(response);
    }

    /*
    * @ method : requestMarketingPush
    * @ description : 마케팅 푸시 수신동의/거절
    * */
    public void requestMarketingPush(boolean isAgree, NetworkRequest.OnNetworkResponseListener listener) {

        NetworkRequest networkRequest = new NetworkRequest(this);
        networkRequest.addParam("deviceId", Utils.getNewUUID());
        networkRequest.addParam("termsAlias", "MARKETING");
        // Consent is sent as "Y" or "N" under the "MARKETING" terms alias; the caller's listener
        // handles the response.
        networkRequest.addParam("agreeYn", (isAgree) ? "Y" : "N");
        networkRequest.addParam("deviceType", "ANDROID");
        networkRequest.requestAPI(Request.Method.POST, GlobalAppDefine.URL_REQUEST_MARKETING_PUSH, listener);

    }

    /*
    * @ method : requestMarketingPushReceiveYn
    * @ description : 마켓팅 푸시 메시지 수신여부 확인
    * */
    public void requestMarketingPushReceiveYn(NetworkRequest.OnNetworkResponseListener listener) {

        // Sends only the device id, and the caller's listener reads the consent state from the
        // response.
        NetworkRequest networkRequest = new NetworkRequest(this);
        networkRequest.addParam("deviceId", Utils.getNewUUID());
        networkRequest.requestAPI(Request.Method.POST, GlobalAppDefine.URL_REQUEST_IS_MARKETING_PUSH, listener);

    }

    /**
     * @method
     * @desc 푸시 팝업 노출
     **/

    public void showPushPopup(String title
            , String message
            , MaterialDialogUtil.OnNegativeListener negativeListener
            , MaterialDialogUtil.OnPositiveListener positiveListener) {

        if (!isFinishing()) {

            // Push dialogs use the caller's title with close and detail buttons instead of the
            // common popup title and cancel/OK.
            MaterialDialogUtil.alert(this,
                    title,
                    message,
                    getString(R.string.close),
                    getString(R.string.detail),
                    true,
                    negativeListener,
                    positiveListener).show();

        }
    }
}
