/*
 * Second permission page: asks whether marketing pushes are allowed, stores the answer through
 * TeltetoPreferenceManager and hands control back to PermissionActivity. onCreateView inflates the
 * layout, caches the host activity and wires both buttons to onClick, which writes the preference
 * and then calls nextPage.
 */
package com.telteto.android.activityPermission;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.telteto.android.R;
import com.telteto.android.config.TeltetoPreferenceManager;

public class PermissionPushFragment extends Fragment implements View.OnClickListener {

    public PermissionActivity activity;
    public Button okButton;
    public Button cancelButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_permission_push, container, false);

        // The host must be a PermissionActivity; any other host makes this cast throw.
        activity = (PermissionActivity) getActivity();

        okButton = (Button) v.findViewById(R.id.button_ok);
        cancelButton = (Button) v.findViewById(R.id.button_cancle);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v){

        // OK stores true and cancel stores false; a click from any other view stores nothing.
        switch (v.getId()){
            case R.id.button_ok:
                TeltetoPreferenceManager.getInstance().setMarketingPush(Boolean.TRUE);
                break;

            case R.id.button_cancle:
                TeltetoPreferenceManager.getInstance().setMarketingPush(Boolean.FALSE);
                break;
        }

        // Reached for either button, so both answers end the flow with RESULT_OK; only the stored
        // preference differs.
        activity.nextPage(PermissionActivity.PermissionPush_Fragment);
    }
}
