/*
 * Bottom-anchored, full-width dialog that lists permission names with their purposes and offers
 * one of two button sets. The caller must set the mode, the entries and the listener before
 * show(), because onCreate reads them when the dialog is first shown. In the first mode only a
 * continue button appears, and it dismisses the dialog and fires onPositive. In the second mode a
 * tip appears with an exit button, which ends the app's process, and a settings button, which
 * opens this app's system details page.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

public class MyPermissionsDialog extends Dialog {

    // 上下文对象
    private Context context;

    private LinearLayout lin_qxlb;
    private TextView tv_szts;
    private Button btn_xyb;
    private LinearLayout lin_szqx;
    private Button btn_esc;
    private Button btn_szqx;

    /**
     * Insertion order of the map is kept, so rows appear in the order the caller put them.
     */
    private LinkedHashMap<String, String> list = new LinkedHashMap<>();


    public MyPermissionsDialog(Context context) {
        super(context, R.style.bottom_dialog);
        this.context = context;
    }

    @Override
    public void show() {
        // Window attributes are changed after super.show(), because the window is set up during
        // the first show, when onCreate runs.
        super.show();
        // 宽度铺满，高度自适应，显示在底部
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so Back and outside taps do nothing and the user must press one of the
        // buttons.
        setCancelable(false);
        getWindow().setBackgroundDrawableResource(R.drawable.loc_background);
        setContentView(R.layout.toolest_mypermissionsdialog);
        lin_qxlb = (LinearLayout) findViewById(R.id.lin_qxlb);
        tv_szts = (TextView) findViewById(R.id.tv_szts);
        btn_xyb = (Button) findViewById(R.id.btn_xyb);
        lin_szqx = (LinearLayout) findViewById(R.id.lin_szqx);
        btn_esc = (Button) findViewById(R.id.btn_esc);
        btn_szqx = (Button) findViewById(R.id.btn_szqx);

        btn_xyb.setOnClickListener(onClick);
        btn_esc.setOnClickListener(onClick);
        btn_szqx.setOnClickListener(onClick);
        // The mode is applied only here. Calling setIsOne after this dialog instance has been
        // created does not change which buttons are visible.
        if (IsOne) {
            lin_szqx.setVisibility(View.GONE);
            tv_szts.setVisibility(View.GONE);
            btn_xyb.setVisibility(View.VISIBLE);
        } else {
            lin_szqx.setVisibility(View.VISIBLE);
            tv_szts.setVisibility(View.VISIBLE);
            btn_xyb.setVisibility(View.GONE);
        }


        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clears the container first so it holds exactly one row per map entry: the key goes in
        // the name field and the value in the purpose field.
        lin_qxlb.removeAllViews();
        for (Map.Entry<String, String> entry : list.entrySet()) {
            View v = mInflater.inflate(R.layout.toolest_mypermissionsdialog_item, null);
            TextView tv_qxmc = (TextView) v.findViewById(R.id.tv_qxmc);
            TextView tv_qxsm = (TextView) v.findViewById(R.id.tv_qxsm);
            tv_qxmc.setText(entry.getKey());
            tv_qxsm.setText(entry.getValue());
            lin_qxlb.addView(v);
        }
    }

    private void initListView() {
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every button closes the dialog before its own action runs.
            dismiss();
            // onPositive fires only for the continue button, and only if a listener was
            // registered.
            if (v == btn_xyb && sAlertDialog != null) {
                sAlertDialog.onPositive();
            }
            if (v == btn_esc) {
                // Kills this app's own process, then exits the VM; the app closes rather than just
                // this dialog.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
            if (v == btn_szqx) {
                startAppSettings();
            }
        }
    };

    private showAlertDialog sAlertDialog;

    public void setshowAlertDialog(showAlertDialog sAlertDialog) {
        this.sAlertDialog = sAlertDialog;
    }

    private boolean IsOne = false;

    public void setIsOne(boolean IsOne) {
        this.IsOne = IsOne;
    }

    /**
     * Copies the entries instead of keeping the caller's map; call this before show().
     */
    public void setList(LinkedHashMap<String, String> list) {
        this.list.clear();
        this.list.putAll(list);
    }

    public static interface showAlertDialog {
        public void onPositive();
    }
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's own page on the application details settings screen.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    public class PermissionsBeen {
        /**
         * name : 请求权限名称
         * text : 需要该权限用途
         */
        public String name = "";
        public String text = "";
    }
}
