/*
 * Network settings screen that chooses the server address from three lines: two preset addresses
 * read from string resources, or a custom host and port. initData restores the choice from the
 * saved Network_Line value. For line "3" it also splits the saved FWQ_IP at ':' to fill the host
 * and port fields. Pressing the title's right-hand text checks the custom entry if that line is
 * chosen, saves both Network_Line and FWQ_IP, and leaves the screen.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan_wlgz_ckzd.util.ComConstants;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonMethod_Share;

public class SzIPActivity extends BaseActivity {

    private TextView title, title_right;
    private RelativeLayout maintitle;
    private EditText et_ip, et_dk;
    private RadioGroup rad_ip;
    private RadioButton rad_btn1, rad_btn2, rad_btn3;
    private LinearLayout lin_ipdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_szip);

        title = (TextView) $(R.id.title_text);
        title_right = (TextView) $(R.id.title_you);
        maintitle = (RelativeLayout) $(R.id.main_title);


        title.setText("网络设置");
        title_right.setText("确定");
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));

        initView();
        initData();
    }

    private void initView() {
        et_ip = (EditText) $(R.id.et_ip);
        et_dk = (EditText) $(R.id.et_dk);
        rad_ip = (RadioGroup) $(R.id.rad_ip);
        rad_btn1 = (RadioButton) $(R.id.rad_btn1);
        rad_btn2 = (RadioButton) $(R.id.rad_btn2);
        rad_btn3 = (RadioButton) $(R.id.rad_btn3);
        lin_ipdk = (LinearLayout) $(R.id.lin_ipdk);
    }

    private void initData() {
        rad_btn1.setText("移动联通：" + getResources().getString(R.string.ip1));
        rad_btn2.setText("省外电信：" + getResources().getString(R.string.ip2));
        String str = CommonMethod_Share.getFrShare(myActivity, ComConstants.Network_Line);
        if (isText(str) || str.equals("1")) {
            //移动联通
            rad_btn1.setChecked(true);
        } else if (str.equals("2")) {
            //省外电信
            rad_btn2.setChecked(true);
        } else if (str.equals("3")) {
            //自定义IP
            rad_btn3.setChecked(true);
            // This expects the "host:port" form that onClick saves for the custom line. The host
            // goes into et_ip and the port into et_dk.
            str = CommonMethod_Share.getFrShare(myActivity, ComConstants.FWQ_IP);
            if (!isText(str)) {
                String[] ii = str.split(":");
                et_ip.setText(ii[0]);
                et_dk.setText(ii[1]);
            }
        }
    }

    /**
     * The three radio checks are separate ifs that each set fwqip. If none is checked,
     * Network_Line is left as it was and FWQ_IP is saved as an empty string.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == title_right) {
            String fwqip = "";
            if (rad_btn1.isChecked()) {
                CommonMethod_Share.setToShare(myActivity, ComConstants.Network_Line, "1");
                fwqip = getResources().getString(R.string.ip1);
            }
            if (rad_btn2.isChecked()) {
                CommonMethod_Share.setToShare(myActivity, ComConstants.Network_Line, "2");
                fwqip = getResources().getString(R.string.ip2);
            }
            if (rad_btn3.isChecked()) {

                if (isText(getViewText(et_ip))) {
                    showToast("请输入主机IP或域名地址");
                    return;
                }
                if (isText(getViewText(et_dk))) {
                    showToast("请输入主机端口号");
                    return;
                }

                String rr = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
                // Host name made of dot-separated labels of letters, digits and inner hyphens,
                // ending in a letters-only part of two or more characters. "example.com" matches;
                // "localhost" fails because at least one dot is required.
                String rh = "^([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}$";
                // The host is accepted if it matches either pattern.
                if (!getViewText(et_ip).matches(rr) && !getViewText(et_ip).matches(rh)) {
                    showToast("IP地址格式错误！");
                    return;
                }

                // Port 0–65535 with no leading zeros. String.matches needs the whole text to
                // match, so the pattern has no anchors. For example, "8080" matches and "65536"
                // fails.
                String rd = "([0-9]|[1-9]\\d{1,3}|[1-5]\\d{4}|6[0-4]\\d{3}|65[0-4]\\d{2}|655[0-2]\\d|6553[0-5])";
                if (!getViewText(et_dk).matches(rd)) {
                    showToast("端口号格式错误！");
                    return;
                }

                // Network_Line is written only after every check passes. An early return leaves
                // both saved values unchanged.
                CommonMethod_Share.setToShare(myActivity, ComConstants.Network_Line, "3");
                fwqip = getViewText(et_ip) + ":" + getViewText(et_dk);
            }
            CommonMethod_Share.setToShare(myActivity, ComConstants.FWQ_IP, fwqip);
            goback(null);
        }


        // Touching the custom row or either of its fields selects the custom line.
        if (v == lin_ipdk || v == et_ip || v == et_dk) {
            rad_btn3.setChecked(true);
        }
    }


}
