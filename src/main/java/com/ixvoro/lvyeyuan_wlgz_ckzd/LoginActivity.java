/*
 * Runs the login screen. It first requests storage, phone and camera permissions, and once they
 * are granted it restores the chosen server line and any saved credentials, logging in
 * automatically when both name and password exist. A successful login caches the credentials and
 * raw response, then either offers an update or opens the main screen. A failed request falls back
 * to comparing the typed fields with the cached credentials. The update path downloads an APK into
 * apkpath and launches the installer, using request codes 908 and 777 to retry after the installer
 * or the unknown-sources settings return.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MessageRequest;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MyHttp;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LoginInfo;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.ComConstants;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonClass;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.GsonUtil;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.ScreenManager;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.ShowDialog;

import java.io.File;
import java.util.LinkedHashMap;

public class LoginActivity extends BaseActivity {

    private Button btn_login;
    private EditText et_username;
    private EditText et_password;

    private RelativeLayout rel_ts;
    private TextView tv_xlqh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initView();
        initPermission();
    }

    /**
     * LinkedHashMap keeps the three tip entries in the same order as the permission array passed
     * below with request code 2.
     */
    private void initPermission() {
        LinkedHashMap<String, String> strTip = new LinkedHashMap<>();
        strTip.put("存储权限", "保存文档/照片等文件");
        strTip.put("电话权限", "读取手机识别码/软件版本等信息");
        strTip.put("相机权限", "拍摄照片/录像");

        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA}, strTip, 2);
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        initData();
    }

    private void initView() {
        et_password = (EditText) $(R.id.et_login_password);
        et_username = (EditText) $(R.id.et_login_username);
        btn_login = (Button) $(R.id.login_dl);

        rel_ts = (RelativeLayout) findViewById(R.id.rel_ts);
        tv_xlqh = (TextView) findViewById(R.id.tv_xlqh);

        tv_xlqh.setOnClickListener(this);
        rel_ts.setOnClickListener(this);
    }

    /**
     * This method also runs after every line switch, so it refreshes the line label and, when
     * credentials are saved, logs in again.
     */
    private void initData() {
        String frShare = CommonMethod_Share.getFrShare(this, ComConstants.HTTP_Name_Tag);
        if (TextUtils.isEmpty(frShare)) {
            rel_ts.setVisibility(View.GONE);
        } else {
            rel_ts.setVisibility(View.GONE);
        }

        String stringName = CommonMethod_Share.getFrShare(this, ComConstants.HTTP_Name);
        // An unset line or the ydlt line falls back to ydlt and writes it back, so an unset
        // preference becomes ydlt.
        if (TextUtils.isEmpty(stringName) || MyHttp.Http_name_ydlt.equals(stringName)) {
            tv_xlqh.setText(MyHttp.Http_name_ydlt);
            CommonMethod_Share.setToShare(this, ComConstants.HTTP_Name, MyHttp.Http_name_ydlt);
            tv_xlqh.setTextColor(getResources().getColor(R.color.xlqh_ydlt));
        } else {
            tv_xlqh.setTextColor(getResources().getColor(R.color.xlqh_swdx));
            tv_xlqh.setText(stringName);
        }

        String Login_name = CommonMethod_Share.getFrShare(myActivity, ComConstants.Login_Name);
        String Login_pwd = CommonMethod_Share.getFrShare(myActivity, ComConstants.Login_Pwd);

        if (!isText(Login_name)) {
            et_username.setText(Login_name);
        }

        if (!isText(Login_pwd)) {
            et_password.setText(Login_pwd);
        }

        // Auto-login needs both a saved name and a saved password, and those are written only
        // after a successful online login.
        if (!isText(Login_name) && !isText(Login_pwd)) {
            initLogin();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tv_xlqh) {

            // Toggles the stored line between the two MyHttp names. Any other label text leaves
            // the preference unchanged, but initData still runs and the toast still shows.
            String Text = tv_xlqh.getText().toString();
            if (MyHttp.Http_name_ydlt.equals(Text)) {
                CommonMethod_Share.setToShare(this, ComConstants.HTTP_Name, MyHttp.Http_name_swdx);
            } else if (MyHttp.Http_name_swdx.equals(tv_xlqh.getText().toString())) {
                CommonMethod_Share.setToShare(this, ComConstants.HTTP_Name, MyHttp.Http_name_ydlt);
            }
            initData();
            ShowDialog.showToast(myActivity, "线路切换成功");
        }

        if (v == rel_ts) {
            rel_ts.setVisibility(View.GONE);
            // Records the dismissal under HTTP_Name_Tag, which initData reads back.
            CommonMethod_Share.setToShare(this, ComConstants.HTTP_Name_Tag, "HTTP_Name_Tag");
        }

        if (v == btn_login) {
            // The username is checked before the password, so only the first missing field gets an
            // error.
            if (isText(getViewText(et_username))) {
                CommonClass.getError(et_username, "请输入账号！", 2);
            } else if (isText(getViewText(et_password))) {
                CommonClass.getError(et_password, "请输入密码！", 2);
            } else {
                initLogin();
            }
        }
    }

    /**
     * Sends the field values, a fixed NowVersion of "18" and the app_type string resource; the
     * response then decides between the update prompt and the main screen.
     */
    private void initLogin() {

        MessageRequest request = new MessageRequest("WLGZ.asmx/Login_ByStore");
        request.add("userName", getViewText(et_username));
        request.add("password", getViewText(et_password));
        request.add("NowVersion", "18");
        request.add("MobileType", getResources().getString(R.string.app_type));

        new MyHttp(myActivity).getHttpPost("正在登录，请稍等...", request, true, new MyHttp.httpPost() {
            @Override
            public void onSuccess(String json) {
                // Credentials and the raw response are saved before parsing, so onFailure can
                // compare against them for offline login and initData can fill them in on the next
                // start.
                CommonMethod_Share.setToShare(myActivity, ComConstants.Login_Name, getViewText(et_username));
                CommonMethod_Share.setToShare(myActivity, ComConstants.Login_Pwd, getViewText(et_password));
                CommonMethod_Share.setToShare(myActivity, ComConstants.USERINFO(), json);

                final LoginInfo loginInfo = GsonUtil.GsonToBean(json, LoginInfo.class);

                // A non-empty NewVersionUrl triggers the update prompt. Declining still opens the
                // main screen, while accepting starts the download and stays on this screen.
                if (!isText(loginInfo.NewVersionUrl)) {
                    ShowDialog.showTwoBtn(LoginActivity.this, "更新提示：", "发现新的版本，请更新！\n" + loginInfo.NewVersionInfo, "更新", "不更新", new ShowDialog.showTwoBtnfaec() {
                        @Override
                        public void Clickpos() {
                            initUpdate(loginInfo.NewVersionUrl);
                        }

                        @Override
                        public void Clickneg() {
                            openIntent(ZhuYeActivity.class, null, true, null);
                        }
                    });
                } else {
                    openIntent(ZhuYeActivity.class, null, true, null);
                }
            }

            @Override
            public void onFailure() {
                // Offline fallback: when credentials are saved and match the typed fields, the
                // main screen opens without a server answer. After an auto-login the fields were
                // filled from those same values, so a failed auto-login still gets through.
                String Login_name = CommonMethod_Share.getFrShare(myActivity, ComConstants.Login_Name);
                String Login_pwd = CommonMethod_Share.getFrShare(myActivity, ComConstants.Login_Pwd);

                if (!isText(Login_name) && !isText(Login_pwd)) {
                    if (Login_name.equals(getViewText(et_username)) && Login_pwd.equals(getViewText(et_password))) {
                        openIntent(ZhuYeActivity.class, null, true, null);
                    } else {
                        showToast("账号密码错误！");
                    }
                } else {
                    showToast("请连网成功登录一次！");
                }
            }
        });
    }

    /**
     * Set by the download callback and read by OpenAPK and initDialog, so a download must finish
     * before either uses it.
     */
    private String apkpath = "";
    private void initUpdate(String urlPath) {
        // The timestamp in the file name gives each download its own file in the APK directory.
        String FilePath = CommonClass.getApkPath() + File.separator + getResources().getString(R.string.app_name) + CommonClass.getTimeStamp() + ".apk";

        new MyHttp(myActivity).getHttpDownload(urlPath, FilePath, new MyHttp.httpDownload() {
            @Override
            public void onSuccess(String FilePath) {
                apkpath = FilePath;
                OpenAPK();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and routed to the exit dialog instead of closing the screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ShowDialog.showExit(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void OpenAPK() {
        try {
            boolean flag = true;
            // On Android 8.0 and later, the installer starts only if the app may request package
            // installs; older versions skip this check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                flag = getPackageManager().canRequestPackageInstalls();
            }
            if (flag) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The read grant lets the installer open the URI returned by CommonClass.getUri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(CommonClass.getUri(myActivity, apkpath), "application/vnd.android.package-archive");
                // Request code 908 brings control back to onActivityResult when the installer
                // closes.
                startActivityForResult(intent, 908);
            } else {
                // The positive button leads to the manual-install dialog, and the negative one
                // opens this app's unknown-sources settings under request code 777.
                ShowDialog.showTwoBtn(myActivity, "安装失败：", "手机安全限制，自动安装应用需要打开未知来源权限，请去设置中开启权限！", "取消", "设置权限", new ShowDialog.showTwoBtnfaec() {
                    @Override
                    public void Clickpos() {
                        initDialog();
                    }

                    @Override
                    public void Clickneg() {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + myActivity.getPackageName()));
                        startActivityForResult(intent, 777);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initDialog() {
        // Shows the APK path so the user can install it by hand; confirming pops all activities
        // but one through ScreenManager.
        ShowDialog.showTwoBtn(myActivity, "安装提示", "自动安装失败，请选择安装包手动安装！安装包路径：" + apkpath, "确定", "", new ShowDialog.showTwoBtnfaec() {
            @Override
            public void Clickpos() {
                ScreenManager.getScreenManager().popAllActivityExceptOne();
            }

            @Override
            public void Clickneg() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the installer, whatever the result code, offers a retry; refusing shows
        // the manual-install path.
        if (requestCode == 908) {
            ShowDialog.showTwoBtn(myActivity, "安装提示", "软件未安装成功，确定重新安装？", "确定", "取消", new ShowDialog.showTwoBtnfaec() {
                @Override
                public void Clickpos() {
                    OpenAPK();
                }

                @Override
                public void Clickneg() {
                    initDialog();
                }
            });
        }

        // Back from the settings screen, OpenAPK checks the install permission again and either
        // starts the installer or shows the prompt once more.
        if (requestCode == 777) {
            OpenAPK();
        }
    }
}
