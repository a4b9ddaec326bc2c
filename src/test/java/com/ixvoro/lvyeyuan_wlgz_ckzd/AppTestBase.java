/*
 * Base for Robolectric tests that run the app against a WlgzServer started in the same JVM. Before
 * each test it starts the server from seed() and saves its address; after each test it stops the
 * server. Helpers complete real HTTP and AsyncTask work by pumping the main looper in waitFor.
 * Other helpers use Robolectric shadows to start screens, send scanner broadcasts, type, pull
 * lists and read toasts and dialogs.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.EditText;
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

import java.lang.reflect.Field;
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

    /**
     * Subclasses override this to start the server with other data.
     */
    protected JsonObject seed() {
        return WlgzServer.loadSeed();
    }

    /** Pumps the main looper until the condition holds (network and AsyncTask work is real). */
    protected static void waitFor(Callable<Boolean> condition) {
        // 15-second deadline; each pass runs queued main-thread work first, so MyHttp and
        // AsyncTask callbacks can set the state being checked.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(15);
            }
        } catch (Exception e) {
            // An exception from the condition, or an interrupt while sleeping, fails the test at
            // once.
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** The app's own MyHttp post; the server's message on success. */
    protected static String post(String name, String... kv) {
        // One-element array so the callback can store the reply; onFailure leaves it null, which
        // makes waitFor fail after its timeout.
        final String[] out = {null};
        // Passes an empty message and false where screens pass a loading text and true.
        new MyHttp(RuntimeEnvironment.getApplication()).getHttpPost("", request(name, kv), false, reply(out, 0));
        waitFor(() -> out[0] != null);
        return out[0];
    }

    protected static MessageRequest request(String name, String... kv) {
        MessageRequest request = new MessageRequest("WLGZ.asmx/" + name);
        // Arguments are name/value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last name.
        for (int i = 0; i < kv.length; i += 2) {
            request.add(kv[i], kv[i + 1]);
        }
        return request;
    }

    /** A MyHttp callback that keeps the server's message on success in replies[i]. */
    protected static MyHttp.httpPost reply(String[] replies, int i) {
        return new MyHttp.httpPost() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(String json) {
                replies[i] = json;
            }
        };
    }

    /** Logs in with the app's Login_ByStore call and keeps what LoginActivity keeps. */
    protected void login(String userName) {
        // The raw reply is stored as USERINFO, so screens that read the login info get the
        // server's user; the password is fixed.
        String json = post("Login_ByStore", "userName", userName, "password", "123456", "NowVersion", "18");
        CommonMethod_Share.setToShare(app, "Login_Name", userName);
        CommonMethod_Share.setToShare(app, "Login_Pwd", "123456");
        CommonMethod_Share.setToShare(app, ComConstants.USERINFO(), json);
    }

    protected static void idle() {
        // Runs everything due on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A hardware scanner result (InitIscan's SCANRESULT broadcast). */
    protected static void scan(String code) {
        // Sent as an app-wide broadcast, so any InitIscan receiver registered for SCANRESULT gets
        // the code; idle delivers it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", code));
        idle();
    }

    protected static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** Pulls the list down at its top (refresh) or up at its end (load more). */
    protected static void pull(AbsListView list, boolean up) {
        // Scrolls to the edge first, so the gesture starts at the top or the bottom.
        list.setSelection(up ? list.getCount() - 1 : 0);
        idle();
        // The drag spans four touch slops so that it counts as a scroll; with a slop of 8, it
        // moves from 400 to 432 going down, or to 368 going up.
        float y = 400, to = y + (up ? -4 : 4) * ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, to, 0));
    }

    /** A private field of a screen (its page number, its scanner). */
    protected static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only the runtime class's own fields, not inherited ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the screen is ready to
        // click.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        return controller.get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected Intent nextStarted() {
        // Takes the next intent the app started, so each call moves on to a later one.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return intent;
    }

    protected static String toast() {
        // Only the latest toast is read; earlier ones are ignored.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void click(Dialog dialog, int buttonId) {
        // buttonId must exist in the dialog's view, otherwise findViewById returns null and this
        // throws.
        dialog.findViewById(buttonId).performClick();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
