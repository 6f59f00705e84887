/*
 * Runs a settings screen that shows whether the phone, storage and location permissions are
 * granted, switches marketing push on the server, asks for a cache clear by broadcast, and
 * compares the installed app version with a stored newer one. onCreate binds the views in
 * initViews, then asks the server for the push-terms agreement to set the push button, then fills
 * the version texts. The permission buttons are refreshed in onResume and after each permission
 * request result, where the request code picks which button to refresh. Network replies come back
 * through OnNetworkResponseListener callbacks that first dismiss a progress dialog, then parse the
 * body and route errors through small static helpers to the common popups. Every on/off button
 * shows its state through View selection rather than a checkable widget.
 */
package com.telteto.android.activitySetting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.telteto.android.R;
import com.telteto.android.base.BaseActivity;
import com.telteto.android.config.GlobalAppDefine;
import com.telteto.android.config.TeltetoPreferenceManager;
import com.telteto.android.dto.BaseBean;
import com.telteto.android.dto.PushTermsDto;
import com.telteto.android.network.NetworkRequest;
import com.telteto.android.network.NetworkUtil;
import com.telteto.android.utils.DateFormatUtil;
import com.telteto.android.utils.MaterialDialogUtil;
import com.telteto.android.utils.PermissionUtil;
import com.telteto.android.utils.StringUtil;
import com.telteto.android.utils.Utils;

/**
 * Every clickable view found in initViews registers this activity as its listener, so a single
 * onClick dispatches all taps by view id.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These buttons show grant state through setSelected; they stay null until initViews runs,
     * which is why the setter methods check for null.
     */
    public Button callPhoneSwitch, storageSwitch, locationSwitch;

    /**
     * Its selection follows the stored preference first, is then replaced by the server's terms
     * reply, and changes again after each toggle the server confirms.
     */
    public Button marketingPushButton;
    public TextView currentVersionText;
    public TextView newVersionText;

    /**
     * With SINGLE_TOP and CLEAR_TOP, an instance of this screen already on the back stack is
     * reused and the activities above it are closed, rather than a second copy being pushed.
     */
    public static Intent getLocalIntent(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * This screen reads no launch parameters from its intent.
     */
    @Override
    public void loadLaunchParam(Intent intent) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, and initViews must run before loadPushTerms and
        // updateVersionInfo, because both write to views that initViews looks up.
        setContentView(R.layout.activity_setting);
        initViews();
        loadPushTerms();
        updateVersionInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // request codes: 4097 phone, 4098 storage, 4099 location
        switch (requestCode) {
            // Each case reads the real grant state again instead of looking at grantResults, so a
            // denied or partly granted request leaves the button unselected.
            case 4097:
                setCallPhoneSwitchChecked(PermissionUtil.hasPhoneGranted(getApplicationContext()));
                break;
            case 4098:
                setStorageSwitchChecked(PermissionUtil.hasStorageGranted(getApplicationContext()));
                break;
            case 4099:
                setLocationSwitchChecked(PermissionUtil.hasLocationGranted(getApplicationContext()));
                break;
            // Request codes this screen never sends are ignored.
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up changes made on the system app-settings page that
        // the already-granted dialogs open.
        setLocationSwitchChecked(PermissionUtil.hasLocationGranted(getApplicationContext()));
        setCallPhoneSwitchChecked(PermissionUtil.hasPhoneGranted(getApplicationContext()));
        setStorageSwitchChecked(PermissionUtil.hasStorageGranted(getApplicationContext()));
    }

    @Override
    public void onClick(View v) {
        // Views with no listener set in initViews, such as the new-version text, never reach this
        // switch.
        switch (v.getId()) {
            case R.id.imagebutton_back:
                finish();
                break;
            case R.id.switch_choice_permission_telephony:
                handleCallPhonePermission();
                break;
            case R.id.switch_choice_permission_storage:
                handleStoragePermission();
                break;
            case R.id.switch_choice_permission_location:
                handleLocationPermission();
                break;
            // Only sends the cache-clear broadcast; no local state changes here.
            case R.id.button_cache_delete:
                sendRemoveCache();
                break;
            case R.id.switch_push:
                // When offline, a network popup is shown and no request is sent, so the push
                // button keeps its current state.
                if (Utils.isNetworkConnected(this)) {
                    final Dialog progressDialog = Utils.getCustomProgressDialog(SettingActivity.this);
                    progressDialog.show();
                    // The wanted state is the opposite of the current selection; for example, a
                    // selected button sends false. The button itself changes only after the server
                    // answers 200, so a failed toggle leaves the screen as it was.
                    final boolean newPushState = !v.isSelected();
                    requestMarketingPush(newPushState, new NetworkRequest.OnNetworkResponseListener() {
                        @Override
                        public void onFailure(VolleyError error) {
                            showNetworkErrorForPushRequest(SettingActivity.this);
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onSuccess(String response) {
                            // The dialog is dismissed before parsing, so it closes even when
                            // parsing throws.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            try {
                                BaseBean baseBean = NetworkUtil.parse(response, BaseBean.class);
                                // A null parse result shows no popup and changes nothing.
                                if (baseBean != null) {
                                    if (baseBean.getResCode() == 200) {
                                        // The stored preference, the dated alert and the button
                                        // all take the same newPushState, so they stay in step.
                                        TeltetoPreferenceManager.getInstance().setMarketingPush(newPushState);
                                        showPushAlertView(newPushState);
                                        v.setSelected(newPushState);
                                    } else {
                                        // For any other result code the server's message is shown,
                                        // or the disconnect text when that message is null or
                                        // empty.
                                        String message = baseBean.getResMsg();
                                        if (TextUtils.isEmpty(message)) {
                                            message = SettingActivity.this.getString(R.string.error_message_network_disconnect);
                                        }
                                        showPushErrorPopup(SettingActivity.this, message, null);
                                    }
                                }
                            } catch (JsonSyntaxException e) {
                                // A body that is not valid JSON gets the generic network popup.
                                showNetworkErrorForPushParse(SettingActivity.this);
                            }
                        }
                    });
                } else {
                    showNetworkErrorPopup();
                }
                break;
            // Tapping either the current-version text or the app-info label runs the same version
            // check.
            case R.id.text_app_current_version:
            case R.id.text_app_info_label:
                checkAppVersion();
                break;

            default:
                break;
        }
    }

    public final void checkAppVersion() {
        // Both start at 0 so that a failed package lookup leaves nothing to compare against.
        int curVersionInt = 0, newVersionInt = 0;
        try {
            // A null stored version becomes 0 in versionNumber.
            String newVersion = TeltetoPreferenceManager.getInstance().getNewVersion();
            String curVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            curVersionInt = versionNumber(curVersion);
            newVersionInt = versionNumber(newVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Versions are compared part by part as numbers (see versionNumber), so "1.3.0" counts as
        // newer than "1.2.10". If the package lookup fails both stay 0 and the latest-version
        // toast is shown.
        if (curVersionInt < newVersionInt) {
            // Only a strictly greater stored version offers the update; equal versions fall
            // through to the latest-version toast.
            showCommonPopup(getString(R.string.string_app_version_check_updateable_version),
                    new MaterialDialogUtil.OnNegativeListener() {
                        @Override
                        public void onNegative(@NonNull MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    },
                    new MaterialDialogUtil.OnPositiveListener() {
                        @Override
                        public void onPositive(@NonNull MaterialDialog dialog) {
                            // The dialog closes first, then the store page for this package, built
                            // by Utils.getMarket, is opened.
                            dialog.dismiss();

                            Intent intent = Utils.getMarket(getPackageName());
                            startActivity(intent);
                        }
                    }
            );
        } else {
            Toast.makeText(this, getString(R.string.string_app_version_check_latest_version), Toast.LENGTH_SHORT).show();
        }
    }

    public void sendRemoveCache() {
        // The broadcast carries only the CLEAR_CACHE action and reaches only receivers that hold
        // INTENT_PERMISSION; those receivers do the clearing.
        Intent intent = new Intent(GlobalAppDefine.CLEAR_CACHE);
        this.sendBroadcast(intent, GlobalAppDefine.INTENT_PERMISSION);
    }

    /**
     * Does nothing when called before initViews has bound the button.
     */
    public void setCallPhoneSwitchChecked(Boolean isCallPhoneSwitchChecked) {
        if (callPhoneSwitch != null)
            callPhoneSwitch.setSelected(isCallPhoneSwitchChecked);
    }

    /**
     * Same null guard as the phone setter; onResume calls this on every resume.
     */
    public void setLocationSwitchChecked(Boolean isLocationSwitchChecked) {
        if (locationSwitch != null)
            locationSwitch.setSelected(isLocationSwitchChecked);
    }

    /**
     * Same null guard; used both on resume and after request code 4098.
     */
    public void setStorageSwitchChecked(Boolean isStorageSwitchChecked) {
        if (storageSwitch != null)
            storageSwitch.setSelected(isStorageSwitchChecked);
    }

    /**
     * The message joins the on or off text and the current date with one space, and is shown in
     * the common popup with no listener.
     */
    public void showPushAlertView(Boolean isSelected) {
        String currentDate = DateFormatUtil.getCurrentDateFormatOriginal();
        String message;
        if (isSelected)
            message = getString(R.string.string_push_ok_setting) + " " + currentDate;
        else
            message = getString(R.string.string_push_cancel_setting) + " " + currentDate;
        showCommonPopup(message, null);
    }

    public final void initViews() {
        ((TextView) findViewById(R.id.text_title)).setText(getString(R.string.string_setting));
        // The back button simply finishes the activity through onClick.
        findViewById(R.id.imagebutton_back).setOnClickListener(this);
        findViewById(R.id.button_cache_delete).setOnClickListener(this);
        // Runtime permissions start with Android 6.0 (M), so below it the permission section is
        // hidden; the buttons are still bound below, so the resume setters keep working.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            findViewById(R.id.setting_permission_layout).setVisibility(View.GONE);
        }

        callPhoneSwitch = (Button) findViewById(R.id.switch_choice_permission_telephony);
        callPhoneSwitch.setOnClickListener(this);
        storageSwitch = (Button) findViewById(R.id.switch_choice_permission_storage);
        storageSwitch.setOnClickListener(this);
        locationSwitch = (Button) findViewById(R.id.switch_choice_permission_location);
        locationSwitch.setOnClickListener(this);
        marketingPushButton = (Button) findViewById(R.id.switch_push);
        // The stored preference gives the first state, shown until the loadPushTerms reply
        // arrives.
        marketingPushButton.setSelected(TeltetoPreferenceManager.getInstance().getIsMarketingPush());
        marketingPushButton.setOnClickListener(this);
        currentVersionText = (TextView) findViewById(R.id.text_app_current_version);
        currentVersionText.setOnClickListener(this);
        // This text has no click listener; only updateVersionInfo writes to it.
        newVersionText = (TextView) findViewById(R.id.text_app_new_version);
        findViewById(R.id.text_app_info_label).setOnClickListener(this);
    }

    public final void loadPushTerms() {
        // When offline nothing is requested, and the push button keeps its stored-preference
        // state.
        if (Utils.isNetworkConnected(this)) {
            final Dialog progressDialog = Utils.getCustomProgressDialog(SettingActivity.this);
            progressDialog.show();
            requestMarketingPushReceiveYn(new NetworkRequest.OnNetworkResponseListener() {
                @Override
                public void onFailure(VolleyError error) {
                    showNetworkErrorForTermsRequest(SettingActivity.this);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(String response) {
                    // Dismissed before parsing so the dialog closes even if parsing throws.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    try {
                        PushTermsDto pushTermsDto = NetworkUtil.parse(response, PushTermsDto.class);
                        // Unlike the push toggle, a null parse result here shows the network
                        // popup.
                        if (pushTermsDto != null) {
                            if (pushTermsDto.getResCode() == 200) {
                                // Only a 200 reply updates the marketing button.
                                onPushTermsLoaded(SettingActivity.this, pushTermsDto);
                            } else {
                                String message = pushTermsDto.getResMsg();
                                if (TextUtils.isEmpty(message)) {
                                    message = SettingActivity.this.getString(R.string.error_message_network_disconnect);
                                }
                                showTermsErrorPopup(SettingActivity.this, message, null);
                            }
                        } else {
                            // A null parse result and a failed request both end in the same
                            // network popup.
                            showNetworkErrorForNullTerms(SettingActivity.this);
                        }
                    } catch (JsonSyntaxException e) {
                        showNetworkErrorForTermsParse(SettingActivity.this);
                    }
                }
            });
        } else {
            showNetworkErrorPopup();
        }
    }

    public final void updateVersionInfo() {
        // Stays empty if the package lookup fails, and the current-version text is then left as
        // the layout set it.
        String currentVersion = "";
        try {
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // The leading space separates the number from its label.
            currentVersionText.setText(" " + currentVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String newVersion = TeltetoPreferenceManager.getInstance().getNewVersion();
        // The new-version text shows the stored version only when it is strictly greater than the
        // installed one; an empty stored version or one that is not newer shows the placeholder
        // string instead.
        if (TextUtils.isEmpty(newVersion)) {
            newVersion = getString(R.string.string_version_new_info);
        } else {
            // If the package lookup failed, currentVersion stays "" here, which counts as 0.
            int curVersionInt = versionNumber(currentVersion);
            int newVersionInt = versionNumber(newVersion);
            if (curVersionInt >= newVersionInt) {
                newVersion = getString(R.string.string_version_new_info);
            }
        }
        newVersionText.setText(newVersion);
    }

    /**
     * A dotted version as one number, three digits a part ("1.2.10" gives 1002010), so the parts
     * compare as numbers; missing parts count as 0.
     */
    private static int versionNumber(String version) {
        // The dot is escaped because split takes a regular expression; a null version gives no
        // parts, so the result is 0.
        String[] parts = version == null ? new String[0] : version.split("\\.");
        int number = 0;
        for (int i = 0; i < 3; i++) {
            number = number * 1000 + (i < parts.length ? StringUtil.returnNumbersOnly(parts[i]) : 0);
        }
        return number;
    }

    /**
     * When the permission is missing, it is requested with code 4097 on M and above, and the
     * answer comes back in onRequestPermissionsResult. When it is already granted, a dialog offers
     * the app's system settings page from Utils.getAppSetting, and onResume shows any change made
     * there.
     */
    public final void handleCallPhonePermission() {
        if (checkSelfPermission("android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{"android.permission.CALL_PHONE"}, 4097);
            }
        } else {
            // Keeps a dialog from being attached to an activity that is closing.
            if (!isFinishing()) {
                Dialog alertDialog = MaterialDialogUtil.alert(SettingActivity.this,
                        getString(R.string.string_popup_title),
                        getString(R.string.string_permission_off_message),
                        getString(R.string.cancel),
                        getString(R.string.ok),
                        true,
                        new MaterialDialogUtil.OnNegativeListener() {
                            // Cancel does nothing more here.
                            @Override
                            public void onNegative(@NonNull MaterialDialog dialog) {

                            }
                        },
                        new MaterialDialogUtil.OnPositiveListener() {
                            @Override
                            public void onPositive(@NonNull MaterialDialog dialog) {
                                Intent intent = Utils.getAppSetting(getPackageName());
                                startActivity(intent);
                            }
                        }
                );

                alertDialog.show();
            }
        }
    }

    public final void handleLocationPermission() {
        // Only fine location is checked, but fine and coarse are both requested under 4099; the
        // result handler reads the state again through PermissionUtil.
        if (checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION"}, 4099);
            }
        } else {
            if (!isFinishing()) {
                Dialog alertDialog = MaterialDialogUtil.alert(SettingActivity.this,
                        getString(R.string.string_popup_title),
                        getString(R.string.string_permission_off_message),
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
                                Intent intent = Utils.getAppSetting(getPackageName());
                                startActivity(intent);
                            }
                        }
                );

                alertDialog.show();
            }
        }
    }

    public final void handleStoragePermission() {
        // Only write access is checked, but read and write are both requested under 4098.
        if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"}, 4098);
            }
        } else {
            if (!isFinishing()) {
                Dialog alertDialog = MaterialDialogUtil.alert(SettingActivity.this,
                        getString(R.string.string_popup_title),
                        getString(R.string.string_permission_off_message),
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
                                Intent intent = Utils.getAppSetting(getPackageName());
                                startActivity(intent);
                            }
                        }
                );

                alertDialog.show();
            }
        }
    }

    /**
     * The static helpers below each pass through to an instance method. The error helpers all end
     * in the same network popup, and their names only tell which step failed.
     */
    public static void onPushTermsLoaded(SettingActivity settingActivity, PushTermsDto pushTermsDto) {
        settingActivity.applyMarketingTerms(pushTermsDto);
    }

    /**
     * Shows a non-200 terms message in the common popup; the caller passes a null listener.
     */
    public static void showTermsErrorPopup(SettingActivity settingActivity, String message, MaterialDialogUtil.OnPositiveListener listener) {
        settingActivity.showCommonPopup(message, listener);
    }

    /**
     * Used when the terms body parses to null.
     */
    public static void showNetworkErrorForNullTerms(SettingActivity settingActivity) {
        settingActivity.showNetworkErrorPopup();
    }

    /**
     * Used when the terms body is not valid JSON.
     */
    public static void showNetworkErrorForTermsParse(SettingActivity settingActivity) {
        settingActivity.showNetworkErrorPopup();
    }

    /**
     * Used when the terms request itself fails.
     */
    public static void showNetworkErrorForTermsRequest(SettingActivity settingActivity) {
        settingActivity.showNetworkErrorPopup();
    }

    /**
     * Shows a non-200 push-toggle message in the common popup.
     */
    public static void showPushErrorPopup(SettingActivity settingActivity, String message, MaterialDialogUtil.OnPositiveListener listener) {
        settingActivity.showCommonPopup(message, listener);
    }

    /**
     * Used when the push-toggle body is not valid JSON.
     */
    public static void showNetworkErrorForPushParse(SettingActivity settingActivity) {
        settingActivity.showNetworkErrorPopup();
    }

    /**
     * Used when the push-toggle request itself fails.
     */
    public static void showNetworkErrorForPushRequest(SettingActivity settingActivity) {
        settingActivity.showNetworkErrorPopup();
    }

    /**
     * Finds the first terms entry whose alias matches the marketing alias, ignoring case, and
     * selects the button from its agreement; later matches are skipped by the break. When nothing
     * matches, the button stays as it was. Only the button changes here, not the stored
     * preference.
     */
    public final void applyMarketingTerms(PushTermsDto pushTermsDto) {
        if (pushTermsDto == null) {
            return;
        }
        for (PushTermsDto.Terms terms : pushTermsDto.terms) {
            if (terms == null) {
                continue;
            }
            if (!GlobalAppDefine.PUSH_TERMS_ALIAS_MARKETING.equalsIgnoreCase(terms.termsAlias)) {
                continue;
            }
            if (marketingPushButton != null) {
                // Only "Y" in any case selects the button; any other value, null included, clears
                // it.
                marketingPushButton.setSelected("Y".equalsIgnoreCase(terms.agreeYn));
            }
            break;
        }
    }
}
