package com.telteto.android.activityPermission;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.telteto.android.R;
import com.telteto.android.config.TeltetoPreferenceManager;

/**
 * First consent page: lists the permissions the app uses. Its confirm button records the consent,
 * which IntroActivity reads to skip the permission screen on later starts, and moves on to the push
 * page.
 */
public class PermissionUsingAppFragment extends Fragment implements View.OnClickListener {

    public PermissionActivity activity;
    public Button okButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_permission_using_app, container, false);

        // Cast assumes this fragment is only hosted by PermissionActivity.
        activity = (PermissionActivity) getActivity();

        okButton = (Button) v.findViewById(R.id.button_permission_using_app_ok);
        // The fragment handles the click itself through onClick.
        okButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v){
        // The consent is saved before the page changes, so it holds even if the user leaves on a
        // later page.
        TeltetoPreferenceManager.getInstance().setAppPermission(true);

        // The activity chooses the next page from the constant for this page.
        activity.nextPage(PermissionActivity.PermissionUsingApp_Fragment);
    }
}
