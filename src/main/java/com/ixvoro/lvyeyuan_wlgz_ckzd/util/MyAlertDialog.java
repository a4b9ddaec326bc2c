/*
 * Custom alert with a message and an always-present positive button, plus an optional title, red
 * message, negative button and middle button. The setters only store text and listeners. onCreate,
 * which runs once on the first show, copies them into the views, so everything must be set before
 * the first show and later setter calls change nothing on screen. An optional part stays hidden,
 * together with its companion view, whenever its text is null.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan_wlgz_ckzd.R;

public class MyAlertDialog extends Dialog {

    private Button btn_ok, btn_cancle, btn_midle;
    private TextView tv_title, tv_alert, tv_alertred;
    private View iv_midle, iv_cancle;
    private LinearLayout lin_title;

    private String title, message, messagered, poText, neText, midText;
    private View.OnClickListener poLis, neLis, midLis;

    public MyAlertDialog(Context context) {
        super(context);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageRed(String messagered) {
        this.messagered = messagered;
    }

    public void setPositiveButton(String txtstr, View.OnClickListener onClickListener) {
        poText = txtstr;
        poLis = onClickListener;

    }

    public void setNegativeButton(String txtstr, View.OnClickListener onClickListener) {
        neText = txtstr;
        neLis = onClickListener;
    }

    public void setMidleButton(String txtstr, View.OnClickListener onClickListener) {
        midText = txtstr;
        midLis = onClickListener;
    }


    @Override
    public void show() {
        super.show();

        Window dialogWindow = getWindow();
        // This runs after super.show(), which calls onCreate on first use, so the transparent
        // background replaces loc_background.
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
        dialogWindow.setBackgroundDrawableResource(R.color.touming);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.loc_background);
        setContentView(R.layout.my_alert_dialog);

        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_cancle = (Button) findViewById(R.id.btn_cancle);
        btn_midle = (Button) findViewById(R.id.btn_midle);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_alert = (TextView) findViewById(R.id.tv_alert);
        tv_alertred = (TextView) findViewById(R.id.tv_alertred);
        iv_midle = findViewById(R.id.iv_midle);
        iv_cancle = findViewById(R.id.iv_cancle);
        lin_title = (LinearLayout) findViewById(R.id.lin_title);

        // A null message leaves the text view empty instead of hiding it.
        tv_alert.setText(message);

        // A click runs only the given listener; nothing here dismisses the dialog, so each
        // listener has to call dismiss itself.
        btn_ok.setText(poText);
        btn_ok.setOnClickListener(poLis);

        // Only the text decides visibility: text with a null listener shows a button that does
        // nothing.
        if (neText == null) {
            btn_cancle.setVisibility(View.GONE);
            iv_cancle.setVisibility(View.GONE);
        } else {
            btn_cancle.setVisibility(View.VISIBLE);
            btn_cancle.setText(neText);
            btn_cancle.setOnClickListener(neLis);
            iv_cancle.setVisibility(View.VISIBLE);
        }

        if (midText == null) {
            btn_midle.setVisibility(View.GONE);
            iv_midle.setVisibility(View.GONE);
        } else {
            btn_midle.setVisibility(View.VISIBLE);
            iv_midle.setVisibility(View.VISIBLE);
            btn_midle.setText(midText);
            btn_midle.setOnClickListener(midLis);
        }

        if (title == null) {
            lin_title.setVisibility(View.GONE);
        } else {
            lin_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }

        // When red text is set, visibility is not touched, so the view shows only if the layout
        // declares it visible.
        if (messagered == null) {
            tv_alertred.setVisibility(View.GONE);
        } else {
            tv_alertred.setText(messagered);
        }
    }

}
