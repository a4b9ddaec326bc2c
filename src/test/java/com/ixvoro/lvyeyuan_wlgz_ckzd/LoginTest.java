package com.ixvoro.lvyeyuan_wlgz_ckzd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CrashHandler;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};

    private LoginActivity openLogin() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        return start(LoginActivity.class);
    }

    private void typeAndLogin(LoginActivity activity, String name, String password) {
        ((EditText) activity.findViewById(R.id.et_login_username)).setText(name);
        ((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
        activity.findViewById(R.id.login_dl).performClick();
    }

    @Test
    public void appStartExplainsPermissionsThenAutoLogsInWithSavedLogin() {
        assertTrue(app instanceof Appli_Child);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        CommonMethod_Share.setToShare(app, "Login_Name", "demo");
        CommonMethod_Share.setToShare(app, "Login_Pwd", "123456");

        LoginActivity activity = start(LoginActivity.class);
        MyPermissionsDialog permissions = (MyPermissionsDialog) dialog();
        assertTrue(permissions.isShowing());
        click(permissions, R.id.btn_xyb);
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        shadowOf(app).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(2, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("demo", text(activity.getWindow().getDecorView(), R.id.et_login_username));
        waitFor(() -> activity.isFinishing());
        assertEquals(ZhuYeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginSavesUserAndOpensHome() {
        LoginActivity activity = openLogin();
        typeAndLogin(activity, "demo", "123456");
        waitFor(() -> activity.isFinishing());
        assertEquals(ZhuYeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("demo", CommonMethod_Share.getFrShare(app, "Login_Name"));
        assertEquals("1001", CommonMethod_Share.getLoginInfo(app).id);
    }

    @Test
    public void loginRulesEmptyFieldsRefusalAndOfflineLogin() {
        LoginActivity activity = openLogin();
        typeAndLogin(activity, "", "123456");
        assertEquals("请输入账号！", ((EditText) activity.findViewById(R.id.et_login_username)).getError().toString());
        typeAndLogin(activity, "demo", "");
        assertEquals("请输入密码！", ((EditText) activity.findViewById(R.id.et_login_password)).getError().toString());

        typeAndLogin(activity, "demo", "wrong");
        waitFor(() -> "用户名或密码错误".equals(toast()));
        assertNull(shadowOf(app).getNextStartedActivity());

        // no network: never logged in, then a saved login that matches or not
        server.stop();
        typeAndLogin(activity, "demo", "123456");
        waitFor(() -> "请连网成功登录一次！".equals(toast()));
        CommonMethod_Share.setToShare(app, "Login_Name", "demo");
        CommonMethod_Share.setToShare(app, "Login_Pwd", "123456");
        typeAndLogin(activity, "demo", "654321");
        waitFor(() -> "账号密码错误！".equals(toast()));
        typeAndLogin(activity, "demo", "123456");
        waitFor(() -> activity.isFinishing());
        assertEquals(ZhuYeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
