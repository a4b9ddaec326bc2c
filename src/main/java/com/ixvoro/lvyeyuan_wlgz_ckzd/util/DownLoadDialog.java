/*
 * Shows download progress as a bar plus a percentage label that moves along with the bar's fill.
 * Pressing back dismisses the dialog and cancels the HTTP request registered under http_key.
 * onCreate, which the first show runs, inflates the views and records the bar and label widths
 * after the first layout pass. So setProValue and setTv work only after show, and the label is
 * placed correctly only once those widths are measured.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.ixvoro.lvyeyuan_wlgz_ckzd.R;

public class DownLoadDialog extends Dialog {

    private String http_key;
    Activity activity;
    TextView tv_down, tv_text;
    ProgressBar progressbar;
    ImageView iv_pro;
    private String initstr;
    int mWidth, tWidth;

    public DownLoadDialog(Activity activity, String initstr, String http_key) {
        super(activity);
        this.activity = activity;
        this.initstr = initstr;
        this.http_key = http_key;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//监听返回键
            // Returning true consumes the key, so the default back handling does not also run.
            this.dismiss();
            HttpRequest.cancel(http_key);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show() {
        // super.show() runs onCreate on first use, so the transparent background set here replaces
        // the loc_background set there.
        super.show();

        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
        dialogWindow.setBackgroundDrawableResource(R.color.touming);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        // requestWindowFeature has to come before setContentView, which Android enforces by
        // throwing.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.loc_background);
        setContentView(R.layout.download_dialog);

        tv_down = (TextView) findViewById(R.id.tv_down);
        tv_text = (TextView) findViewById(R.id.tv_text);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        progressbar.setMax(100);
        tv_down.setText(initstr);

        progressbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Each listener removes itself after its first call, so the widths are measured
                // once and later resizes are not picked up.
                progressbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // mWidth is the bar's width in pixels; setProValue takes pro percent of it.
                mWidth = progressbar.getWidth();
            }
        });
        tv_text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tv_text.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                tWidth = tv_text.getWidth();
            }
        });
    }

    public void setProValue(int pro) {
        progressbar.setProgress(pro);
        String text = String.valueOf(pro) + "%";
        tv_text.setText(text);

        // Multiplying before dividing keeps integer precision: a 301 px bar at 33 gives 9933 / 100
        // = 99 px; before layout mWidth is 0, so the label sits at the start.
        setText(tv_text, mWidth * pro / 100, tv_text.getTop());
    }

    public void setTv(String tv) {
        tv_down.setText(tv);
    }

    private void setText(TextView text, int left, int top) {
        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) text
                .getLayoutParams();
        // The label's right edge sits at the progress position. Example: pro 50, a 300 px bar and
        // tWidth 40 give a left margin of 110 and a right margin of 150.
        l.setMargins(left - tWidth, top, left, top + l.height);
        text.setLayoutParams(l);
    }

}
