/*
 * Base class for the app's screens. Each screen records itself as the foreground screen in the
 * static myActivity and in ScreenManager's list, removes itself from that list on destroy, and
 * acts as click listener for views looked up through $. openIntent builds an Intent from a string
 * map. When it is given an ActivityResultAction, it keeps that action in a single slot, which
 * onActivityResult empties before calling onSuccess or onCancel. Static helpers read trimmed text,
 * test for emptiness and show toasts through whichever screen is current.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoro.lvyeyuan_wlgz_ckzd.util.ScreenManager;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.ShowDialog;

import java.util.Map;

/**
 * 所有页面的基类：记录前台页面，查找控件并设置点击监听，打开页面并接收返回结果
 */
public class BaseActivity extends MyPermissionsActivity implements View.OnClickListener {

    /**
     * 当前前台的页面
     */
    public static BaseActivity myActivity;

    /**
     * onActivityResult reacts only to this code, so subclasses can use other codes for their own
     * requests.
     */
    private static final int REQUEST_CODE_ACTION = 0x3a1;
    /**
     * One pending callback per screen: a second openIntent with an action, made before the first
     * returns, replaces the first.
     */
    private ActivityResultAction resultAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on create as well as on resume, so myActivity already points here for code in a
        // subclass's onCreate after super.
        myActivity = this;
        ScreenManager.getScreenManager().pushActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        myActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps ScreenManager's list to screens that are still alive; a finished screen is dropped
        // only when onDestroy runs.
        ScreenManager.getScreenManager().popActivity(this);
    }

    /**
     * 查找控件，并把本页面设为它的点击监听（列表类控件不能设置点击监听）
     */
    public View $(int id) {
        View view = findViewById(id);
        // AdapterView.setOnClickListener throws a RuntimeException, so list views are returned
        // without a listener.
        if (view != null && !(view instanceof AdapterView)) {
            view.setOnClickListener(this);
        }
        return view;
    }

    /**
     * Empty default; subclasses compare v with the views they got from $.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Returns true when text is null or empty, which is the opposite of having text.
     */
    public static boolean isText(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * Trims, so an input of only spaces counts as empty for isText.
     */
    public static String getViewText(TextView view) {
        return view.getText().toString().trim();
    }

    /**
     * Shows on myActivity, the last screen created or resumed, which is not necessarily the
     * caller.
     */
    public static void showToast(String msg) {
        ShowDialog.showToast(myActivity, msg);
    }

    public Intent newIntent(Class<?> cls, Map<String, String> map) {
        Intent intent = new Intent(this, cls);
        // A null map opens the screen without extras.
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        return intent;
    }

    /**
     * 打开页面；有回调时等待页面返回结果
     */
    public void openIntent(Class<?> cls, Map<String, String> map, boolean isFinish, ActivityResultAction action) {
        Intent intent = newIntent(cls, map);
        if (action == null) {
            startActivity(intent);
        } else {
            resultAction = action;
            startActivityForResult(intent, REQUEST_CODE_ACTION);
        }
        // Finishing right after starting lets the new screen take this one's place in the back
        // stack.
        if (isFinish) {
            finish();
        }
    }

    public String getIntstr(String key) {
        return getIntent().getStringExtra(key);
    }

    public void goback(View v) {
        finish();
    }

    /**
     * 有一个输入框为空时返回true，并可提示该输入框的hint
     */
    public boolean isViewEmptyToastHint(boolean isToast, EditText[] views) {
        // Stops at the first empty box in array order, so at most one hint is shown; if boxes A
        // and B are both empty, only A's hint is toasted.
        for (EditText view : views) {
            if (isText(getViewText(view))) {
                if (isToast && view.getHint() != null) {
                    showToast(view.getHint().toString());
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ACTION && resultAction != null) {
            // The slot is cleared before the callback runs, so the callback can call openIntent
            // with a new action without that action being wiped.
            ActivityResultAction action = resultAction;
            resultAction = null;
            // Any code other than RESULT_OK, including the user backing out, goes to onCancel.
            if (resultCode == RESULT_OK) {
                action.onSuccess(data);
            } else {
                action.onCancel();
            }
        }
    }

    /**
     * The abstract methods are package-private, so subclasses of this callback must be in this
     * package.
     */
    public static abstract class ActivityResultAction {
        abstract void onSuccess(Intent data);

        abstract void onCancel();
    }
}
