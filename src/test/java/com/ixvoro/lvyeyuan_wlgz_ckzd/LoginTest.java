/*
 * Drives the login screen, the server address screen and the update flow through the running app
 * against a local WlgzServer, with all setup and polling helpers inherited from AppTestBase. Each
 * test reads and writes the same shared-preference keys the app uses (Login_Name, Login_Pwd,
 * FWQ_IP, Network_Line, HTTP_Name), so a value written by one step is what the next screen reads.
 * openLogin grants the three runtime permissions before starting LoginActivity, so the explanation
 * dialog is skipped; only the first test starts without them. Network replies arrive on a
 * background step, so outcomes are checked with waitFor rather than right after a click.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MyHttp;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonClass;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CrashHandler;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.DownLoadDialog;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.MyAlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wlgz.server.WlgzServer;

public class LoginTest extends AppTestBase {

    /**
     * Requested together by LoginActivity, as the first test shows: clicking through the
     * explanation requests exactly these three.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};

    private LoginActivity openLogin() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        return start(LoginActivity.class);
    }

    /**
     * Both fields are overwritten on every call, so one activity can be reused for several
     * attempts in a row.
     */
    private void typeAndLogin(LoginActivity activity, String name, String password) {
        ((EditText) activity.findViewById(R.id.et_login_username)).setText(name);
        ((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
        activity.findViewById(R.id.login_dl).performClick();
    }

    @Test
    public void appStartExplainsPermissionsThenAutoLogsInWithSavedLogin() {
        assertTrue(app instanceof Appli_Child);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // A saved name and password before start is what makes the screen log in by itself once
        // permissions are granted.
        CommonMethod_Share.setToShare(app, "Login_Name", "demo");
        CommonMethod_Share.setToShare(app, "Login_Pwd", "123456");

        LoginActivity activity = start(LoginActivity.class);
        MyPermissionsDialog permissions = (MyPermissionsDialog) dialog();
        assertTrue(permissions.isShowing());
        click(permissions, R.id.btn_xyb);
        // The explanation dialog must be confirmed before the system request is made; the count 3
        // matches PERMISSIONS.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        // Permissions are granted on the shadow first so that any check the activity makes after
        // the callback agrees with the result array passed in.
        shadowOf(app).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(2, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The saved name is filled into the field before the automatic login finishes the
        // activity.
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

        // another user in the same process: the user info is kept under that user's name
        CommonMethod_Share.setToShare(app, "Login_Pwd", "");
        LoginActivity again = openLogin();
        typeAndLogin(again, "limited", "123456");
        waitFor(() -> again.isFinishing());
        // The stored value is JSON text, so the id is matched with its quotes to avoid a match on
        // some other number.
        assertTrue(CommonMethod_Share.getFrShare(app, "USERINFOlimited").contains("\"1002\""));
    }

    @Test
    public void loginRulesEmptyFieldsRefusalAndOfflineLogin() {
        LoginActivity activity = openLogin();
        typeAndLogin(activity, "", "123456");
        // Empty fields are rejected locally with an EditText error and no request; the password is
        // checked only after a name is present.
        assertEquals("请输入账号！", ((EditText) activity.findViewById(R.id.et_login_username)).getError().toString());
        typeAndLogin(activity, "demo", "");
        assertEquals("请输入密码！", ((EditText) activity.findViewById(R.id.et_login_password)).getError().toString());

        typeAndLogin(activity, "demo", "wrong");
        waitFor(() -> "用户名或密码错误".equals(toast()));
        // A refused login leaves the user on this screen, so no activity was started.
        assertNull(shadowOf(app).getNextStartedActivity());

        // no network: never logged in, then a saved login that matches or not
        server.stop();
        typeAndLogin(activity, "demo", "123456");
        waitFor(() -> "请连网成功登录一次！".equals(toast()));
        CommonMethod_Share.setToShare(app, "Login_Name", "demo");
        CommonMethod_Share.setToShare(app, "Login_Pwd", "123456");
        // Offline, the typed password is compared with Login_Pwd: 654321 against 123456 fails, the
        // matching pair then opens ZhuYeActivity.
        typeAndLogin(activity, "demo", "654321");
        waitFor(() -> "账号密码错误！".equals(toast()));
        typeAndLogin(activity, "demo", "123456");
        waitFor(() -> activity.isFinishing());
        assertEquals(ZhuYeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Replaces the running server by one on this seed, at a new saved address (@After stops it). */
    private void restartServer(JsonObject seed) {
        server.stop();
        server = new WlgzServer(seed);
        port = server.start(0);
        CommonMethod_Share.setToShare(app, "FWQ_IP", "127.0.0.1:" + port);
    }

    /** Waits for a newly shown MyAlertDialog with this title. */
    private Dialog alert(String title) {
        waitFor(() -> dialog() instanceof MyAlertDialog && dialog().isShowing() && title.equals(text(dialog().getWindow().getDecorView(), R.id.tv_title)));
        return dialog();
    }

    @Test
    public void newerVersionOffersUpdateThenDownloadsAndInstallsApk() throws Exception {
        // FileProvider holds a static cache of path strategies keyed by authority; clearing it
        // makes the content URI built later come from this test's app instance instead of one
        // cached by an earlier test in the same JVM.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        JsonObject seed = WlgzServer.loadSeed();
        // The seed's version code is raised so that login finds a version the app treats as newer
        // and shows the update prompt.
        seed.getAsJsonObject("version").addProperty("code", 19);
        restartServer(seed);

        LoginActivity skip = openLogin();
        typeAndLogin(skip, "demo", "123456");
        Dialog update = alert("更新提示：");
        assertEquals("发现新的版本，请更新！\n" + seed.getAsJsonObject("version").get("info").getAsString(), text(update.getWindow().getDecorView(), R.id.tv_alert));
        // Cancelling the prompt still completes the login, so the update is optional.
        click(update, R.id.btn_cancle);
        assertTrue(skip.isFinishing());
        assertEquals(ZhuYeActivity.class.getName(), nextStarted().getComponent().getClassName());

        LoginActivity activity = openLogin();
        typeAndLogin(activity, "demo", "123456");
        // Waits for a second alert, not the one already dismissed, since both share the
        // MyAlertDialog type.
        waitFor(() -> dialog() != update && dialog() instanceof MyAlertDialog && dialog().isShowing());
        click(dialog(), R.id.btn_ok);
        // installs not allowed: the refusal, then the settings screen; back from it the install starts
        Dialog refused = alert("安装失败：");
        DownLoadDialog download = null;
        // Keeps the last DownLoadDialog shown, because ShadowDialog returns every dialog shown so
        // far across both logins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            download = d instanceof DownLoadDialog ? (DownLoadDialog) d : download;
        }
        assertEquals("正在下载...\t\t100%", text(download.getWindow().getDecorView(), R.id.tv_down));
        assertFalse(download.isShowing());
        File[] apks = new File(CommonClass.getApkPath()).listFiles();
        assertEquals(1, apks.length);
        assertTrue(apks[0].getName().startsWith(app.getString(R.string.app_name)) && apks[0].getName().endsWith(".apk"));
        // Same length as the bundled update.apk, so the whole file was written, not just part of
        // it.
        assertEquals(new File(WlgzServer.class.getResource("/wlgz/server/update.apk").toURI()).length(), apks[0].length());

        click(refused, R.id.btn_cancle);
        Intent settings = nextStarted();
        // Cancelling the refusal sends the user to the unknown-sources settings page for this
        // package only.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // The result code is RESULT_CANCELED, as when the user comes back with Back; the install
        // still starts because the permission is now granted.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/lyy/apk/" + apks[0].getName()));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void lineToggleSwitchesBetweenTheTwoLines() {
        // An empty FWQ_IP puts the screen on its default line, labelled 移动联通.
        CommonMethod_Share.setToShare(app, "FWQ_IP", "");
        LoginActivity activity = openLogin();
        TextView line = activity.findViewById(R.id.tv_xlqh);
        assertEquals("移动联通", line.getText().toString());
        assertEquals(app.getResources().getColor(R.color.xlqh_ydlt), line.getCurrentTextColor());
        line.performClick();
        // Each click flips between the two labels and stores the new one under HTTP_Name; two
        // clicks return to the start.
        assertEquals("线路切换成功", toast());
        assertEquals("省外电信", CommonMethod_Share.getFrShare(app, "HTTP_Name"));
        assertEquals("省外电信", line.getText().toString());
        assertEquals(app.getResources().getColor(R.color.xlqh_swdx), line.getCurrentTextColor());
        line.performClick();
        assertEquals("移动联通", CommonMethod_Share.getFrShare(app, "HTTP_Name"));
        assertEquals(app.getResources().getColor(R.color.xlqh_ydlt), line.getCurrentTextColor());
        // Both lines resolve to the same base URL with this empty FWQ_IP, so toggling changes only
        // the label and colour here.
        assertEquals("http://app.example/V5.6", MyHttp.getHttp_URL());
    }

    /**
     * radioId 0 means no click, keeping whatever line is already selected; error null means the
     * save must succeed and close the screen.
     */
    private SzIPActivity saveAddress(int radioId, String ip, String port, String error) {
        SzIPActivity activity = start(SzIPActivity.class);
        if (radioId != 0) {
            activity.findViewById(radioId).performClick();
        }
        ((EditText) activity.findViewById(R.id.et_ip)).setText(ip);
        ((EditText) activity.findViewById(R.id.et_dk)).setText(port);
        activity.findViewById(R.id.title_you).performClick();
        // A failed check keeps SzIPActivity open and shows the error as a toast instead.
        assertEquals(error == null, activity.isFinishing());
        if (error != null) {
            assertEquals(error, toast());
        }
        return activity;
    }

    @Test
    public void serverAddressIsValidatedSavedAndUsedForLogin() {
        saveAddress(0, "", "", null);
        assertEquals("1", CommonMethod_Share.getFrShare(app, "Network_Line"));
        assertEquals("app.example", CommonMethod_Share.getFrShare(app, "FWQ_IP"));
        saveAddress(R.id.rad_btn2, "", "", null);
        assertEquals("2", CommonMethod_Share.getFrShare(app, "Network_Line"));
        assertEquals("http://app.example/V5.6", MyHttp.getHttp_URL());

        // Host and port are checked in this order, then their formats: 256 is out of range for an
        // IPv4 part and 70000 is above 65535.
        saveAddress(R.id.et_ip, "", "80", "请输入主机IP或域名地址");
        saveAddress(R.id.lin_ipdk, "127.0.0.1", "", "请输入主机端口号");
        saveAddress(R.id.rad_btn3, "256.0.0.1", "80", "IP地址格式错误！");
        saveAddress(R.id.rad_btn3, "127.0.0.1", "70000", "端口号格式错误！");
        // None of the refused saves changed the stored line; it is still the 2 saved before them.
        assertEquals("2", CommonMethod_Share.getFrShare(app, "Network_Line"));
        saveAddress(R.id.rad_btn3, "127.0.0.1", String.valueOf(port), null);
        assertEquals("3", CommonMethod_Share.getFrShare(app, "Network_Line"));
        assertEquals("127.0.0.1:" + port, CommonMethod_Share.getFrShare(app, "FWQ_IP"));

        SzIPActivity reopened = start(SzIPActivity.class);
        // Reopening the screen restores the radio button and splits FWQ_IP back into its two
        // fields.
        assertTrue(((RadioButton) reopened.findViewById(R.id.rad_btn3)).isChecked());
        assertEquals("127.0.0.1", text(reopened.getWindow().getDecorView(), R.id.et_ip));
        assertEquals(String.valueOf(port), text(reopened.getWindow().getDecorView(), R.id.et_dk));
        assertEquals("http://127.0.0.1:" + port + "/V5.6", MyHttp.getHttp_URL());
        LoginActivity login = openLogin();
        typeAndLogin(login, "demo", "123456");
        waitFor(() -> login.isFinishing());
        assertEquals("1001", CommonMethod_Share.getLoginInfo(app).id);

        // two posts back to back on one MyHttp, before either's background step runs
        List<Runnable> background = new ArrayList<>();
        // Robolectric hands each AsyncTask background step to this list instead of running it, so
        // both posts are queued on the same MyHttp before either request is sent.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        MyHttp http = new MyHttp(app);
        String[] replies = new String[2];
        http.getHttpPost("", request("GetSystemConfigList", "ConfigKey", "LX_State"), false, reply(replies, 0));
        http.getHttpPost("", request("Login_ByStore", "userName", "demo", "password", "123456"), false, reply(replies, 1));
        // The default executor is restored before the queued steps run, so later tasks in this
        // test take the normal path.
        ShadowPausedAsyncTask.overrideExecutor(null);
        background.forEach(Runnable::run);
        waitFor(() -> replies[0] != null && replies[1] != null);
        // Each reply is checked against its own request, so the two overlapping posts did not swap
        // or overwrite each other's callbacks.
        assertTrue(replies[0].contains("调货"));
        assertTrue(replies[1].contains("\"1001\""));
    }
}
