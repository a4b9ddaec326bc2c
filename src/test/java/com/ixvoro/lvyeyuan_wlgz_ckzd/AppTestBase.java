package com.ixvoro.lvyeyuan_wlgz_ckzd;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MessageRequest;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MyHttp;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.ComConstants;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonMethod_Share;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import wlgz.server.WlgzServer;

/**
 * Runs the server stand-in in-process on 127.0.0.1 and points the app at it through its saved
 * server address (FWQ_IP), as SzIPActivity saves it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected WlgzServer server;
    protected int port;

    @Before
    public void startServer() {
        app = RuntimeEnvironment.getApplication();
        server = new WlgzServer(seed());
        port = server.start(0);
        CommonMethod_Share.setToShare(app, "FWQ_IP", "127.0.0.1:" + port);
    }

    @After
    public void stopServer() {
        server.stop();
        // each test's Appli_Child installs the crash handler again: keep it from chaining to itself
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    protected JsonObject seed() {
        return WlgzServer.loadSeed();
    }

    /** Pumps the main looper until the condition holds (network and AsyncTask work is real). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(15);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** The app's own call of Login_ByStore, keeping what a login keeps. */
    protected void login(String userName) {
        MessageRequest request = new MessageRequest("WLGZ.asmx/Login_ByStore");
        request.add("userName", userName);
        request.add("password", "123456");
        request.add("NowVersion", "18");
        final String[] json = {null};
        new MyHttp(app).getHttpPost("", request, false, new MyHttp.httpPost() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(String s) {
                json[0] = s;
            }
        });
        waitFor(() -> json[0] != null);
        CommonMethod_Share.setToShare(app, "Login_Name", userName);
        CommonMethod_Share.setToShare(app, "Login_Pwd", "123456");
        CommonMethod_Share.setToShare(app, ComConstants.USERINFO, json[0]);
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        return controller.get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected Intent nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return intent;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void click(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
