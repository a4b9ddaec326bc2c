/*
 * Abstract base activity that checks a set of runtime permissions and reports the outcome to
 * subclasses through the empty permissionSuccess and permissionFail hooks. requestPermission
 * copies the name-to-purpose map and stores the request code. If everything is already granted, it
 * calls permissionSuccess at once. Otherwise it shows an explanation dialog whose button asks the
 * system for the permissions still missing. onRequestPermissionsResult handles only the stored
 * request code. A denial also opens a second dialog offering exit or app settings. Each call to
 * requestPermission replaces the stored map, dialog and request code, so only the latest request
 * is tracked.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class MyPermissionsActivity extends FragmentActivity {


    private final String TAG = "MPermissions";
    // 请求权限回调
    private int REQUEST_CODE_PERMISSION = 0x99;

    /**
     * Private copy of the caller's map, kept so showTipsDialog can list the same entries after a
     * denial.
     */
    private LinkedHashMap<String, String> permissmap = new LinkedHashMap<>();
    private MyPermissionsDialog myPermissionsDialog;

    /**
     * 请求权限
     */
    public void requestPermission(final String[] permissions, LinkedHashMap<String, String> permissmap, int REQUEST_CODE_PERMISSION) {
        this.permissmap.clear();
        this.permissmap.putAll(permissmap);
        myPermissionsDialog = new MyPermissionsDialog(this);
        myPermissionsDialog.setIsOne(true);
        myPermissionsDialog.setList(this.permissmap);
        myPermissionsDialog.setshowAlertDialog(new MyPermissionsDialog.showAlertDialog() {
            @Override
            public void onPositive() {
                // The denied list is rebuilt when the button is pressed rather than when the
                // dialog is built. The request code is read from the field at that moment, after
                // it has been set below.
                List<String> deniedPermissions = getDeniedPermissions(permissions);
                ActivityCompat.requestPermissions(MyPermissionsActivity.this, deniedPermissions.toArray(new String[deniedPermissions.size()]), MyPermissionsActivity.this.REQUEST_CODE_PERMISSION);
            }
        });
        // Stored before the check so that both the immediate permissionSuccess call and the later
        // click use the new code.
        this.REQUEST_CODE_PERMISSION = REQUEST_CODE_PERMISSION;
        if (checkPermissions(permissions)) {
            permissionSuccess(this.REQUEST_CODE_PERMISSION);
        } else {
            myPermissionsDialog.show();
        }
    }

    /**
     * 权限判断
     */
    private boolean checkPermissions(String[] permissions) {
        // Before Android 6.0 permissions are granted at install time, so the check always passes
        // there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    private List<String> getDeniedPermissions(String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            // A permission goes into the request if it is not granted, or if the system reports
            // that a rationale should be shown for it.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The super call comes first so fragments hosted by this activity still receive their own
        // results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION) {
            if (verifyPermissions(grantResults)) {
                permissionSuccess(REQUEST_CODE_PERMISSION);
            } else {
                permissionFail(REQUEST_CODE_PERMISSION);
                showTipsDialog();
            }
        }
    }

    /**
     * An empty grantResults array has nothing to reject, so it counts as success.
     */
    private boolean verifyPermissions(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * Empty by default; subclasses override this and permissionFail to react to the result.
     */
    public void permissionSuccess(int requestCode) {
    }

    public void permissionFail(int requestCode) {
    }

    /**
     * 显示权限拒绝提示框
     */
    public void showTipsDialog() {
        // A new dialog in the second mode, showing tip text plus exit and settings buttons,
        // listing the entries from the last request.
        myPermissionsDialog = new MyPermissionsDialog(this);
        myPermissionsDialog.setIsOne(false);
        myPermissionsDialog.setList(permissmap);
        myPermissionsDialog.show();
    }

}
