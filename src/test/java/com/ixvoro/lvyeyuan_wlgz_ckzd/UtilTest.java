/*
 * Robolectric tests for the app's helpers, each driven through the calls a screen would make. The
 * scanner test feeds codes into a live LxdjActivity and checks the code list, toasts and sounds
 * played. The others cover the crash handler, notifications, the local table helper, logging and
 * encrypted shared preferences. The crash test swaps the process-wide default uncaught exception
 * handler and restores it in finally. app, login, start, scan, toast, waitFor and field come from
 * AppTestBase.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Environment;
import android.widget.ListView;

import com.ixvoro.lvyeyuan_wlgz_ckzd.db.MyDBHelper;
import com.ixvoro.lvyeyuan_wlgz_ckzd.db.TestDBHelper;
import com.ixvoro.lvyeyuan_wlgz_ckzd.iscan.InitIscan;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.ComConstants;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CrashHandler;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.LogConstants;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.PushNotification;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class UtilTest extends AppTestBase {

    @Test
    public void scannerAddsRuleCheckedCodesToFormAndRejectsBadOrDuplicateCodes() throws Exception {
        login("demo");
        // A saved record holding A000000009 makes that code a duplicate later, although it never
        // appears on the form's list.
        HomeTest.saveRecord("1001", "城南农资店", "A000000009");
        LxdjActivity lxdj = start(LxdjActivity.class);
        ListView codes = lxdj.findViewById(R.id.lv_lxdj);
        // Scans are sent only once the spinner holds its two entries, so they reach a fully loaded
        // form.
        waitFor(() -> ((android.widget.Spinner) lxdj.findViewById(R.id.sp_lxdj_fgs)).getCount() == 2);
        // The scanner and its SoundPool are private fields, read by reflection to check which
        // sound each scan played.
        InitIscan iscan = (InitIscan) field(lxdj, "initIscan");
        SoundPool sounds = (SoundPool) field(iscan, "mSoundPool");

        scan("A000000001");
        // Text around a valid code is dropped: XYZ12A000000002 adds A000000002 as the second row.
        scan("XYZ12A000000002");
        assertEquals(2, codes.getAdapter().getCount());
        assertEquals("A000000002", codes.getAdapter().getItem(1));
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.code_success));
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.code_error));

        // A code already on the list and a code from a saved record are both refused with the same
        // toast and add no row.
        for (String duplicate : new String[]{"A000000001", "A000000009"}) {
            scan(duplicate);
            assertEquals("该物流码已存在，请勿重复添加！", toast());
        }
        // Cleared so the error sound checked below can only come from the next scan.
        shadowOf(sounds).clearPlayed();
        // Lower-case and nine characters long, unlike the accepted A followed by nine digits, so
        // it fails the format check, plays the error sound and leaves two rows.
        scan("a00000003");
        assertEquals("物流码格式不正确！", toast());
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.code_error));
        assertEquals(2, codes.getAdapter().getCount());

        List<String> raw = new ArrayList<>();
        // A second scanner with its own callback and the format check switched off passes the
        // scanned text through unchanged.
        InitIscan plain = new InitIscan(lxdj, raw::add);
        plain.setQRCodeMatches(false);
        scan("raw value 1");
        plain.finishScanner();
        assertEquals("[raw value 1]", raw.toString());
    }

    @Test
    public void crashHandlerToastsWritesReportThenCallsEarlierHandler() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        // Installed before init, because the crash is expected to be passed on to the handler that
        // was default when init ran.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        try {
            CrashHandler.getInstance().init(app);
            // Storage is reported mounted so the report file can be written to external storage.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            RuntimeException crash = new RuntimeException("boom", new IllegalStateException("root cause"));
            // Called directly on the test thread; the earlier handler must receive this very
            // throwable, exactly once.
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);
            assertEquals(1, passedOn.size());
            assertSame(crash, passedOn.get(0));
            waitFor(() -> toast() != null && toast().startsWith("由于发生了一个未知错误，应用即将关闭"));

            // Exactly one report is expected, named catch_ plus 14 digits, holding the message,
            // the cause and the stack frames, which is why this test method's name appears in it.
            File[] logs = new File(Environment.getExternalStorageDirectory(), "Zzhbkj_files/BugLog").listFiles();
            assertEquals(1, logs.length);
            assertTrue(logs[0].getName().matches("catch_\\d{14}\\.log"));
            String report = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
            assertTrue(report.contains("java.lang.RuntimeException: boom"));
            assertTrue(report.contains("IllegalStateException: root cause"));
            assertTrue(report.contains("crashHandlerToastsWritesReportThenCallsEarlierHandler"));
        } finally {
            // Restored even when an assertion fails, since the default handler is shared by every
            // test in the process.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void pushNotificationBuildsServiceNotificationAndPostsOneOpeningHome() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // getNotification only builds the service notification and posts nothing; initNotification
        // then posts one whose tap opens ZhuYeActivity.
        Notification service = new PushNotification(app).getNotification();
        assertEquals("zzshbkj", service.getChannelId());
        assertEquals("正在初始化信息", service.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.app_name), service.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        new PushNotification(app).initNotification("新的流向单");
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("新的流向单", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(ZhuYeActivity.class.getName(), open.getComponent().getClassName());
    }

    /**
     * Reads the Wlm column of user 1001's rows with _id as the order argument; the assertions show
     * the helper returns them newest first, A000000003 before A000000001.
     */
    private static List<String> codes(TestDBHelper db) {
        List<String> rows = new ArrayList<>();
        db.query(MyDBHelper.WLM, new String[]{"Wlm"}, "Userid=?", new String[]{"1001"}, "_id", null, cursor -> {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        });
        return rows;
    }

    @Test
    public void localTableHelperInsertsQueriesNewestFirstUpdatesAndDeletes() {
        TestDBHelper db = new TestDBHelper(app);
        String[] keys = {"Userid", "Uuid", "Wlm"};
        for (int i = 1; i <= 3; i++) {
            db.insert(MyDBHelper.WLM, keys, new String[]{"1001", "u" + i, "A00000000" + i});
        }
        // Three keys but two values: the helper toasts 添加数据有误！ and inserts nothing, so three rows
        // remain.
        db.insert(MyDBHelper.WLM, keys, new String[]{"1001", "u4"});
        assertEquals("添加数据有误！", toast());
        assertEquals("[A000000003, A000000002, A000000001]", codes(db).toString());

        ContentValues changed = new ContentValues();
        changed.put("Wlm", "B000000002");
        // Updating u2 and deleting u1 leaves A000000003 then B000000002, the updated row keeping
        // its place.
        db.update(MyDBHelper.WLM, changed, "Uuid=?", new String[]{"u2"});
        db.delete(MyDBHelper.WLM, "Uuid=?", new String[]{"u1"});
        assertEquals("[A000000003, B000000002]", codes(db).toString());
    }

    @Test
    public void emptyLogMessageIsLogged() {
        // No assertions: the test passes when logging with no argument or an empty message does
        // not throw.
        LogConstants.getInstance().Logd();
        LogConstants.getInstance().Logd("");
    }

    @Test
    public void sharedValuesAreStoredEncryptedAndReadBackEqual() {
        // The stored preference differs from the value and does not contain its ASCII part, yet
        // getFrShare returns the original exactly.
        CommonMethod_Share.setToShare(app, "Login_Pwd", "密码abc123");
        String stored = app.getSharedPreferences(ComConstants.SHARE_LOGIN_TAG, 0).getString("Login_Pwd", null);
        assertNotEquals("密码abc123", stored);
        assertFalse(stored.contains("abc123"));
        assertEquals("密码abc123", CommonMethod_Share.getFrShare(app, "Login_Pwd"));

        // An empty value is stored as an empty string rather than encrypted, and reads back empty.
        CommonMethod_Share.setToShare(app, "Login_Pwd", "");
        assertEquals("", app.getSharedPreferences(ComConstants.SHARE_LOGIN_TAG, 0).getString("Login_Pwd", null));
        assertEquals("", CommonMethod_Share.getFrShare(app, "Login_Pwd"));
    }
}
