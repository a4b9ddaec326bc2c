/*
 * Changes the logged-in user's password. Tapping the title's right-hand text checks the current,
 * new and confirmation fields, then posts UserId, OldPassword and NewPassword to
 * UpdatePassword_ByStore. On success the new password is also saved in shared preferences under
 * ComConstants.Login_Pwd.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MessageRequest;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MyHttp;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LoginInfo;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.ComConstants;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonMethod_Share;

public class XgmmActivity extends BaseActivity {

    private EditText et_dqmm, et_qrxmm, et_xmm;
    private RelativeLayout maintitle;
    private TextView title, title_right;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xgmm);

        title = (TextView) $(R.id.title_text);
        title_right = (TextView) $(R.id.title_you);
        maintitle = (RelativeLayout) $(R.id.main_title);

        title.setText("修改密码");
        title_right.setText("完成");

        maintitle.setBackgroundColor(getResources().getColor(R.color.green));
        initView();
    }

    private void initView() {
        et_dqmm = (EditText) $(R.id.et_xgmm_dqmm);
        et_qrxmm = (EditText) $(R.id.et_xgmm_qrxmm);
        et_xmm = (EditText) $(R.id.et_xgmm_xmm);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == title_right) {
            // Each check stops at the first field for which isText returns true and shows that
            // field's toast, so only one message appears per tap.
            if (isText(getViewText(et_dqmm))) {
                showToast("请输入原始密码！");
                return;
            }
            if (isText(getViewText(et_xmm))) {
                showToast("请输入新密码！");
                return;
            }
            if (isText(getViewText(et_qrxmm))) {
                showToast("请再次输入新密码！");
                return;
            }
            // The two new entries are compared with equals, so they must match character for
            // character as getViewText returns them.
            if (!getViewText(et_qrxmm).equals(getViewText(et_xmm))) {
                showToast("两次新密码输入不一致！");
                return;
            }
            initLogin();
        }

    }


    /**
     * 修改密码
     */
    private void initLogin() {
        LoginInfo mm = CommonMethod_Share.getLoginInfo(myActivity);
        MessageRequest msr = new MessageRequest("WLGZ.asmx/UpdatePassword_ByStore");
        msr.add("UserId", mm.id);
        msr.add("OldPassword", getViewText(et_dqmm));
        msr.add("NewPassword", getViewText(et_xmm));
        MyHttp myhttp = new MyHttp(myActivity);
        myhttp.getHttpPost("正在上传数据，请稍等...", msr, true, new MyHttp.httpPost() {
            @Override
            public void onSuccess(String Result) {
                // The new password is stored locally only after the server reports success,
                // keeping the saved login value in step with the account.
                CommonMethod_Share.setToShare(myActivity, ComConstants.Login_Pwd, getViewText(et_xmm));
                showToast("密码修改成功！");
            }

            @Override
            public void onFailure() {
            }
        });
    }
}
