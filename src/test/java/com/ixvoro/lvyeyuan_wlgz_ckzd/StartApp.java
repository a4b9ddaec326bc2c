/*
 * Drives the real app on Robolectric's simulated Android and prints the visible text of each
 * screen it reaches. start() goes through the screens in order, idling the main looper wherever
 * the app posts work. The screens are optional server setup, then login with its permission
 * dialog, then, when a user is given, the home screen. print and printTexts walk a screen's view
 * tree depth first and write one line per visible TextView, so the console reads like the screen.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start on its Robolectric host (README: mvn -B -q test -Dtest=StartApp): Appli_Child
 * from the manifest, then the launcher LoginActivity, whose permission dialog is answered as a
 * user would. -Dserver=host:port saves that address in SzIPActivity first; -Duser and -Dpassword
 * log in and show the home screen. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Expected as host:port; a value without a colon makes split give one element, and reading
        // the port then throws ArrayIndexOutOfBoundsException.
        String server = System.getProperty("server");
        if (!TextUtils.isEmpty(server)) {
            SzIPActivity szip = Robolectric.buildActivity(SzIPActivity.class).setup().get();
            szip.findViewById(R.id.rad_btn3).performClick();
            ((EditText) szip.findViewById(R.id.et_ip)).setText(server.split(":")[0]);
            ((EditText) szip.findViewById(R.id.et_dk)).setText(server.split(":")[1]);
            // Clicked after both fields are filled, so it acts on the typed address.
            szip.findViewById(R.id.title_you).performClick();
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // setup() has already taken LoginActivity to resumed, so the dialog it showed at start is
        // the latest one; if none was shown this is null and the next line throws.
        Dialog permissions = ShadowDialog.getLatestDialog();
        print("权限说明", permissions.getWindow().getDecorView());
        permissions.findViewById(R.id.btn_xyb).performClick();
        // Robolectric only records the request made after the dialog's button, so the test grants
        // those permissions in the shadow application and calls the result callback itself, with
        // request code 2 and PERMISSION_GRANTED for each entry.
        String[] asked = shadowOf(login).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        login.onRequestPermissionsResult(2, asked, granted);
        print("LoginActivity", login.getWindow().getDecorView());

        if (!TextUtils.isEmpty(System.getProperty("user"))) {
            ((EditText) login.findViewById(R.id.et_login_username)).setText(System.getProperty("user"));
            ((EditText) login.findViewById(R.id.et_login_password)).setText(System.getProperty("password"));
            login.findViewById(R.id.login_dl).performClick();
            Intent next = null;
            // Each round runs the main looper's pending work, checks for a started activity, then
            // sleeps 10 ms; 1000 rounds give up after at least 10 seconds.
            for (int i = 0; i < 1000 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                Thread.sleep(10);
            }
            // When no activity was started, the latest toast text is printed instead; it is null
            // when no toast was shown.
            if (next == null) {
                System.out.println("登录未完成: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
                return;
            }
            // Built from the started intent so the home screen receives the extras login put in
            // it.
            Activity home = Robolectric.buildActivity(ZhuYeActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            print("ZhuYeActivity", home.getWindow().getDecorView());
        }
    }

    private static void print(String screen, View root) {
        System.out.println("==== " + screen + " ====");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Returning here also skips all children, which cannot be shown under a hidden parent.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Text wins, else the hint in brackets: an empty field with hint 用户名 prints [用户名], and
            // one with neither prints nothing.
            String text = tv.getText().length() > 0 ? tv.getText().toString() : (tv.getHint() == null ? "" : "[" + tv.getHint() + "]");
            if (text.length() > 0) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
