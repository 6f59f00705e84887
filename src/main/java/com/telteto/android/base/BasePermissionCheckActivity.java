package com.telteto.android.base;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 권한 요청을 처리하는 기본 액티비티
 */
public abstract class BasePermissionCheckActivity extends Activity {

    /**
     * Only this code comes back with its own value after a system prompt. Any other code is
     * reported as PERMISSIONS_NONE_REQUEST with false.
     */
    public static final int PERMISSIONS_REQUIREMENT_REQUEST = 0;
    public static final int PERMISSIONS_NONE_REQUEST = -1;
    public boolean isPermissionRequesting = false;

    /*
    * @ method : checkAppPermission
    * @ description : 안드로이드 런타임 권한 처리를 위한 함수
    * @ params : [String[] 권한 부여 리스트, int 요청코드]
    *
    * @return : [void]
    * */
    public void checkAppPermission(String[] permissions, int requestCode) {
        // A null array returns with no result callback and leaves isPermissionRequesting
        // unchanged.
        if (permissions == null) {
            return;
        }

        // Only the base onPermissionResult clears this flag, so overrides must call super.
        isPermissionRequesting = true;

        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }



        // An empty array also lands here and reports granted.
        if (permissionList.isEmpty()) {            // 이미 권한이 있음

            onPermissionResult(requestCode, true);

        } else {            // 요청해야할 권한 요청

            String[] permissionArray = new String[permissionList.size()];
            permissionList.toArray(permissionArray);
            ActivityCompat.requestPermissions(this, permissionArray, requestCode);
        }
    }

    /*
    * @ method : onPermissionResult
    * @ description : 권한 부여에 대한 결과처리를 구현
    * @ params : [int 처리코드, boolean 권한획득 성공여부]
    *
    * @return : [void]
    * */
    public void onPermissionResult(int requestCode, boolean isPermissionGranted) {

        isPermissionRequesting = false;
    }


    /*
    * @ method : onRequestPermissionsResult
    * @ description : 권한 부여 요청에 따른 결과값 처리
    * @ params : [int requestCode, String[] permission, int[] grantResult]
    *
    * @return : [void]
    * */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case PERMISSIONS_REQUIREMENT_REQUEST:     // 권한을 요청한 케이스인 경우
            {
                // An empty result array, as when the prompt is interrupted, counts as denied.
                if (grantResults != null && grantResults.length > 0) {

                    for (int result : grantResults) {

                        // Any single denial reports failure for the whole request.
                        if (result != PackageManager.PERMISSION_GRANTED) {          // 한 개라도 허용을 받지 못했을 경우.

                            onPermissionResult(requestCode, false);
                            return;

                        }
                    }

                    onPermissionResult(requestCode, true);

                } else {
                    onPermissionResult(requestCode, false);
                }
            }

            break;

            default:        // 이 외의 경우에는 실패로 간주
                onPermissionResult(PERMISSIONS_NONE_REQUEST, false);
                break;
        }
    }
}
