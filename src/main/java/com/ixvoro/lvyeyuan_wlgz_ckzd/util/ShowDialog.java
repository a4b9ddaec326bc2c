/*
 * Static helpers that show MyAlertDialog prompts and short centered toasts. Each dialog method
 * builds a fresh dialog, and every button it wires dismisses that dialog first. Only then does the
 * button run its follow-up: the exit prompt calls ScreenManager's popAllActivityExceptOne, and the
 * two-button prompt calls the caller's callback. Toasts go through one shared static instance that
 * is created on first use and reused afterwards.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class ShowDialog {
    /**
     * Shared by every showToast call; it is built from the application context and then reused, so
     * a new message replaces the current text rather than queueing another toast.
     */
    private static Toast toast;

    public ShowDialog() {

    }

    /**
     * 退出程序时弹出窗
     */
    public static void showExit(Context context) {
        final MyAlertDialog md = new MyAlertDialog(context);
        md.setTitle("退出");
        md.setMessage("确定退出程序吗？");
        md.setPositiveButton("确 定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.dismiss();
                // Runs only after the dialog is dismissed, so the dialog is already closed when
                // activities are popped.
                ScreenManager.getScreenManager().popAllActivityExceptOne();
            }
        });
        md.setNegativeButton("取 消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.dismiss();
            }
        });
        md.show();
    }

    public static void showToast(Context context, String msg) {
        // On reuse, duration and gravity are set again before showing.
        if (toast != null) {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            // First call only; later calls take the branch above.
            toast = Toast.makeText(context.getApplicationContext(), msg,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Single-button alert whose button only dismisses; no title is set.
     */
    public static void showAlert(Context context, String message) {
        final MyAlertDialog md = new MyAlertDialog(context);
        md.setPositiveButton("确 定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.dismiss();
            }
        });
        md.setMessage(message);
        md.show();
    }

    /**
     * Same as the one-argument alert, plus a title.
     */
    public static void showAlert(Context context, String title, String message) {
        final MyAlertDialog md = new MyAlertDialog(context);
        md.setPositiveButton("确 定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.dismiss();
            }
        });
        md.setTitle(title);
        md.setMessage(message);
        md.show();
    }

    /**
     * 可配置两个按钮的提示窗
     *
     * @param context         上下文
     * @param title           标题
     * @param message         显示内容
     * @param positiveMessage 确定按钮的文字
     * @param negativeMessage 取消按钮的文字
     * @param callback        点击控制接口
     */
    public static void showTwoBtn(Context context, String title, String message, String positiveMessage, String negativeMessage, final showTwoBtnfaec callback) {
        // A null or empty string skips its part; for example, an empty negativeMessage yields a
        // dialog with only the positive button.
        final MyAlertDialog md = new MyAlertDialog(context);
        if (!TextUtils.isEmpty(title)) {
            md.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            md.setMessage(message);
        }
        if (!TextUtils.isEmpty(positiveMessage)) {
            md.setPositiveButton(positiveMessage, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing comes before the callback, so the callback runs with the dialog
                    // already gone.
                    md.dismiss();
                    callback.Clickpos();
                }
            });
        }
        if (!TextUtils.isEmpty(negativeMessage)) {
            md.setNegativeButton(negativeMessage, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    md.dismiss();
                    callback.Clickneg();
                }
            });
        }
        md.show();
    }

    /**
     * Clickpos runs after the positive button is pressed, Clickneg after the negative one.
     */
    public interface showTwoBtnfaec {
        void Clickpos();

        void Clickneg();
    }
}
