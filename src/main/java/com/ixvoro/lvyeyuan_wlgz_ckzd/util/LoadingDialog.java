/*
 * Shows a spinning loading indicator with a message and an optional title, sized to 60% of the
 * screen width. setTitle and setMsg only store text. load pushes the stored text into the views
 * and then clears it; it runs from onCreate on the first show, or straight away when the views
 * already exist. setMsgHttp also ties cancelling and the back key to aborting the HTTP request
 * tagged by http_key, and shows the dialog itself.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.ixvoro.lvyeyuan_wlgz_ckzd.R;

public class LoadingDialog extends Dialog {

    private String http_key;
    Context activity;
    TextView tv_show, tv_title;
    ImageView iv_loading;
    LinearLayout lin_title;
    private String initstr, strtitle;

    public LoadingDialog(Context activity) {
        super(activity);
        this.activity = activity;
    }

    public void setTitle(String title) {
        this.strtitle = title;
    }

    public void setMsg(String initstr) {
        this.initstr = initstr;
        // Before the first show tv_show is still null, so the text waits for onCreate to apply it.
        if (tv_show != null) {
            load();
        }
    }

    public void setMsgHttp(String initstr, final String http_key) {
        this.initstr = initstr;
        this.http_key = http_key;
        if (tv_show != null) {
            load();
        }
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    HttpRequest.cancel(http_key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // show on a dialog that is already created skips onCreate, which is why load ran above.
        this.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//监听返回键
            // dismiss does not fire the OnCancelListener, so the request is cancelled here
            // directly.
            this.dismiss();
            HttpRequest.cancel(http_key);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show() {
        super.show();

        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
        dialogWindow.setBackgroundDrawableResource(R.color.touming);

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        WindowManager.LayoutParams wl = getWindow().getAttributes();
        // Only the width changes: a 1080 px wide screen gives 648 px.
        wl.width = (int) (screenWidth * 0.6);
        dialogWindow.setAttributes(wl);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_dialog);

        tv_show = (TextView) findViewById(R.id.tv_show);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        lin_title = (LinearLayout) findViewById(R.id.lin_title);
        load();
    }

    private void load() {
        if (strtitle == null) {
            lin_title.setVisibility(View.GONE);
        } else {
            lin_title.setVisibility(View.VISIBLE);
            tv_title.setText(strtitle);
        }
        tv_show.setText(initstr);
        // Clearing means each text shows once: a later setMsg without a new setTitle hides the
        // title row.
        strtitle = null;
        initstr = null;

        // The animation restarts on every load, so repeated setMsg calls restart the spin.
        Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.dialog_loading_animation);
        iv_loading.startAnimation(operatingAnim);

    }

}
